/*
 * Exercises the client's license views: the KTable grid of current licenses, master and child
 * license forms, annulling, the SOS code tree and list, expired licenses, Guardant keys and code
 * checking. Grid cells are hit by synthetic MouseDown events at computed coordinates, and tables
 * and trees by sending Selection and MenuDetect events. Results are checked by reopening a page or
 * refreshing. The Guardant test passes its keys through the "guardant.keys" system property, which
 * is cleared after every test.
 */
package ucs.lm.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Test;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableModel;
import ucs.guardant.swt.GuardantList;
import ucs.lm.form.common.ExpiredLicenses;
import ucs.lm.form.common.LicenseTable;
import ucs.lm.form.common.ObjectList;
import ucs.lm.form.common.SOSCodeList;
import ucs.lm.form.edit.ChildLicense;
import ucs.lm.form.edit.Edit;

/** Licenses: the current-licenses grid, master and child licenses, annulling, SOS codes, keys. */
public class LicenseTest extends ClientTest {
	/**
	 * Runs after each test so that a key list set by one test cannot reach the next.
	 */
	@After
	public void clearKeys() {
		System.clearProperty("guardant.keys");
	}

	/** Clicks a cell of the grid. */
	private void cell(KTable table, int col, int row) {
		// x is the sum of the widths of the columns before col plus 5, and y assumes rows 20
		// pixels high plus 5. For example, col 2 with widths 100 and 80 gives x = 185, and row 3
		// gives y = 65. Button 1 is the left button, and pumping lets the grid handle the press
		// before the caller goes on.
		KTableModel model = table.getModel();
		Event e = new Event();
		for (int c = 0; c < col; c++) {
			e.x += model.getColumnWidth(c);
		}
		e.x += 5;
		e.y = 20 * row + 5;
		e.button = 1;
		table.notifyListeners(SWT.MouseDown, e);
		client.pump();
	}

	@Test
	public void currentLicensesGridIsFilledAndAKeyRowOpensItsChildLicense() {
		client.open("Objects", "Object name", "cafe");
		LicenseTable grid = (LicenseTable) tab("Current licenses");
		KTable table = client.all(KTable.class).get(0);
		KTableModel model = table.getModel();
		assertEquals(4, model.getRowCount());
		// getContentAt takes the column first, so (5, 3) is column 5, row 3, the same cell that
		// cell(table, 5, 3) then clicks.
		assertEquals("POS Server", model.getContentAt(0, 2).toString());
		assertEquals("3/5", model.getContentAt(2, 2).toString());
		assertEquals("202", model.getContentAt(5, 3).toString());
		// Clicking the "202" key cell selects that key, so Properties opens its child license;
		// Generate then ends with 2 dialogs.
		cell(table, 5, 3);
		client.menu(grid, "Properties");
		assertTrue(client.top() instanceof Edit);
		assertTrue(client.shows("202"));
		client.click("Generate");
		assertEquals(2, client.dialogs);
		// A software whose last entry has no keys keeps the rows of the entries with keys.
		Map<String, Object> key = new HashMap<String, Object>(Map.of("stations", 1, "keyCode", "9", "oldKeyCode", "",
				"activationCode", "", "generated", "", "requestCode", "", "id", 1, "request", ""));
		// Two entries, the last with an empty key list; the grid must still show the 3 rows that
		// come from the entry that has keys.
		grid.setData(List.of(Map.of("software", "S", "expired", "", "entries",
				List.of(Map.of("expired", "x", "keys", List.of(key)), Map.of("expired", "y", "keys", List.of())))));
		assertEquals(3, model.getRowCount());
	}

	@Test
	public void gridOnTheRequestPageOpensANewChildLicenseForm() {
		openRequest("32");
		LicenseTable grid = (LicenseTable) tab("Current licenses");
		// On request 32's page, column 5, row 2, followed by "Change station count", must open a
		// child license form for Diner without any dialog.
		cell(client.all(KTable.class).get(0), 5, 2);
		client.menu(grid, "Change station count");
		assertTrue(client.top() instanceof Edit);
		assertTrue(client.shows("Diner"));
		assertEquals(0, client.dialogs);
	}

