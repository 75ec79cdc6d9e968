/*
 * Checks finding objects, corporations and requests, opening a found row and removing rows from
 * results. This file's `find` starts from the toolbox and asserts that the results page is
 * reached; two Back clicks lead from the results to the toolbox again. Requests are shown in one
 * tab per reason, and `tabRows` counts the rows of a named tab.
 */
package ucs.lm.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

import ucs.lm.form.common.ObjectList;
import ucs.lm.form.edit.Edit;
import ucs.lm.form.search.SearchResult;
import ucs.lm.form.toolbox.ToolBox;

/** Finding, opening and deleting objects, corporations and requests. */
public class SearchTest extends ClientTest {
	private List<String> find(String page, String mode, String pattern) {
		client.click(page);
		client.click(mode);
		client.type(0, pattern);
		client.click("Search");
		assertTrue(client.top() instanceof SearchResult);
		return Client.rows(client.table(0));
	}

	@Test
	public void objectsAreFoundByNameAndByCode() {
		// A partial name matches: "caf" finds Cafe. Object code 24 finds Diner.
		List<String> rows = find("Objects", "Object name", "caf");
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).contains("|Cafe|Cafe Ltd|"));
		client.click("Back");
		client.click("Back");
		rows = find("Objects", "Object code", "24");
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).contains("|Diner|"));
	}

	@Test
	public void corporationsAreFoundByNameAndByCode() {
		// An empty name pattern lists both corporations; code 18 finds Globex.
		assertEquals(2, find("Corporations", "Corporation name", "").size());
		client.click("Back");
		client.click("Back");
		List<String> rows = find("Corporations", "Corporation code", "18");
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).contains("|Globex|"));
	}

	private int tabRows(String reason) {
		return ((ObjectList) tab(reason)).getTable().getItemCount();
	}

	@Test
	public void requestsAreFoundByDatesAndFilterInOneTabPerReason() {
		client.click("Requests");
		client.click("Specify dates");
		// The option being cleared fires too.
		client.select(client.button("Last week"));
		List<DateTime> dates = client.all(DateTime.class);
		// Zero-based months: 1 January to 31 December 2024. The selected tab's control must fill
		// the folder's client area.
		dates.get(0).setDate(2024, 0, 1);
		dates.get(1).setDate(2024, 11, 31);
		client.click("Search");
		TabFolder folder = client.all(TabFolder.class).get(0);
		assertEquals(folder.getClientArea(), folder.getSelection()[0].getControl().getBounds());
		assertEquals(2, tabRows("New installation"));
		assertEquals(1, tabRows("Renewal"));
		client.click("Back");
		// Back keeps the dates, and the Refused filter leaves 1 new installation and no renewals.
		client.click("Refused");
		client.click("Search");
		assertEquals(1, tabRows("New installation"));
		assertEquals(0, tabRows("Renewal"));
	}

	@Test
	public void foundObjectOpensAndBackReturnsToTheResults() {
		find("Objects", "Object name", "diner");
		client.row(client.table(0), 0);
		client.click("Select");
		assertTrue(client.top() instanceof Edit);
		assertTrue(client.shows("Diner Inc"));
		// Back from the object returns to the results, and two more Back clicks reach the toolbox.
		client.click("Back");
		assertTrue(client.top() instanceof SearchResult);
		client.click("Back");
		client.click("Back");
		assertTrue(client.top() instanceof ToolBox);
	}

	@Test
	public void foundCorporationAndRequestOpenAndEscapeGoesBack() {
		find("Corporations", "Corporation code", "17");
		client.row(client.table(0), 0);
		client.click("Select");
		assertTrue(client.top() instanceof Edit);
		assertTrue(client.shows("Acme"));
		// Escape in the first text field leaves the corporation page for the results, like Back.
		client.key(client.text(0), org.eclipse.swt.SWT.ESC);
		assertTrue(client.top() instanceof SearchResult);
		client.click("Back");
		client.click("Back");
		client.click("Requests");
		client.click("Request id");
		client.type(0, "32");
		client.click("Search");
		// Request 32 is listed under the Renewal tab.
		assertEquals(1, tabRows("Renewal"));
		Table table = ((ObjectList) tab("Renewal")).getTable();
		assertEquals(1, table.getItemCount());
		client.row(table, 0);
		client.click("Select");
		assertTrue(client.top() instanceof Edit);
		assertEquals(0, client.dialogs);
	}

	@Test
	public void deletedObjectLeavesTheListAndIsNotFoundAgain() {
		// An empty pattern lists all 3 objects. Removing row 2 raises no dialog and drops it from
		// the table and from a new search.
		find("Objects", "Object name", "");
		Table table = client.table(0);
		assertEquals(3, table.getItemCount());
		client.row(table, 2);
		client.menu(client.all(ObjectList.class).get(0), "Remove");
		assertEquals(0, client.dialogs);
		assertEquals(2, table.getItemCount());
		client.click("Back");
		client.click("Search");
		assertEquals(2, client.table(0).getItemCount());
		// Request 31 is still found after its object is removed; removing it empties the tab, and
		// Select with no row left keeps the results page.
		assertEquals(1, requests("All", "Request id", "31"));
		ObjectList list = (ObjectList) tab("New installation");
		client.row(list.getTable(), 0);
		client.menu(list, "Remove");
		assertEquals(0, list.getTable().getItemCount());
		client.click("Select");
		assertTrue(client.top() instanceof SearchResult);
	}
}
