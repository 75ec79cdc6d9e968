/*
 * Shows a request in three tabs: its parameters in a Request page, its current licenses in a
 * LicenseTable, and its license history in a virtual Tree. setData is the entry point. It stores
 * the value map and groups the "relations" list into a software to key code to rows map, which the
 * tree's SetData listener reads lazily. It then feeds the other two pages, sets the right-click
 * menu items and copies their states to the nearest RequestState ancestor. Menu choices and the
 * ObjectEditModel methods are forwarded to the EditModel given at construction; details first adds
 * request and restaurant fields.
 */
package ucs.lm.form.edit;

import data.common.CorporationHolder;
import data.common.ObjectHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import ucs.lm.form.common.LM;
import ucs.lm.form.common.LicenseTable;
import ucs.lm.form.common.Request;
import ucs.lm.message.Messages;

/**
 * Edit active licenses, request and license history pages.
 */

public class RequestEdit extends Composite implements ObjectEditModel {
	private TabFolder tabFolder = null;
	private Request request = null;
	private Composite history = null;
	private LicenseTable activeLicenseTable = null;
	private Tree tree = null;
	private Menu popupMenu = null;
	private MenuItem generateItem = null;
	private MenuItem approveItem = null;
	private MenuItem refuseItem = null;
	/**
	 * Value map from the last setData call; details reads its "id" from here, so setData must run
	 * before a license detail is opened.
	 */
	private Map<String, Object> data = null;
	/**
	 * History grouped as software name to key code to list of relation maps, rebuilt by
	 * createHistotyData and read by the tree's SetData listener.
	 */
	private Map<String, Map<String, List<Object>>> historyData = null;
	/**
	 * May be null; then menu clicks and details do nothing and no approve or refuse items are
	 * made.
	 */
	private EditModel model = null;

	/**
	 * All widgets are built in initialize, so the model must be set first, since createPopupMenu
	 * checks its manager role.
	 */
	public RequestEdit(Composite parent, int style, EditModel model) {
		super(parent, style);
		this.model = model;
		initialize();
	}
	
	public RequestEdit(Composite parent, int style) {
		this(parent, style, null);
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		// The tab folder fills this composite through FillLayout; 556 by 496 is only the initial
		// size.
		createTabFolder();
		setSize(new Point(556, 496));
		setLayout(new FillLayout());
	}

	/**
	 * This method initializes tabFolder
	 * 
	 */
	private void createTabFolder() {
		tabFolder = new TabFolder(this, 16388);
		// The three pages are made as children of the tab folder before the TabItems below attach
		// them with setControl; tabs appear in TabItem creation order: request, current licenses,
		// history.
		createRequestPage();
		createActiveLicensePage();
		createHistotyPage();

		TabItem tabRequest = new TabItem(tabFolder, org.eclipse.swt.SWT.NONE);
		tabRequest.setControl(request);
		tabRequest.setText(Messages.getString("RequestEdit.requestParams")); //$NON-NLS-1$

		TabItem tabActiveLicense = new TabItem(tabFolder, org.eclipse.swt.SWT.NONE);
		tabActiveLicense.setControl(activeLicenseTable);
		tabActiveLicense.setText(Messages.getString("RequestEdit.currentLicenses")); //$NON-NLS-1$

		TabItem tabHistory = new TabItem(tabFolder, org.eclipse.swt.SWT.NONE);
		tabHistory.setControl(history);
		tabHistory.setText(Messages.getString("RequestEdit.licenseHistory")); //$NON-NLS-1$
	}

	/**
	 * This method initializes request parameters page
	 * 	
	 */
	private void createRequestPage() {
		request = new Request(tabFolder, SWT.NONE);
		// Right-click on the request page opens popupMenu at the event's display coordinates; the
		// field is filled by createPopupMenu just below, before any event can arrive.
		request.addListener(SWT.MenuDetect, new Listener() {
			public void handleEvent(Event event) {
				popupMenu.setLocation(event.x, event.y);
				popupMenu.setVisible(true);
			}
		});
		createPopupMenu();
	}

