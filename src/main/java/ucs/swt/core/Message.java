/*
 * Static helpers that show modal SWT message boxes with localized titles for errors, warnings,
 * information and questions. The boolean variants return true only when OK is pressed, so Cancel
 * or closing the box yields false.
 */
package ucs.swt.core;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

import ucs.util.AbstractResource;
import ucs.util.ResourceFactory;

public class Message {
	/**
	 * Loaded once, when the class is first used, and supplies the four title strings.
	 */
	private static AbstractResource resource = ResourceFactory.instance(Message.class);
	
	/**
	 * Shows only the exception's message text, or the exception itself when it has none.
	 */
	public static void error(Shell shell, Exception e) {
		error(shell, e.getMessage() != null ? e.getMessage() : e.toString());
	}
	
	public static void error(Shell shell, String message) {
		message(shell, resource.getString("Message.error"), message, SWT.ICON_ERROR | SWT.OK); //$NON-NLS-1$
	}
	
	public static boolean warning(Shell shell, String message) {
		if (message(shell, resource.getString("Message.warning"), message, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL) == SWT.OK) { //$NON-NLS-1$
			return true;
		}
		return false;
	}
	
	public static void information(Shell shell, String message) {
		message(shell, resource.getString("Message.information"), message, SWT.ICON_INFORMATION | SWT.OK);		 //$NON-NLS-1$
	}
	
	public static boolean question(Shell shell, String message) {
		if (message(shell, resource.getString("Message.question"), message, SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL) == SWT.OK) { //$NON-NLS-1$
			return true;
		}
		return false;
	}
	
	/**
	 * The given style bits are added to the question icon and the raw button id is returned. For
	 * example, SWT.YES | SWT.NO yields SWT.YES or SWT.NO.
	 */
	public static int question(Shell shell, String message, int style) {
		return message(shell, resource.getString("Message.question"), message, SWT.ICON_QUESTION | style); //$NON-NLS-1$
	}
	
	/**
	 * Blocks in MessageBox.open until the user answers, then returns the SWT id of the pressed
	 * button. A null or empty localized title falls back to the shell's own title text.
	 */
	private static int message(Shell shell, String title, String message, int style) {
		MessageBox messageBox = new MessageBox(shell, style);
		messageBox.setText(title == null || title.equals("") ? shell.getText() : title); //$NON-NLS-1$
		messageBox.setMessage(message);
		return messageBox.open();
	}
}
