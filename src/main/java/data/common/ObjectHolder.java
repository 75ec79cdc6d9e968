package data.common;

/**
 * Licensed object with an id, a code and a showroom flag, owned by one corporation.
 */
public interface ObjectHolder extends Named {
	int getId();
	int getCode();
	String getFullName();
	CorporationHolder getCorporationHolder();
	ContactInfo getContactInfo();
	LocationInfo getLocationInfo();
	boolean isShowroom();

	void setId(int id);
	void setCode(int code);
	void setFullName(String name);
	void setIsShowroom(boolean isShowroom);
}
