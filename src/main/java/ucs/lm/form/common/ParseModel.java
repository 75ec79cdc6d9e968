/*
 * Extends BackPage with two methods that parse request and activation codes.
 */
package ucs.lm.form.common;

import ucs.lm.form.BackPage;

public interface ParseModel extends BackPage{
	
	public String parseRequest(String code);
	public String parseActivationCode(String code);
}
