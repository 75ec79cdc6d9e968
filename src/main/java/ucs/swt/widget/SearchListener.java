/*
 * Receives the pattern and option bits from SearchDialog, and returns whether a match was found.
 */
package ucs.swt.widget;

public interface SearchListener {
	public boolean search(String pattern, int option);
}
