package data.common;

/**
 * Named dealer with an id and address; each Employ references one.
 */
public interface Dealer extends Named {
	int getId();
	LocationInfo getLocationInfo();

	void setId(int id);
}
