/*
 * Shows one corporation for editing: a Corporation header widget above a tab folder holding its
 * objects, its current licenses and its top requests. setData spreads one map over these parts and
 * keeps the "restaurants" and "topRequests" lists in fields that the two inner GridModel classes
 * read rows from on demand. Actions from the lists, the header's popup menu and the license table,
 * which gets this class as its ObjectEditModel, end up as calls on the EditModel given to the
 * constructor. That model must be non-null from the start, because building the header already
 * asks it for the manager flag.
 */
package ucs.lm.form.edit;

import data.common.CorporationHolder;
import data.common.LocationInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.eclipse.swt.widgets.Table;

import ucs.lm.data.HolderLocation;
import ucs.lm.form.common.Corporation;
import ucs.lm.form.common.CorporationChangeListener;
import ucs.lm.form.common.LM;
import ucs.lm.form.common.LicenseTable;
import ucs.lm.form.common.ObjectList;
import ucs.lm.form.search.GridModel;
import ucs.lm.message.Messages;

public class CorporationEdit extends Composite  implements ObjectEditModel{
	private Corporation corporation = null;
	private ObjectList objectList = null;
	/**
	 * Last map given to setData; the popup menu and createRequest forward it whole, so before the
	 * first setData they send null.
	 */
	private Map<String, Object> data = null;
	/**
	 * Rows of the objects tab, taken from the "restaurants" entry; ObjectModel reads and removes
	 * rows here, and null counts as zero rows.
	 */
	private List<Object> list = null;
	private EditModel model = null;
	private Menu popupMenu = null;
	private MenuItem newRequestItem = null;
	private LicenseTable activeLicenseList;
	private TabFolder tabFolder;
	/**
	 * Rows of the top requests tab, taken from "topRequests"; TopRequestModel works on it the same
	 * way.
	 */
	private List<Object> topList = null;
	private ObjectList topRequestList;

	public CorporationEdit(Composite parent, int style, EditModel model) {
		super(parent, style);
		this.model = model;
		initialize();
	}

	/**
	 * Forwards to the header widget, which the constructor has already built.
	 */
	public void AddChangeListener(CorporationChangeListener listener)
	{
		corporation.AddChangeListener(listener);
	}
	
	private void initialize() {
		// The header is created before the tab folder so the GridLayout places it above the tabs;
		// the popup menu is built inside this step because it is attached to the header.
		createCorporationComposite();
		createTabFolder();
		
		setLayout(new GridLayout());
		setSize(new Point(347, 263));
	}

	private void createCorporationComposite() {
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.horizontalAlignment = GridData.FILL;
		// The manager flag is read once here, at construction time.
		corporation = new Corporation(this, SWT.NONE, model.isManager());
		createPopupMenu();
		corporation.setLayout(new GridLayout());
		corporation.setLayoutData(gridData);
	}

	private void createLicenseListComposite() {
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		objectList = new ObjectList(tabFolder, SWT.NONE, LM.OBJECT_MODE, false, new ObjectModel());
		objectList.setLayout(new FillLayout());
		objectList.setLayoutData(gridData);
		Table t = objectList.getTable();
		// A zero width hides the first column of the objects table.
		t.getColumn(0).setWidth(0);
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
		// A missing entry yields null, which the item counts below treat as an empty list; a value
		// that is not a List throws ClassCastException at this cast.
		list = (List<Object>)data.get("restaurants");
		topList = (List<Object>)data.get("topRequests");
		activeLicenseList.setData((List<Map<String, Object>>)data.get("statistic"));
		// Each count goes to zero before the new size, the same zero-then-size reset used after a
		// removal.
		objectList.setItemCount(0);
		objectList.setItemCount(list == null ? 0 : list.size());
		topRequestList.setItemCount(0);
		topRequestList.setItemCount(topList == null ? 0 : topList.size());
		corporation.setName((String)data.get("name"));
		corporation.setCode((Integer)data.get("code"));
		// The shared flag is set only for managers; Boolean.parseBoolean gives false for a missing
		// value or anything other than "true" in any case.
		if(model.isManager())
			corporation.setIsShared(Boolean.parseBoolean((String)data.get("isShared")));
		Object id = data.get("id");
		// A missing id is stored as 0.
		corporation.setId(id == null ? 0 : ((Integer)id).intValue());
		LocationInfo l = corporation.getLocationInfo();
		// Country and city values are looked up in the HolderLocation map exactly as given; a
		// value with no entry sets a null location part.
		HolderLocation country = HolderLocation.getMap().get(data.get("country"));
		HolderLocation city = HolderLocation.getMap().get(data.get("city"));
		l.setCountry(country);
		l.setCity(city);
		l.setStreet((String)data.get("street"));
	}

