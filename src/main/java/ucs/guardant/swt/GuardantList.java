package ucs.guardant.swt;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellDoubleClickListener;
import de.kupzog.ktable.KTableCellEditor;
import de.kupzog.ktable.KTableCellRenderer;
import de.kupzog.ktable.KTableCellSelectionListener;
import de.kupzog.ktable.KTableModel;
import de.kupzog.ktable.renderers.DefaultCellRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import ucs.guardant.EnumKeys;
import ucs.guardant.KeyInfo;
import ucs.lm.form.Titled;
import ucs.lm.form.common.GuardantModel;
import ucs.lm.form.common.LM;
import ucs.lm.message.Messages;

/**
 * Table of attached dongles, one row per license found on the server for each key.
 */
public class GuardantList extends Composite implements Titled {
	public class GuardantKeyData implements Comparable<GuardantKeyData> {
		private KeyInfo keyInfo = null;
		private Map<String, Object> map = null;
		public GuardantKeyData(KeyInfo keyInfo, Map<String, Object> map) {
			this.keyInfo = keyInfo;
			this.map = map;
		}
		/**
		 * Sorts by model name, then by key id. This keeps all rows of one key adjacent, which
		 * belongsToCell relies on.
		 */
		public int compareTo(GuardantKeyData o) {
			int r = keyInfo.getModelName().compareTo(o.keyInfo.getModelName());
			return r == 0 ? Long.compare(keyInfo.getID(), o.keyInfo.getID()) : r;
		}
		/**
		 * The map is null for keys the server knows nothing about, so those rows show blanks. When
		 * the map is present it must contain every key these getters read.
		 */
		public String getCode() {
			return map == null ? "" : map.get("code").toString();
		}
		public String getObjectName() {
			return map == null ? "" : map.get("name").toString();
		}
		public String getSoftware() {
			return map == null ? "" : map.get("software").toString();
		}
		public String getExpired() {
			return map == null ? "" : map.get("expired").toString();
		}
		public String getUnits() {
			return map == null ? "" : map.get("stationCount").toString();
		}
		public boolean isCorporateLicense() {
			// Parsing the text accepts either a Boolean or the string "true".
			return map == null ? false : Boolean.parseBoolean(map.get("isCorporate").toString());
		}

		public Integer getLicenceObjectID() {
			// Unboxing this in showProperties requires a value on every row that has a map.
			return map == null ? null : (Integer)map.get("licenseObject");
		}

		public Integer getLicenceID() {
			return map == null ? null : (Integer)map.get("id");
		}
	}

	private List<GuardantKeyData> data = null;
	private KTable table = null;
	private Button refreshBtn = null;
	private EnumKeys enumKeys = null;
	private Button backBtn = null;
	private GuardantModel model = null;
	private Label filler;
	private int selectedIndex = -1;

	public GuardantList(Composite parent, int style, GuardantModel model) {
		super(parent, style);
		this.model = model;
		initialize();
	}

	private void initialize() {
		enumKeys = EnumKeys.instance();
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalSpan = 2;
		gridData.verticalAlignment = GridData.FILL;
		table = new KTable(this, -2147479808);
		table.setLayoutData(gridData);
		table.setModel(new TableModel());
		table.addCellDoubleClickListener(new KTableCellDoubleClickListener() {
			public void cellDoubleClicked(int col, int row, int statemask) {
				showProperties(selectedIndex);
			}
			public void fixedCellDoubleClicked(int col, int row, int statemask) {
			}
		});
		table.addCellSelectionListener(new KTableCellSelectionListener() {
			public void fixedCellSelected(int col, int row, int statemask) {
			}
			public void cellSelected(int col, int row, int statemask) {
				// Table row 0 is the header, so data index is row minus one; -1 means no
				// selection.
				selectedIndex = --row;
			}
		});
		// The buttons must exist before refresh checks refreshBtn and before the key listener is
		// added.
		createComposite();
		createPopupMenu();
		refresh();
		setSize(new Point(439, 297));
	}

	private static final String columnHeaders[] = new String[] {
			Messages.getString("GuardantList.model"),
			Messages.getString("GuardantList.keiId"),
			Messages.getString("GuardantList.code"),
			Messages.getString("GuardantList.objectName"),
			Messages.getString("GuardantList.software"),
			Messages.getString("GuardantList.expired"),
			Messages.getString("GuardantList.units")
	};

	private class TableModel implements KTableModel {
		private int columnWidths[] = new int[] {180, 80, 80, 200, 150, 100, 50};

