package ucs.lm.data;

import java.util.List;

/**
 * Single instance shared by all callers of instance().
 */
public class Data {
	
	private static Data data = null;
	
	/**
	 * Returns the shared instance, creating it on first use.
	 */
	public static Data instance(){
		// Only the first call creates the object; later calls return the same one.
		if(data==null){
			data = new Data();
		}
		return data;
	}
	
	public void readCountries (){
		
	}
	
	private List<Object> countries = null;
	
	
}
