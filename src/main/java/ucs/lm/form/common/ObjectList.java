/*
 * Wraps a virtual SWT table that lists records supplied by a GridModel, with columns, popup menu
 * and row highlighting chosen once by the mode passed to the constructor. The constructor builds
 * the table and its listeners in initialize, then picks a column set, which also fixes the
 * property names handed to the model for each row. Rows are filled lazily a page at a time when
 * SWT asks for data. Each row's data map is stored on its item so that selection, painting and
 * menu handlers can read flags such as approval or cancellation. Selection, double click, Enter,
 * Escape and menu actions are forwarded to the model, and the row count is pushed in through
 * setItemCount.
 */
package ucs.lm.form.common;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import ucs.lm.form.search.GridModel;
import ucs.lm.message.Messages;

public class ObjectList extends Composite {

	/**
	 * Created in initialize with SWT.VIRTUAL, so items carry no text until a SetData event fills
	 * them; multiple selection is allowed only in ALL_SOS_CODE mode.
	 */
	private Table table = null;
	
	/**
	 * Number of rows filled per SetData event; a request for any row loads its whole page of this
	 * many rows.
	 */
	private static final int PAGE_SIZE = 50;
	
	/**
	 * System colours looked up in the constructor; the dispose listener frees only the font and
	 * the layout, not these.
	 */
	private Color APPROVED_COLOR = null;
	private Color REFUSED_COLOR = null;
	private Color NEW_REQUEST_COLOR = null;
	/**
	 * Shared style for every painted cell; its font is a plain-style variant of the system font
	 * created and owned by this control, and its strikeout flag is rewritten before each cell is
	 * drawn.
	 */
	private TextStyle DRAW_STYLE = null;
	
	/**
	 * Model property names for the current mode, passed to model.getText to get each row's texts;
	 * set by whichever generate method the constructor picks.
	 */
	private String[] fields = null;
	/**
	 * Selects the request colouring rules and whether the cancel-license menu item is created.
	 */
	private boolean isManager = false;
	private GridModel model = null;
	/**
	 * One of the LM mode constants; it has to be set before initialize runs, because the table
	 * style, the popup menu and most handlers read it.
	 */
	private int mode = 0;
	
	/**
	 * Menu items stay null when the mode leaves them out, which is why handlers null-check
	 * showItem and showDetailItem.
	 */
	private Menu popupMenu;
	private MenuItem newRequestItem;
	private MenuItem removeItem;
	private MenuItem removeAllItem;
	private MenuItem showItem;
	private MenuItem showDetailItem ;
	private MenuItem anulateItem ;
	
	/**
	 * Reused for every PaintItem event and disposed together with the style font.
	 */
	private TextLayout layout;
	
	/**
	 * Sets how many virtual rows the table has; needed because initialize runs before the
	 * constructor stores the model, so no count is taken from the model there.
	 */
	public void setItemCount(int count){
		table.setItemCount(count);
	}
	
