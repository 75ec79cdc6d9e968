/*
 * Builds the print, print-setup and exit commands as cached actions. On selection each finds the
 * display's active shell, then either does nothing for print, opens SWT's print dialog for print
 * setup, or closes that shell for exit, and finally prints the tooltip.
 */
package ucs.swt.action;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

public class SystemAction extends Action {
	private static final String[] toolTips = {
		"Print\tCtrl+P",
		"Print Setup...",
		"Exit\tCtrl+Q",
	};
	private static final String[] images = {
		"file-print.png",
		"file-print-setup.png",
		null,
	};
	private static final int[] accelerators = {
		SWT.CTRL | 'P',
		0,
		SWT.CTRL | 'Q',
	};
	private int type = 0;
	private SystemAction(){}
	public static Action instance(int id) {
		Map<Integer, Action> map = getActionMap();
		Action result = map.get(id);
		if( result == null) {
			result = new SystemAction();
			((SystemAction)result).type = id;
			// For example, SYSTEM_EXIT gives index 2: tooltip "Exit\tCtrl+Q", no icon and
			// accelerator Ctrl+Q.
			int index = id - SYSTEM_BASE;
			result.setToolTipText(toolTips[index]);
			if( images[index] != null)
				result.addImage(RESOURCES.loadImage(images[index]), IMAGE_SIZE_16);				
			result.setAccelerator(accelerators[index]);
			map.put(id, result);
		}
		return result;
	}
	@Override
	public void handleEvent(Event e) {
		// An event with no widget, or a display with no active shell, ends here before anything
		// runs, including the message below.
		Shell shell = e.widget == null ? null : e.display.getActiveShell();
		if( shell == null) return;
		switch( type) {
		case SYSTEM_PRINT:
			break;
		case SYSTEM_PRINT_SETUP:
			// The dialog's result is not used, so chosen printer settings are not stored here.
			PrintDialog dialog = new PrintDialog(shell);
			dialog.open();
			break;
		case SYSTEM_EXIT:
			// The shell closed is whichever is active at event time, not necessarily the one that
			// owns the widget.
			shell.close();
			break;
		}
		// Reached for every type once the switch completes.
		int index = type - SYSTEM_BASE;
		System.out.println(toolTips[index]);
	}
}
