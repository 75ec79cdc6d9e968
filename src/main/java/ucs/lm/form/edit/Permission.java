/*
 * Shows one user's id and name read-only above a lazily filled tree of dealers grouped by country,
 * whose read and write columns are edited through a drop-down. updateCollection must run before
 * setData, because setData resolves each loaded grant through findDealer, which scans allDealers.
 * Loaded grants go into accessList and edits into newAccessList, which starts as a copy of it;
 * getAccess reads the copy first. Each edit recomputes isApplyEnabled and pushes it to the
 * enclosing PermissionState, and editExec sends the copy, formatted by buildParams, to the model's
 * "Permissions" command.
 */
package ucs.lm.form.edit;

import data.common.Dealer;
import data.common.Location;
import data.common.LocationInfo;
import data.common.NamedComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import ucs.lm.form.common.DealerListener;
import ucs.lm.message.Messages;
import ucs.swt.core.Message;

public class Permission extends Composite implements EditAction, DealerListener
{

	private Group userGroup = null;
	private Label userNameLbl = null;
	private Text userName = null;
	private Text userId = null;
	private Group rightsGroup = null;
	private Tree tree = null;
	private Map<String, Object> data = null;
	/**
	 * Maps a country name, or the "other countries" text for dealers without location info, to
	 * that country's dealers; the sorted keys become the top-level rows.
	 */
	private HashMap<String, List<DealerPermission>> dealers = null;
	private TreeEditor editor = null;
	/**
	 * Besides being shown, these two texts are compared in setAccess to turn the chosen drop-down
	 * entry back into a bit.
	 */
	private static final String ACCESS_ALLOW = Messages.getString("Permission.allow");
	private static final String ACCESS_DENY = Messages.getString("Permission.deny");
	/**
	 * Bit flags combined in one access value, so 3 means read and write, 1 read only and 0
	 * neither.
	 */
	private static int READ = 1;
	private static int WRITE = 2;
	private List<DealerPermission> allDealers = null;
	/**
	 * Grants as loaded by setData, keyed by wrapper identity; null when the data had no permission
	 * list.
	 */
	private Map<DealerPermission, Integer> accessList = null;
	/**
	 * Working copy changed by setAccess; it differs from accessList exactly when there is
	 * something to apply.
	 */
	private Map<DealerPermission, Integer> newAccessList = null;
	/**
	 * Found by walking up the parent chain; stays null when no ancestor implements
	 * PermissionState, and then apply state is not pushed anywhere.
	 */
	private PermissionState state = null;
	private EditModel model = null;

	public Permission(Composite parent, int style) 
	{
		this(parent, style, null);
	}
	
	public Permission(Composite parent, int style, EditModel model) 
	{
		super(parent, style);
		this.model = model;
		initialize();
	}

	private void initialize() 
	{
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		this.setLayout(gridLayout);
		this.createUserGroup();
		this.setSize(new Point(436, 340));
		// The user group spans both grid columns, so this empty label fills the first cell of the
		// next row and puts the rights group in the second column.
		new Label(this, SWT.NONE);
		this.createRightGroup();
		// The nearest ancestor that implements PermissionState wins.
		for (Composite c = getParent(); c != null; c = c.getParent())
		{
			if (c instanceof PermissionState)
			{
				state = (PermissionState)c;
				break;
			}
		}
	}

	/**
	 * Registers the listener on the child widgets instead of on the composite itself, so keys
	 * typed in any field or the tree reach it.
	 */
	@Override
	public void addKeyListener(KeyListener listener) 
	{
		userGroup.addKeyListener(listener);
		userName.addKeyListener(listener);
		userId.addKeyListener(listener);
		rightsGroup.addKeyListener(listener);
		tree.addKeyListener(listener);
	}

