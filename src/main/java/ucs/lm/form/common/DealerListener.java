/*
 * Single-method callback that receives a collection of Dealer objects.
 */
package ucs.lm.form.common;

import data.common.Dealer;

import java.util.Collection;

public interface DealerListener {
	public void updateCollection(Collection<Dealer> dealers);
}
