/*
 * Drives the SWT client through its object, corporation and request pages and the new-request
 * wizard, then checks by searching again or reopening a page that each edit was stored. Every
 * action goes through `client`, and `client.dialogs` is compared with the number of message
 * dialogs each flow is expected to raise. `find` goes home before searching so it can be called
 * from any page. `page` reads the top control's StackLayout to get the visible page, which owns
 * the context menus used here.
 */
package ucs.lm.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

import ucs.lm.form.common.Address;
import ucs.lm.form.common.ObjectList;
import ucs.lm.form.edit.Edit;
import ucs.lm.form.search.SearchResult;
import ucs.lm.form.toolbox.ToolBox;

/** Editing objects, corporations and requests, adding to a corporation, and the request wizard. */
public class EditTest extends ClientTest {
	/**
	 * Goes home first so the page and mode buttons are reachable wherever the previous step left
	 * the client, types into text field 0, and returns the first table's rows, whose cells the
	 * assertions read as '|'-separated text.
	 */
	private List<String> find(String page, String mode, String pattern) {
		home();
		client.click(page);
		client.click(mode);
		client.type(0, pattern);
		client.click("Search");
		return Client.rows(client.table(0));
	}

	/**
	 * Reads the top control's private "layout" reflectively; when it is a StackLayout, its
	 * topControl is the visible page that the menu calls need as owner of "Add to corporation" or
	 * "New request", otherwise null.
	 */
	private Object page() {
		return Client.get(client.top(), "layout") instanceof org.eclipse.swt.custom.StackLayout
				? ((org.eclipse.swt.custom.StackLayout) Client.get(client.top(), "layout")).topControl : null;
	}

	@Test
	public void objectEditIsStoredAndShownWhenOpenedAgain() {
		// The rename must raise no dialog and return to the search results; a fresh search then
		// shows the new name.
		client.open("Objects", "Object name", "diner");
		client.replace("Diner Inc", "Diner Group");
		client.click("Apply");
		assertEquals(0, client.dialogs);
		assertTrue(client.top() instanceof SearchResult);
		home();
		client.open("Objects", "Object name", "diner");
		assertTrue(client.shows("Diner Group"));
	}

	@Test
	public void cityTypedUnderOtherIsListedOnceAndKeptWhenOpenedAgain() {
		client.open("Objects", "Object name", "diner");
		// The address widget's private city combo is reached reflectively; item 0 is selected and
		// the selection event fired so that the empty city text can then be replaced with a typed
		// name.
		Combo city = (Combo) Client.get(client.all(Address.class).get(0), "city");
		city.select(0);
		client.select(city);
		client.replace("", "Shelbyville");
		client.click("Apply");
		// Opening and applying twice checks that saving an already typed city neither loses it nor
		// lists it again: the country stays United States with 2 entries, and the city combo keeps
		// 3 items each time.
		for (int i = 0; i < 2; i++) {
			home();
			client.open("Objects", "Object name", "diner");
			Address address = client.all(Address.class).get(0);
			assertEquals("Shelbyville", address.getCity().getName());
			assertEquals("United States", address.getCountry().getName());
			assertEquals(2, ((Combo) Client.get(address, "country")).getItemCount());
			assertEquals(3, city.getItemCount());
			client.click("Apply");
		}
		assertEquals(0, client.dialogs);
	}

