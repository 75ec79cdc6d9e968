/*
 * Callback contract for a grid view, extending BackPage: mode-based item count, row text and data
 * lookups, plus selection, display, details, removal and request creation.
 */
package ucs.lm.form.search;

import ucs.lm.form.BackPage;

public interface GridModel extends BackPage {

	public int getItemCount(int mode);

	public String[] getText(int mode, int index, String[] itemText);

	public Object getData(int mode, int index);

	public void select(Object data);

	public void show();

	public void details();

	public boolean remove(int mode, int column);

	public void removeAll(int mode);

	public void createRequest(int mode);
}
