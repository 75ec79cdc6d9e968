/*
 * Keeps one command's enabled and selected state, text, tooltip, accelerator and images, and
 * pushes each change to every widget attached through addControl, skipping disposed ones. A widget
 * added later receives the current values when it is attached, so setters may run before any
 * widget exists. Each action also acts as the SWT Selection listener of its widgets, and
 * subclasses supply handleEvent. Subclass factories cache instances by integer id in one shared
 * static map, which the static setEnabled and setSelected use to reach an action by id. A nested
 * resource class resolves bundle and icon locations, optionally through a listener class named by
 * a system property.
 */
package ucs.swt.action;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

import ucs.util.AbstractResource;
import ucs.util.ApplicationContextListener;

public abstract class Action implements Listener {
	public static int IMAGE_NONE = 0;
	public static int IMAGE_SIZE_16 = 16;
	public static int IMAGE_SIZE_32 = 32;
	public static int IMAGE_SIZE_48 = 48;
	/**
	 * The mask keeps the low 12 bits, so a style key such as 16|STYLE_DISABLED (0x1010) masks back
	 * to size 16; the style flags sit above the mask.
	 */
	public static int IMAGE_SIZE_MASK = 0x0FFF;
	public static int STYLE_DISABLED = 0x1000;
	public static int STYLE_SELECTED = 0x2000;

	/**
	 * Each category owns its own 0x10000 block, so an id minus its base gives the index into a
	 * subclass's arrays, e.g. FILE_SAVE - FILE_BASE = 2.
	 */
	public static final int SYSTEM_BASE = 0x00010000;
	public static final int SYSTEM_PRINT = SYSTEM_BASE;
	public static final int SYSTEM_PRINT_SETUP = SYSTEM_PRINT + 1;
	public static final int SYSTEM_EXIT = SYSTEM_PRINT + 2;

	public static final int FILE_BASE = 0x00020000;
	public static final int FILE_NEW = FILE_BASE;
	public static final int FILE_OPEN = FILE_BASE + 1;
	public static final int FILE_SAVE = FILE_BASE + 2;
	public static final int FILE_SAVE_AS = FILE_BASE + 3;
	public static final int FILE_SAVE_ALL = FILE_BASE + 4;

	public static final int PREVIEW_BASE = 0x00030000;
	public static final int PREVIEW_OPEN = PREVIEW_BASE;
	public static final int PREVIEW_CLOSE = PREVIEW_BASE + 1;
	public static final int PREVIEW_FIRST_PAGE = PREVIEW_BASE + 2;
	public static final int PREVIEW_LAST_PAGE = PREVIEW_BASE + 3;
	public static final int PREVIEW_NEXT_PAGE = PREVIEW_BASE + 4;
	public static final int PREVIEW_PREV_PAGE = PREVIEW_BASE + 5;
	public static final int PREVIEW_PAGE_FORMAT = PREVIEW_BASE + 6;
	public static final int PREVIEW_PAGE_MARGIN = PREVIEW_BASE + 7;

	public static final int ZOOM_BASE = 0x00040000;
	public static final int ZOOM_FIXED_10 = ZOOM_BASE;
	public static final int ZOOM_FIXED_25 = ZOOM_BASE + 1;
	public static final int ZOOM_FIXED_50 = ZOOM_BASE + 2;
	public static final int ZOOM_FIXED_75 = ZOOM_BASE + 3;
	public static final int ZOOM_FIXED_100 = ZOOM_BASE + 4;
	public static final int ZOOM_FIXED_150 = ZOOM_BASE + 5;
	public static final int ZOOM_FIXED_200 = ZOOM_BASE + 6;
	public static final int ZOOM_FIXED_300 = ZOOM_BASE + 7;
	public static final int ZOOM_FIXED_400 = ZOOM_BASE + 8;
	public static final int ZOOM_FIXED_500 = ZOOM_BASE + 9;
	public static final int ZOOM_FIT_TO_WIDTH = ZOOM_BASE + 10;
	public static final int ZOOM_FIT_TO_HEIGHT = ZOOM_BASE + 11;
	public static final int ZOOM_FIT_TO_PAGE = ZOOM_BASE + 12;
	public static final int ZOOM_IN = ZOOM_BASE + 13;
	public static final int ZOOM_OUT = ZOOM_BASE + 14;

	public static final int HELP_BASE = 0x00050000;
	public static final int HELP_ABOUT = HELP_BASE;
	public static final int HELP_CONTENTS = HELP_BASE + 1;
	public static final int HELP_SEARCH = HELP_BASE + 2;

