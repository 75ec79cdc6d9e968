package data.common;

/**
 * Address: country and city are Location nodes, the street is plain text.
 */
public interface LocationInfo {
	Location getCountry();
	Location getCity();
	String getStreet();

	void setCountry(Location country);
	void setCity(Location city);
	void setStreet(String street);
}
