/*
 * Interface for receiving ObjectHolder changes through a single change callback.
 */
package ucs.lm.form.common;

import data.common.ObjectHolder;

public interface ObjectChangeListener {
	public void change(ObjectHolder object);
}
