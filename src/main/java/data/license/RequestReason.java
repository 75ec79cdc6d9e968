package data.license;

import data.common.Named;

public interface RequestReason extends Named {
	int getId();
	/**
	 * The getter useInDetails pairs with setUseInDetails; implementers need both names.
	 */
	boolean useInDetails();

	void setId(int id);
	void setUseInDetails(boolean inDetails);
}
