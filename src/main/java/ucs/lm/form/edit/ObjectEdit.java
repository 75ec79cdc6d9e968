/*
 * Shows one object in an editable form above a three-tab folder: current licenses, all licenses
 * and top requests. setData stores the license and top-request lists and copies the scalar values
 * into the form and its location, contact and corporation holders. Two inner GridModel classes
 * serve the list tabs by index from those stored lists and send the user's show, details, remove
 * and create-request actions to the optional EditModel; when that model is null, those actions do
 * nothing. The composite is itself the ObjectEditModel handed to the LicenseTable, so that table's
 * calls pass through here to the EditModel.
 */
package ucs.lm.form.edit;

import data.common.ContactInfo;
import data.common.CorporationHolder;
import data.common.Location;
import data.common.LocationInfo;

import java.util.ArrayList;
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

import ucs.lm.data.HolderLocation;
import ucs.lm.form.common.LM;
import ucs.lm.form.common.LicenseTable;
import ucs.lm.form.common.ObjectForm;
import ucs.lm.form.common.ObjectChangeListener;
import ucs.lm.form.common.ObjectList;
import ucs.lm.form.search.GridModel;
import ucs.lm.message.Messages;

public class ObjectEdit extends Composite implements ObjectEditModel {

	private ObjectForm object = null;
	private ObjectList licenseList = null;
	private LicenseTable activeLicenseList = null;
	/**
	 * Rows of the all-licenses tab, taken from the "licenses" value in setData; LicenseModel reads
	 * it by index and marks rows in place.
	 */
	private List<Object> list = null;
	/**
	 * Rows of the top-requests tab, taken from "topRequests"; TopRequestModel reads it by index
	 * and removes rows from it.
	 */
	private List<Object> topList = null;
	private Map<String, Object> data = null;
	/**
	 * May be null; the grid models, createRequest, details and the popup actions check it before
	 * use.
	 */
	private EditModel model = null;  

	private Menu popupMenu = null;
	private MenuItem newRequestItem = null;
	private MenuItem addToCorporationItem = null;
	private TabFolder tabFolder = null;
	private ObjectList topRequestList;  
	
	public ObjectEdit(Composite parent, int style) {
		// With no EditModel the form and lists are built in non-manager mode and the guarded
		// actions become no-ops.
		this(parent, style, (EditModel)null);
	}
	
	public ObjectEdit(Composite parent, int style, EditModel m) {
		super(parent, style);
		model = m;
		initialize();
	}
	
	/**
	 * Listeners are registered on the form only, so changes made in the tabs are not reported
	 * here.
	 */
	public void AddChangeListener(ObjectChangeListener listener) {
		object.AddChangeListener(listener);
	}    
	
	/**
	 * The form is created first so it becomes the first child of the GridLayout and sits above the
	 * tab folder; the popup menu is built inside that step because it is attached to the form.
	 */
	private void initialize() {
		createObjectComposite();
		setLayout(new GridLayout());
		createTabFolder();
		setSize(new Point(347, 393));
	}
	
	private void createObjectComposite() {
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		gridData.verticalAlignment = GridData.FILL;
		// The manager flag falls back to false when no EditModel was given.
		object = new ObjectForm(this, SWT.NONE, model == null ? false : model.isManager());
		createPopupMenu();
		object.setLayout(new GridLayout());
		object.setLayoutData(gridData);
	}

	private void createObjectListComposite() {
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		licenseList = new ObjectList(tabFolder, SWT.NONE, LM.LICENSE_MODE, model == null ? false : model.isManager(), new LicenseModel());
		licenseList.setLayout(new FillLayout());
		licenseList.setLayoutData(gridData);
	} 
	
	private void createTopRequestComposite() {
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		topRequestList = new ObjectList(tabFolder, SWT.NONE, LM.REQUEST_MODE, model == null ? false : model.isManager(), new TopRequestModel());
		topRequestList.setLayout(new FillLayout());
		topRequestList.setLayoutData(gridData);
	}
	
