package data.license;

import data.common.Named;

/**
 * Named software product identified by id.
 */
public interface LicenseSoftware extends Named {
	int getId();

	void setId(int id);
}
