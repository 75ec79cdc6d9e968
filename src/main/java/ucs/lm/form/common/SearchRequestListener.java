/*
 * Callback that hands an implementer a refreshed collection of request reasons.
 */
package ucs.lm.form.common;

import data.license.RequestReason;

import java.util.Collection;

public interface SearchRequestListener {

	public void updateCollection(Collection<RequestReason> equipment);

}
