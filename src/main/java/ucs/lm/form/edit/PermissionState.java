/*
 * Receives whether the permission editor currently has changes to apply.
 */
package ucs.lm.form.edit;

public interface PermissionState 
{

	void setApplyEnabled(boolean enabled);

}
