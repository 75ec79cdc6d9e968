/*
 * Callback contract for receiving refreshed collections of license software and request reasons.
 */
package ucs.lm.form.common;

import data.license.LicenseSoftware;
import data.license.RequestReason;

import java.util.Collection;

public interface RequestListener {

	public void updateSoftware(Collection<LicenseSoftware> equipment);

	public void updateReasons(Collection<RequestReason> reasons);

}