	/**
	 * Expects "name", "fullName" and "phone" to be non-null, since toString is called on them, and
	 * expects "code", "id" and "ccode" to hold Integers; the flag values are Strings, and
	 * Boolean.parseBoolean turns null or anything but "true" (ignoring case) into false.
	 */
	@SuppressWarnings("unchecked")
	public void setData(Map<String, Object> values) {
		data = values;
		list = (List<Object>) values.get("licenses");
		topList = (List<Object>) values.get("topRequests");
		// Dropping the count to zero before setting the new size makes each list ask its model for
		// its rows again, even when the size has not changed.
		licenseList.setItemCount(0);
		licenseList.setItemCount(list == null ? 0 : list.size());
		topRequestList.setItemCount(0);
		topRequestList.setItemCount(topList == null ? 0 : topList.size());
		activeLicenseList.setData((List<Map<String, Object>>)values.get("statistic"));
		object.setName(values.get("name").toString());
		object.setFullName(values.get("fullName").toString());
		object.setCode((Integer) values.get("code"));
		object.setId((Integer) values.get("id"));  
		object.setIsShowroom(Boolean.parseBoolean(
				(String) values.get("isShowroom")));
		// The dealer-change flag is set only for a manager, matching the manager mode the form was
		// built in.
		if (model != null && model.isManager()) {
			object.setChangeDealer(Boolean.parseBoolean(
					(String) values.get("isChangeDealer")));
		}
		LocationInfo locationInfo = object.getLocationInfo();
		ContactInfo contactInfo = object.getContactInfo();
		HolderLocation country = HolderLocation.get(values.get("country"));
		HolderLocation city = HolderLocation.get(values.get("city"));
		locationInfo.setCountry(country);
		locationInfo.setCity(city);
		locationInfo.setStreet((String) values.get("street"));
		contactInfo.setPhone(values.get("phone").toString());
		contactInfo.setEmail((String) values.get("email"));
		CorporationHolder corp = object.getCorporationHolder();
		corp.setCode((Integer) values.get("ccode"));
		corp.setName((String) values.get("corporationName"));
		// A missing corporation id becomes 0 rather than a null unboxing.
		corp.setId(values.get("corporation") == null ? 0 : (Integer) values.get("corporation"));
		Object hasCorporation = values.get("hasCorporation");
		// Adding to a corporation is offered only while "hasCorporation" is not "true".
		addToCorporationItem.setEnabled(!Boolean.parseBoolean((String)hasCorporation));
	}

	/**
	 * Serves the top-requests tab from topList; selected holds the row last passed to select and
	 * is the target of show, details and remove.
	 */
	private class TopRequestModel implements GridModel { 
		
		private Object selected = null;
		
		/**
		 * The type argument is ignored; the request is always built from the form's current
		 * fields.
		 */
		public void createRequest(int type) {
			ObjectEdit.this.createRequest();
		}

		public void details() {
			if(model != null){
				model.details(LM.REQUEST_MODE, selected);
			}
			
		}

		
		/**
		 * Indexes topList directly, so the caller must keep index below getItemCount.
		 */
		@SuppressWarnings("unchecked")
		public Object getData(int type, int index) {
			return topList.get(index);
		}
		
		public int getItemCount(int type) {
			return topList == null ? 0 : topList.size();
		}

		/**
		 * Builds one cell per requested column, with missing or null values shown as empty text;
		 * for names {"code","name"} and row {code=5} the result is {"5",""}.
		 */
		@SuppressWarnings("unchecked")
		public String[] getText(int type, int index, String[] names) {
			String[] textList = new String[names.length];
			int a= 0;
			Map<String, Object> obj = (Map<String, Object>) topList.get(index);
			
			for (String s : names) {
	            Object value = obj.get(s);
	            textList[a++] = value == null ? "" : value.toString();
	        }
			return textList;
		}

		/**
		 * The row leaves topList only after the EditModel reports success; the count is then reset
		 * so the list redraws without it, and the cleared selection stops a second remove of the
		 * same row.
		 */
		public boolean remove(int type, int versionFlag) {
			if(model != null && selected != null){
				if(model.remove(LM.REQUEST_MODE, selected, versionFlag)){  
					topList.remove(selected);
					selected = null;
					topRequestList.setItemCount(0);
					topRequestList.setItemCount(topList.size());
					return true;
				}
			}
			return false;
		}

