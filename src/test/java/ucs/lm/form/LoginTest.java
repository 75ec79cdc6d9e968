/*
 * Checks logging in, its refusals and closing the window, each test with a fresh Client, against
 * one back end started before the class and stopped after it. Managers get the "Dealers" and "SOS
 * code list" buttons and employees don't, and a manager's notify mail is set on login. Every
 * client is closed after its test.
 */
package ucs.lm.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.jetty.server.Server;
import org.eclipse.swt.widgets.Button;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ucs.lm.form.toolbox.ToolBox;

/** Logging in, its refusals, and leaving the program. */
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

	/**
	 * Scans every button for an exact label match.
	 */
	private boolean hasButton(String label) {
		for (Button b : client.all(Button.class)) {
			if (b.getText().equals(label)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void managerLogsInToToolBoxWithManagerButtons() {
		client.login("admin", "admin");
		assertTrue(client.top() instanceof ToolBox);
		assertEquals(0, client.dialogs);
		assertTrue(hasButton("Dealers"));
		assertTrue(hasButton("SOS code list"));
		assertEquals("admin@example.com", Main.getNotifyMail());
	}

	@Test
	public void employeeLogsInWithoutManagerButtons() {
		client.login("ivan", "ivan");
		assertTrue(client.top() instanceof ToolBox);
		assertFalse(hasButton("Dealers"));
		assertFalse(hasButton("SOS code list"));
	}

	@Test
	public void wrongPasswordOrUnknownUserIsRefusedAndStaysOnLoginPage() {
		client.login("admin", "wrong");
		client.login("nobody", "admin");
		// Each refusal raises one dialog and the client stays on the Login page, with the main
		// window's private locked flag TRUE.
		assertEquals(2, client.dialogs);
		assertTrue(client.top() instanceof Login);
		assertEquals(Boolean.TRUE, Client.get(client.main, "locked"));
		// An error without a message text is shown too.
		client.run(new Runnable() {
			public void run() {
				ucs.swt.core.Message.error(client.shell, new NullPointerException());
			}
		});
		assertEquals(3, client.dialogs);
	}

	@Test
	public void leavingAfterLoginAsksForConfirmation() {
		client.login("ivan", "ivan");
		client.run(new Runnable() {
			public void run() {
				client.shell.close();
			}
		});
		// Closing after login asks once for confirmation, and the shell is then disposed.
		assertEquals(1, client.dialogs);
		assertTrue(client.shell.isDisposed());
	}
}