	/**
	 * Serves the objects tab from list and keeps the row the user last selected; show and
	 * createRequest do nothing until a row is selected.
	 */
	private class ObjectModel implements GridModel
	{
		private Map<String, Object> selected = null;

		public Object getData(int mode, int index) {
			return list.get(index);
		}

		public int getItemCount(int mode) {
			return list == null ? 0 : list.size();
		}

		/**
		 * Builds one cell text per requested field, preferring the readable name for "country" and
		 * "city". Example: fields {"code", "city"} on a row with code 5, city 12 and cityName
		 * "Center" give {"5", "Center"}; without cityName the second cell is "12", and a field
		 * with no value gives "".
		 */
		public String[] getText(int mode, int index, String[] fields) {
			String[] texts = new String[fields.length];
			int i = 0;
			Map<String, Object> map = (Map<String, Object>)list.get(index);
			for (String f: fields)
			{	
				Object o = null;
				if ("country".equals(f))
					o = map.get("countryName");
				else if ("city".equals(f))
					o = map.get("cityName");
				if (o == null)
					o = map.get(f);
				texts[i++] = (o == null ? "" : o.toString());
			}
			return texts;
		}

		public void select(Object data) {
			selected = (Map<String, Object>)data;
		}

		public void show() {
			if (model != null && selected != null)
				model.selectObject(LM.OBJECT_MODE, selected);
		}

		public void createRequest(int requestType) {
			if (model != null && selected != null)
			{
				// The selected row is copied into a new HashMap so the added corporation keys do
				// not end up in the row map held by list.
				Map<String, Object> map = new HashMap<String, Object>(selected);
				map.put("corporationName", corporation.getName());
				map.put("corporationCode", corporation.getCode());
				map.put("corporation", corporation.getId());
				model.createRequest(requestType, map);
			}
		}

		public boolean remove(int mode, int opt) {
			// The model decides whether the removal happened; only then is the row dropped from
			// list and the table count rebuilt.
			if (model != null && model.remove(mode, selected, opt))
			{
				list.remove(selected);
				selected = null;
				objectList.setItemCount(0);
				objectList.setItemCount(list.size());
			}
			return false;
		}

		public void goBack() {
			if (model != null)
				model.goBack();
		}

		public void details() {
		}

		public void removeAll(int col) {
		}		
	}

	public String buildParams() {
		return corporation.buildParams();
	}
	@Override
	public void addKeyListener(KeyListener listener) {
		corporation.addKeyListener(listener);
		objectList.addKeyListener(listener);
	}