	private void createUserGroup() 
	{
		GridData nameLayoutData = new GridData();
		nameLayoutData.grabExcessHorizontalSpace = true;
		nameLayoutData.verticalAlignment = GridData.CENTER;
		nameLayoutData.horizontalAlignment = SWT.FILL;
		GridLayout groupLayout = new GridLayout();
		groupLayout.numColumns = 3;
		GridData groupLayoutData = new GridData();
		groupLayoutData.horizontalSpan = 2;
		groupLayoutData.horizontalAlignment = GridData.FILL;
		groupLayoutData.verticalAlignment = GridData.CENTER;
		groupLayoutData.grabExcessHorizontalSpace = true;
		GridData idLayoutData = new GridData();
		idLayoutData.widthHint = 50;
		userGroup = new Group(this, SWT.NONE);
		userGroup.setText(Messages.getString("Permission.user"));
		userGroup.setLayout(groupLayout);
		userGroup.setLayoutData(groupLayoutData);
		userNameLbl = new Label(userGroup, SWT.NONE);
		userNameLbl.setText(Messages.getString("Permission.userName"));
		userName = new Text(userGroup, SWT.BORDER);
		userName.setEditable(false);
		userName.setLayoutData(nameLayoutData);
		userId = new Text(userGroup, SWT.BORDER);
		userId.setEditable(false);
		userId.setLayoutData(idLayoutData);
	}

	private void createRightGroup()
	{
		GridData treeLayoutData = new GridData();
		treeLayoutData.grabExcessHorizontalSpace = true;
		treeLayoutData.horizontalAlignment = GridData.FILL;
		treeLayoutData.verticalAlignment = GridData.FILL;
		treeLayoutData.grabExcessVerticalSpace = true;
		GridData rightsLayoutData = new GridData();
		rightsLayoutData.grabExcessHorizontalSpace = true;
		rightsLayoutData.verticalAlignment = GridData.FILL;
		rightsLayoutData.grabExcessVerticalSpace = true;
		rightsLayoutData.horizontalAlignment = GridData.FILL;
		rightsGroup = new Group(this, SWT.NONE);
		rightsGroup.setLayout(new GridLayout());
		rightsGroup.setText(Messages.getString("Permission.delegatedPermissions"));
		rightsGroup.setLayoutData(rightsLayoutData);
		// SWT.VIRTUAL makes the tree ask for row contents through SetData events instead of having
		// all items filled up front.
		tree = new Tree(rightsGroup, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.SINGLE);
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		tree.setLayoutData(treeLayoutData);
		TreeColumn dealer = new TreeColumn(tree, SWT.NONE);
		dealer.setWidth(220);
		dealer.setText(Messages.getString("Permission.dealer"));
		TreeColumn city = new TreeColumn(tree, SWT.NONE);
		city.setWidth(80);
		city.setText(Messages.getString("Permission.city"));
		TreeColumn access = new TreeColumn(tree, SWT.CENTER);
		access.setWidth(60);
		access.setText(Messages.getString("Permission.permissionRead"));
		access = new TreeColumn(tree, SWT.CENTER);
		access.setWidth(60);
		access.setText(Messages.getString("Permission.permissionWrite"));
		DealerTreeListener listener = new DealerTreeListener();
		tree.addListener(SWT.SetData, listener);
		tree.addListener(SWT.MouseDown, listener);
		editor = new TreeEditor(tree);
	}

	@Override
	public void editExec()
	{
		// Without a model there is nothing to send to, so applying does nothing.
		if (model == null)
			return;
		
		String command = "Permissions";
		String result = model.execute(command, buildParams());
		// A null or "ok" result counts as success and reloads through the model; any other string
		// is shown as the error text.
		if (result == null || "ok".equals(result))
			model.refresh();
		else
			Message.error(getShell(), result);
	}

	@Override
	public String getCaption() 
	{
		return Messages.getString("Permission.apply");
	}

	@Override
	public boolean isApplyEnabled() 
	{
		// Map.equals compares entries, so after a grant is toggled back to its loaded value the
		// maps are equal again and applying is disabled.
		if (newAccessList == null || newAccessList.equals(accessList))
			return false;
		return true;
	}

	@SuppressWarnings("unchecked")
	public void setData(Map<String, Object> info) 
	{
		data = info;
		userId.setText(info.get("id").toString());
		userName.setText(info.get("name").toString());
		List<Map<String, Object>> list = (List<Map<String, Object>>)info.get("permissions");
		accessList = list == null ? null : new HashMap<DealerPermission, Integer>();
		if (list != null)
		{
			for (Map<String,  Object> m : list)
			{
				int id = ((Integer)m.get("dealer")).intValue();
				int access = ((Integer)m.get("access")).intValue();
				DealerPermission dp = findDealer(id);
				if (dp != null)
					accessList.put(dp, access);
			}
		}
		// With no permission list both maps stay null, so every cell reads as denied and applying
		// stays disabled.
		newAccessList = list == null ? null : new HashMap<DealerPermission, Integer>(accessList);
		// Clearing all items makes the virtual tree request every visible row again, showing the
		// new grants.
		tree.clearAll(true);
	}

