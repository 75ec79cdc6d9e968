package ucs.lm.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

import ucs.lm.form.edit.Edit;
import ucs.lm.form.toolbox.ToolBox;

/** The home page, the dealers and their employees' permissions. */
public class DealerTest extends ClientTest {
	/**
	 * Expands the country in the dealer tree, selects the matching dealer and sends the Selection
	 * event with the item, because setSelection alone sends none; Select must then show an Edit
	 * page.
	 */
	private void openDealer(String country, String dealer) {
		client.click("Dealers");
		Tree tree = client.all(Tree.class).get(0);
		for (TreeItem c : tree.getItems()) {
			if (c.getText().equals(country)) {
				c.setExpanded(true);
				for (TreeItem d : c.getItems()) {
					if (d.getText().equals(dealer)) {
						tree.setSelection(d);
						Event e = new Event();
						e.item = d;
						tree.notifyListeners(SWT.Selection, e);
					}
				}
			}
		}
		client.click("Select");
		assertTrue(client.top() instanceof Edit);
	}

	@Test
	public void homePageEditIsStored() {
		client.click("Home");
		assertTrue(client.top() instanceof Edit);
		assertTrue(client.shows("Anna Admin"));
		client.replace("Anna Admin", "Anna Smith");
		client.click("Apply");
		assertEquals(0, client.dialogs);
		// On the home page, Apply returns to the tool box; the dealer test instead goes back
		// itself after Apply.
		assertTrue(client.top() instanceof ToolBox);
		client.click("Home");
		assertTrue(client.shows("Anna Smith"));
	}

	@Test
	public void dealerIsOpenedFromTheListAndItsEditIsStored() {
		openDealer("Germany", "Berlin Dealer");
		assertTrue(client.shows("Hauptstr. 5"));
		client.replace("Hauptstr. 5", "Hauptstr. 7");
		client.click("Apply");
		assertEquals(0, client.dialogs);
		client.main.goBack();
		openDealer("Germany", "Berlin Dealer");
		assertTrue(client.shows("Hauptstr. 7"));
	}

	@Test
	public void employeePermissionChangeIsStoredAndReloaded() {
		openDealer("United States", "Acme Dealer");
		tab("Employees");
		Table employs = client.table(0);
		assertEquals(2, employs.getItemCount());
		// Row 1 is the second of the two employees; Enter opens that employee, and the shown login
		// name ivan confirms it.
		client.row(employs, 1);
		client.key(employs, SWT.CR);
		assertTrue(client.shows("ivan"));
		Tree tree = client.all(Tree.class).get(0);
		// The tree's second country holds Acme as its first dealer, and its first country is
		// Germany with Berlin Dealer; column 3 holds the write grant.
		TreeItem acme = tree.getItem(1);
		acme.setExpanded(true);
		acme = acme.getItem(0);
		assertEquals("Allow", acme.getText(3));
		// A grant changed and set back leaves nothing to apply.
		write(tree, acme, "Deny");
		write(tree, acme, "Allow");
		assertFalse(client.button("Apply").isEnabled());
		TreeItem germany = tree.getItem(0);
		germany.setExpanded(true);
		TreeItem berlin = germany.getItem(0);
		assertEquals("Berlin Dealer", berlin.getText(0));
		assertEquals("Deny", berlin.getText(3));
		write(tree, berlin, "Allow");
		client.click("Apply");
		assertEquals(0, client.dialogs);
		// The tree is looked up again after Apply, and every country's first dealer must now read
		// Allow, so both the changed grant and the untouched one were kept.
		tree = client.all(Tree.class).get(0);
		for (TreeItem country : tree.getItems()) {
			country.setExpanded(true);
			assertEquals("Allow", country.getItem(0).getText(3));
		}
	}

	/** Picks the value in the write column of the dealer's row. */
	private void write(Tree tree, TreeItem dealer, String value) {
		// A left MouseDown at the centre of column 3's cell opens its editor. The first visible
		// CCombo is taken as that editor, and the value is picked and sent as a Selection.
		Rectangle write = dealer.getBounds(3);
		Event down = new Event();
		down.x = write.x + write.width / 2;
		down.y = write.y + write.height / 2;
		down.button = 1;
		tree.notifyListeners(SWT.MouseDown, down);
		CCombo combo = client.all(CCombo.class).get(0);
		combo.select(combo.indexOf(value));
		client.select(combo);
	}
}