	/**
	 * This method initializes active license table
	 */
	private void createActiveLicensePage() {
		activeLicenseTable = new LicenseTable(tabFolder, SWT.NONE, this);
	}

	/**
	 * This method initializes history tree page
	 * 	
	 */
	private void createHistotyPage() {
		GridData treeData = new GridData();
		treeData.horizontalAlignment = GridData.FILL;
		treeData.grabExcessHorizontalSpace = true;
		treeData.grabExcessVerticalSpace = true;
		treeData.verticalAlignment = GridData.FILL;

		history = new Composite(tabFolder, SWT.NONE);
		history.setLayout(new GridLayout());

		// With SWT.VIRTUAL the tree holds only counts; rows get their text and data on demand from
		// the SetData listener below.
		tree = new Tree(history, SWT.VIRTUAL | SWT.FULL_SELECTION);
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		tree.setLayoutData(treeData);
		
		// The nine columns follow the order of the nine texts the SetData listener fills for a
		// history row; the first column also carries the software and key code names on upper
		// levels.
		TreeColumn nameColumn = new TreeColumn(tree, SWT.NONE);
		nameColumn.setWidth(150);
		nameColumn.setText(Messages.getString("RequestEdit.sftKeyExpd")); //$NON-NLS-1$
		
		TreeColumn stationCountColumn = new TreeColumn(tree, SWT.CENTER);
		stationCountColumn.setWidth(40);
		stationCountColumn.setText(Messages.getString("RequestEdit.stations")); //$NON-NLS-1$

		TreeColumn reasonColumn = new TreeColumn(tree, SWT.NONE);
		reasonColumn.setWidth(75);
		reasonColumn.setText(Messages.getString("RequestEdit.reason")); //$NON-NLS-1$
		
		TreeColumn generatedColumn = new TreeColumn(tree, SWT.NONE);
		generatedColumn.setWidth(80);
		generatedColumn.setText(Messages.getString("RequestEdit.generated")); //$NON-NLS-1$
		
		TreeColumn dealerColumn = new TreeColumn(tree, SWT.NONE);
		dealerColumn.setWidth(80);
		dealerColumn.setText(Messages.getString("RequestEdit.dealer")); //$NON-NLS-1$
		
		TreeColumn ownerColumn = new TreeColumn(tree, SWT.NONE);
		ownerColumn.setWidth(80);
		ownerColumn.setText(Messages.getString("RequestEdit.owner")); //$NON-NLS-1$
		
		TreeColumn objectCodeColumn = new TreeColumn(tree, SWT.NONE);
		objectCodeColumn.setWidth(80);
		objectCodeColumn.setText(Messages.getString("RequestEdit.code")); //$NON-NLS-1$
		
		TreeColumn objectColumn = new TreeColumn(tree, SWT.NONE);
		objectColumn.setWidth(135);
		objectColumn.setText(Messages.getString("RequestEdit.objectName")); //$NON-NLS-1$
		
		TreeColumn creatorColumn = new TreeColumn(tree, SWT.NONE);
		creatorColumn.setWidth(80);
		creatorColumn.setText(Messages.getString("RequestEdit.creator")); //$NON-NLS-1$

		tree.addListener(SWT.SetData, new Listener() {
			public void handleEvent(Event event) {
				// Three levels: top items are software names, their children are key codes, and
				// grandchildren are single relation rows.
				TreeItem item = (TreeItem)event.item;
				TreeItem parentItem = item.getParentItem();
				if (parentItem == null) {
					// Keys are copied into a new list on every call and indexed by event.index,
					// which relies on the HashMap iteration order staying the same while
					// historyData is unchanged.
					Set<String> set = historyData.keySet();
					List<String> names = new ArrayList<String>(set);
					String name = names.get(event.index);
					item.setText(name);
					item.setData(historyData.get(name));
				} else {
					Object parentData = parentItem.getData();
					if (parentData != null) {
						// A Map parent means this item is a key code under a software item; it
						// keeps that key code's row list as data.
						if (parentData instanceof Map) {
							@SuppressWarnings("unchecked")
							Map<String, List<Object>> softwareMap = (Map<String, List<Object>>)parentData;
							ArrayList<String> names = new ArrayList<String>(softwareMap.keySet());
							String name = names.get(event.index);
							item.setData(softwareMap.get(name));
							item.setText(name);
						} else {
							// A List parent means this item is a single relation row; it stores no
							// data and so gets no children.
							@SuppressWarnings("unchecked")
							List<Object> keyCodeList = (List<Object>)parentData;
							item.setText(keyCodeList.get(event.index).toString());
							@SuppressWarnings("unchecked")
							Map<String, Object> relation = (Map<String, Object>)keyCodeList.get(event.index);
							// The full column array replaces the text set just above; each of the
							// nine keys must map to a non-null value, or toString throws
							// NullPointerException.
							String[] columns = new String[9];
							int index = 0;
							columns[index++] = relation.get("expired").toString();
							columns[index++] = relation.get("stationCount").toString();
							columns[index++] = relation.get("reason").toString();
							columns[index++] = relation.get("generated").toString();
							columns[index++] = relation.get("dealer").toString();
							columns[index++] = relation.get("owner").toString();
							columns[index++] = relation.get("code").toString();
							columns[index++] = relation.get("name").toString();
							columns[index++] = relation.get("creator").toString();
							item.setText(columns);
						}
					}
				}
				// Child count comes from the data just stored: map size for a software item, list
				// size for a key code item, none for a row.
				Object itemData = item.getData();
				if (itemData instanceof Map) {	// Software dimension
					@SuppressWarnings("unchecked")
					Map<String, List<Object>> softwareMap = (Map<String, List<Object>>)itemData;
					item.setItemCount(softwareMap.size());
				} else if (itemData instanceof List) {	// KeyCode dimension
					@SuppressWarnings("unchecked")
					List<Object> keyCodeList = (List<Object>)itemData;
					item.setItemCount(keyCodeList.size());
				}
			}
		});
	}

