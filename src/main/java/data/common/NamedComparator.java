package data.common;

import java.util.Comparator;

/**
 * Compares names ignoring case; the default order is descending, and passing true gives ascending.
 */
public class NamedComparator <T extends Named> implements Comparator<T> {
	private int sign = 1;
	public NamedComparator(boolean order) {
		sign = order ? -1 : 1;
	}
	public NamedComparator() {
		this(false);
	}
	public int compare(T o1, T o2) {
		if (o1 == null && o2 == null) {
			return 0;
		}
		// Operands are swapped on purpose, so sign 1 yields descending order.
		int result = o2.getName().compareToIgnoreCase(o1.getName());
		return result * sign;
	}
}