		public void removeAll(int type) {
		}

		public void select(Object data) {
			selected = data;
		}

		public void show() {
			if(model != null && selected != null){
				model.selectObject(LM.REQUEST_MODE, selected);
			}
		}

		public void goBack() {
			if(model != null){
				model.goBack();
			}
		}
		
	}
	
	/**
	 * Serves the all-licenses tab from list with the same selection rule as TopRequestModel.
	 */
	private class LicenseModel implements GridModel{
		
		private Object selected = null;

		@SuppressWarnings("unchecked")
		public Object getData(int type, int index) {
			return list.get(index);
		}

		public int getItemCount(int type) {
			return list == null ? 0 : list.size();
		}

		@SuppressWarnings("unchecked")
		public String[] getText(int type, int index, String[] names) {
			String[] textList = new String[names.length];
			int a= 0;
			Map<String, Object> obj = (Map<String, Object>) list.get(index);
			
			for (String s : names) {
                Object value = obj.get(s);
                textList[a++] = value == null ? "" : value.toString();
            }
			return textList;
		}

		public void select(Object data) {
			selected = data;
		}

		public void show() {
			if(model != null && selected != null){
				model.selectObject(LM.LICENSE_MODE, selected);
			}
		}

		public void createRequest(int type) {
			ObjectEdit.this.createRequest();
		}

		/**
		 * A removed license stays in the list and is only marked "isAnulated" = "true". The key is
		 * read before the remove call, so the selection must be a Map with a non-null "key". A key
		 * other than "0" marks every row sharing it, so removing a row with key "17" marks all
		 * rows keyed "17"; key "0" marks only the selected row.
		 */
		@SuppressWarnings("unchecked")
		public boolean remove(int type, int versionFlag) {
			if(model != null && selected != null){
				String KeyCode = ((Map<String, Object>)selected).get("key").toString();
   				if(model.remove(LM.LICENSE_MODE, selected, versionFlag)){
   					if(!KeyCode.equals("0")){
   						for(Object item : list){
							String key = ((Map<String, Object>)item).get("key").toString();
							if(!KeyCode.equals(key)){
								continue;
							}
							((Map<String, Object>)item).put("isAnulated", "true");
						}
   					}else{
   						((Map<String, Object>) selected).put("isAnulated", "true");
   					}
					// Lays the list out again so the marked rows are redrawn.
					licenseList.layout(true);
					return true;
   				}   				
			}
			return false;
		}

		public void removeAll(int type) {
		}

		public void goBack() {
			if(model != null){
				model.goBack();
			}
		}

		/**
		 * Opens details in master-license mode, passing the selection even when nothing is
		 * selected.
		 */
		public void details() {
			if(model != null){
				model.details(LM.MASTER_LICENSE_MODE, selected);
			}
		}
		
	}   
	
	public String buildParams() {
		return object.buildParams();
	}

	/**
	 * Key listeners go to the form and the all-licenses list only, not to the other two tabs.
	 */
	@Override
	public void addKeyListener(KeyListener listener) {
		object.addKeyListener(listener);
		licenseList.addKeyListener(listener);
	}

	/**
	 * Packs the form's current identity and corporation fields into a new map and asks the
	 * EditModel for a request in object mode; does nothing without a model.
	 */
	public void createRequest() {
		if(model != null){
			CorporationHolder ch = object.getCorporationHolder();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("corporationName", ch.getName());
			map.put("corporationCode", ch.getCode());
			map.put("corporation", ch.getId());
			map.put("code", object.getCode());
			map.put("id", object.getId());
			map.put("name", object.getName());
			map.put("fullName", object.getFullName());
			model.createRequest(LM.OBJECT_MODE, map);
		}
	}

