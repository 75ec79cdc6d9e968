/*
 * Keeps request reasons in a static map keyed by integer id, filled by read from parsed entries.
 * instance reuses an existing reason and overwrites its name and useInDetails flag. get finds a
 * reason by key. enabled keeps its default of true because instance never sets it.
 */
package ucs.lm.data;

import data.license.RequestReason;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Reason implements RequestReason {
	
	
	public static RequestReason instance(Map<String, Object> fields){
		int id =  (Integer)fields.get("id");
		RequestReason reason = getMap().get(id);
		if(reason == null){
			reason = new Reason();
			reason.setId(id);
			getMap().put(id,reason);
		}
		reason.setName(fields.get("name").toString());
		// Boolean.parseBoolean gives true only for "true" in any letter case; any other text, such
		// as "1", gives false.
		reason.setUseInDetails(Boolean.parseBoolean(fields.get("useInDetails").toString()));
		return reason;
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
	
	private static Map<Integer, RequestReason> map = null;
	
	public static Map<Integer, RequestReason> getMap(){
		if(map==null){
			map = new HashMap<Integer, RequestReason>();
		}
		return map;
	}
	
	public static RequestReason get(Object key){
		if(key==null){
			return null;
		}
		// Keys are Integer, so only an Integer key can match; a String "3" returns null.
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
	
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public boolean useInDetails() {
		return useInDetails;
	}
	public void setUseInDetails(boolean b) {
		useInDetails = b;
	}
	
	private int id = 0;
	private String name = null;
	private boolean enabled = true;
	private boolean useInDetails = true;

}