		public Point belongsToCell(int col, int row) {
			// Columns 0 and 1 span the rows of the same key. The method walks up to that key's
			// first row. For example, rows 1–3 from one key all map to row 1.
			if (col >= 0 && col < 2 && row > 1 && row - 1 < data.size()) {
				GuardantKeyData prevData;
				GuardantKeyData currentData = data.get(row - 1);
				for (; row > 1; row--) {
					prevData = data.get(row - 2);
					// Rows built from one key share the same KeyInfo object, so they compare
					// equal.
					if (!currentData.keyInfo.equals(prevData.keyInfo)) {
						break;
					}
				}
			}
			return new Point(col, row);
		}
		public KTableCellEditor getCellEditor(int col, int row) {
			return null;
		}
		public KTableCellRenderer getCellRenderer(int col, int row) {
			return DefaultCellRenderer.defaultRenderer;
		}
		public int getColumnCount() {
			return columnHeaders.length;
		}
		public int getColumnWidth(int col) {
			return columnWidths[col];
		}
		public Object getContentAt(int col, int row) {
			if (row == 0) {
				return columnHeaders[col];
			} else {
				GuardantKeyData info = data.get(row - 1);
				switch (col) {
				case 0:
					return info.keyInfo.getModelName();
				case 1:
					return info.keyInfo.getKeyID();
				case 2:
					return info.getCode();
				case 3:
					return info.getObjectName();
				case 4:
					return info.getSoftware();
				case 5:
					return info.getExpired();
				case 6:
					return info.getUnits();
				}
				return "";
			}
		}
		public int getFixedHeaderColumnCount() {
			return 0;
		}
		public int getFixedHeaderRowCount() {
			return 1;
		}
		public int getFixedSelectableColumnCount() {
			return 0;
		}
		public int getFixedSelectableRowCount() {
			return 0;
		}
		public int getRowCount() {
			// With no data yet, only the header row is shown.
			return data == null ? 1 : data.size() + 1;
		}
		public int getRowHeight(int row) {
			return 20;
		}
		public int getRowHeightMinimum() {
			return 20;
		}
		public String getTooltipAt(int col, int row) {
			return null;
		}
		public boolean isColumnResizable(int col) {
			return true;
		}
		public boolean isRowResizable(int row) {
			return false;
		}
		public void setColumnWidth(int col, int width) {
			columnWidths[col] = width;
		}
		public void setContentAt(int col, int row, Object value) {
		}
		public void setRowHeight(int row, int value) {
		}
	}

	public String getTitle() {
		return Messages.getString("GuardantList.installedGrdKeys");
	}

