package data.common;

/**
 * Anything with a display name; NamedComparator sorts these by it.
 */
public interface Named {
	String getName();

	void setName(String name);
}
