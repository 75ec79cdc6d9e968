/*
 * Callback that Corporation calls with itself whenever its name or code text changes.
 */
package ucs.lm.form.common;

import data.common.CorporationHolder;

public interface CorporationChangeListener {
	public void change(CorporationHolder corporation);
}