	// Group <List> data into <Map> by software and key code
	private void createHistotyData(List<Object> list) {
		// Add data to map
		historyData = new HashMap<String, Map<String, List<Object>>>();
		// Example: rows (A,K1), (A,K1), (A,K2), (B,K3) give {A={K1=[r1,r2], K2=[r3]},
		// B={K3=[r4]}}, so the tree gets two top items; each row needs non-null "software" and
		// "keyCode" values.
		for (Object relation : list) {
			@SuppressWarnings("unchecked")
			Map<String, Object> fields = (Map<String, Object>)relation;
			String software = fields.get("software").toString();
			String keyCode = fields.get("keyCode").toString();
			// Get set where software is key
			Map<String, List<Object>> softwareMap = historyData.get(software);
			if (softwareMap == null) {
				softwareMap = new HashMap<String, List<Object>>();
				historyData.put(software, softwareMap);
			}
			// Get list where keyCode is key
			List<Object> keyCodeList = softwareMap.get(keyCode);
			if (keyCodeList == null) {
				keyCodeList = new ArrayList<Object>();
				softwareMap.put(keyCode, keyCodeList);
			}
			keyCodeList.add(relation);
		}

		// Setting the count to zero first drops the existing virtual items, so every row is
		// requested again even when the new count equals the old one.
		tree.setItemCount(0);
		tree.setItemCount(historyData.size());
	}

