/*
 * Builds dealer records from parsed key/value maps and keeps each one in a lazily created static
 * map keyed by its numeric id. Reading the same dealer again updates the existing object instead
 * of creating a new one. read picks the dealer entries out of a mixed list and hands each to
 * instance, which resolves country and city through HolderLocation at that moment.
 */
package ucs.lm.data;

import data.common.Location;
import data.common.LocationInfo;
import data.common.Named;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Dealer implements Named, LocationInfo, data.common.Dealer {
	
	private int id = 0;
	private String name = null;
	private Location country = null;
	private Location city = null;
	private String street = null;
	
	public static Dealer instance(Map<String, Object> fields){
		// The id arrives as a string whose first character is dropped before parsing, so "x42"
		// gives key 42; an id that Parser turned into an Integer would not pass this String cast.
		String sid =  (String)fields.get("id");
		Dealer dealer = getMap().get(Integer.parseInt(sid.substring(1)));
		if(dealer == null){
			dealer = new Dealer();
			dealer.setId(Integer.parseInt(sid.substring(1)));
			getMap().put(Integer.parseInt(sid.substring(1)),dealer);
		}
		dealer.setName(fields.get("name").toString());
		// The map value has static type Object, so this calls HolderLocation.get(Object), the
		// lookup by id, and not the lookup by country name.
		dealer.country = HolderLocation.get(fields.get("country"));
		dealer.city = HolderLocation.get(fields.get("city"));
		return dealer;
	}
	
	/**
	 * Reads object properties from parsed json data
	 * 
	 * @param list
	 */
	public static void read (List<Object> list){
		for(Object o: list){
			@SuppressWarnings("unchecked")
			Map<String, Object> h = (Map<String, Object>)o;
			String type = (String)h.get("type");
			// Only entries whose type is "d" are dealers; other entries in the same list are
			// skipped.
			if(type.equals("d")){
				instance(h);
			}
		}
	}
	
	private static Map<Integer, Dealer> map = null;
	
	public static Map<Integer, Dealer> getMap(){
		if(map==null){
			map = new HashMap<Integer, Dealer>();
		}
		return map;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Location getCountry() {
		return country;
	}
	public void setCountry(Location country) {
		this.country = country;
	}
	public Location getCity() {
		return city;
	}
	public void setCity(Location city) {
		this.city = city;
	}
	/* (non-Javadoc)
	 * @see data.common.Dealer#getLocationInfo()
	 */
	@Override
	public LocationInfo getLocationInfo() {
		// The dealer is its own LocationInfo, so location data read through the returned view
		// comes from this object's fields.
		return this;
	}
	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
}
