/*
 * Holds one holder's identity, contact and address data as plain fields. It implements the contact
 * and location interfaces itself, so getContactInfo and getLocationInfo return this same object
 * rather than separate objects. The setters only store values; nothing here checks them or derives
 * one field from another. The corporation link and the showroom flag are also stored as given, and
 * the flag stays false until it is set.
 */
package ucs.lm.data;

import data.common.ContactInfo;
import data.common.CorporationHolder;
import data.common.Location;
import data.common.LocationInfo;
import data.common.ObjectHolder;

public class Holder implements ObjectHolder, ContactInfo, LocationInfo {

	private int id = 0;
	private int code = 0;
	private String name = null;
	private String fullName = null;
	
	private Location country = null;
	private Location city = null;
	private String street = null;
	private String phone = null;
	private String mail = null;
	
	private CorporationHolder corporation = null;
		
	@Override
	public int getCode() {
		return code;
	}


	@Override
	public ContactInfo getContactInfo() {
		// Because this returns the holder itself, a change made through the ContactInfo view, such
		// as setEmail, shows up directly in getEmail on the holder.
		return this;
	}


	@Override
	public String getFullName() {
		return fullName;
	}


	@Override
	public int getId() {
		return id;
	}


	@Override
	public LocationInfo getLocationInfo() {
		// As with contact info, callers who edit through the returned view change this holder's
		// own country, city and street.
		return this;
	}


	@Override
	public String getName() {
		return name;
	}


	public void setCode(int code) {
		this.code = code;
	}


	public void setFullName(String fullName) {
		this.fullName = fullName;
	}


	public void setId(int id) {
		this.id = id;
	}


	public void setName(String name) {
		this.name = name;
	}


	/**
	 * Backed by the mail field, which setEmail writes.
	 */
	public String getEmail() {
		return mail;
	}


	/* (non-Javadoc)
	 * @see data.common.ContactInfo#getPhone()
	 */
	@Override
	public String getPhone() {
		return phone;
	}


	/* (non-Javadoc)
	 * @see data.common.ContactInfo#setEmail(java.lang.String)
	 */
	@Override
	public void setEmail(String mail) {
		this.mail = mail;
	}


	/* (non-Javadoc)
	 * @see data.common.ContactInfo#setPhone(java.lang.String)
	 */
	@Override
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/* (non-Javadoc)
	 * @see data.common.LocationInfo#getCity()
	 */
	@Override
	public Location getCity() {
		return city;
	}


	/* (non-Javadoc)
	 * @see data.common.LocationInfo#getCountry()
	 */
	@Override
	public Location getCountry() {
		return country;
	}


	/* (non-Javadoc)
	 * @see data.common.LocationInfo#getStreet()
	 */
	@Override
	public String getStreet() {
		return street;
	}


	/* (non-Javadoc)
	 * @see data.common.LocationInfo#setCity(data.common.Location)
	 */
	@Override
	public void setCity(Location city) {
		this.city = city;
	}


	/* (non-Javadoc)
	 * @see data.common.LocationInfo#setCountry(data.common.Location)
	 */
	@Override
	public void setCountry(Location country) {
		this.country = country;
	}


	/* (non-Javadoc)
	 * @see data.common.LocationInfo#setStreet(java.lang.String)
	 */
	@Override
	public void setStreet(String street) {
		this.street = street;
	}


	public CorporationHolder getCorporationHolder() {
		return corporation;
	}

	public void setCorporationHolder(CorporationHolder corporationHolder) {
		corporation = corporationHolder;
	}
	
	/**
	 * Starts false; only setIsShowroom changes it.
	 */
	private boolean isShowroom = false;

	@Override
	public boolean isShowroom() {
		return isShowroom;
	}

	@Override
	public void setIsShowroom(boolean b) {
		isShowroom = b;
	}

}
