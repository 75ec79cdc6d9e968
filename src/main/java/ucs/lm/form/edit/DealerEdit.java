/*
 * Shows one dealer in tabs: the dealer's fields in a DealerImpl, its SOS licenses in a virtual
 * tree, and, unless isEmploy is set, its employees in an ObjectList. setData picks the employee
 * and license lists out of the given map and regroups the licenses into nested maps by object name
 * and software. The tree's SetData listener fills rows lazily from that nested map, its Selection
 * listener maps a clicked row back to the matching map or list, and the manager-only popup menu
 * removes those licenses through the EditModel and then prunes emptied groups.
 */
package ucs.lm.form.edit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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

import ucs.lm.form.DealerImpl;
import ucs.lm.form.common.LM;
import ucs.lm.form.common.ObjectList;
import ucs.lm.form.search.GridModel;
import ucs.lm.message.Messages;

public class DealerEdit extends Composite {
	private TabFolder tabFolder = null;
	private DealerImpl dealer = null;
	private ObjectList employs = null;
	private Composite sosCodes = null;
	private Tree tree = null;
	private EditModel model = null;
	private List<Object> list = null;
	private Map<String, Object> data = null;
	/**
	 * When true the dealer is shown as an employee: no employees tab, and the license list is read
	 * from the nested "dealer" map.
	 */
	private boolean isEmploy = false;
	/**
	 * Licenses grouped as object name to (software to list of license maps); the tree draws
	 * straight from this structure.
	 */
	private Map<String, Object> sosCodeList = null;
	private Menu popupMenu = null;	
	private MenuItem removeItem = null;
	private MenuItem removeAllItem = null;
	/**
	 * What the last tree click stands for: a software map for a top-level row, a license list for
	 * a software row, a single license map for a license row.
	 */
	private Object selected = null;
	private TreeItem selectedItem = null;
	private TabItem dealerTab = null;
	private TabItem sosTab = null;
	private TabItem employTab = null;

	/**
	 * Without a model the dealer is not shown as manager and no popup menu is created.
	 */
	public DealerEdit(Composite parent, int style) {
		this(parent, style, null, false);
	}

	public DealerEdit(Composite parent, int style, EditModel model, boolean isEmploy) {
		super(parent, style);
		this.model = model;
		this.isEmploy = isEmploy;
		initialize();
	}

	private void initialize() {
		createTabFolder();
		setSize(new Point(549, 297));
		setLayout(new GridLayout());
	}

	private void createTabFolder() {
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		tabFolder = new TabFolder(this, SWT.NONE);
		tabFolder.setLayoutData(gridData);
		createDealer();
		createSOSCodes();
		dealerTab = new TabItem(tabFolder, SWT.NONE);
		dealerTab.setText(Messages.getString("DealerEdit.dealer")); //$NON-NLS-1$
		dealerTab.setControl(dealer);		
		sosTab = new TabItem(tabFolder, SWT.NONE);
		sosTab.setControl(sosCodes);
		sosTab.setText(Messages.getString("DealerEdit.sosCodes")); //$NON-NLS-1$
		// The employees tab is built only for non-employees, so employs stays null otherwise and
		// each use of it is guarded by the same flag.
		if (!isEmploy)
		{
			createEmploys();
			employTab = new TabItem(tabFolder, SWT.NONE);
			employTab.setControl(employs);
			employTab.setText(Messages.getString("DealerEdit.employs")); //$NON-NLS-1$
		}
	}

	private void createDealer() {
		dealer = new DealerImpl(tabFolder, SWT.NONE, model == null ? false : model.isManager(), isEmploy);
		dealer.setLayout(new GridLayout());
	}

	private void createEmploys() {
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		employs = new ObjectList(tabFolder, SWT.NONE, LM.EMPLOY_MODE, false, new EmployData());
		employs.setLayout(new FillLayout());
		employs.setLayoutData(gridData);
	}

