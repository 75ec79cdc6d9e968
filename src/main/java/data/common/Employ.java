package data.common;

/**
 * Employee with a short name from Named and a separate full name.
 */
public interface Employ extends Named {
	int getId();
	String getFullName();
	ContactInfo getContactInfo();
	Dealer getDealer();

	void setId(int id);
	void setFullName(String name);
}