	private Composite composite = null;
	private void createComposite() {
		GridData fillerData = new GridData();
		fillerData.grabExcessHorizontalSpace = true;
		GridLayout mainLayout = new GridLayout();
		mainLayout.numColumns = 2;
		mainLayout.marginHeight = 0;
		mainLayout.marginWidth = 0;
		GridData refreshData = new GridData();
		refreshData.horizontalAlignment = GridData.END;
		refreshData.verticalAlignment = GridData.CENTER;
		GridLayout compositeLayout = new GridLayout();
		compositeLayout.numColumns = 3;
		GridData compositeData = new GridData();
		compositeData.grabExcessHorizontalSpace = true;
		compositeData.horizontalAlignment = GridData.FILL;
		compositeData.verticalAlignment = GridData.CENTER;
		compositeData.horizontalSpan = 2;
		composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(compositeData);
		composite.setLayout(compositeLayout);
		backBtn = new Button(composite, SWT.NONE);
		backBtn.setText(Messages.getString("GuardantList.back"));
		backBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (model != null) {
					model.goBack();
				}
			}
		});
		filler = new Label(composite, SWT.NONE);
		filler.setLayoutData(fillerData);
		refreshBtn = new Button(composite, SWT.NONE);
		refreshBtn.setText(Messages.getString("GuardantList.refresh"));
		refreshBtn.setLayoutData(refreshData);
		setLayout(mainLayout);
		refreshBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				refresh();
			}
		});
		addKeyListener(new KeyListener());
	}

	private void refresh() {
		// Disabling the button allows only one Update thread at a time; it is re-enabled on the UI
		// thread when done. If the library is unavailable, the table stays empty.
		if (enumKeys != null && refreshBtn.isEnabled()) {
			refreshBtn.setEnabled(false);
			Thread th = new Thread(new Update());
			th.start();
		}
	}
	private class Update implements Runnable {
		/**
		 * Captured at construction, so Update must be created on the UI thread.
		 */
		private Display display = Display.getCurrent();
		private List<KeyInfo> keys = new ArrayList<KeyInfo>();
		public void run() {
			final List<GuardantKeyData> newKeyData = new ArrayList<GuardantKeyData>();
			try {
				enumKeys.enumKeys(keys);
				// Keys without a server record end up as one row each with a null map.
				List<KeyInfo> notFoundKeys = new ArrayList<KeyInfo>(keys);
				if (model != null) {
					// The response has a "keys" list. Each entry carries a "keyCode" and a "licenses"
					// list, and each license of an attached key becomes one row. A failed call, which
					// the model reports, leaves every key without a record.
					Map<String, Object> data = model.getGuardantKeysInfo(keys);
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> list = data == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>)data.get("keys");
					for (Map<String, Object> o : list) {
						int key = Integer.parseInt(o.get("keyCode").toString());
						KeyInfo keyInfo = findKey(key);
						if (keyInfo == null) continue;
						notFoundKeys.remove(keyInfo);
						@SuppressWarnings("unchecked")
						List<Map<String, Object>> licList = (List<Map<String, Object>>)o.get("licenses");
						for (Map<String, Object> l : licList) {
							newKeyData.add(new GuardantKeyData(keyInfo, l));
						}
					}
				}
				for (KeyInfo keyInfo : notFoundKeys) {
					newKeyData.add(new GuardantKeyData(keyInfo, null));
				}
				Collections.sort(newKeyData);
			} finally {
				// The list and the widgets are touched only inside asyncExec, because this runs on a
				// worker thread; a failed update still enables Refresh again.
				display.asyncExec(new Runnable() {
					public void run() {
						data = newKeyData;
						table.redraw();
						table.clearSelection();
						// Old indices no longer match the new data, so the selection is dropped.
						selectedIndex = -1;
						refreshBtn.setEnabled(true);
					}
				});
			}
		}
		private KeyInfo findKey(int keyCode) {
			for (KeyInfo k : keys) {
				if (k.getID() == keyCode) {
					return k;
				}
			}
			return null;
		}
	};

	private Menu popupMenu;
	private MenuItem showPropertiesItem;
	private MenuItem anulateItem;
	private void createPopupMenu() {
		popupMenu = new Menu(table);
		table.addListener(SWT.MenuDetect, new Listener() {
			public void handleEvent(Event event) {
				// No menu appears without a model or without rows.
				if (model == null || data == null || data.size() <= 0) {
					return;
				}
				// Actions are enabled only on a selected row that carries a license map.
				boolean enabled = selectedIndex >= 0 && selectedIndex < data.size() &&
						data.get(selectedIndex) != null && data.get(selectedIndex).map != null;
				showPropertiesItem.setEnabled(enabled);
				// Null when the user is not a manager, because the item is never created.
				if (anulateItem != null) {
					anulateItem.setEnabled(enabled);
				}
				popupMenu.setLocation(event.x, event.y);
				popupMenu.setVisible(true);
			}
		});
		//Add only for managers
		if (model != null && model.isManager()) {
			anulateItem = new MenuItem(popupMenu, SWT.PUSH);
			anulateItem.setText(Messages.getString("GuardantList.anulateLicense"));
			anulateItem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					remove(selectedIndex);
				}
			});
			new MenuItem(popupMenu, SWT.SEPARATOR);
		}
		showPropertiesItem = new MenuItem(popupMenu, SWT.PUSH);
		showPropertiesItem.setText(Messages.getString("GuardantList.properties"));
		showPropertiesItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				showProperties(selectedIndex);
			}
		});
	}

	private void showProperties(int index) {
		if (data == null || index < 0 || index >= data.size()) {
			return;
		}
		GuardantKeyData selected = data.get(index);
		if (selected == null || selected.map == null) {
			return;
		}
		boolean isCorporate = selected.isCorporateLicense();
		int licenseObject = selected.getLicenceObjectID();
		if (model != null) {
			// Corporate licenses pass 1, all others pass 0.
			model.selectObject(isCorporate ? 1 : 0, licenseObject);
		}
	}
	private void remove(int index) {
		if (data == null || index < 0 || index >= data.size()) {
			return;
		}
		GuardantKeyData selected = data.get(index);
		if (selected == null || selected.map == null) {
			return;
		}
		if (model != null && model.remove(LM.LICENSE_MODE, selected.getLicenceID(), LM.REMOVE_ANULATE_OPTION)) {
			// On success the row stays, but its license columns go blank and its menu actions
			// disable.
			selected.map = null;
			table.redraw();
		}
	}

	/**
	 * This overload is chosen for the inner KeyListener, so Esc is caught on the table and both
	 * buttons.
	 */
	public void addKeyListener(KeyListener listener) {
		table.addKeyListener(listener);
		backBtn.addKeyListener(listener);
		refreshBtn.addKeyListener(listener);
	}
	private class KeyListener extends KeyAdapter {
		public void keyPressed(KeyEvent e) {
			switch (e.keyCode) {
			// Esc does the same as the Back button.
			case SWT.ESC:
				if (model != null) {
					model.goBack();
				}
				break;
			}
		}
	}
}
