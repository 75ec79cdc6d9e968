package ucs.lm.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.jetty.server.Server;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ucs.lm.form.toolbox.ToolBox;

public class LoginTest {
	private static Server server;
	private Client client = new Client();

	@BeforeClass
	public static void start() {
		server = Client.backEnd();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@After
	public void close() {
		client.close();
	}

	@Test
	public void managerLogsInToToolBoxWithManagerButtons() {
		client.login("admin", "admin");
		assertTrue(client.top() instanceof ToolBox);
		assertEquals(0, client.dialogs);
		client.button("Dealers");
		client.button("SOS code list");
	}

	@Test
	public void wrongPasswordIsRefusedAndStaysOnLoginPage() {
		client.login("admin", "wrong");
		assertEquals(1, client.dialogs);
		assertTrue(client.top() instanceof Login);
		assertEquals(Boolean.TRUE, Client.get(client.main, "locked"));
	}
}
