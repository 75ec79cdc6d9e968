/*
 * Builds the help commands as cached actions with tooltips and optional icons. Selecting one only
 * prints its tooltip to standard output; no listener is involved.
 */
package ucs.swt.action;

import java.util.Map;

import org.eclipse.swt.widgets.Event;

public class HelpAction extends Action {
	private static final String[] toolTips = {
		"About",
		"Help Contents",
		"Search",
	};
	private static final String[] images = {
		null,
		"help-contents.png",
		"help-search.png",
	};
	private static final int[] accelerators = {
		0,
		0,
		0,
	};
	private int type = 0;
	/**
	 * The private constructor leaves instance as the only way to create one, so each id maps to at
	 * most one action.
	 */
	private HelpAction(){}
	public static Action instance(int id) {
		Map<Integer, Action> map = getActionMap();
		Action result = map.get(id);
		if( result == null) {
			result = new HelpAction();
			((HelpAction)result).type = id;
			// For example, HELP_SEARCH gives index 2, tooltip "Search" and "help-search.png".
			int index = id - HELP_BASE;
			result.setToolTipText(toolTips[index]);
			// A null name is skipped, so HELP_ABOUT stores no image and its widgets get none.
			if( images[index] != null)
				result.addImage(RESOURCES.loadImage(images[index]), IMAGE_SIZE_16);				
			result.setAccelerator(accelerators[index]);
			map.put(id, result);
		}
		return result;
	}
	@Override
	public void handleEvent(Event e) {
		// type minus HELP_BASE recovers the same index used at creation.
		System.out.println(toolTips[type - HELP_BASE]);		
	}
}
