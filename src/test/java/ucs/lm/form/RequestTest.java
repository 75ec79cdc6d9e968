package ucs.lm.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

import ucs.lm.form.common.ObjectList;
import ucs.lm.form.edit.Edit;

/** The license request page and its actions, and deleting from an object's or corporation's tabs. */
public class RequestTest extends ClientTest {
	/** Runs a request search with the filter and returns the rows over all reason tabs. */
	private int requests(String filter, String mode, String pattern) {
		home();
		client.click("Requests");
		client.click(filter);
		client.click(mode);
		client.type(0, pattern);
		client.click("Search");
		int count = 0;
		for (TabItem tab : client.all(TabFolder.class).get(0).getItems()) {
			count += ((ObjectList) tab.getControl()).getTable().getItemCount();
		}
		return count;
	}

	private void openRequest(String id) {
		requests("All", "Request id", id);
		for (TabItem tab : client.all(TabFolder.class).get(0).getItems()) {
			Table table = ((ObjectList) tab.getControl()).getTable();
			if (table.getItemCount() > 0) {
				client.row(table, 0);
			}
		}
		client.click("Select");
		assertTrue(client.top() instanceof Edit);
	}

	@Test
	public void requestEditIsStored() {
		openRequest("32");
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
		assertEquals(1, requests("Approved", "Request id", "32"));
		openRequest("32");
		client.click("Refuse");
		assertEquals(1, requests("Refused", "Request id", "32"));
		assertEquals(0, requests("Approved", "Request id", "32"));
	}

	@Test
	public void generateIsRefusedByTheLicenseServerAndTheRequestStaysNew() {
		openRequest("32");
		client.click("Generate");
		assertEquals(2, client.dialogs);
		assertTrue(client.top() instanceof Edit);
		assertEquals(1, requests("New", "Request id", "32"));
	}

	@Test
	public void requestIsDeletedFromTheObjectPageAndObjectFromTheCorporationPage() {
		client.open("Objects", "Object name", "cafe");
		ObjectList list = (ObjectList) tab("Top 10 requests");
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
}
