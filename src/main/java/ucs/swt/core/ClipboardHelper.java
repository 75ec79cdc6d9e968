package ucs.swt.core;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Display;

/**
 * Clipboard Helper
 */
public class ClipboardHelper {
	private static Clipboard clipboard = null; // singleton

	/**
	 * Get instance of SWT clipboard
	 * 
	 * @param display <code>Display</code>
	 * @return instance of <code>Clipboard</code>
	 */
	public static Clipboard instance(Display display) {
		// Created for the first display passed. Later calls return it whatever display they pass.
		if (clipboard == null) {
			clipboard = new Clipboard(display);
		}
		return clipboard;
	}
	
	/**
	 * After this, the next instance call creates a new clipboard.
	 */
	public static void dispose() {
		if (clipboard != null) {
			clipboard.dispose();
			clipboard = null;
		}
	}
}