	@Test
	public void corporationEditCarriesNameAndAddress() {
		// Both the name and the street are edited on one page, and exactly one corporation
		// matching "holding" must carry the new street, so the address is saved together with the
		// name.
		client.open("Corporations", "Corporation code", "17");
		client.replace("Acme", "Acme Holding");
		client.replace("9 Oak Rd", "10 Oak Rd");
		client.click("Apply");
		assertEquals(0, client.dialogs);
		List<String> rows = find("Corporations", "Corporation name", "holding");
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).contains("10 Oak Rd"));
	}

	@Test
	public void objectIsAddedToANewCorporation() {
		client.open("Objects", "Object name", "bistro");
		// "Add to corporation" opens an Edit page whose first table lists the object's legal name;
		// the corporation name goes into text field 0.
		client.menu(page(), "Add to corporation");
		assertTrue(client.top() instanceof Edit);
		assertTrue(Client.rows(client.table(0)).get(0).contains("|Bistro GmbH|"));
		client.type(0, "Bistro Holding");
		client.click("Apply");
		assertEquals(0, client.dialogs);
		List<String> rows = find("Corporations", "Corporation name", "bistro");
		assertEquals(1, rows.size());
		// The new corporation's code is the text before the first '|' of its row; the object's row
		// must start with that code followed by 25 and the name, so the object now hangs under it.
		String code = rows.get(0).substring(0, rows.get(0).indexOf('|'));
		assertTrue(find("Objects", "Object name", "bistro").get(0).startsWith(code + "|25|Bistro|"));
	}

	@Test
	public void wizardFilesARequestForANewCorporationAndObject() {
		// The wizard runs in three steps: corporation name and address, then object name (field
		// 2), legal name (field 4) and country, then a choice and a period. Finish raises one
		// dialog and returns to the toolbox, after which the corporation, the object and one
		// request can all be found.
		client.click("New request");
		client.type(0, "Newco");
		client.choose("United States");
		client.choose("Springfield");
		client.click("Next >");
		client.type(2, "Newshop");
		client.type(4, "Newshop LLC");
		client.choose("United States");
		client.click("Next >");
		client.choose("Back Office");
		// SWT's setSelection sends no Selection event, so the box is checked first and the click
		// then delivers the event the wizard reacts to.
		client.button("Specify period").setSelection(true);
		client.click("Specify period");
		client.click("Finish");
		assertEquals(1, client.dialogs);
		assertTrue(client.top() instanceof ToolBox);
		assertEquals(1, find("Corporations", "Corporation name", "newco").size());
		List<String> rows = find("Objects", "Object name", "newshop");
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).contains("|Newshop|Newshop LLC|"));
		assertEquals(1, requests("All", "Object name", "newshop"));
		// The next wizards start blank: the locale's country without a city, or no country, and
		// no period.
		java.util.Locale locale = java.util.Locale.getDefault();
		// The default locale is changed inside try and restored in finally so later tests see the
		// original. US presets United States without a city, while plain ENGLISH names no country,
		// so none is preset.
		try {
			java.util.Locale.setDefault(java.util.Locale.US);
			home();
			client.click("New request");
			Address address = client.all(Address.class).get(0);
			assertEquals("United States", address.getCountry().getName());
			assertNull(address.getCity());
			java.util.Locale.setDefault(java.util.Locale.ENGLISH);
			home();
			client.click("New request");
			assertNull(address.getCountry());
		} finally {
			java.util.Locale.setDefault(locale);
		}
		// The period is not carried over either: the from-date of the main window's request model
		// stays disabled.
		Object request = Client.get(Client.get(client.main, "newRequestModel"), "request");
		assertFalse(((DateTime) Client.get(request, "fromPeriod")).isEnabled());
	}

	@Test
	public void wizardFromARequestRowOrAnObjectPageKeepsTheExistingCorporationOrNone() {
		// A cafe request row under "New installation" is selected and the wizard started from its
		// popup menu; the shell title ends with the Main.createNewRequest message while the wizard
		// is up.
		requests("All", "Object name", "cafe");
		Table table = ((ObjectList) tab("New installation")).getTable();
		client.row(table, 0);
		client.menu(client.all(ObjectList.class).get(0), "New request");
		assertTrue(client.shell.getText().endsWith("(" + ucs.lm.message.Messages.getString("Main.createNewRequest") + ")"));
		client.click("Finish");
		home();
		client.open("Objects", "Object name", "cafe");
		client.menu(page(), "New request");
		client.click("Finish");
		// One dialog per Finish. Finishing from the object page returns to that Edit page, which
		// now lists 3 requests, the same count a search gives.
		assertEquals(2, client.dialogs);
		// Back on the object page, which reloads with the new request.
		assertTrue(client.top() instanceof Edit);
		assertEquals(3, ((ObjectList) tab("Top 10 requests")).getTable().getItemCount());
		assertEquals(3, requests("All", "Object name", "cafe"));
		home();
		client.open("Objects", "Object name", "bistro");
		// The wizard's corporation takes the country of the default locale, as a user's would.
		java.util.Locale locale = java.util.Locale.getDefault();
		java.util.Locale.setDefault(java.util.Locale.US);
		try {
			client.menu(page(), "New request");
			client.click("Finish");
			// The same from Bistro's search row, whose corporation code is a number too.
			find("Objects", "Object name", "bistro");
			client.row(client.table(0), 0);
			client.menu(client.all(ObjectList.class).get(0), "New request");
			client.click("Finish");
		} finally {
			java.util.Locale.setDefault(locale);
		}
		// Four finishes give four dialogs, bistro ends with 3 requests, and there are still only 2
		// corporations in all, so none of these wizards created one.
		assertEquals(4, client.dialogs);
		assertEquals(3, requests("All", "Object name", "bistro"));
		assertEquals(2, find("Corporations", "Corporation name", "").size());
	}
}
