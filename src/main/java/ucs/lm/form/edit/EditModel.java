/*
 * Model operations an edit view calls: applying an edit parameter string, numbered activation
 * actions, checking manager rights, and running data commands.
 */
package ucs.lm.form.edit;

import java.util.Map;

import ucs.lm.form.search.SearchModel;

public interface EditModel extends SearchModel {

	public void applyEdit(String params);

	public void addToCorporation(Map<String, Object> data);

	public boolean activation(int action);

	public boolean isManager(); 

	public void details(int mode, Object param);

	public String execute(String command, String param);
	
	public void refresh();
	
}
