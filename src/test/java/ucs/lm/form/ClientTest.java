package ucs.lm.form;

import org.eclipse.jetty.server.Server;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.junit.After;
import org.junit.Before;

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
}