	private void createPopupMenu() {
		// The menu is set only on the header, so it opens over the header and not over the tabs.
		popupMenu = new Menu(this);
		newRequestItem = new MenuItem(popupMenu, SWT.PUSH);
		newRequestItem.setText(Messages.getString("CorporationEdit.newRequest")); //$NON-NLS-1$
		newRequestItem.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e) {
				if (model != null)
				{
					// Sends the whole setData map as a corporation-mode request, not a selected
					// object.
					model.createRequest(LM.CORPORATION_MODE, data);
					
				}
			}
		});
		corporation.setMenu(popupMenu);	
	}

	private void createTabFolder() {
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		tabFolder = new TabFolder(this, SWT.NONE);
		// The three lists must exist before the tab items below, since each item takes one of them
		// as its control; tab order is objects, licenses, top requests.
		createLicenseListComposite();
		createActiveLicensePage();
		createTopRequestComposite();
		TabItem objectsTab = new TabItem(tabFolder, SWT.NONE);
		objectsTab.setControl(objectList);
		objectsTab.setText(Messages.getString("CorporationEdit.objects")); //$NON-NLS-1$
		TabItem licensesTab = new TabItem(tabFolder, SWT.NONE);
		licensesTab.setControl(activeLicenseList);
		licensesTab.setText(Messages.getString("CorporationEdit.corporationCurrentLicenses")); //$NON-NLS-1$
		TabItem requestsTab = new TabItem(tabFolder, SWT.NONE);
		requestsTab.setControl(topRequestList);
		requestsTab.setText(Messages.getString("CorporationEdit.top10requests")); //$NON-NLS-1$
		tabFolder.setLayout(new GridLayout());
		tabFolder.setLayoutData(gridData);
	}

	private void createActiveLicensePage() {
		activeLicenseList = new LicenseTable(tabFolder, SWT.NONE, this);
	}

	public void createRequest() {		
		model.createRequest(LM.CORPORATION_MODE, data);		
	}

	/**
	 * For license details the corporation's code and name are written into the caller's map before
	 * forwarding, so that map is changed; other types and non-map data are forwarded unchanged,
	 * and nothing happens without a model.
	 */
	public void details(int type, Object data) {
		if (model != null)
		{
			if (type == LM.LICENSE_DETAIL_MODE)
			{
				CorporationHolder ch = corporation;
				if (data instanceof Map)
				{
					Map<String, Object> map = (Map<String, Object>)data;
					map.put("corporationCode", ch.getCode());
					map.put("corporationName", ch.getName());
				}
			}
			model.details(type, data);
		}
	}

	/**
	 * Returns false when there is no model.
	 */
	public boolean isManager() {
		if (model != null)
			if (model.isManager())
				return true;
		return false;
	}

	/**
	 * This and the next two methods rely on a model being set, which the constructor already
	 * requires.
	 */
	public void refresh() {
		model.refresh();		
	}

	public boolean remove(int type, Object data, int opt) {
		return model.remove(type, data, opt);
	}

	public void selectObject(int type, Object data) {	
		model.selectObject(type, data);
	}


	private void createTopRequestComposite() {
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		// Unlike the objects list, this list receives the model's manager flag.
		topRequestList = new ObjectList(tabFolder, SWT.NONE, LM.REQUEST_MODE, model.isManager(), new TopRequestModel());
		topRequestList.setLayout(new FillLayout());
		topRequestList.setLayoutData(gridData);
	}

	/**
	 * Serves the top requests tab from topList; a removal needs a selection before the model is
	 * asked and reports success with true.
	 */
	private class TopRequestModel implements GridModel
	{
		private Object selected = null;

		public void createRequest(int requestType) {
			// Any request created from this tab is a corporation-mode request for the whole data
			// map; the request type passed in is not used.
			CorporationEdit.this.createRequest();
		}

		public void details() {
			if (model != null)
				model.details(LM.REQUEST_MODE, selected);
		}

		public Object getData(int mode, int index) {
			return topList.get(index);
		}

		public int getItemCount(int mode) {
			return topList == null ? 0 : topList.size();
		}

		/**
		 * Cells are the raw field values as text, with "" for missing ones.
		 */
		public String[] getText(int mode, int index, String [] fields) {
			String[] texts = new String[fields.length];
			int i = 0;
			Map<String, Object> map = (Map<String, Object>)topList.get(index);
			for (String f: fields)
			{	
				Object o = map.get(f);
				texts[i++] = (o == null ? "" : o.toString());
			}
			return texts;
		}

		public boolean remove(int col, int opt) {
			if (model != null && selected != null)
			{
				if (model.remove(LM.REQUEST_MODE, selected, opt))
				{
					topList.remove(selected);
					selected = null;
					topRequestList.setItemCount(0);
					topRequestList.setItemCount(topList.size());
					return true;
				}
			}
			return false;
		}

		public void removeAll(int col) {
		}

		public void select(Object data) {
			selected = data;		
		}

		public void show() {
			if (model != null && selected != null)
				model.selectObject(LM.REQUEST_MODE, selected);			
		}

		public void goBack() {
			if (model != null)
				model.goBack();
		}			
	}
}
