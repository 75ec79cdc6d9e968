package ucs.lm.form;

import static org.junit.Assert.assertTrue;

import org.eclipse.jetty.server.Server;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.junit.After;
import org.junit.Before;

import ucs.lm.form.common.ObjectList;
import ucs.lm.form.edit.Edit;
import ucs.lm.form.toolbox.ToolBox;

/** Base of the client's job tests: the back-end stand-in on fresh data, and a manager logged in. */
public abstract class ClientTest {
	protected Server server;
	protected Client client;

	@Before
	public void start() {
		server = Client.backEnd();
		client = new Client();
		client.login("admin", "admin");
	}

	@After
	public void stop() throws Exception {
		client.close();
		server.stop();
	}

	/** Goes back to the tool box. */
	protected void home() {
		while (!(client.top() instanceof ToolBox)) {
			client.main.goBack();
			client.pump();
		}
	}

	/** Brings the visible tab of that name to the front and returns its page. */
	protected Control tab(String name) {
		for (TabFolder folder : client.all(TabFolder.class)) {
			for (TabItem tab : folder.getItems()) {
				if (tab.getText().equals(name)) {
					folder.setSelection(tab);
					client.pump();
					return tab.getControl();
				}
			}
		}
		throw new AssertionError(name);
	}

	/** Runs a request search with the filter and returns the rows over all reason tabs. */
	protected int requests(String filter, String mode, String pattern) {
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

	/** Finds the request by id and opens it. */
	protected void openRequest(String id) {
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
}
