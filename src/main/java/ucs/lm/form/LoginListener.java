/*
 * Called by Login with the typed user name and password characters.
 */
package ucs.lm.form;

public interface LoginListener {
	void doLogin(String userName, char[] password);
}
