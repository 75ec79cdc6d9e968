/*
 * Keeps software entries in a static map keyed by integer id, filled by read. instance reuses the
 * entry for a known id and only updates its name. get returns null for a null or unknown key.
 */
package ucs.lm.data;

import data.license.LicenseSoftware;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Software implements LicenseSoftware {
	
	private static Map<Integer, Software> map = null;
	
	public static Software instance(Map<String, Object> fields){
		// The parser turns digit-only ids into Integer, which this cast relies on.
		int id =  (Integer)fields.get("id");
		Software software = getMap().get(id);
		if(software == null){
			software = new Software();
			software.setId(id);
			getMap().put(id,software);
		}
		software.setName(fields.get("name").toString());
		return software;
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
			instance(h);
		}
	}
	
	
	public static Map<Integer, Software> getMap(){
		if(map==null){
			map = new HashMap<Integer, Software>();
		}
		return map;
	}
	
	public static Software get(Object key){
		if(key==null){
			return null;
		}
		// Map keys are Integer, so a key of another type finds nothing.
		return getMap().get(key);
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
	
	private int id = 0;
	private String name = null;

}