	public static final int EDIT_BASE = 0x00060000;
	public static final int EDIT_CUT = EDIT_BASE;
	public static final int EDIT_COPY = EDIT_BASE + 1;
	public static final int EDIT_PASTE = EDIT_BASE + 2;
	public static final int EDIT_UNDO = EDIT_BASE + 3;
	public static final int EDIT_REDO = EDIT_BASE + 4;
	public static final int EDIT_DELETE = EDIT_BASE + 5;
	public static final int EDIT_SELECT_ALL = EDIT_BASE + 6;
	public static final int EDIT_FIND = EDIT_BASE + 7;
	public static final int EDIT_FIND_NEXT = EDIT_BASE + 8;


	private static int USER_BASE = 0x00FF0000;
	private static int INCREMENT_BASE = 0x00010000;
	/**
	 * Each call advances the shared counter by 0x10000 and returns the new value, so the first
	 * call gives 0x01000000 and the next 0x01010000, all above the built-in category blocks;
	 * synchronized so concurrent callers never get the same block.
	 */
	public static synchronized int getUserBase() {
		USER_BASE += INCREMENT_BASE;
		return USER_BASE;
	}
	public void widgetDefaultSelected(SelectionEvent e) {}

	/**
	 * imageMap is keyed by image size, optionally OR'ed with STYLE_DISABLED; controls maps each
	 * attached widget to the size it was added with, which addImage uses to match later images.
	 */
	private Map<Integer, Image> imageMap = null;
	private Map<Widget, Integer> controls = null;
	/**
	 * Holds only the STYLE_DISABLED and STYLE_SELECTED bits; 0 means enabled and not selected.
	 */
	private int state = 0;
	private String text = null;
	private String tooltipText = null;
	private int accelerator = 0;
	/**
	 * Adding the same widget again leaves a single map entry holding the latest size. Only
	 * ToolItem, MenuItem, Button and Combo receive the current values; any other widget gets just
	 * the listener and the map entry.
	 */
	public void addControl(Widget widget, int imageSize) {
		if( controls == null) controls = new HashMap<Widget, Integer>();
		Image image = null;
		Image disabled = null;
		// Images are found by exact key, so a size with no stored image gives a null image, and a
		// missing disabled variant gives a null disabled image.
		if( imageMap != null) {
			image = imageMap.get(imageSize);
			disabled = imageMap.get(imageSize|STYLE_DISABLED);
		}
		// A tool item with no text shows the tooltip as its label only when it also has no image,
		// otherwise an empty string. A menu item prefers the tooltip over the text, because
		// tooltips such as "Cut\tCtrl + X" carry a tab-separated shortcut that SWT shows as the
		// menu's accelerator text.
		if( widget instanceof ToolItem) {
			((ToolItem)widget).setEnabled((state & STYLE_DISABLED) == 0);
			((ToolItem)widget).setSelection((state & STYLE_SELECTED) != 0);
			((ToolItem)widget).setText(text == null ? (image == null && tooltipText != null ? tooltipText : "") : text);
			((ToolItem)widget).setToolTipText(tooltipText);
			((ToolItem)widget).setImage(image);
			((ToolItem)widget).setDisabledImage(disabled);
		} else
		if( widget instanceof MenuItem) {
			((MenuItem)widget).setEnabled((state & STYLE_DISABLED) == 0);
			((MenuItem)widget).setSelection((state & STYLE_SELECTED) != 0);
			((MenuItem)widget).setText(tooltipText != null ? tooltipText : text);
			((MenuItem)widget).setImage(image);
			((MenuItem)widget).setAccelerator(accelerator);
		} else
		if( widget instanceof Button) {
			((Button)widget).setEnabled((state & STYLE_DISABLED) == 0);
			((Button)widget).setSelection((state & STYLE_SELECTED) != 0);
			((Button)widget).setText(text);
			((Button)widget).setToolTipText(tooltipText);
			((Button)widget).setImage(image);
		} else
		if( widget instanceof Combo) {
			((Combo)widget).setEnabled((state & STYLE_DISABLED) == 0);
			((Combo)widget).setToolTipText(tooltipText);
			((Combo)widget).setText(text == null ? "" : text);
		}
		// The listener is added for every widget type, so handleEvent runs for selections even on
		// widgets that none of the branches above configured.
		widget.addListener(SWT.Selection, this);
		controls.put(widget, imageSize);
	}
	/**
	 * Replaces any earlier image stored under the same key, then updates attached widgets whose
	 * recorded size equals the size bits of style.
	 */
	public void addImage(Image image, int style) {
		if( imageMap == null) {
			imageMap = new HashMap<Integer, Image>(4);
		}
		imageMap.put(style, image);
		if( controls == null || controls.size() == 0) return;
		Iterator<Map.Entry<Widget,Integer>> iter = controls.entrySet().iterator();
		while( iter.hasNext()) {
			Map.Entry<Widget,Integer> entry = iter.next();
			Widget widget = entry.getKey();
			if( widget.isDisposed()) continue;
			int size = entry.getValue().intValue();
			// For example, style 16|STYLE_DISABLED matches widgets added with size 16; a ToolItem
			// takes it as its disabled image, while menu items and buttons ignore disabled images
			// and combos take no images at all.
			if( size == (style & IMAGE_SIZE_MASK)) {
				if( widget instanceof ToolItem) {
					if( (style & STYLE_DISABLED) == 0)
						((ToolItem)widget).setImage(image);
					else
						((ToolItem)widget).setDisabledImage(image);
				} else
				if( widget instanceof MenuItem) {
					if( (style & STYLE_DISABLED) == 0)
						((MenuItem)widget).setImage(image);
				} else
				if( widget instanceof Button) {
					if( (style & STYLE_DISABLED) == 0)
						((Button)widget).setImage(image);
				}
			}
		}
	}
	public boolean isEnabled() {
		if((state & STYLE_DISABLED) == 0) return true;
		return false;
	}
	/**
	 * The bit is stored before returning on an empty widget map, so widgets attached later still
	 * pick up the value.
	 */
	public void setEnabled(boolean value) {
		if(value)
			state &= ~STYLE_DISABLED;
		else
			state |= STYLE_DISABLED;
		if( controls == null || controls.size() == 0) return;
		Iterator<Map.Entry<Widget,Integer>> iter = controls.entrySet().iterator();
		while( iter.hasNext()) {
			Map.Entry<Widget,Integer> entry = iter.next();
			Widget widget = entry.getKey();
			if( widget.isDisposed()) continue;
			if( widget instanceof ToolItem) {
				((ToolItem)widget).setEnabled(value);
			} else
			if( widget instanceof MenuItem) {
				((MenuItem)widget).setEnabled(value);
			} else
			if( widget instanceof Button) {
				((Button)widget).setEnabled(value);
			} else
			if( widget instanceof Combo) {
				((Combo)widget).setEnabled(value);
			}
		}
	}
	public boolean isSelected() {
		if((state & STYLE_SELECTED) != 0) return true;
		return false;
	}
	/**
	 * Combos are not updated because they have no selection toggle; the bit is still kept for
	 * isSelected.
	 */
	public void setSelected(boolean value) {
		if(value)
			state |= STYLE_SELECTED;
		else
			state &= ~STYLE_SELECTED;
		if( controls == null || controls.size() == 0) return;
		Iterator<Map.Entry<Widget,Integer>> iter = controls.entrySet().iterator();
		while( iter.hasNext()) {
			Map.Entry<Widget,Integer> entry = iter.next();
			Widget widget = entry.getKey();
			if( widget.isDisposed()) continue;
			if( widget instanceof ToolItem) {
				((ToolItem)widget).setSelection(value);
			} else
			if( widget instanceof MenuItem) {
				((MenuItem)widget).setSelection(value);
			} else
			if( widget instanceof Button) {
				((Button)widget).setSelection(value);
			}
		}
	}
	public String getText() {
		return text;
	}
	/**
	 * Item covers both ToolItem and MenuItem, so a menu item shows the new text directly; a later
	 * setToolTipText puts the tooltip back as its label.
	 */
	public void setText(String text) {
		this.text = text;
		if( controls == null || controls.size() == 0) return;
		Iterator<Map.Entry<Widget,Integer>> iter = controls.entrySet().iterator();
		while( iter.hasNext()) {
			Map.Entry<Widget,Integer> entry = iter.next();
			Widget widget = entry.getKey();
			if( widget.isDisposed()) continue;
			if( widget instanceof Item) {
				((Item)widget).setText(text);
			} else
			if( widget instanceof Button) {
				((Button)widget).setText(text);
			} else
			if( widget instanceof Combo) {
				((Combo)widget).setText(text);
			}
		}	
	}
	public String getToolTipText() {
		return tooltipText;
	}
	/**
	 * Menu items get no tooltip; the tooltip becomes their label instead, falling back to the text
	 * when the tooltip is null.
	 */
	public void setToolTipText(String tooltipText) {
		this.tooltipText = tooltipText;
		if( controls == null || controls.size() == 0) return;
		Iterator<Map.Entry<Widget,Integer>> iter = controls.entrySet().iterator();
		while( iter.hasNext()) {
			Map.Entry<Widget,Integer> entry = iter.next();
			Widget widget = entry.getKey();
			if( widget.isDisposed()) continue;
			if( widget instanceof ToolItem) {
				((ToolItem)widget).setToolTipText(tooltipText);
			} else
			if( widget instanceof MenuItem) {
				((MenuItem)widget).setText(tooltipText != null ? tooltipText : text);
			} else
			if( widget instanceof Button) {
				((Button)widget).setToolTipText(tooltipText);
			} else
			if( widget instanceof Combo) {
				((Combo)widget).setToolTipText(tooltipText);
			}
		}	
	}
	public int getAccelerator() {
		return accelerator;
	}
	/**
	 * Only menu items take accelerators; values are SWT key codes such as SWT.CTRL | 'S', and 0
	 * clears the accelerator.
	 */
	public void setAccelerator(int accelerator) {
		this.accelerator = accelerator;
		if( controls == null || controls.size() == 0) return;
		Iterator<Map.Entry<Widget,Integer>> iter = controls.entrySet().iterator();
		while( iter.hasNext()) {
			Map.Entry<Widget,Integer> entry = iter.next();
			Widget widget = entry.getKey();
			if( widget.isDisposed()) continue;
			if( widget instanceof MenuItem) {
				((MenuItem)widget).setAccelerator(accelerator);
			}
		}
	}
	/**
	 * Shared by every subclass and keyed by id; getActionMap creates it on first use, and the
	 * static setters below do nothing until it exists.
	 */
	private static Map<Integer, Action> actionMap = null;
	public static Map<Integer, Action> getActionMap() {
		if( actionMap == null) actionMap = new HashMap<Integer, Action>();
		return actionMap;
	}
	/**
	 * An id with no cached action is ignored.
	 */
	public static void setEnabled(int action, boolean value) {
		if( actionMap == null) return;
		Action find = actionMap.get(action);
		if( find != null) find.setEnabled(value);		
	}
	/**
	 * Each id is looked up on its own; unknown ids are skipped and the rest still change.
	 */
	public static void setEnabled(int[] actions, boolean value) {
		if( actionMap == null) return;
		for( int id : actions) {
			Action find = actionMap.get(id);
			if( find != null) find.setEnabled(value);		
		}
	}
	public static void setSelected(int action, boolean value) {
		if( actionMap == null) return;
		Action find = actionMap.get(action);
		if( find != null) find.setSelected(value);		
	}
	public static void setSelected(int[] actions, boolean value) {
		if( actionMap == null) return;
		for( int id : actions) {
			Action find = actionMap.get(id);
			if( find != null) find.setSelected(value);		
		}
	}

