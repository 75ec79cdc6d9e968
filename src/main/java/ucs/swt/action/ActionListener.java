/*
 * Receives selections forwarded by actions, with the action, the event's display and the action's
 * id.
 */
package ucs.swt.action;

import org.eclipse.swt.widgets.Display;

public interface ActionListener {
	public void handleEvent(Action action, Display display, int type);
}