	@Test
	public void masterLicenseDetailsShowItsLicensesAndAddLicenseOpensAChildForm() {
		client.open("Objects", "Object name", "cafe");
		ObjectList all = (ObjectList) tab("All licenses");
		client.row(all.getTable(), 0);
		client.menu(all, "Details");
		assertTrue(client.top() instanceof Edit);
		assertEquals(2, client.table(0).getItemCount());
		client.click("Add license");
		assertTrue(client.top() instanceof Edit);
		assertTrue(client.shows("Cafe"));
		assertEquals(0, client.dialogs);
		// A beginning moved past the master's expiry keeps the end within it.
		ChildLicense child = client.all(ChildLicense.class).get(0);
		DateTime from = client.all(DateTime.class).get(0);
		DateTime to = client.all(DateTime.class).get(1);
		// SWT months are zero-based, so this is 10 March 2031. After the change is sent, the end
		// date must have been pulled back to 2030.
		from.setDate(2031, 2, 10);
		client.select(from);
		assertEquals(2030, to.getYear());
		// Dates closer than the shortest period leave the period slider fixed.
		Scale scale = (Scale) Client.get(child, "scalePeriod");
		// The form's data is copied into a mutable map and given dates closer than the shortest
		// period; the period slider must then be disabled.
		@SuppressWarnings("unchecked")
		Map<String, Object> close = new HashMap<String, Object>((Map<String, Object>) Client.get(child, "data"));
		close.put("beginning", "2030-11-28");
		close.put("expired", "2030-11-31");
		child.setData(close);
		assertFalse(scale.isEnabled());
		// A master with an unlimited period gives an unlimited license on the same form.
		home();
		client.open("Objects", "Object name", "diner");
		all = (ObjectList) tab("All licenses");
		client.row(all.getTable(), 0);
		client.menu(all, "Details");
		client.click("Add license");
		// For diner's unlimited master, selection 6 on the same slider marks the unlimited period.
		assertEquals(6, scale.getSelection());
	}

	@Test
	public void annulledLicenseComesBackStruckOut() {
		client.open("Objects", "Object name", "cafe");
		ObjectList all = (ObjectList) tab("All licenses");
		client.row(all.getTable(), 2);
		// Cancelling row 2 raises one dialog; after reopening, the row's data map holds isAnulated
		// as the string "true".
		client.menu(all, "Cancel license");
		assertEquals(1, client.dialogs);
		home();
		client.open("Objects", "Object name", "cafe");
		all = (ObjectList) tab("All licenses");
		@SuppressWarnings("unchecked")
		Map<String, Object> row = (Map<String, Object>) all.getTable().getItem(2).getData();
		assertEquals("true", row.get("isAnulated"));
	}

	/**
	 * Walks the three levels (object, software, key), expanding each level as it goes, and
	 * collects the first-column text of every key in order.
	 */
	private List<String> sosLeaves(Tree tree) {
		List<String> leaves = new java.util.ArrayList<String>();
		for (TreeItem object : tree.getItems()) {
			object.setExpanded(true);
			for (TreeItem software : object.getItems()) {
				software.setExpanded(true);
				for (TreeItem key : software.getItems()) {
					leaves.add(key.getText(0));
				}
			}
		}
		return leaves;
	}

	@Test
	public void sosCodeRemovedFromTheHomePageIsTheOneClicked() {
		client.click("Home");
		tab("SOS codes");
		Tree tree = client.all(Tree.class).get(0);
		assertEquals(List.of("101", "202", "303"), sosLeaves(tree));
		// The second key of the first software of the first object is selected. Because
		// setSelection sends no event, a Selection event carrying that item is sent, as a real
		// click would.
		TreeItem second = tree.getItem(0).getItem(0).getItem(1);
		tree.setSelection(second);
		Event e = new Event();
		e.item = second;
		tree.notifyListeners(SWT.Selection, e);
		client.menu(pageOf(tree), "Remove");
		client.menu(pageOf(tree), "Remove");
		// After the two Remove calls, the dealer's generatedSOS field reads "1". After reopening,
		// only "202", the clicked key, is missing.
		assertEquals("1", ((Text) Client.get(Client.get(pageOf(tree), "dealer"), "generatedSOS")).getText());
		home();
		client.click("Home");
		tab("SOS codes");
		assertEquals(List.of("101", "303"), sosLeaves(client.all(Tree.class).get(0)));
	}

	/**
	 * Climbs parents until it reaches a DealerEdit, the page whose menu holds Remove; the tree
	 * must sit inside one.
	 */
	private Object pageOf(Tree tree) {
		org.eclipse.swt.widgets.Composite c = tree.getParent();
		while (!(c instanceof ucs.lm.form.edit.DealerEdit)) {
			c = c.getParent();
		}
		return c;
	}

