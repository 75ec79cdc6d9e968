/*
 * Checks the license request page and removing rows from object and corporation tabs. Request 32
 * is opened through the base class, and each change is verified by counting requests in searches
 * filtered by state. Approve and Refuse move the request between states, and Generate, refused by
 * the license server, leaves it New.
 */
package ucs.lm.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ucs.lm.form.common.ObjectList;
import ucs.lm.form.edit.Edit;

/** The license request page and its actions, and deleting from an object's or corporation's tabs. */
public class RequestTest extends ClientTest {
	@Test
	public void requestEditIsStored() {
		openRequest("32");
		// The empty field is filled with the note, which must show again when the request is
		// reopened.
		client.replace("", "Two more stations");
		client.click("Apply");
		assertEquals(0, client.dialogs);
		openRequest("32");
		assertTrue(client.shows("Two more stations"));
	}

	@Test
	public void approveAndRefuseSetTheRequestState() {
		openRequest("32");
		client.click("Approve");
		assertEquals(1, client.dialogs);
		assertTrue(client.top() instanceof Edit);
		// Approve raises one dialog and stays on the Edit page. Refuse then moves the request out
		// of Approved, so it is counted in one state at a time.
		assertEquals(1, requests("Approved", "Request id", "32"));
		openRequest("32");
		client.click("Refuse");
		assertEquals(1, requests("Refused", "Request id", "32"));
		assertEquals(0, requests("Approved", "Request id", "32"));
	}

	@Test
	public void generateIsRefusedByTheLicenseServerAndTheRequestStaysNew() {
		openRequest("32");
		// The refusal adds up to 2 dialogs, the page stays open and the request is still counted
		// as New.
		client.click("Generate");
		assertEquals(2, client.dialogs);
		assertTrue(client.top() instanceof Edit);
		assertEquals(1, requests("New", "Request id", "32"));
	}

	@Test
	public void requestIsDeletedFromTheObjectPageAndObjectFromTheCorporationPage() {
		client.open("Objects", "Object name", "cafe");
		ObjectList list = (ObjectList) tab("Top 10 requests");
		// Cafe's only request is removed from its object page and is no longer found; then one of
		// corporation 17's 2 objects is removed, leaving 2 objects in an unfiltered search.
		assertEquals(1, list.getTable().getItemCount());
		client.row(list.getTable(), 0);
		client.menu(list, "Remove");
		assertEquals(0, list.getTable().getItemCount());
		assertEquals(0, requests("All", "Object name", "cafe"));
		home();
		client.open("Corporations", "Corporation code", "17");
		list = (ObjectList) tab("Objects");
		assertEquals(2, list.getTable().getItemCount());
		client.row(list.getTable(), 1);
		client.menu(list, "Remove");
		assertEquals(1, list.getTable().getItemCount());
		home();
		client.click("Objects");
		client.click("Object name");
		client.type(0, "");
		client.click("Search");
		assertEquals(2, client.table(0).getItemCount());
		assertEquals(0, client.dialogs);
	}

	@Test
	public void requestRemovedFromTheCorporationPageLeavesTheNextRowShown() {
		client.open("Corporations", "Corporation code", "17");
		ObjectList list = (ObjectList) tab("Top 10 requests");
		java.util.List<String> rows = Client.rows(list.getTable());
		assertEquals(2, rows.size());
		client.row(list.getTable(), 0);
		client.menu(list, "Remove");
		// The remaining row equals the old second row, so the removed row was the selected one.
		assertEquals(rows.subList(1, 2), Client.rows(list.getTable()));
	}
}
