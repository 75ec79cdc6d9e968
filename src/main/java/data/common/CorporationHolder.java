package data.common;

/**
 * Corporation with separate numeric id and code, plus an address.
 */
public interface CorporationHolder {
	int getId();
	int getCode();
	String getName();
	LocationInfo getLocationInfo();

	void setId(int id);
	void setCode(int code);
	void setName(String name);
}
