/*
 * Builds the file commands (new, open, save, save as, save all) as cached Action instances, with
 * tooltips read from the resource bundle when the class loads and icons and accelerators taken
 * from arrays indexed by id minus FILE_BASE. A selection is forwarded to the listener given when
 * the action was first created.
 */
package ucs.swt.action;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

public class FileAction extends Action {
	private static final String[] toolTips = {
		RESOURCES.getString("FileAction.new"),
		RESOURCES.getString("FileAction.open"),
		RESOURCES.getString("FileAction.save"),
		RESOURCES.getString("FileAction.saveAs"),
		RESOURCES.getString("FileAction.saveAll"),	
	};
	private static final String[] images = {
		"file-new.png",
		"file-open.png",
		"file-save.png",
		"file-save-as.png",
		"file-save-all.png",
	};
	/**
	 * 0 for open and save-as means those menu items get no accelerator.
	 */
	private static final int[] accelerators = {
		SWT.ALT | 'N',
		0,
		SWT.CTRL | 'S',
		0,
		SWT.CTRL | SWT.SHIFT | 'S',
	};
	private int type;
	private ActionListener listener = null;
	/**
	 * Repeated calls with the same id return the first action, keeping its original listener. For
	 * example, FILE_SAVE gives index 2, Ctrl+S and "file-save.png".
	 */
	public static Action instance(int id, ActionListener listener) {
		Map<Integer, Action> map = getActionMap();
		Action result = map.get(id);
		if( result == null) {
			result = new FileAction();
			((FileAction)result).type = id;
			result.setToolTipText(toolTips[id - FILE_BASE]);
			result.addImage(RESOURCES.loadImage(images[id - FILE_BASE]), IMAGE_SIZE_16);				
			result.setAccelerator(accelerators[id - FILE_BASE]);
			((FileAction)result).listener = listener;
			map.put(id, result);
		}
		return result;
	}
	public void handleEvent(Event e) {
		if( listener != null) {
			listener.handleEvent(this, e.display, type);
		}
	}
}