	public void setData(Map<String, Object> values) {
		// Expects "relations" and "statistic" as lists of maps; "readOnly" and "activationCode"
		// must be present, since both are used without a null check.
		data = values;
		// Stations history
		createHistotyData((List<Object>)values.get("relations"));
		// Request parameters
		request.setData(values);
		// Stations statistic
		activeLicenseTable.setData((List<Map<String, Object>>)values.get("statistic"));
		// Buttons enabled/disabled state
		Object readOnlyValue = values.get("readOnly");
		// Only the exact string "true" makes the request read-only.
		boolean readOnly = readOnlyValue.equals("true");
		// Generate item state
		String activationCode = values.get("activationCode").toString();
		// Generate is enabled only while the activation code's text is empty.
		generateItem.setEnabled(activationCode == null || activationCode.equals(""));
		// Manager can accept request
		if (model != null && model.isManager()) {
			approveItem.setEnabled(!readOnly);
			refuseItem.setEnabled(!readOnly);
		}
		// Pass menu item states to the nearest enclosing <RequestState>
		Composite parent = this;
		// Climbs the widget parents until one implements RequestState or getParent returns null.
		do {
			parent = parent.getParent();
		} while (parent != null && !(parent instanceof RequestState));
		if (parent != null) {
			RequestState state = (RequestState)parent;
			// Pass <generateItem> state
			state.setGenerateEnabled(generateItem.getEnabled());
			// Pass <approveItem> & <refuseItem> state
			state.setApproveEnabled(!readOnly);
			state.setRefuseEnabled(!readOnly);
		}
	}

	public String buildParams() {
		return request.buildParams();
	}

	private void createPopupMenu() {
		popupMenu = new Menu(request);
		generateItem = new MenuItem(popupMenu, SWT.PUSH);
		generateItem.setText(Messages.getString("RequestEdit.generate")); //$NON-NLS-1$
		generateItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Each menu item passes its own fixed code to model.activation: 5 here, 6 for
				// approve, 7 for refuse.
				if (model != null) {
					// generate activation code
					model.activation(5);
				}
			}
		});

		// Create approving menu items
		if (model != null && model.isManager()) {
			approveItem = new MenuItem(popupMenu, SWT.PUSH);
			approveItem.setText(Messages.getString("RequestEdit.approve")); //$NON-NLS-1$
			approveItem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if (model != null) {
						// approve request
						model.activation(6);
					}
				}
			});
	
			refuseItem = new MenuItem(popupMenu, SWT.PUSH);
			refuseItem.setText(Messages.getString("RequestEdit.refuse")); //$NON-NLS-1$
			refuseItem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if (model != null) {
						// refuse request
						model.activation(7);
					}
				}
			});
		}
	}

	public void addKeyListener(KeyListener listener) {
		// Key events are wired to the tab folder, the request page and the history tree, not to
		// this composite itself.
		tabFolder.addKeyListener(listener);
		request.addKeyListener(listener);
		tree.addKeyListener(listener);
	}

	public void details(int mode, Object object) {
		// Without a model nothing is forwarded, including the field additions below.
		if (model != null) {
			// license creation mode
			if (mode == LM.LICENSE_DETAIL_MODE && object instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>)object;
				// In license detail mode the map gets the request id plus the restaurant's and its
				// corporation's names and codes before it reaches the model.
				ObjectHolder restaurant = request.getRestaurant();
				CorporationHolder corporation = restaurant.getCorporationHolder();
				// Must pass <parent> - request ID !!!
				map.put("parent", data.get("id"));
				map.put("restaurantName", restaurant.getName());
				map.put("restaurantFullName", restaurant.getFullName());
				map.put("restaurantCode", restaurant.getCode());
				map.put("isShowroom", String.valueOf(restaurant.isShowroom()));
				map.put("corporationCode", corporation.getCode());
				map.put("corporationName", corporation.getName());
			}
			model.details(mode, object);
		}
	}

	public boolean isManager() {
		// These delegates call model without a null check, so they need the constructor that takes
		// a model.
		return model.isManager();
	}

	public boolean remove(int mode, Object data,int option){
		return model.remove(mode, data,option);
	}
	public void selectObject(int type, Object object){
		model.selectObject(type, object);
	}
	public void refresh(){
		model.refresh();
	}
	public void createRequest() {}
}