	/**
	 * Wraps every dealer in a new DealerPermission; since maps are keyed by wrapper identity,
	 * setData has to run afterwards to key grants to the new wrappers.
	 */
	public void updateCollection(Collection<Dealer> collection) 
	{
		dealers = new HashMap<String, List<DealerPermission>>();
		allDealers = new ArrayList<DealerPermission>();
		for (Dealer d : collection)
		{
			DealerPermission dp = new DealerPermission(d);
			allDealers.add(dp);
			Location c = dp.getCountry();
			String name = c == null ? Messages.getString("Permission.otherContries") : c.getName();
			List<DealerPermission> list = dealers.get(name);
			if (list == null)
			{
				list = new ArrayList<DealerPermission>();
				dealers.put(name, list);
			}
			list.add(dp);
		}
		tree.setItemCount(dealers.size());
	}
	
	/**
	 * Linear scan returning the first dealer with the id, or null.
	 */
	private DealerPermission findDealer(int id) 
	{
		for (DealerPermission d : allDealers)
		{
			if (d.getId() == id)
				return d;
		}
		return null;
	}

	private class DealerTreeListener implements Listener
	{

		@SuppressWarnings("unchecked")
		@Override
		public void handleEvent(Event e) 
		{
			switch (e.type)
			{
				case SWT.MouseDown:
				{
					// Any combo still open from an earlier click is disposed before a new cell is
					// handled.
					Control old = editor.getEditor();
					if (old != null) 
						old.dispose();
					Point pt = new Point(e.x, e.y);						
					TreeItem item = tree.getItem(pt);
					if (item == null) 
						return;
					// Stays -1 when the click hits no cell, so the check below also drops clicks
					// outside the columns.
					int column = -1;
					for (int i = 0, n = tree.getColumnCount(); i < n; i++) 
					{
						Rectangle rect = item.getBounds(i);
						if (rect.contains(pt)) 
						{
						 	column = i;
						 	break;
					 	}
					}
					// Columns 0 and 1 hold dealer name and city and cannot be edited.
					if (column < 2)
						return;
					final CCombo combo = new CCombo(tree, SWT.READ_ONLY);
					combo.add(ACCESS_ALLOW);
					combo.add(ACCESS_DENY);
					combo.select(combo.indexOf(item.getText(column)));
					editor.minimumWidth = combo.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
					// Widens the column to the combo's preferred width so the drop-down fits.
					tree.getColumn(column).setWidth(editor.minimumWidth);
					combo.setFocus();
					editor.setEditor(combo, item, column);
					final int col = column;
					combo.addSelectionListener(new SelectionAdapter() 
					{
						@Override
						public void widgetSelected(SelectionEvent event) 
						{
							// columns 2 and 3 map to the READ and WRITE bits
							int access = 1 << (col - 2);
							// A country row holds its dealer list as data, so one choice there
							// applies to each of its dealers.
							if (item.getData() instanceof List<?>)
							{
								List<DealerPermission> list = (List<DealerPermission>)item.getData();
								for (DealerPermission d : list)
								{
									d.setAccess(access, combo.getText());
								}
								item.setExpanded(true);
							}
							else
							{
								item.setText(col, combo.getText());
								DealerPermission dp = (DealerPermission)item.getData();
								dp.setAccess(access, combo.getText());
							}
							combo.dispose();
							// Clearing the children forces SetData again, so dealer rows show the
							// values just set.
							item.clearAll(true);
						}
					});
					break;
				}
				case SWT.SetData:
				{			
					TreeItem item = (TreeItem)e.item;
					TreeItem parentItem = item.getParentItem();
					// Top-level rows are countries; their index picks from the alphabetically
					// sorted country names, sorted afresh on each request.
					if (parentItem == null)
					{
						Set<String> set = dealers.keySet();
						List<String> names = new ArrayList<String>(set);
						Collections.sort(names);
						String name = names.get(e.index);
						item.setText(name);
						item.setData(dealers.get(name));
					}
					else
					{
						Object parentData = parentItem.getData();
						if (parentData != null)
						{
							List<DealerPermission> l = (List<DealerPermission>)parentData;
							// Sorts the country's list in place by name, so a given index keeps
							// pointing at the same dealer across requests.
							Collections.sort(l, new NamedComparator(true));
							DealerPermission d = l.get(e.index);
							String[] names = new String[5];
							int i = 0;
							names[i++] = d.getName();
							names[i++] = d.getCity() == null ? "" : d.getCity().getName();
							names[i++] = d.getAccess(READ);
							names[i++] = d.getAccess(WRITE);							
							item.setText(names);
							item.setData(d);
						}
					}
					// Country rows get as many children as dealers in their list; dealer rows hold
					// a DealerPermission and get none.
					Object itemData = item.getData();
					if (itemData instanceof Map<?, ?>)
						item.setItemCount(((Map<?, ?>)itemData).size());
					else if (itemData instanceof List<?>)
						item.setItemCount(((List<?>)itemData).size());
					break;
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private class DealerPermission implements Dealer
	{
		
		private Dealer dealer = null;

		public DealerPermission(Dealer dealer)
		{
			this.dealer = dealer;
		}

		@Override
		public int getId() 
		{
			return dealer.getId();
		}

		public LocationInfo getLocationInfo()
		{
			return dealer.getLocationInfo();
		}
		
		@Override
		public void setId(int id)
		{
			dealer.setId(id);
		}

		@Override
		public String getName() 
		{
			return dealer.getName();
		}

		@Override
		public void setName(String name)
		{
			dealer.setName(name);
		}
		
		public String getAccess(int right)
		{
			Integer value = newAccessList == null ? null : newAccessList.get(this);
			if (value == null && accessList != null)
				value = accessList.get(this);
			if (value == null)
				return ACCESS_DENY;
			return (value & right) != 0 ? ACCESS_ALLOW : ACCESS_DENY;
		}
		
		public void setAccess(int right, String value)
		{
			Integer old = accessList.get(this);
			if (old == null)
				old = 0;
			Integer current = newAccessList.get(this);
			if (current == null)
				current = old;
			// Example: loaded value 1, allowing WRITE gives 1 | 2 = 3; denying it again gives 3 &
			// ~2 = 1.
			if (ACCESS_ALLOW.equals(value))
				current |= right;
			else
				current &= ~right;
			// A grant set back to the loaded value stays in the copy, which the parameters list.
			if (old.equals(current) && !accessList.containsKey(this))
				newAccessList.remove(this);
			else
				newAccessList.put(this, current);
			// Each change re-evaluates whether the working copy differs from the loaded grants.
			if (state != null)
				state.setApplyEnabled(isApplyEnabled());
		}
		
		public Location getCountry()
		{
			LocationInfo info = dealer.getLocationInfo();
			return info == null ? null : info.getCountry();
		}
		
		public Location getCity()
		{
			LocationInfo info = dealer.getLocationInfo();
			return info == null ? null : info.getCity();
		}	
	}

	/**
	 * Builds for example owner:'7', dealers:'12;15', access:'3;0' from every entry of the working
	 * copy; order follows map iteration, but ids and values stay paired because both are appended
	 * in one loop.
	 */
	public String buildParams() 
	{
		StringBuffer sb = new StringBuffer();
		StringBuffer dealerIds = new StringBuffer();
		StringBuffer accessValues = new StringBuffer();
		for (Map.Entry<DealerPermission, Integer> e : newAccessList.entrySet())
		{
			if (dealerIds.length() > 0)
			{
				dealerIds.append(';');
				accessValues.append(';');
			}
			dealerIds.append(e.getKey().getId());
			accessValues.append(e.getValue());
		}
		sb.append("owner:'");
		sb.append(data.get("id"));
		sb.append("', dealers:'");
		sb.append(dealerIds);
		sb.append("', access:'");
		sb.append(accessValues);
		sb.append('\'');
		return sb.toString();
	}

}
