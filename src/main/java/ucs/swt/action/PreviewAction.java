/*
 * Builds the print-preview commands (open, close, page navigation, page format and margin) as
 * cached actions. Tooltips, optional icons and accelerators come from arrays indexed by id minus
 * PREVIEW_BASE, and a selection only prints the tooltip.
 */
package ucs.swt.action;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

public class PreviewAction extends Action {
	private static final String[] toolTips = {
		"Preview",
		"Close Preview",
		"First page\tCtrl + Page Up",
		"Last page\tCtrl + Page Down",
		"Next page\tPage Down",
		"Previous page\tPage Up",
		"Page format",
		"Page Margin",
	};
	private static final String[] images = {
		"preview.png",
		null,
		"preview-first-page.png",
		"preview-last-page.png",
		"preview-next-page.png",
		"preview-back-page.png",
		null,
		null
	};
	private static final int[] accelerators = {
		0,
		0,
		SWT.CTRL | SWT.PAGE_UP,
		SWT.CTRL | SWT.PAGE_DOWN,
		SWT.PAGE_DOWN,
		SWT.PAGE_UP,
		0,
		0,
	};
	private int type = 0;
	private PreviewAction(){}
	public static Action instance(int id) {
		Map<Integer, Action> map = getActionMap();
		Action result = map.get(id);
		if( result == null) {
			result = new PreviewAction();
			((PreviewAction)result).type = id;
			// For example, PREVIEW_NEXT_PAGE gives index 4: tooltip "Next page\tPage Down",
			// "preview-next-page.png" and the bare Page Down key.
			int index = id - PREVIEW_BASE;
			result.setToolTipText(toolTips[index]);
			// Close, page format and page margin have no icon, so no image entry is stored for
			// them.
			if( images[index] != null)
				result.addImage(RESOURCES.loadImage(images[index]), IMAGE_SIZE_16);				
			result.setAccelerator(accelerators[index]);
			map.put(id, result);
		}
		return result;
	}
	@Override
	public void handleEvent(Event e) {
		// Prints the full tooltip, including any tab-separated shortcut.
		System.out.println(toolTips[type - PREVIEW_BASE]);		
	}
}
