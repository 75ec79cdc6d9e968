/*
 * Implementers report a title string through their single getTitle method.
 */
package ucs.lm.form;

public interface Titled {
	String getTitle();
}