	/**
	 * The menu is attached to the form, so it opens over the form and not over the tabs.
	 */
	private void createPopupMenu() {
		popupMenu = new Menu(this);
		newRequestItem = new MenuItem(popupMenu, SWT.PUSH);
		newRequestItem.setText(Messages.getString("ObjectEdit.newRequest"));
		newRequestItem.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e) {
				ObjectEdit.this.createRequest();
			}
		});
		addToCorporationItem = new MenuItem(popupMenu, SWT.PUSH);
		addToCorporationItem.setText(Messages.getString("ObjectEdit.addToCorporation"));
		// Builds a corporation with an empty name and the holder's code, placed at this object's
		// location, whose "restaurants" list holds one entry describing this object; an unset
		// country or city becomes an empty string for both id and name.
		addToCorporationItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				if(model != null){
					Map<String, Object> map = new HashMap<String, Object>();
					Map<String, Object> rmap = new HashMap<String, Object>();
					List<Object> list = new ArrayList<Object>();
					list.add(rmap);
					map.put("name", "");
					map.put("code", object.getCorporationHolder().getCode());
					LocationInfo location = object.getLocationInfo();
					Location country = location.getCountry();
					Location city = location.getCity();
					map.put("country", country == null ? "" : country.getId());
					map.put("city", city == null ? "" : city.getId());
					map.put("street", location.getStreet());
					map.put("restaurants", list);
					rmap.put("id", object.getId());
					rmap.put("name", object.getName());
					rmap.put("fullName", object.getFullName());
					rmap.put("code", object.getCode());
					rmap.put("country", country == null ? "" : country.getId());
					rmap.put("city", city == null ? "" : city.getId());
					rmap.put("street", location.getStreet());
					rmap.put("countryName", country == null ? "" : country.getName());
					rmap.put("cityName", city == null ? "" : city.getName());
					model.addToCorporation(map);
				}
			}
		});
		object.setMenu(popupMenu);
	}

	private void createActiveLicensePage() {
		activeLicenseList = new LicenseTable(tabFolder, SWT.NONE, this);
	} 
	
	/**
	 * The three pages must exist as children of the folder before the TabItems can take them as
	 * controls; the tabs appear in the order current licenses, all licenses, top requests.
	 */
	private void createTabFolder() {
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		tabFolder = new TabFolder(this, SWT.NONE);
		createActiveLicensePage();
		createObjectListComposite();
		createTopRequestComposite();
		TabItem activeLicenseTab = new TabItem(tabFolder, SWT.NONE); 
		activeLicenseTab.setControl(activeLicenseList);
		activeLicenseTab.setText(Messages.getString("ObjectEdit.currentLicenses"));
		TabItem allLicensesTab = new TabItem(tabFolder, SWT.NONE);  
		allLicensesTab.setControl(licenseList);
		allLicensesTab.setText(Messages.getString("ObjectEdit.allLicenses"));
		TabItem topRequestTab = new TabItem(tabFolder, SWT.NONE);
		topRequestTab.setControl(topRequestList);
		topRequestTab.setText(Messages.getString("ObjectEdit.Top10Requests"));
		tabFolder.setLayout(new GridLayout());
		tabFolder.setLayoutData(gridData);
	}   
	
	/**
	 * For license-detail mode with a Map selection, the map is filled in place with the form's
	 * object and corporation fields before it is passed on; other types and selections are passed
	 * on unchanged.
	 */
	@SuppressWarnings("unchecked")
	public void details(int type, Object selected) {
		if(model != null){
			if(type == LM.LICENSE_DETAIL_MODE){
				CorporationHolder ch = object.getCorporationHolder();   
				if(selected instanceof Map){
					Map<String, Object> map = (Map<String, Object>)selected;
					map.put("restaurantName", object.getName());
					map.put("restaurantFullName", object.getFullName());
					map.put("restaurantCode", object.getCode());
					map.put("isShowroom", Boolean.toString(object.isShowroom()));
					map.put("corporationCode", ch.getCode());
					map.put("corporationName", ch.getName());
				}
			}
			model.details(type, selected);
		}
	}
 
	/**
	 * These four methods pass the call straight to the EditModel for the LicenseTable.
	 */
	public boolean isManager() {
		return model.isManager();
	}

	public boolean remove(int type, Object selected, int versionFlag) {
		return model.remove(type, selected, versionFlag);
	}

	public void selectObject(int type, Object object) {
		model.selectObject(type, object);
	}

	public void refresh() {
		model.refresh();
	}

}
