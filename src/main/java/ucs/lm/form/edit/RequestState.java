package ucs.lm.form.edit;

/**
 * Implemented by an enclosing container of <RequestEdit> to receive menu item states
 */

public interface RequestState {

	/**
	 * Set state of <code>MenuItem</code> which controls generation of activation code
	 */
	public void setGenerateEnabled(boolean enabled);

	/**
	 * Set state of <code>MenuItem</code> which controls Approve request
	 */
	public void setApproveEnabled(boolean enabled);

	/**
	 * Set state of <code>MenuItem</code> which controls Refuse request
	 */
	public void setRefuseEnabled(boolean enabled);
}
