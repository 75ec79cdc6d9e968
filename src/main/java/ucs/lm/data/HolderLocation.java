/*
 * Turns parsed location entries into shared HolderLocation objects kept in a static map keyed by
 * integer id. Type 0 entries act as countries, and type 1 entries are attached as children of
 * their country. read passes each entry to instance, getRoot collects the countries, and the two
 * get overloads find a location by id or a country by name. A lookup by id that misses asks Main
 * to refresh the location dictionary once and then tries again.
 */
package ucs.lm.data;

import data.common.Location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ucs.lm.form.Main;

public class HolderLocation implements Location {
	
	private static Map<Integer, HolderLocation> map = null;
	
	private List<Location> children = null;
	
	public static HolderLocation instance(Map<String, Object> fields){
		int id = (Integer)fields.get("id");
		int type = (Integer)fields.get("type");
		// An existing entry is reused, so reading it again updates its name and type in place and
		// keeps the children already attached.
		HolderLocation location = getMap().get(id);
		if(location == null){
			location = new HolderLocation();
			location.setId(id);
			getMap().put(id,location);
		}
		location.setType(type);
		location.setName(fields.get("name").toString());
		// A type 1 entry is attached to its country only if that country was read earlier;
		// otherwise it is left unattached. Reading the same entry again attaches it once.
		if(type == 1){
			// add to parent
			int country = (Integer)fields.get("country");
			HolderLocation c = getMap().get(country);
			if(c!=null && !c.getChildren().contains(location)){
				c.getChildren().add(location);
			}
		}
		return location;
	}
	
	public static Map<Integer, HolderLocation> getMap(){
		if(map==null){
			map = new HashMap<Integer, HolderLocation>();
		}
		return map;
	}
	
	public static Collection<Location> getRoot(){
		Collection<Location> root = new ArrayList<Location>();
		for(Location l: getMap().values()){
			// Type 0 marks a country; the result follows HashMap iteration order, which is
			// unspecified.
			if(l.getType() == 0){
				root.add(l);
			}
		}
		return root;
	}
	
	/**
	 * Reads object properties from parsed json data
	 * 
	 * @param list
	 */
	public static void read (List<Object> list){
		for(Object o: list){
			@SuppressWarnings("unchecked")
			Map<String, Object> data = (Map<String, Object>)o;
			// Entries whose id text starts with "otherCity" are skipped before instance, which
			// casts the id to Integer.
			if(data.get("id").toString().startsWith("otherCity")){
				continue;
			}
			instance(data);
		}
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
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	/* (non-Javadoc)
	 * @see data.common.Location#getChildren()
	 */
	@Override
	public Collection<Location> getChildren() {
		if(children==null){
			children = new ArrayList<Location>();
		}
		return children;
	}
	
	public static HolderLocation get(Object k){
		// A null map means nothing has been read yet, so this returns null without trying a
		// refresh. Map keys are Integer, so a key of another type never matches.
		if(map==null || k==null || k.equals("")) {
			return null;
		}
		HolderLocation l = map.get(k);
		if(l==null){
			// On a miss the dictionary is refreshed and the map is checked once more; a second
			// miss returns null.
			Main.refreshLocationDictionary();
			l = map.get(k);
		}
		return l;
	}
	
	/**
	 * This overload is chosen only when the argument's static type is String. It scans the map,
	 * looks only at type 0 entries and returns the first exact, case-sensitive name match.
	 */
	public static HolderLocation get(String countryName){
		if(map==null ||  countryName==null){
			return null;
		}
		for(Map.Entry<Integer,HolderLocation> e: map.entrySet()){
			HolderLocation h = e.getValue();
			if(h.type != 0){
				continue;
			}
			if(h.getName().equals(countryName)){
				return h;
			}
		}
		return null;
	}
	
	private int id = 0;
	private String name = null;
	private int type = 0;

}
