/*
 * Shows licence data as a KTable in which each software's master licence spans one or more rows,
 * one for each key of its entries, and offers a right-click menu of licence actions. setData
 * stores the nested list of maps, calculates flattens it into a grid of Cell objects, and the
 * inner Model serves that grid to KTable, reusing one Cell in several positions to merge cells.
 * Selecting a body cell fills a SelectedRow from that row's maps, and updateMenu enables menu
 * items from it. Menu handlers then pass the selection to the ObjectEditModel.
 */
package ucs.lm.form.common;

import data.license.RequestReason;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellDoubleClickListener;
import de.kupzog.ktable.KTableCellEditor;
import de.kupzog.ktable.KTableCellRenderer;
import de.kupzog.ktable.KTableCellSelectionListener;
import de.kupzog.ktable.KTableModel;
import de.kupzog.ktable.renderers.DefaultCellRenderer;
import de.kupzog.ktable.renderers.FixedCellRenderer;
import de.kupzog.ktable.renderers.TextCellRenderer;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import ucs.lm.data.Reason;
import ucs.lm.form.edit.ObjectEditModel;
import ucs.lm.message.Messages;
import ucs.swt.core.ClipboardHelper;
import ucs.swt.core.Message;

public class LicenseTable extends Composite {

	/**
	 * Cell option codes: MyCellRenderer sets style bit 1 for MASTER and TOTAL and clears it for
	 * DEFAULT.
	 */
	private static final int MASTER = 0;
	private static final int TOTAL = 1;
	private static final int DEFAULT = 2;
	
	
	/**
	 * Each software map holds an "entries" list, and each entry map holds a "keys" list;
	 * calcRowCount and calculates both walk this nesting.
	 */
	private List<Map<String, Object>> data = null;

	/**
	 * Indexed [row][column]. A cell that spans several positions is the same Cell object stored in
	 * each of them, and its own row and column name the top-left anchor of the span.
	 */
	private Cell[][] tableData = null;

	private KTable table = null;

	/**
	 * Both are replaced together with tableData at the end of calculates and bound every index
	 * that Model and the selection listener use.
	 */
	private int columns = 0;
	private int rows = 0;

	/**
	 * This is the same array object as defaultColumnWidths, so Model.setColumnWidth writes into
	 * the static array.
	 */
	private int widths[] = defaultColumnWidths;

	private ObjectEditModel model = null;

	/**
	 * Stays null while no body cell is selected; setData resets it because row indexes from the
	 * old grid no longer apply.
	 */
	private SelectedRow selected = null;

	/**
	 * Nine headers. "expired" and "stations" appear twice, once for the master group and once for
	 * the licence group; index 0 heads the software column across both header rows.
	 */
	private final static String columnNames[] = new String[] {
			 Messages.getString("LicenseTable.software"), Messages.getString("LicenseTable.expired"),
			Messages.getString("LicenseTable.stations"), Messages.getString("LicenseTable.expired"), Messages.getString("LicenseTable.stations"), Messages.getString("LicenseTable.keyKode"), 
			Messages.getString("LicenseTable.oldKeyCode"), Messages.getString("LicenseTable.ActivationCode"), Messages.getString("LicenseTable.generated") };

	/**
	 * Holds one width per entry of columnNames, in the same order.
	 */
	private final static int defaultColumnWidths[] = new int[] { 120, 80, 60, 80, 60,
			75, 75, 250, 130};

	private KTableCellRenderer renderer = new MyCellRenderer(16);


	/**
	 * The model must be stored before initialize runs, because createPopupMenu reads
	 * model.isManager() to decide whether to build the cancel items.
	 */
	public LicenseTable(final Composite parent, final int style,
			ObjectEditModel model) {

		super(parent, style);
		this.model = model;
		initialize();
	}

	/**
	 * The grid is rebuilt before the redraw so that the table paints the new rows. The selection
	 * is then dropped and updateMenu disables every item that needs a selected row.
	 */
	public void setData(List<Map<String, Object>> data) {
		this.data = data;
		calculates();
		table.redraw();
		selected = null;
		table.clearSelection();
		updateMenu();
	}

