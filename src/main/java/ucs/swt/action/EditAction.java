/*
 * Builds the edit commands (cut, copy, paste, undo, redo, delete, select all, find, find next) as
 * cached Action instances. The tooltip, 16-pixel icon and menu accelerator of each come from
 * parallel arrays indexed by id minus EDIT_BASE, and a selection is handed to the listener given
 * when the action was first created.
 */
package ucs.swt.action;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

public class EditAction extends Action {
	private static final String[] toolTips = {
		"Cut\tCtrl + X",
		"Copy\tCtrl + C",
		"Paste\tCtrl + V",
		"Undo\tCtrl + Z",
		"Redo\tCtrl + Y",
		"Delete\tDelete",
		"Select All\tCtrl + A",
		"Find...\tCtrl + F",
		"Find next\tF3",
	};
	private static final String[] images = {
		"edit-cut.png",
		"edit-copy.png",
		"edit-paste.png",
		"edit-undo.png",
		"edit-redo.png",
		"edit-delete.png",
		null,
		"edit-find.png",
		null,
	};
	private static final int[] accelerators = {
		SWT.CTRL | 'X',
		SWT.CTRL | 'C',
		SWT.CTRL | 'V',
		SWT.CTRL | 'Z',
		SWT.CTRL | 'Y',
		SWT.DEL,
		SWT.CTRL | 'A',
		SWT.CTRL | 'F',
		SWT.F3,
	};
	private int type;
	private ActionListener listener = null;
	/**
	 * A cached action is returned unchanged, so the listener passed to later calls is ignored. Ids
	 * outside EDIT_CUT through EDIT_FIND_NEXT fall outside the arrays.
	 */
	public static Action instance(int id, ActionListener listener) {
		Map<Integer, Action> map = getActionMap();
		Action result = map.get(id);
		if( result == null) {
			result = new EditAction();
			((EditAction)result).type = id;
			// These setters run before any widget is attached, so they only store values for
			// addControl to apply later.
			result.setToolTipText(toolTips[id - EDIT_BASE]);
			result.addImage(RESOURCES.loadImage(
					images[id - EDIT_BASE]), 
					IMAGE_SIZE_16);				
			result.setAccelerator(accelerators[id - EDIT_BASE]);
			((EditAction)result).listener = listener;
			map.put(id, result);
		}
		return result;
	}
	/**
	 * With a null listener, selections have no effect.
	 */
	public void handleEvent(Event e) {
		if( listener != null) {
			listener.handleEvent(this, e.display, type);
		}
	}
}
