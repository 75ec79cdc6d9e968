package data.common;

/**
 * Phone and e-mail pair, shared by Employ and ObjectHolder.
 */
public interface ContactInfo {
	String getPhone();
	String getEmail();

	void setPhone(String phone);
	void setEmail(String email);
}