	/**
	 * Counts one row per key across all entries of a software map, plus one row for a software
	 * with no keys at all. For example, one software with entries of 2 and 1 keys and another with
	 * a single keyless entry give 3 + 1 = 4 rows. A map lacking "entries", or an entry lacking
	 * "keys", throws NullPointerException.
	 */
	private int calcRowCount(List<Map<String, Object>> o) {
		if (o == null) return 0;
		int rows = 0;
		for (Map<String, Object> s : data) {
			int oldRows = rows;
			List<Map<String, Object>> entries= (List<Map<String, Object>>) s.get("entries");
			for (Map<String, Object> e : entries) {
				List<Map<String, Object>> keys = (List<Map<String, Object>>) e.get("keys");
				for (Map<String, Object> k : keys) {
					rows++;
				}
			}
			if (oldRows == rows) rows++;
		}
		return rows;
	}

	/**
	 * One displayed value. toString gives the text, or "" for null; row and column are the span
	 * anchor that belongsToCell returns; options picks the render style. data is the software map
	 * for columns 0–2, the key map for columns 4–8, and null for headers and column 3.
	 */
	private class Cell {

		private int options = 0;
		private Object o = null;
		private int row = 0;
		private int column = 0;
		private Object data = null;	// any data

		public Cell(Object o, int row, int column, int options, Object data) {
			this.o = o;
			this.row = row;
			this.column = column; 
			this.options = options;
			this.data = data;
		}

		public Cell(Object o, int row, int column, int options) {
			this(o, row, column, options, null);
		}

		@Override
		public String toString() {
			return ((o == null) ? "" : o.toString());
		}
	}
	
	/**
	 * Builds the new grid in local variables and assigns the fields only at the end, so an
	 * exception partway through leaves the previous grid in place.
	 */
	private void calculates() {
	
		int columns = columnNames.length;
		// The two extra rows hold the header.
		int rows = calcRowCount(data) + 2;
		
		Cell[][] tableData = new Cell[rows][columns];
		
		int row = 0;
		// The same software header Cell goes into (0,0) and (1,0), so it spans both header rows.
		Cell software = new Cell(columnNames[0], row, 0, DEFAULT);
		tableData[row][0] = software;

		// The master header spans columns 1–2 and the licence header spans columns 3–7 of row 0.
		// Column 8 of row 0 stays null and is drawn as an empty string.
		Cell masterLicense = new Cell(Messages.getString("LicenseTable.MasterLicense"), row, 1, DEFAULT);
		tableData[row][1] = masterLicense;
		tableData[row][2] = masterLicense;
		Cell license = new Cell(Messages.getString("LicenseTable.License"), row, 3, DEFAULT);
		tableData[row][3] = license;
		tableData[row][4] = license;
		tableData[row][5] = license;
		tableData[row][6] = license;
		tableData[row][7] = license;
		row++;
		
		tableData[row][0] = software;

		// Row 1 gets its own header for every column except column 0.
		for (int i=1; i<columns; i++) {
			tableData[row][i] = new Cell(columnNames[i], row, i, DEFAULT);
		}
		row++;

		if (data != null) {
			for (Map<String, Object> s : data) {
				// limitStationCount stays 0 when the value is missing or is not an integer.
				int limitStationCount = 0;
				int usedStationCount = 0;

				try {
					limitStationCount = Integer.parseInt(s.get("limitStationCount").toString());
				}
				catch (Exception e) {}
				
				// These three cells make up the first row of the software. Column 2 is created
				// empty as a MASTER cell and is given its used/limit text after the key loop.
				tableData[row][0] = new Cell(s.get("software"), row, 0, DEFAULT, s);
				tableData[row][1] = new Cell(s.get("expired"), row, 1, DEFAULT, s);
				tableData[row][2] = new Cell("", row, 2, MASTER, s);

				int oldRow = row;
				List<Map<String, Object>> entries= (List<Map<String, Object>>) s.get("entries");
				
				for (Map<String, Object> e : entries) {
					// One Cell per entry, anchored at that entry's first key row and stored in
					// each of its key rows, so column 3 spans all keys of the entry.
					Cell expired = new Cell(e.get("expired"), row, 3, DEFAULT);
					List<Map<String, Object>> keys = (List<Map<String, Object>>) e.get("keys");
					
					for (Map<String, Object> k : keys) {

						// Every key row reuses the first row's Cell objects for columns 0–2, which
						// makes them span all rows of the software.
						tableData[row][0] = tableData[oldRow][0];
						tableData[row][1] = tableData[oldRow][1];
						tableData[row][2] = tableData[oldRow][2];
						tableData[row][3] = expired;

						// A missing or non-numeric station value leaves column 4 empty and adds
						// nothing to usedStationCount.
						try {
							int stations = Integer.parseInt(k.get("stations").toString());
							usedStationCount += stations;
							tableData[row][4] = new Cell(stations, row, 4, DEFAULT, k);
						} catch (Exception e1) {
							tableData[row][4] = null;
						}
						
						tableData[row][5] = new Cell(k.get("keyCode"), row, 5, DEFAULT, k);
						tableData[row][6] = new Cell(k.get("oldKeyCode"), row, 6, DEFAULT, k);
						tableData[row][7] = new Cell(k.get("activationCode"), row, 7, DEFAULT, k);
						tableData[row][8] = new Cell(k.get("generated"), row, 8, DEFAULT, k);
						
						row++;
					}
				}
				// For example, a limit of 10 and keys with 3 and 2 stations give "5/10".
				tableData[oldRow][2].o = usedStationCount + "/" + limitStationCount;
				// A software without keys still takes one row, with columns 3–8 null. This must
				// match the count in calcRowCount, or the grid runs out of rows.
				if (oldRow == row) row++;
			}
		}
		
		this.columns = columns;
		this.rows = rows;
		this.tableData = tableData;
	}
	