	private void createSOSCodes() {
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		sosCodes = new Composite(tabFolder, SWT.NONE);
		sosCodes.setLayout(new GridLayout());
		// SWT.VIRTUAL makes the tree ask for each row's content through SetData when it is needed,
		// so elsewhere only item counts are set.
		tree = new Tree(sosCodes, SWT.FULL_SELECTION | SWT.VIRTUAL);
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		tree.setLayoutData(gridData);
		TreeColumn nameColumn = new TreeColumn(tree, SWT.NONE);
		nameColumn.setWidth(160);
		nameColumn.setText(Messages.getString("DealerEdit.objSftKey")); //$NON-NLS-1$
		TreeColumn beginningColumn = new TreeColumn(tree, SWT.NONE);
		beginningColumn.setWidth(80);
		beginningColumn.setText(Messages.getString("DealerEdit.beginning")); //$NON-NLS-1$
		TreeColumn expiredColumn = new TreeColumn(tree, SWT.NONE);
		expiredColumn.setWidth(80);
		expiredColumn.setText(Messages.getString("DealerEdit.expired")); //$NON-NLS-1$
		TreeColumn stationsColumn = new TreeColumn(tree, SWT.NONE);
		stationsColumn.setWidth(45);
		stationsColumn.setText(Messages.getString("DealerEdit.stations")); //$NON-NLS-1$
		TreeColumn reasonColumn = new TreeColumn(tree, SWT.NONE);
		reasonColumn.setWidth(120);
		reasonColumn.setText(Messages.getString("DealerEdit.reason")); //$NON-NLS-1$
		tree.addListener(SWT.SetData, new Listener()
		{

			public void handleEvent(Event event) {
				TreeItem item = (TreeItem)event.item;
				TreeItem parentItem = item.getParentItem(); 
				// Top-level rows are object names. The key list is rebuilt from the HashMap on
				// every event, which keeps the same order only while the map is unchanged; after a
				// removal the tree is reset, so rows are asked for again.
				if (parentItem == null)
				{
					Set<String> set = sosCodeList.keySet();
					List<String> names = new ArrayList<String>(set);
					String name = names.get(event.index);
					item.setText(name);
					item.setData(sosCodeList.get(name));						
				}
				else
				{
					// A child row takes its content from the data stored on its parent: a map
					// means a software row, a list means a license row.
					Object o = parentItem.getData();
					if (o != null)
						if (o instanceof Map)
						{	
							Map<String, List<Object>> m = (Map<String, List<Object>>)o;
							ArrayList<String> names = new ArrayList<String>(m.keySet());
							String name = names.get(event.index);
							item.setData(m.get(name));
							item.setText(name); 
						}
						else
						{					
							List<Object> l = (List<Object>)o;
							Map<String, Object> m = (Map<String, Object>)l.get(event.index);
							// License rows fill the five columns with key code, beginning, expiry,
							// station count and reason; each entry must be present since toString
							// is called on it.
							String [] s = new String[5];
							int i = 0;
							s[i++] = m.get("keyCode").toString();
							s[i++] = m.get("beginning").toString();
							s[i++] = m.get("expired").toString();
							s[i++] = m.get("stationCount").toString();
							s[i++] = m.get("reason").toString();
							item.setText(s);
						}
				}
				// A row's child count follows the size of the map or list it holds; license rows
				// hold no data, so they stay leaves. Example: an object with two software names
				// gets two children.
				Object o = item.getData(); 
				if (o instanceof Map)
					item.setItemCount(((Map)o).size());
				else if (o instanceof List)
					item.setItemCount(((List)o).size());
			}			
		});
		tree.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				selectedItem = (TreeItem)event.item;
				TreeItem parentItem = selectedItem.getParentItem();
				Object data = null;
				// For a top-level row the grouped map is looked up by the row text, giving its
				// software map; a software row gives the license list from its parent's map; a
				// license row gives the license map at its index in the parent's list.
				if (parentItem == null)
					data = sosCodeList;
				else 
					data = parentItem.getData();
				if (data instanceof List)
					selected = ((List)data).get(parentItem.indexOf(selectedItem));
				else 
					if (data instanceof Map)
						selected = ((Map)data).get(selectedItem.getText());
					else
						selected = data;				
			}
		
		});
		// Only managers get the popup menu for removing licenses.
		if (model != null && model.isManager())
		{
			createPopupMenu();
			if (popupMenu != null)
			{
				tree.addListener(SWT.MenuDetect, new Listener()
				{
					public void handleEvent(Event event) {
						popupMenu.setLocation(event.x, event.y);
						popupMenu.setVisible(true);
					}					
				});				
			}
		}
	}

	public void setData(Map<String, Object> data) {
		// Each new dealer starts on the first tab with no selection left over from the previous
		// one.
		tabFolder.setSelection(0);
		selected = null;
		List<Object> sosCodeList = null;
		this.data = data;
		if (!isEmploy)
		{
			list = (List<Object>)data.get("employs");
			sosCodeList = (List<Object>)data.get("sosLicense");
			employs.setItemCount(0);
			employs.setItemCount(list == null ? 0 : list.size());
		}
		else
		{
			list = null;
			// For an employee the license list comes from the nested dealer map, which must be
			// present.
			sosCodeList = (List<Object>)((Map<String, Object>)data.get("dealer")).get("sosLicense");
		}
		dealer.setData(data);
		// The license list must be non-null here, since setSOSCodeList iterates it directly.
		setSOSCodeList(sosCodeList);
	}

	// Groups the licenses by object name, then by software.
	private void setSOSCodeList(Object data) {		
		// A new map replaces the old groups each time. Example: licenses (A, S1), (A, S2), (B, S1)
		// give {A: {S1: [..], S2: [..]}, B: {S1: [..]}} and two top-level rows.
		sosCodeList = new HashMap<String, Object>();
		List<Map<String, Object>> list = (List<Map<String, Object>>)data;
		for (Map<String, Object> m: list)
		{
			String key = (String)m.get("name");
			Map<String, Object> softwareMap = (Map<String, Object>)sosCodeList.get(key);
			if (softwareMap == null)
			{
				softwareMap = new HashMap<String, Object>();
				sosCodeList.put(key, softwareMap);				
			}
			key = (String)m.get("software");
			List<Map<String, Object>> licenses = (List<Map<String, Object>>)softwareMap.get(key);
			if (licenses == null)
			{
				licenses = new ArrayList<Map<String, Object>>();
				softwareMap.put(key, licenses);
			}
			licenses.add(m);
		}
		// Only the top-level count is set; deeper rows get their counts in the SetData listener.
		tree.setItemCount(sosCodeList.size());
	}

	/**
	 * Serves the employees tab from list; showing a selected row asks the model for details in
	 * employee-permission mode, and rows cannot be removed or requested from here.
	 */
	private class EmployData implements GridModel
	{
		private Object selected = null;

		public Object getData(int mode, int index) {
			return list.get(index);
		}

		public int getItemCount(int mode) {
			return list == null ? 0 : list.size();
		}

		public String[] getText(int mode, int index, String [] fields) {
			String[] texts = new String[fields.length];
			Map<String, Object> m = (Map<String, Object>)list.get(index);
			int i = 0;
			for (String field: fields)
			{
				Object o = m.get(field);
				texts[i++] = (o == null ? "" : o.toString());
			}
			return texts;
		}

		public void select(Object data) {
			selected = data;
		}

		public void show() {
			if (model != null && selected != null)
				model.details(LM.EMPLOY_PERMISSION_MODE, selected);				
		}

		public void createRequest(int requestType) {
		}

		public boolean remove(int col, int opt) {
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
		return dealer.buildParams();
	}

	private void createPopupMenu() {
		popupMenu = new Menu(tree);
		removeItem = new MenuItem(popupMenu, SWT.PUSH);
		removeItem.setText(Messages.getString("DealerEdit.remove")); //$NON-NLS-1$
		removeItem.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e) {				
				// After a full removal the selected license is also taken out of its list and
				// empty groups are pruned; the tree is reset either way, so partial removals
				// inside a group show up too.
				if (model != null && selected != null)										
				{
					if (removeSOSCode(selected))
					{
						rebuildSOSCodeList(sosCodeList);
						selected = null;
					}
					tree.setItemCount(0);
					tree.setItemCount(sosCodeList.size());
				}
			}
		});
		removeAllItem = new MenuItem(popupMenu, SWT.PUSH);
		removeAllItem.setText(Messages.getString("DealerEdit.removeAll")); //$NON-NLS-1$
		removeAllItem.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e) {
				// Remove all walks the whole grouped map, so each license is removed through the
				// model one at a time and a group is dropped only when all its licenses went.
				if (removeSOSCode(sosCodeList))
				{
					rebuildSOSCodeList(sosCodeList);
				}
				tree.setItemCount(0);
				tree.setItemCount(sosCodeList.size());				
			}
		});		
	}

	/**
	 * Returns true when the given node is fully gone. A map with an Integer "id" is one license
	 * and is removed through the model; any other map, or a list, is a group whose members are
	 * removed recursively, dropping each that succeeded, and it counts as gone only when empty.
	 * Other values return false.
	 */
	private boolean removeSOSCode(Object selected)
	{
		if (selected instanceof Map)
		{
			Map<String, Object> map = (Map<String, Object>)selected;
			Integer id = (Integer)map.get("id");
			if (id != null)
			{
				if (model.remove(LM.LICENSE_MODE, id, LM.REMOVE_SOS_CODE_OPTION))
				{
					// The dealer widget is told once per license removed.
					dealer.decGeneratedSOS();
					return true;
				}
				return false;				
			}
			Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
			// Keys are collected and removed after the loop, since removing from the map while
			// iterating its entry set would throw ConcurrentModificationException.
			List<String> forRemove = new ArrayList<String>();
			while (it.hasNext())
			{
				Map.Entry<String, Object> entry = it.next();
				if (removeSOSCode(entry.getValue()))
				{
					forRemove.add(entry.getKey());
				}
			}
			for (String key: forRemove)
			{
				map.remove(key);
			}
			if (map.size() == 0)
				return true;
			return false;
		}
		if (selected instanceof List)
		{
			Iterator it = ((List)selected).iterator();
			while (it.hasNext())
			{
				Object o = it.next();
				// The iterator's own remove is used, so the list can shrink while it is walked.
				if (removeSOSCode(o))				
					it.remove();
			}
			if (((List)selected).size() == 0)
				return true;
			return false;
		}
		return false;
	}

	/**
	 * Walks the grouped map, removes the selected field value from every license list by equals,
	 * and drops each entry whose list or map ends up empty, returning the size left. Example: {A:
	 * {S: [L]}} with L selected becomes an empty map, so the tree count goes from 1 to 0.
	 */
	private int rebuildSOSCodeList(Object selected)
	{
		if (selected instanceof Map)
		{
			Map<String, Object> map = (Map<String, Object>)selected;
			Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
			List<String> forRemove = new ArrayList<String>();
			while (it.hasNext())
			{
				Map.Entry<String, Object> entry = it.next();
				if (rebuildSOSCodeList(entry.getValue()) == 0)
				{
					forRemove.add(entry.getKey());
				}
			}
			for (String key: forRemove)
			{
				map.remove(key);
			}			
			return map.size();
		}
		else
		{
			// Any non-map value is treated as a license list.
			List codes = (List)selected;
			codes.remove(this.selected);
			return codes.size();
		}		
	}

	/**
	 * Key listeners go to the inner widgets, and to the employees list only when it was built.
	 */
	@Override
	public void addKeyListener(KeyListener listener) {
		dealer.addKeyListener(listener);
		sosCodes.addKeyListener(listener);
		if (!isEmploy)
			employs.addKeyListener(listener);
	}	
}
