/*
 * Lets an edit page supply its own apply action, caption and enablement.
 */
package ucs.lm.form.edit;

public interface EditAction {

	public abstract boolean isApplyEnabled();

	public abstract void editExec();

	public abstract String getCaption();

}