	private void initialize() {
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 0;
		GridData gridData = new GridData();
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		
		table = new KTable(this, -2147481856);
		
		table.setLayoutData(gridData);
		table.setModel(new Model());
		
		table.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {}
			
			@Override
			public void mouseDown(MouseEvent e) {
				// A right click with no row selected first selects the cell under the pointer, so
				// the popup menu acts on a selection. A -1 coordinate from calcColumnNum is
				// replaced by 0.
				if (e.button == 3 && ( table.getRowSelection() == null
										|| table.getRowSelection().length == 0 )) {
					Point p= table.calcColumnNum(e.x, e.y);
					table.setSelection(	p.x == -1 ? 0 : p.x, p.y == -1 ? 0 : p.y, false );
				}
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {}
		});
		
		table.addCellSelectionListener(new KTableCellSelectionListener() {

			@Override
			public void fixedCellSelected(int col, int row, int statemask) {}
			
			@Override
			public void cellSelected(int col, int row, int statemask) {

				// Only body rows, index 2 and above, produce a selection. Column 0 of any body row
				// holds the software map.
				if (col >= 0 && col < columns && row > 1 && row <= rows) {
					Map<String, Object> map = (Map<String, Object>) tableData[row][0].data;
					
					selected = new SelectedRow();
					selected.col = col;
					
					// Fields are filled in this order, and any exception silently stops the rest.
					// For example, a missing "expiredValue" also leaves maxStationCount at 0.
					try {
						selected.software = (Integer) map.get("softwareId");
						selected.masterId = (Integer) map.get("id");
						selected.isUnlimitedPeriod =  Boolean.parseBoolean(map.get("isUnlimitedPeriod").toString());
						// "expiredValue" is split on '-' into year, month and day, which are
						// written into the Calendar fields as they are.
						String sa[] = map.get("expiredValue").toString().split("-");
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.YEAR, Integer.parseInt(sa[0]));
						cal.set(Calendar.MONTH, Integer.parseInt(sa[1]));
						cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(sa[2]));
						selected.expired = cal.getTime();
						selected.maxStationCount = (Integer) map.get("limitStationCount");
						
					} catch (Exception e) {
					}
					// The last column holds the key map only on key rows. For a keyless software
					// it is null, so id stays 0 and every key action stays disabled.
					Cell cell = tableData[row][columns -1];
					if (cell != null) {
						map = (Map<String, Object>) cell.data;
						selected.id = (Integer) map.get("id");
						selected.requestCode = map.get("requestCode").toString();
						selected.activationCode = map.get("activationCode").toString();
						// An empty-string "request" is treated as 0, meaning no linked request.
						selected.request = (Integer) ( "".equals(map.get("request")) ? 0 : map.get("request") );
					}
				} else {
					selected = null;
				}
				updateMenu();
			}
		});
		
		table.addCellDoubleClickListener(new KTableCellDoubleClickListener() {

			@Override
			public void fixedCellDoubleClicked(int col, int row, int statemask) {}

			@Override
			public void cellDoubleClicked(int col, int row, int statemask) {
				showProperties();
			}
		});

		createPopupMenu();

		setLayout(gridLayout);
		setSize(new Point(252, 278));
	}

	private void updateMenu() {
		// The two cancel items exist only when createPopupMenu built them under this same
		// isManager condition.
		if (model.isManager()) {
			anulateItem.setEnabled(selected != null && selected.id != 0);
			anulateMasterItem.setEnabled(selected != null && selected.masterId != 0);
		}
		// Adding needs only a master licence, copying and properties need only a key, and the
		// other key actions need both ids to be nonzero.
		newItem.setEnabled(selected != null && selected.masterId != 0);
		renewItem.setEnabled(selected != null && selected.masterId != 0 && selected.id != 0);
		changeHardwareItem.setEnabled(selected != null && selected.masterId != 0 && selected.id != 0);
		changeStationCountItem.setEnabled(selected != null && selected.masterId != 0 && selected.id != 0);
		failKeyItem.setEnabled(selected != null && selected.masterId != 0 && selected.id != 0);
		copyItem.setEnabled(selected != null && selected.id != 0);
		propertiesItem.setEnabled(selected != null && selected.id != 0);		
	}

	public class Model implements KTableModel {

		@Override
		public Point belongsToCell(int col, int row) {
			// Returns the anchor of the shared Cell, which is how KTable learns which positions
			// merge. Null or out-of-range positions are their own anchor.
			if (col >= 0 && row >= 0 && col < columns && row < rows) {
				Cell cell = tableData[row][col];
				if (cell != null) return new Point(cell.column, cell.row);
			}
			return new Point(col, row);
		}

		@Override
		public KTableCellEditor getCellEditor(int col, int row) {
			return null;
		}

		@Override
		public KTableCellRenderer getCellRenderer(int col, int row) {
			return DefaultCellRenderer.defaultRenderer;
		}

		@Override
		public int getColumnCount() {
			return columns;
		}

		@Override
		public int getColumnWidth(int col) {
			return widths[col];
		}

		@Override
		public Object getContentAt(int col, int row) {
			// Null grid entries become "" so the renderer always receives a non-null value.
			Object content = tableData[row][col];
			return (content == null ? "" : content);
		}

		@Override
		public int getFixedHeaderColumnCount() {
			return 0;
		}

		@Override
		public int getFixedHeaderRowCount() {
			// Matches the two header rows that calculates builds first.
			return 2;
		}

		@Override
		public int getFixedSelectableColumnCount() {
			return 0;
		}

		@Override
		public int getFixedSelectableRowCount() {
			return 0;
		}

		@Override
		public int getRowCount() {
			return rows;
		}

		@Override
		public int getRowHeight(int row) {
			return 20;
		}

		@Override
		public int getRowHeightMinimum() {
			return 20;
		}

		@Override
		public String getTooltipAt(int col, int row) {
			return "";
		}

		@Override
		public boolean isColumnResizable(int col) {
			return true;
		}

		@Override
		public boolean isRowResizable(int row) {
			return false;
		}

		@Override
		public void setColumnWidth(int col, int width) {
			widths[col] = width;
		}

		@Override
		public void setContentAt(int col, int row, Object value) {}

		@Override
		public void setRowHeight(int row, int value) {}
	}


	/**
	 * m_Style persists between calls, so drawCell sets or clears bit 1 on every call before
	 * delegating; otherwise one cell's style would carry over to the next.
	 */
	private class MyCellRenderer extends TextCellRenderer {

		public MyCellRenderer(int style) {
			super(style);
		}

		@Override
		public void drawCell(GC gc, Rectangle rect, int col, int row,
				Object content, boolean focus, boolean fixed, boolean clicked,
				KTableModel model) {
			
			if (content instanceof Cell) {
				Cell cell = (Cell) content;
				if (cell.options == MASTER) {
					m_Style |= 1;
				}
				else if (cell.options == TOTAL) {
					m_Style |= 1;
				}
				else {
					m_Style &= ~1;
				}
			}
			else {
				m_Style &= ~1;
			}
			super.drawCell(gc, rect, col, row, content, focus, fixed, clicked, model);
		}
	}
	
	
	/* Pop-menu */
	private Menu popupMenu;
	private MenuItem anulateItem;
	private MenuItem anulateMasterItem;
	private MenuItem renewItem;
	private MenuItem changeHardwareItem;
	private MenuItem changeStationCountItem; 
	private MenuItem failKeyItem;
	private MenuItem copyItem;
	private MenuItem newItem;
	private MenuItem propertiesItem;
	private MenuItem newRequest;
	private static final FixedCellRenderer fixedCellRenderer = new FixedCellRenderer(4);

	
	private void createPopupMenu() {
		// меню при нажатии правой кнопки мыши
		popupMenu = new Menu(table);
		table.addListener(SWT.MenuDetect, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Before the first setData, rows is 0, so no menu appears.
				if ((model != null) && (rows > 0)) {
					popupMenu.setLocation(event.x, event.y);
					popupMenu.setVisible(true);
				}
			}
		});
		

		newRequest = new MenuItem(popupMenu, SWT.PUSH);
		newRequest.setText(Messages.getString("LicenseTable.newRequest"));
		newRequest.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				if (model != null) {
					model.createRequest();
				}
			}
		});

		new MenuItem(popupMenu, SWT.SEPARATOR);

		
		newItem = new MenuItem(popupMenu, SWT.PUSH);
		newItem.setText(Messages.getString("LicenseTable.AddLicense"));
		newItem.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				// Each action item passes its own Reason to details, which opens the licence
				// detail form for the selected master licence.
				details(LM.LICENSE_DETAIL_MODE, Reason.get(1));
			}
		});

		new MenuItem(popupMenu, SWT.SEPARATOR);

		renewItem = new MenuItem(popupMenu, SWT.PUSH);
		renewItem.setText(Messages.getString("LicenseTable.Renew"));
		renewItem.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				details(LM.LICENSE_DETAIL_MODE, Reason.get(2));
			}
		});
		
		new MenuItem(popupMenu, SWT.SEPARATOR);

		changeStationCountItem = new MenuItem(popupMenu, SWT.PUSH);
		changeStationCountItem.setText(Messages.getString("LicenseTable.ChangeStationCount")); 
		changeStationCountItem.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				details(LM.LICENSE_DETAIL_MODE, Reason.get(7));
			}
		});

		new MenuItem(popupMenu, SWT.SEPARATOR);

		changeHardwareItem = new MenuItem(popupMenu, SWT.PUSH);
		changeHardwareItem.setText(Messages.getString("LicenseTable.ChangeHardware"));
		changeHardwareItem.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				details(LM.LICENSE_DETAIL_MODE, Reason.get(6));
			}
		});

		new MenuItem(popupMenu, SWT.SEPARATOR);

		failKeyItem = new MenuItem(popupMenu, SWT.PUSH);
		failKeyItem.setText(Messages.getString("LicenseTable.ChangeKey"));
		failKeyItem.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				details(LM.LICENSE_DETAIL_MODE, Reason.get(3));
			}
		});

		
		// администратор может анулировать лицензии
		if (model != null && model.isManager()) {

			new MenuItem(popupMenu, SWT.SEPARATOR);

			anulateItem = new MenuItem(popupMenu, SWT.PUSH);
			anulateItem.setText(Messages.getString("ObjectList.cancelLicense"));
			anulateItem.addListener(SWT.Selection, new Listener() {

				@Override
				public void handleEvent(Event e) {
					// The && chain runs in order: confirm the warning, then remove the selected
					// key's licence, and refresh only if remove returned true.
					if (model != null && selected != null
							&& Message.warning(getShell(), Messages.getString("LicenseTable.RemoveLicense"))
							&& model.remove(LM.LICENSE_MODE, selected.id, LM.REMOVE_ANULATE_OPTION | LM.REMOVE_NODIALOG_OPTION)) model.refresh();
				}
			});
			
			anulateMasterItem = new MenuItem(popupMenu, SWT.PUSH);
			anulateMasterItem.setText(Messages.getString("LicenseTable.RemoveMasterLicense"));
			anulateMasterItem.addListener(SWT.Selection, new Listener() {

				@Override
				public void handleEvent(Event e) {
					// Works like the key cancel above, but removes the master licence by masterId.
					if (model != null && selected != null
							&& Message.warning(getShell(), Messages.getString("LicenseTable.RemoveMasterLicenseQuery"))
							&& model.remove(LM.LICENSE_MODE, selected.masterId, LM.REMOVE_ANULATE_OPTION | LM.REMOVE_NODIALOG_OPTION)) model.refresh();
				}
			});

		}

		new MenuItem(popupMenu, SWT.SEPARATOR);

		copyItem = new MenuItem(popupMenu, SWT.PUSH);
		copyItem.setText(Messages.getString("LicenseTable.Copy"));
		copyItem.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				// Puts the activation code on the clipboard as plain text. An empty or null code
				// does nothing.
				if (selected.activationCode != null && selected.activationCode.length() > 0) {
					Clipboard clipboard = ClipboardHelper.instance(Display.getCurrent());
					clipboard.setContents(	new Object[] { selected.activationCode },
										new Transfer[] { TextTransfer.getInstance() } );
				}
			}
		});
		
		new MenuItem(popupMenu, SWT.SEPARATOR);

		propertiesItem = new MenuItem(popupMenu, SWT.PUSH);
		propertiesItem.setText(Messages.getString("LicenseTable.Properties"));
		propertiesItem.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				showProperties();
			}
		});
	}


	
	/* Вспомогательный класс для хранения данных о текущем выделении */
	private class SelectedRow {
		
		/**
		 * The column that was clicked; showProperties uses it to pick the master view or the
		 * licence view.
		 */
		protected int col;
		
		private int masterId = 0;
		private int id = 0;
		private Date expired= null;
		private boolean isUnlimitedPeriod= false;
		private String requestCode = null;
		private int maxStationCount = 0;
		private int software = 0;
		private String activationCode = null;
		private int request = 0;
		
		/**
		 * Formats the stored date back as year-month-day from the Calendar fields, which is the
		 * same layout that details builds.
		 */
		private String getExpired() {
			Calendar cal = Calendar.getInstance();
			cal.setTime(expired);
			return new StringBuilder().append(cal.get(Calendar.YEAR))
								 .append("-")
								 .append(cal.get(Calendar.MONTH))
								 .append("-")
								 .append(cal.get(Calendar.DAY_OF_MONTH))
								 .toString();
		}
	}

	/**
	 * Needs a non-null selection; updateMenu disables every item that calls this method until one
	 * exists. The station count is always 1, and the total is the master's limit.
	 */
	private void details(int mode, RequestReason reason) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("parent", selected.masterId);
		map.put("software", selected.software);
		map.put("stationCount", 1);
		map.put("totalStationCount", selected.maxStationCount);
		map.put("unlimitedPeriod", Boolean.toString(selected.isUnlimitedPeriod));

		// Dates are sent only for a limited period: the beginning is today, and the expiry is the
		// master's expiry date.
		if (!selected.isUnlimitedPeriod) {
			Calendar now = Calendar.getInstance();
			String nowStr = new StringBuilder().append(now.get(Calendar.YEAR))
											.append("-")
											.append(now.get(Calendar.MONTH))
											.append("-")
											.append(now.get(Calendar.DAY_OF_MONTH))
											.toString();
			map.put("beginning", nowStr);
			Calendar expired = Calendar.getInstance();
			expired.setTime(selected.expired);
			String expStr = new StringBuilder().append(expired.get(Calendar.YEAR))
											.append("-")
											.append(expired.get(Calendar.MONTH))
											.append("-")
											.append(expired.get(Calendar.DAY_OF_MONTH))
											.toString();
			map.put("expired", expStr);
		}
		if (reason != null) {
			map.put("reason", reason);
			// The selected key's request code is added only for reason ids 2 and 7, and only when
			// it is present.
			if (selected.requestCode != null
					&& (reason.getId() == 2 || reason.getId() == 7)) {
				map.put("requestCode", selected.requestCode);
			}
		}
		
		model.details(mode, map);
	}

	/**
	 * Does nothing without a selected key. A linked request opens the request. Otherwise a click
	 * in columns 0–2 opens the master licence, and a click elsewhere opens the key's licence
	 * details; for example, double-clicking column 1 opens the master.
	 */
	private void showProperties() {
		if (selected == null || model == null || selected.id == 0) return;

		if (selected.request != 0) {
			model.selectObject(LM.REQUEST_MODE, selected.request);
		} else {
			if (selected.col < 3 && selected.masterId != 0) {
				model.details(LM.MASTER_LICENSE_MODE, selected.masterId);
			} else {
				model.details(LM.LICENSE_DETAIL_MODE, selected.id);
			}
		}
	}


}