	@Test
	public void sosCodeListOpensTheRequestBehindARowAndCancelsACode() {
		client.click("SOS code list");
		assertTrue(client.top() instanceof SOSCodeList);
		Table table = client.table(0);
		// The list starts with 3 codes. Row 2 is clicked, then row 1 is selected without an event,
		// and Selection and MenuDetect are sent by hand. The "show" item must then be disabled.
		assertEquals(3, table.getItemCount());
		ObjectList list = client.all(ObjectList.class).get(0);
		client.row(table, 2);
		table.select(1);
		table.notifyListeners(SWT.Selection, new Event());
		table.notifyListeners(SWT.MenuDetect, new Event());
		assertFalse(((MenuItem) Client.get(list, "showItem")).isEnabled());
		((Menu) Client.get(list, "popupMenu")).setVisible(false);
		client.menu(list, "Properties");
		assertTrue(client.top() instanceof SOSCodeList);
		client.menu(list, "Cancel license");
		// After "Cancel license" the table holds one row, whose Properties opens an Edit page;
		// reopening the list still shows one row, so the cancel was stored.
		assertEquals(1, table.getItemCount());
		client.row(table, 0);
		client.menu(list, "Properties");
		assertTrue(client.top() instanceof Edit);
		home();
		client.click("SOS code list");
		assertEquals(1, client.table(0).getItemCount());
	}

	@Test
	public void expiredLicensesAreListedAndOpenTheirObject() {
		client.click("Expired licenses");
		assertTrue(client.top() instanceof ExpiredLicenses);
		Table table = client.table(0);
		// Exactly one expired license, Cafe's; Properties from the list page opens Cafe's object
		// page.
		assertEquals(1, table.getItemCount());
		assertTrue(Client.rows(table).get(0).contains("|Cafe|"));
		client.row(table, 0);
		client.menu(client.top(), "Properties");
		assertTrue(client.top() instanceof Edit);
		assertTrue(client.shows("Cafe Ltd"));
	}

	/**
	 * Pumps events until the private Refresh button is enabled again, at most 100 times, and
	 * returns either way, so a load that never finishes is caught by the assertions that follow.
	 */
	private void waitForKeys(GuardantList list) {
		for (int i = 0; i < 100 && !((org.eclipse.swt.widgets.Button) Client.get(list, "refreshBtn")).isEnabled(); i++) {
			client.pump();
		}
	}

	@Test
	public void guardantKeysShowTheirLicensesOpenTheObjectAndAnnul() throws Exception {
		// The property gives the keys the list is to find. After the refresh, the grid has 3 rows,
		// with "Sign" at column 0, row 1 and "Cafe" at column 3, row 2.
		System.setProperty("guardant.keys", "101:Stealth,999:Sign");
		client.click("Guardant keys");
		final GuardantList list = (GuardantList) client.top();
		client.click("Refresh");
		waitForKeys(list);
		KTable table = client.all(KTable.class).get(0);
		assertEquals(3, table.getModel().getRowCount());
		assertEquals("Sign", table.getModel().getContentAt(0, 1));
		assertEquals("Cafe", table.getModel().getContentAt(3, 2));
		cell(table, 3, 2);
		client.menu(list, "Properties");
		assertTrue(client.top() instanceof Edit);
		client.main.goBack();
		client.pump();
		// Annulling raises one dialog and empties the Cafe cell, which stays empty after a
		// refresh, so the annulment reached the back end.
		client.menu(list, "Annul license");
		assertEquals(1, client.dialogs);
		assertEquals("", table.getModel().getContentAt(3, 2));
		client.click("Refresh");
		waitForKeys(list);
		assertEquals("", table.getModel().getContentAt(3, 2));
		// A refresh that fails is reported, and Refresh can be pressed again.
		server.stop();
		client.run(new Runnable() {
			public void run() {
				client.button("Refresh").notifyListeners(SWT.Selection, new Event());
				waitForKeys(list);
			}
		});
		assertTrue(client.button("Refresh").isEnabled());
		assertEquals(2, client.dialogs);
	}

	@Test
	public void checkCodeShowsTheBackEndsRefusal() {
		client.click("Check code");
		Text code = client.text(0);
		// The typed code mixes '+', '/' and '='. After the first button is pressed, some text
		// field must begin with BackEnd.REFUSAL followed by a newline, so the refusal is shown in
		// the page rather than in a dialog.
		code.setText("AB+C/D=E");
		client.select(client.all(org.eclipse.swt.widgets.Button.class).get(0));
		boolean refused = false;
		for (Text t : client.all(Text.class)) {
			refused |= t.getText().startsWith(backend.BackEnd.REFUSAL + "\n");
		}
		assertTrue(refused);
		assertEquals(0, client.dialogs);
		assertFalse(client.all(Label.class).isEmpty());
	}
}
