/*
 * Opening a Client shows the window titled "License Manager" on the Login page with a "User name"
 * label, and closing it before login disposes the shell without any dialog.
 */
package ucs.lm.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.widgets.Label;
import org.junit.Test;

public class StartupTest {
	@Test
	public void windowOpensOnLoginPageWithEnglishLabelsAndClosesBeforeLogin() {
		Client client = new Client();
		assertEquals("License Manager", client.shell.getText());
		assertTrue(client.top() instanceof Login);
		boolean userName = false;
		for (Label label : client.all(Label.class)) {
			userName |= label.getText().equals("User name");
		}
		assertTrue(userName);
		client.shell.close();
		assertTrue(client.shell.isDisposed());
		assertEquals(0, client.dialogs);
	}
}
