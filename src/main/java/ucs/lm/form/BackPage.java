/*
 * Lets a page ask its owner to navigate back to the previous page.
 */
package ucs.lm.form;

public interface BackPage {
	
	public void goBack();
}