	/**
	 * isManager and mode are stored before initialize because the table style and popup menu
	 * depend on them; the model is stored only afterwards, so the row count comes from
	 * setItemCount.
	 */
	public ObjectList(Composite parent, int style, int mode, boolean isManager, GridModel model) {
		super(parent, style);
		this.isManager = isManager;
		this.mode = mode;
		initialize();
		
		// Colours and the draw style are prepared after initialize; they are first used in SetData
		// and paint events, which arrive later.
		Display display = parent.getDisplay();
		APPROVED_COLOR = display.getSystemColor(SWT.COLOR_YELLOW);
		REFUSED_COLOR = display.getSystemColor(SWT.COLOR_RED);
		NEW_REQUEST_COLOR = display.getSystemColor(SWT.COLOR_GREEN);
		
		
		// Every font data entry is forced to NORMAL style so that cells are drawn without bold or
		// italic, whatever the system font uses.
		Font systemFont = display.getSystemFont();
		FontData[] fontData = systemFont.getFontData();
		
		for (FontData fd : fontData){
			fd.setStyle(SWT.NORMAL);
		}
		
		// The new Font belongs to this control; the dispose listener below frees it and the layout
		// when the control is disposed.
		DRAW_STYLE = new TextStyle(new Font(display, fontData), null, null);
		layout = new TextLayout(display);
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				DRAW_STYLE.font.dispose();
				layout.dispose();
			}
		});
		
		this.model = model;
		// the mode decides which kind of records the grid shows
		switch(mode){
		case LM.CORPORATION_MODE: 
			generateCorporationColumns();
			break;
		case LM.OBJECT_MODE:
			generateObjectColumns();
			break;
		case LM.REQUEST_MODE:
			generateRequestColumns();
			break;
		case LM.EMPLOY_MODE: 
			generateEmployColumns();
			break;
		case LM.LICENSE_MODE:
			generateLicenseColumns();
			break;
		case LM.LICENSE_DETAIL_MODE:
			generateLicenseDetailsColumns();
			break;
		case LM.ALL_SOS_CODE:
			generateLicenseExColumns();
			break;
		}
	}

	/**
	 * Delegates with mode 0, isManager false and no model, so the data, selection and menu
	 * handlers do nothing until setModel is called.
	 */
	public ObjectList(Composite parent, int style) {
		this(parent, style, 0, false, null);
	}
	
	public GridModel getModel() {
		return model;
	}
	
	/**
	 * Only swaps the model; the table's row count is not refreshed here, so setItemCount is needed
	 * to size the table for the new model.
	 */
	public void setModel(GridModel model) {
		this.model = model;
	}

	/**
	 * Employee list: five columns with the id right-aligned; fields names the matching model
	 * properties.
	 */
	private void generateEmployColumns() {
		String[] _fields = {
				"id", "name", "fullName", "phone", "mail"
			};
		fields = _fields;
		
		TableColumn idColumn = new TableColumn(table, SWT.RIGHT);
		idColumn.setWidth(40);
		idColumn.setText(Messages.getString("ObjectList.#")); //$NON-NLS-1$
		
		TableColumn nameColumn = new TableColumn(table, SWT.NONE);
		nameColumn.setWidth(80);
		nameColumn.setText(Messages.getString("ObjectList.name")); //$NON-NLS-1$
		
		TableColumn fullNameColumn = new TableColumn(table, SWT.NONE);
		fullNameColumn.setWidth(120);
		fullNameColumn.setText(Messages.getString("ObjectList.fullName")); //$NON-NLS-1$
		
		TableColumn phoneColumn = new TableColumn(table, SWT.NONE);
		phoneColumn.setWidth(80);
		phoneColumn.setText(Messages.getString("ObjectList.phone")); //$NON-NLS-1$
		
		TableColumn mailColumn = new TableColumn(table, SWT.NONE);
		mailColumn.setWidth(100);
		mailColumn.setText(Messages.getString("ObjectList.mail")); //$NON-NLS-1$
	}
	
	/**
	 * Object list; the right-aligned code columns rely on PaintListener reading the SWT.RIGHT
	 * style back when it draws the text.
	 */
	private void generateObjectColumns() {
		String[] _fields = {
				"corporationCode", "code", "name", "fullName", "dealerName", "country", "city", "street"
			};
		fields = _fields;
		
		TableColumn ccodeColumn = new TableColumn(table, SWT.RIGHT);
		ccodeColumn.setWidth(60);
		ccodeColumn.setText(Messages.getString("ObjectList.ccode")); //$NON-NLS-1$
		ccodeColumn.setAlignment(SWT.RIGHT);
		
		TableColumn codeColumn = new TableColumn(table, SWT.RIGHT);
		codeColumn.setWidth(60);
		codeColumn.setText(Messages.getString("ObjectList.code")); //$NON-NLS-1$
		
		TableColumn objectNameColumn = new TableColumn(table, SWT.NONE);
		objectNameColumn.setWidth(120);
		objectNameColumn.setText(Messages.getString("ObjectList.objectName")); //$NON-NLS-1$
		
		TableColumn legalNameColumn = new TableColumn(table, SWT.NONE);
		legalNameColumn.setWidth(120);
		legalNameColumn.setText(Messages.getString("ObjectList.legalname")); //$NON-NLS-1$
		
		TableColumn dealerColumn = new TableColumn(table, SWT.NONE);
		dealerColumn.setWidth(150);
		dealerColumn.setText("Dealer");
		
		TableColumn countryColumn = new TableColumn(table, SWT.NONE);
		countryColumn.setWidth(80);
		countryColumn.setText(Messages.getString("ObjectList.country")); //$NON-NLS-1$
		
		TableColumn cityColumn = new TableColumn(table, SWT.NONE);
		cityColumn.setWidth(80);
		cityColumn.setText(Messages.getString("ObjectList.city")); //$NON-NLS-1$
		
		TableColumn streetColumn = new TableColumn(table, SWT.NONE);
		streetColumn.setWidth(150);
		streetColumn.setText(Messages.getString("ObjectList.street")); //$NON-NLS-1$
	}
	

	/**
	 * Corporation list: the same dealer and address columns as the object list, without the
	 * corporation code and legal name.
	 */
	private void generateCorporationColumns() {
		String[] _fields = {
				"code", "name", "dealerName", "country", "city", "street"
			};
		fields = _fields;
		
		TableColumn codeColumn = new TableColumn(table, SWT.RIGHT);
		codeColumn.setWidth(60);
		codeColumn.setText(Messages.getString("ObjectList.code")); //$NON-NLS-1$
		
		TableColumn objectNameColumn = new TableColumn(table, SWT.NONE);
		objectNameColumn.setWidth(120);
		objectNameColumn.setText(Messages.getString("ObjectList.corporationName")); //$NON-NLS-1$
		
		TableColumn dealerColumn = new TableColumn(table, SWT.NONE);
		dealerColumn.setWidth(150);
		dealerColumn.setText("Dealer");
		
		TableColumn countryColumn = new TableColumn(table, SWT.NONE);
		countryColumn.setWidth(80);
		countryColumn.setText(Messages.getString("ObjectList.country")); //$NON-NLS-1$
		
		TableColumn cityColumn = new TableColumn(table, SWT.NONE);
		cityColumn.setWidth(80);
		cityColumn.setText(Messages.getString("ObjectList.city")); //$NON-NLS-1$
		
		TableColumn streetColumn = new TableColumn(table, SWT.NONE);
		streetColumn.setWidth(150);
		streetColumn.setText(Messages.getString("ObjectList.street")); //$NON-NLS-1$
	}
	
	/**
	 * Request list; rows in this mode get background colours from the approved, refused and
	 * hasLicense flags in the SetData handler.
	 */
	private void generateRequestColumns() {
		String[] _fields = {
				"id", "date", "comboCode", "restaurantName", "softwareName", "stationCount", "dealer", "employ", "country", "city", "street"
			};
		fields = _fields;
		
		TableColumn idColumn = new TableColumn(table, SWT.NONE);
		idColumn.setWidth(40);
		idColumn.setText(Messages.getString("ObjectList.#")); //$NON-NLS-1$
		
		TableColumn dateColumn = new TableColumn(table, SWT.NONE);
		dateColumn.setWidth(115);
		dateColumn.setText(Messages.getString("ObjectList.date")); //$NON-NLS-1$
		
		TableColumn codeColumn = new TableColumn(table, SWT.RIGHT);
		codeColumn.setWidth(70);
		codeColumn.setText(Messages.getString("ObjectList.code")); //$NON-NLS-1$
		
		TableColumn objectNameColumn = new TableColumn(table, SWT.NONE);
		objectNameColumn.setWidth(120);
		objectNameColumn.setText(Messages.getString("ObjectList.name1")); //$NON-NLS-1$
		
		TableColumn softwareColumn = new TableColumn(table, SWT.NONE);
		softwareColumn.setWidth(80);
		softwareColumn.setText(Messages.getString("ObjectList.software")); //$NON-NLS-1$
		
		// SWT.CENTER here makes PaintListener centre the station count.
		TableColumn stationCountColumn = new TableColumn(table, SWT.CENTER);
		stationCountColumn.setWidth(40);
		stationCountColumn.setText(Messages.getString("ObjectList.stations")); //$NON-NLS-1$
		
		TableColumn dealerColumn = new TableColumn(table, SWT.NONE);
		dealerColumn.setWidth(80);
		dealerColumn.setText(Messages.getString("ObjectList.dealer")); //$NON-NLS-1$
		
		TableColumn ownerColumn = new TableColumn(table, SWT.NONE);
		ownerColumn.setWidth(80);
		ownerColumn.setText(Messages.getString("ObjectList.owner")); //$NON-NLS-1$
		
		TableColumn countryColumn = new TableColumn(table, SWT.NONE);
		countryColumn.setWidth(80);
		countryColumn.setText(Messages.getString("ObjectList.country")); //$NON-NLS-1$
		
		TableColumn cityColumn = new TableColumn(table, SWT.NONE);
		cityColumn.setWidth(80);
		cityColumn.setText(Messages.getString("ObjectList.city")); //$NON-NLS-1$
		
		TableColumn streetColumn = new TableColumn(table, SWT.NONE);
		streetColumn.setWidth(150);
		streetColumn.setText(Messages.getString("ObjectList.street")); //$NON-NLS-1$
	}	
	
	/**
	 * License list; rows flagged isMaster are highlighted, and rows flagged isAnulated are drawn
	 * struck through.
	 */
	private void generateLicenseColumns() {
		String[] _fields = {
				"name", "expired", "stations", "key", "reason", "generated", "dealer", "owner", "creator", "request"
			};
		fields = _fields;
		
		TableColumn nameColumn = new TableColumn(table, SWT.NONE);
		nameColumn.setWidth(120);
		nameColumn.setText(Messages.getString("ObjectList.software")); //$NON-NLS-1$
		
		TableColumn expiredColumn = new TableColumn(table, SWT.NONE);
		expiredColumn.setWidth(100);
		expiredColumn.setText(Messages.getString("ObjectList.expired")); //$NON-NLS-1$
		
		TableColumn stationCountColumn = new TableColumn(table, SWT.CENTER);
		stationCountColumn.setWidth(40);
		stationCountColumn.setText(Messages.getString("ObjectList.stations")); //$NON-NLS-1$
		
		TableColumn keyColumn = new TableColumn(table, SWT.NONE);
		keyColumn.setWidth(80);
		keyColumn.setText(Messages.getString("ObjectList.key")); //$NON-NLS-1$

		TableColumn reasonColumn = new TableColumn(table, SWT.NONE);
		reasonColumn.setWidth(115);
		reasonColumn.setText(Messages.getString("ObjectList.Reason")); //$NON-NLS-1$
		
		TableColumn generatedColumn = new TableColumn(table, SWT.NONE);
		generatedColumn.setWidth(115);
		generatedColumn.setText(Messages.getString("ObjectList.generated")); //$NON-NLS-1$
		
		TableColumn dealerColumn = new TableColumn(table, SWT.NONE);
		dealerColumn.setWidth(80);
		dealerColumn.setText(Messages.getString("ObjectList.dealer")); //$NON-NLS-1$
		
		TableColumn ownerColumn = new TableColumn(table, SWT.NONE);
		ownerColumn.setWidth(80);
		ownerColumn.setText(Messages.getString("ObjectList.owner")); //$NON-NLS-1$
		
		TableColumn creatorColumn = new TableColumn(table, SWT.NONE);
		creatorColumn.setWidth(80);
		creatorColumn.setText(Messages.getString("ObjectList.creator")); //$NON-NLS-1$
	}
	
	/**
	 * Column set for ALL_SOS_CODE mode, the one mode whose table allows several rows to be
	 * selected.
	 */
	private void generateLicenseExColumns() {
		String[] _fields = {
				"dealer", "name", "software", "expired", "keyCode", "oldKeyCode", "stationCount", "generated", "reason", "owner", "creator", "description", "request"
			};
		fields = _fields;

		TableColumn dealerColumn = new TableColumn(table, SWT.NONE);
		dealerColumn.setWidth(100);
		dealerColumn.setText(Messages.getString("ObjectList.dealer")); //$NON-NLS-1$
		
		TableColumn nameColumn = new TableColumn(table, SWT.NONE);
		nameColumn.setWidth(150);
		nameColumn.setText(Messages.getString("ObjectList.name1")); //$NON-NLS-1$
		
		TableColumn softwareColumn = new TableColumn(table, SWT.NONE);
		softwareColumn.setWidth(120);
		softwareColumn.setText(Messages.getString("ObjectList.software")); //$NON-NLS-1$
		
		TableColumn expiredColumn = new TableColumn(table, SWT.NONE);
		expiredColumn.setWidth(100);
		expiredColumn.setText(Messages.getString("ObjectList.expired")); //$NON-NLS-1$
		
		TableColumn oldKeyColumn = new TableColumn(table, SWT.NONE);
		oldKeyColumn.setWidth(80);
		oldKeyColumn.setText(Messages.getString("ObjectList.key")); //$NON-NLS-1$

		TableColumn keyColumn = new TableColumn(table, SWT.NONE);
		keyColumn.setWidth(80);
		keyColumn.setText(Messages.getString("ObjectList.oldkey")); //$NON-NLS-1$
		
		TableColumn stationCountColumn = new TableColumn(table, SWT.CENTER);
		stationCountColumn.setWidth(40);
		stationCountColumn.setText(Messages.getString("ObjectList.stations")); //$NON-NLS-1$
		
		TableColumn generatedColumn = new TableColumn(table, SWT.NONE);
		generatedColumn.setWidth(115);
		generatedColumn.setText(Messages.getString("ObjectList.generated")); //$NON-NLS-1$
		
		TableColumn reasonColumn = new TableColumn(table, SWT.NONE);
		reasonColumn.setWidth(115);
		reasonColumn.setText(Messages.getString("ObjectList.Reason")); //$NON-NLS-1$
		
		TableColumn ownerColumn = new TableColumn(table, SWT.NONE);
		ownerColumn.setWidth(80);
		ownerColumn.setText(Messages.getString("ObjectList.owner")); //$NON-NLS-1$
		
		TableColumn creatorColumn = new TableColumn(table, SWT.NONE);
		creatorColumn.setWidth(80);
		creatorColumn.setText(Messages.getString("ObjectList.creator")); //$NON-NLS-1$
		
		TableColumn descriptionColumn = new TableColumn(table, SWT.NONE);
		descriptionColumn.setWidth(150);
		descriptionColumn.setText(Messages.getString("ObjectList.description")); //$NON-NLS-1$
	}
	
	
	/**
	 * License detail list; its rows are also painted struck through when flagged isAnulated.
	 */
	private void generateLicenseDetailsColumns() {
		String[] _fields = {
				"expiredFmt", "stationCount", "keyCode", "reasonName", "generated", "creator"
			};
		fields = _fields;

		TableColumn expiredColumn = new TableColumn(table, SWT.NONE);
		expiredColumn.setWidth(100);
		expiredColumn.setText(Messages.getString("ObjectList.expired")); //$NON-NLS-1$
		
		TableColumn stationCountColumn = new TableColumn(table, SWT.CENTER);
		stationCountColumn.setWidth(40);
		stationCountColumn.setText(Messages.getString("ObjectList.stations")); //$NON-NLS-1$
		
		TableColumn keyColumn = new TableColumn(table, SWT.NONE);
		keyColumn.setWidth(80);
		keyColumn.setText(Messages.getString("ObjectList.key")); //$NON-NLS-1$

		TableColumn reasonColumn = new TableColumn(table, SWT.NONE);
		reasonColumn.setWidth(100);
		reasonColumn.setText(Messages.getString("ObjectList.Reason")); //$NON-NLS-1$
		
		TableColumn generatedColumn = new TableColumn(table, SWT.NONE);
		generatedColumn.setWidth(115);
		generatedColumn.setText(Messages.getString("ObjectList.generated")); //$NON-NLS-1$
		
		TableColumn creatorColumn = new TableColumn(table, SWT.NONE);
		creatorColumn.setWidth(80);
		creatorColumn.setText(Messages.getString("ObjectList.creator")); //$NON-NLS-1$
	}
	
	/**
	 * Builds the table and wires every listener; it reads mode and isManager but runs before the
	 * constructor assigns model, so every handler looks the model up through the field at event
	 * time.
	 */
	private void initialize() {
		// FULL_SELECTION highlights whole rows; VIRTUAL defers item text to SetData events.
		table = new Table(this, 
				SWT.FULL_SELECTION | SWT.VIRTUAL | (mode == LM.ALL_SOS_CODE ? SWT.MULTI : 0));
		
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		table.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {}
			@Override
			public void mouseDown(MouseEvent e) {
				// A right click with nothing selected selects the row under the pointer, so the
				// popup menu that follows has a row to act on.
				if(e.button == 3 && (table.getSelection()==null || table.getSelection().length == 0)){
					TableItem item = table.getItem(new Point (e.x, e.y));
                    if (item != null) {// ignore clicks outside any item
    					table.setSelection(new TableItem[]{item});
                    }
				}
			}
			@Override
			public void mouseDoubleClick(MouseEvent e) {}
			
		});
		
		
		// Fills rows lazily. Example: SWT asks for index 123 with PAGE_SIZE 50, so page 2 starts
		// at 100 and would end at 150; with 130 items the end is capped to 130, and rows 100 to
		// 129 get text and data in one pass.
		table.addListener(SWT.SetData, new Listener() {
			@SuppressWarnings("unchecked")
			public void handleEvent(Event event) {
				if(model==null) return;
				TableItem item = (TableItem)event.item;
				int index = event.index;			
				int page = index/PAGE_SIZE;
				int start = page * PAGE_SIZE;
				int end = start + PAGE_SIZE;
				end = Math.min(end, table.getItemCount());
				for (int i=start;i<end;i++) {
					// Items are fetched by index instead of using event.item, so every row of the
					// page is filled, not only the one SWT asked for.
					item = table.getItem(i);
					// The data map stored on the item is what selection, painting and the menu
					// handlers read later.
					String[] sa = model.getText(mode, i,fields);
					item.setText(sa);
					Map<String, Object> data = (Map<String, Object>)model.getData(mode, i);
					item.setData(data);
					if(mode == LM.REQUEST_MODE){
						// Flags count as set only when they equal the string "true".
						Object approved = data.get("approved");
						Object refused = data.get("refused");
						Object hasLicense = data.get("hasLicense");
						// Managers: rows without a license are yellow if approved and green if
						// neither approved nor refused; refused or licensed rows keep the default
						// background.
						if(isManager){
							if (!hasLicense.equals("true")) {
								if (approved.equals("true"))
									item.setBackground(APPROVED_COLOR);
								else if (!refused.equals("true"))
									item.setBackground(NEW_REQUEST_COLOR);
							}
						}else{
							// Other users: refused rows are red first of all; otherwise unlicensed
							// rows are yellow if approved and green if not, and licensed rows keep
							// the default.
							if (refused.equals("true"))
								item.setBackground(REFUSED_COLOR);
							else if(!hasLicense.equals("true")){
								if (approved.equals("true"))
									item.setBackground(APPROVED_COLOR);
								else
									item.setBackground(NEW_REQUEST_COLOR);
							}
						}
					}else if(mode == LM.LICENSE_MODE){
						// isMaster may be absent; only the string "true" highlights the row.
						Object masterLicense = data.get("isMaster");
						if(masterLicense!=null && masterLicense.equals("true")){
							item.setBackground(APPROVED_COLOR);
						}
					}
				}
			}
		});
		
		// Both events go to a PaintListener: EraseItem stops SWT from drawing the text, and
		// PaintItem draws it through the shared TextLayout.
		table.addListener(SWT.PaintItem, new PaintListener());
		table.addListener(SWT.EraseItem, new PaintListener());
		
		// Skipped when reached from the constructor, since model is not set yet at that point.
		if(model!=null)table.setItemCount(model.getItemCount(mode));
		// With several rows selected, their data maps go to model.select as an array and
		// Properties and Details are disabled; with one row, its map is passed and Details is
		// enabled only for master licenses.
		table.addSelectionListener(new SelectionAdapter() {
			@SuppressWarnings("unchecked")
			public void widgetSelected(SelectionEvent e) {
				if (model == null) {
					return;
				}
				
				int[] selectionIdxs = table.getSelectionIndices();
				if(selectionIdxs.length > 1){
					Object[] arrayData = new Object[selectionIdxs.length];
					for(int i = 0; i < selectionIdxs.length; ++i){
						arrayData[i] = table.getItem(selectionIdxs[i]).getData();
					}
					showItem.setEnabled(false);
					if(showDetailItem != null)showDetailItem.setEnabled(false);
					model.select(arrayData);
					return;
				}				
				
				// e.item is the row SWT reports as selected; its map was stored there by the
				// SetData handler.
				TableItem item = (TableItem) e.item;
				Map<String, Object> map = (Map<String, Object>) item.getData();
				
				if(showItem != null)showItem.setEnabled(true);
				if(showDetailItem != null){
					Object masterLicense = map.get("isMaster");
					showDetailItem.setEnabled(masterLicense!=null && masterLicense.equals("true"));
				}
							
				model.select(map);
			}
		});
		
		// Double click opens the record through model.show, the same call as Enter and the
		// Properties item.
		table.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				if (model != null) {
					model.show();
				}
			}
		});
		
		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Enter shows the selected record; Escape asks the model to go back.
				switch(e.keyCode){
				case SWT.CR:
					if (model != null)model.show();
					break;
				case SWT.ESC:
					if(model != null)model.goBack();
					break;
				}
			}
		});
		
		// Built after the listeners above, from mode and isManager; items the mode leaves out stay
		// null.
		createPopupMenu();
		
		if(popupMenu != null){
			table.addListener(SWT.MenuDetect, new Listener(){
				public void handleEvent(Event event) {
					// No menu appears while the model is empty. Otherwise, every item is enabled
					// only while a row is selected, Properties and Details as the selection left
					// them.
					if (model != null && model.getItemCount(mode)>0){
						boolean enabled = table.getSelection()!=null && table.getSelection().length>0;
						for(MenuItem item : popupMenu.getItems()){
							if(!enabled || (item != showItem && item != showDetailItem))
								item.setEnabled(enabled);
						}
						
						// Shows the menu at the screen position given by the MenuDetect event.
						popupMenu.setLocation(event.x, event.y);
						popupMenu.setVisible(true);
					}
				}
			});
		}
		
		// FillLayout makes the single table fill this composite; the size is only an initial
		// default.
		this.setLayout(new FillLayout());
		this.setSize(new Point(496, 116));
	}

	/**
	 * Draws cell text itself so that cancelled licenses can be struck through; text is aligned to
	 * match the column's style and placed 2 pixels right of the cell's left edge.
	 */
	private class PaintListener implements Listener {
		@SuppressWarnings("unchecked")
		public void handleEvent(Event event) {
			TableItem item = (TableItem) event.item;
			switch (event.type) {
			case SWT.EraseItem:
				// Clearing FOREGROUND keeps SWT from drawing the text, so it does not show beneath
				// the custom text, while selection and background still paint.
				event.detail &= ~SWT.FOREGROUND;
				break;
			case SWT.PaintItem:
				Map<String, Object> data = (Map<String, Object>) item.getData();
				String text = item.getText(event.index);
				TableColumn col = table.getColumn(event.index);
				Rectangle r = item.getTextBounds(event.index);
				if (text != null) {
					// Alignment comes from the style bits given when the column was created.
					if((col.getStyle() & SWT.RIGHT) != 0){
						layout.setAlignment(SWT.RIGHT);
					}else if((col.getStyle() & SWT.CENTER) != 0){
						layout.setAlignment(SWT.CENTER);
					}else{
						layout.setAlignment(SWT.LEFT);
					}
				
					// DRAW_STYLE is shared by all cells, so strikeout is set on every paint and
					// reset to false in modes without cancellation.
					if(mode == LM.LICENSE_MODE || mode == LM.LICENSE_DETAIL_MODE){
						Object anulated = data.get("isAnulated");
						DRAW_STYLE.strikeout = (anulated!=null && anulated.equals("true"));
					}else{
						DRAW_STYLE.strikeout = false;
					}
					
					layout.setText(text);
					// Width is applied only when the text bounds are positive; otherwise the width
					// from the previous cell stays on the shared layout.
					if(r.width > 0){
						layout.setWidth(r.width);
					}
					// The style covers the whole text, so strikeout applies to the entire cell.
					layout.setStyle(DRAW_STYLE, 0, text.length());
					layout.draw(event.gc, event.x+2, event.y );
				}
				break;
			}
		}
	}
	
	/**
	 * cnt counts the items added so far; a separator goes in before each item except the first, so
	 * the menu never starts with a separator.
	 */
	private void createPopupMenu(){
		int cnt = 0;
		
		popupMenu = new Menu(table);
		// New request is offered in every mode except employees, license details and SOS codes.
		if(mode != LM.EMPLOY_MODE && mode != LM.LICENSE_DETAIL_MODE && mode != LM.ALL_SOS_CODE){
			++cnt;
			newRequestItem = new MenuItem(popupMenu, SWT.PUSH);
			newRequestItem.setText(Messages.getString("ObjectList.newRequest")); //$NON-NLS-1$
			newRequestItem.addListener(SWT.Selection, new Listener(){
				@Override
				public void handleEvent(Event e) {
					if(model != null){
						model.createRequest(mode);
					}
				}
			});
		}
		
		// Remove exists only in the object, corporation and request modes.
		if(mode == LM.OBJECT_MODE || mode == LM.CORPORATION_MODE || mode == LM.REQUEST_MODE){
			if(cnt>0)
				new MenuItem(popupMenu, SWT.SEPARATOR);
			++cnt;
			
			removeItem = new MenuItem(popupMenu, SWT.PUSH);
			removeItem.setText(Messages.getString("ObjectList.remove")); //$NON-NLS-1$
			removeItem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					if(model != null){
						// The cancel-license item below uses the same model call with
						// REMOVE_ANULATE_OPTION instead.
						model.remove(mode, LM.REMOVE_NONE_OPTION);
					}
				}
			});
		}

		// Details is license-mode only; the selection handler enables it only for master licenses.
		if(mode == LM.LICENSE_MODE){
			if(cnt>0)
				new MenuItem(popupMenu, SWT.SEPARATOR);
			++cnt;
			
			showDetailItem = new MenuItem(popupMenu, SWT.PUSH);
			showDetailItem.setText(Messages.getString("ObjectList.details")); //$NON-NLS-1$
			showDetailItem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					if(model != null){
						model.details();
					}
				}
			});
		}
		
		// Only managers get license cancelling, and only in the license and SOS code lists.
		if(isManager && (mode == LM.LICENSE_MODE || mode == LM.ALL_SOS_CODE) ){
			if(cnt>0)
				new MenuItem(popupMenu, SWT.SEPARATOR);
			++cnt;
			
			anulateItem = new MenuItem(popupMenu, SWT.PUSH);
			anulateItem.setText(Messages.getString("ObjectList.cancelLicense")); //$NON-NLS-1$
			anulateItem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					if(model != null){
						model.remove(mode, LM.REMOVE_ANULATE_OPTION);
					}
				}
			});
		}
		
		// The employee list gets neither this item nor New request, so its menu has no items.
		if(mode != LM.EMPLOY_MODE){
			if(cnt>0)
				new MenuItem(popupMenu, SWT.SEPARATOR);
			++cnt;
			// Properties is added last; the selection handler sets its enabled state, and
			// MenuDetect only disables it when nothing is selected.
			showItem = new MenuItem(popupMenu, SWT.PUSH);
			showItem.setText(Messages.getString("ObjectList.properties")); //$NON-NLS-1$
			showItem.addListener(SWT.Selection, new Listener(){
				@Override
				public void handleEvent(Event e) {
					if(model != null){
						model.show();
					}
				}
			});
		}
	}
	
	/**
	 * Returns the wrapped table itself, so callers can change it directly.
	 */
	public Table getTable(){
		return table;
	}
}
