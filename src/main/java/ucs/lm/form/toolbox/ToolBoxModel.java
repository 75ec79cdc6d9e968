/*
 * Callbacks ToolBox calls for its buttons; isManager is read once while building.
 */
package ucs.lm.form.toolbox;

public interface ToolBoxModel {
	
	void showHomePage();
	
	void showDealers();
	
	void showSearchPage(int type);
	
	void showNewRequestPage();

	void showSOSCodeList();

	void showGuardantKeys();

	void showParsePage();
	
	void showExpiredLicenses();
	
	boolean isManager();
}