	/**
	 * Shared with subclasses, which load their icons and strings through it.
	 */
	protected static final AbstractResource RESOURCES = new ActionResource();
	private static class ActionResource extends AbstractResource {
		private static ApplicationContextListener contextListener = null;

		/**
		 * Creates the class named by the system property through its public no-argument
		 * constructor; any exception, or an object that is not an ApplicationContextListener,
		 * leaves the field null, so the lookup is tried again on the next call.
		 */
		private ApplicationContextListener getContextListener() {
			if( contextListener == null) {
				String className = System.getProperty(ApplicationContextListener.CONTEXT_LISTENER_CLASS_PROPERTY_NAME);
				if( className != null) {
					try {
						Class<?> listenerClass = Class.forName(className);
						Constructor<?> constructor = listenerClass.getConstructor();
						Object object = constructor.newInstance();
						if( object instanceof ApplicationContextListener) {
							contextListener = (ApplicationContextListener)object;
						}
					} catch(Exception e) {
					}
				}
			}
			return contextListener;
		}
		@Override
		protected String getResourceName(int type) {
			// Without a listener the bundle folder is "i18n" and there is no library name. Other
			// types give null.
			switch( type) {
			case BUNDLE_NAME:
				return getDefaultBundleName(Action.class);
			case ICON_FOLDER_NAME:
				return getDefaultIconFolderName(Action.class);
			case BUNDLE_FOLDER_NAME:
				// getContextListener() runs first in each branch, so contextListener is set before
				// it is read on the non-null side.
				return getContextListener() == null ? DEFAULT_RESOURCE_BUNDLE_FOLDER_NAME : contextListener.getResourceBundleFolderName();
			case RESOURCE_LIB_NAME:
				return getContextListener() == null ? null : contextListener.getResourceLibName();
			}
			return null;
		}
	}
}
