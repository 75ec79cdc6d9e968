/*
 * Callbacks a view uses to ask its host about manager status, details, removal, selection and
 * refresh.
 */
package ucs.lm.form.edit;

public interface ObjectEditModel {

	boolean isManager();

	void details(int type, Object selected);

	boolean remove(int type, Object selected, int versionFlag);

	void selectObject(int type, Object object);

	void refresh();

	void createRequest();

}
