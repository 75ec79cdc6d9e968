/*
 * Single-method callback that hands an untyped object to its implementer.
 */
package ucs.lm.form.common;

public interface CallbackNotify{
	void onGenerateLicense(Object list);
}
