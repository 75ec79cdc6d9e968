/*
 * Creates zoom actions for fixed levels, fit modes, zoom in and zoom out, caching them by id. Only
 * zoom in and zoom out receive a tooltip, icon and accelerator; the fixed and fit entries get
 * none, and their labels are exposed by getFixedZoomNames for filling a combo whose selection is
 * mapped back to an id. Handling an event only prints the chosen label.
 */
package ucs.swt.action;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;

public class ZoomAction extends Action {
	private static final String[] fixedZooms = {
		"10%", "25%", "50%", "75%", "100%", "150%", "200%", 
		"300%", "400%", "500%", "Fit to width", "Fit to height", "Fit to page",
	};
	private static final String[] toolTips = {
		"Zoom in \tCtrl +",
		"Zoom out\tCtrl -",
	};
	private static final String[] images = {
		"view-zoom-in.png",
		"view-zoom-out.png",
	};
	private static final int[] accelerators = {
		SWT.CTRL | '+',
		SWT.CTRL | '-',
	};
	private int type = 0;
	private ZoomAction(){}
	public static Action instance(int id) {
		Map<Integer, Action> map = getActionMap();
		Action result = map.get(id);
		if( result == null) {
			result = new ZoomAction();
			((ZoomAction)result).type = id;
			// fixedZooms has 13 entries, so ZOOM_IN (ZOOM_BASE + 13) gives index 0 and ZOOM_OUT
			// gives 1; ZOOM_FIXED_50 gives -11 and is left without tooltip, image or accelerator.
			int index = id - (ZOOM_BASE + fixedZooms.length);
			if( index >= 0) {
				result.setToolTipText(toolTips[index]);
				result.addImage(RESOURCES.loadImage(images[index]), IMAGE_SIZE_16);				
				result.setAccelerator(accelerators[index]);
			}
			map.put(id, result);
		}
		return result;
	}
	@Override
	public void handleEvent(Event e) {
		if( e.widget instanceof Combo) {
			// The selected position becomes the id, so one action serves every combo item:
			// position 4 gives ZOOM_FIXED_100. The new type remains for later events; with no
			// item selected nothing happens.
			if( ((Combo)e.widget).getSelectionIndex() < 0) return;
			type = ZOOM_BASE + ((Combo)e.widget).getSelectionIndex();
		}
		// The same split as in instance: a non-negative index names zoom in or out; otherwise type
		// - ZOOM_BASE picks a label such as "100%" for ZOOM_FIXED_100.
		int index = type - (ZOOM_BASE + fixedZooms.length);
		if( index >= 0)
			System.out.println(toolTips[index]);
		else
			System.out.println(fixedZooms[type - ZOOM_BASE]);
	}
	/**
	 * Returns the array itself, in id order, so position i corresponds to ZOOM_BASE + i and
	 * matches the combo indexing in handleEvent.
	 */
	public static String[] getFixedZoomNames() {
		return fixedZooms;
	}
}
