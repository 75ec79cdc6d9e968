/*
 * Shows search results as a stack of three pages: a corporation list, an object list, and a tab
 * folder with one request list per request reason, above Back and Select buttons. setData stores
 * the rows and calls setMode, which fills the list for that mode and brings its page to the top.
 * In request mode the rows are also split into tabs by their "reason" entry. SearchGrid serves
 * both plain lists from the shared data field, and every list records its choice in the shared
 * selected field. User actions go to the SearchModel and are skipped while it is null.
 */
package ucs.lm.form.search;

import data.license.RequestReason;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import ucs.lm.data.Reason;
import ucs.lm.form.Titled;
import ucs.lm.form.common.LM;
import ucs.lm.form.common.ObjectList;
import ucs.lm.form.common.SearchRequestListener;
import ucs.lm.message.Messages;

public class SearchResult extends Composite implements SearchRequestListener, Titled {

	private Composite pageComposite = null;
	private Composite buttonComposite = null;
	private Button selectBtn = null;
	private Button backBtn = null;
	private Label filler = null;

	private StackLayout layout = null;

	private ObjectList corporationList = null;
	private ObjectList objectList = null;
	/**
	 * Rows of the current result, each a Map from field name to value; SearchGrid reads them by
	 * index, and in request mode they are also copied into the tabs.
	 */
	private List<Object> data = null;

	private SearchGrid searchGrid = null;

	private SearchModel model = null;

	private SearchRequest searchRequest = null;

	// 0: objects, 1: corporations, 2: requests
	private int mode = 0;
	/**
	 * Row picked in any list, including request tabs; every setMode clears it so a choice never
	 * carries over to another page or data set.
	 */
	private Object selected = null;
	
	/**
	 * Passed to each request tab's ObjectList when updateCollection creates it.
	 */
	private boolean isManager = false;

	/**
	 * initialize runs before isManager and model are assigned; this works because listeners read
	 * model only when an event fires, and isManager is only read later when tabs are created.
	 */
	public SearchResult(Composite parent, int style, boolean isManager, SearchModel model) {
		super(parent, style);
		initialize();
		this.isManager = isManager;
		this.model = model;
	}

	public SearchResult(Composite parent, int style) {
		this(parent, style, false, null);
	}

	private void initialize() {
		createPageComposite();
		createBtnComposite();
		setSize(new Point(300, 200));
		setLayout(new GridLayout());
	}

	private void createPageComposite() {

		GridData pageData = new GridData();
		pageData.horizontalAlignment = GridData.FILL;
		pageData.grabExcessHorizontalSpace = true;
		pageData.grabExcessVerticalSpace = true;
		pageData.verticalAlignment = GridData.FILL;

		pageComposite = new Composite(this, SWT.NONE);
		layout = new StackLayout();

		// Both plain lists share this one model and pass their own mode, so only the list for the
		// current mode gets rows.
		searchGrid = new SearchGrid();

		corporationList = new ObjectList(pageComposite, SWT.NONE, LM.CORPORATION_MODE, false, searchGrid);
		objectList = new ObjectList(pageComposite, SWT.NONE, LM.OBJECT_MODE, false, searchGrid);

		tabFolder = new TabFolder(pageComposite, SWT.NONE);
		// Escape on the request tabs acts like the Back button.
		tabFolder.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				switch (e.keyCode) {
				case SWT.ESC:
					if (model != null) {
						model.goBack();
					}
					break;
				}
			}
		});

		// Starts with no tabs; updateCollection adds them.
		searchRequest = new SearchRequest();

		pageComposite.setLayout(layout);
		pageComposite.setLayoutData(pageData);
	}
	
	/**
	 * One tab per request reason, with its own row list and an ObjectList in REQUEST_MODE backed
	 * by it; select, show and createRequest go through searchGrid, so the shared selected field is
	 * used.
	 */
	private class RequestResult implements GridModel {

		private ObjectList list = null;
		private TabItem tabItem = null;
		private List<Object> data = null;
		
		public RequestResult(RequestReason reason) {
			
			data = new ArrayList<Object>();
			list = new ObjectList(tabFolder, SWT.NONE, LM.REQUEST_MODE, isManager, this);
			
			tabItem = new TabItem(tabFolder, SWT.NONE);
			tabItem.setText(reason.getName());
			tabItem.setControl(list);
		}
		
		public void createRequest(int mode) {
			searchGrid.createRequest(mode);
		}

		/**
		 * mode is ignored; index must lie within this tab's rows.
		 */
		public Object getData(int mode, int index) {
			return data.get(index);
		}

		public int getItemCount(int mode) {
			return (data == null) ? 0 : data.size();
		}

		public String[] getText(int mode, int index, String[] fields) {
			
			String[] result = new String[fields.length];
			
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) data.get(index);
			
			for (int i = 0; i < fields.length; i++) {
				String field = fields[i];
				Object value = map.get(field);
				if (value != null) {
					result[i] = value.toString();
				}
			}
			
			return result;
		}

		/**
		 * Once the model confirms the removal, the selected row is dropped from this tab and the
		 * list count is set to zero and then to the new size; the result is false in every case.
		 */
		public boolean remove(int mode, int opt) {
			if ((model != null) && model.remove(mode, selected, opt)) {
				data.remove(selected);
				selected = null;
				list.setItemCount(0);
				list.setItemCount(data.size());
			}
			return false;
		}

		public void removeAll(int mode) {
			
		}

		public void select(Object data) {
			searchGrid.select(data);
		}

		public void show() {
			searchGrid.show();
		}

		public void goBack() {
			if (model != null) {
				model.goBack();
			}
		}

		public void details() {
			
		}
		
	}

	/**
	 * Holds the request tabs keyed by reason.
	 */
	private class SearchRequest {

		private Map<RequestReason, RequestResult> requests = null;

		public SearchRequest() {
			requests = new HashMap<RequestReason, RequestResult>();
		}

		public void clear() {
			for (RequestResult result : requests.values()) {
				result.data.clear();
				result.list.setItemCount(0);
			}
		}
		
		public void setItemCount() {
			for (RequestResult result : requests.values()) {
				result.list.setItemCount(result.data.size());
			}
		}

		/**
		 * Example: rows with reasons A, A, B give tab A two rows and tab B one row, and any other
		 * tab shows none. Each row's reason must already have a tab from updateCollection, because
		 * the lookup result is used directly.
		 */
		public void setData(List<Object> list) {
			clear();
			for (Object o : list) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) o;
				RequestReason reason = Reason.get(map.get("reason"));
				RequestResult result = requests.get(reason);
				result.data.add(o);
			}
			setItemCount();
		}
	}
	
	/**
	 * Must run before request rows are set, so that every reason they carry has a tab.
	 */
	public void updateCollection(Collection<RequestReason> collection) {
		for (RequestReason r : collection) {
			RequestResult rr = new RequestResult(r);
			searchRequest.requests.put(r, rr);
		}
	}

	private void createBtnComposite() {

		GridData compositeData = new GridData();
		compositeData.grabExcessHorizontalSpace = true;
		compositeData.horizontalAlignment = GridData.FILL;
		compositeData.verticalAlignment = GridData.FILL;
		compositeData.grabExcessVerticalSpace = false;

		GridData fillerData = new GridData();
		fillerData.horizontalAlignment = GridData.FILL;
		fillerData.grabExcessHorizontalSpace = true;
		fillerData.verticalAlignment = GridData.CENTER;

		GridLayout gridLayout = new GridLayout();
		// Three columns, Back, a filler that takes the spare width, and Select, which pushes
		// Select to the right edge.
		gridLayout.numColumns = 3;

		buttonComposite = new Composite(this, SWT.NONE);
		buttonComposite.setLayout(gridLayout);
		buttonComposite.setLayoutData(compositeData);

		backBtn = new Button(buttonComposite, SWT.NONE);
		backBtn.setText(Messages.getString("SearchResult.back"));

		filler = new Label(buttonComposite, SWT.NONE);
		filler.setLayoutData(fillerData);

		selectBtn = new Button(buttonComposite, SWT.NONE);
		selectBtn.setText(Messages.getString("SearchResult.select"));

		// Sends the current mode and the selected row to the model, and does nothing while no row
		// is selected.
		selectBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if ((model != null) && (selected != null)) {
					model.selectObject(mode, selected);
				}
			}
		});

		backBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (model != null) {
					model.goBack();
				}
			}
		});
	}

	private TabFolder tabFolder = null;

	/**
	 * Model for the corporation and object lists; it answers with rows only for the mode being
	 * shown, so the hidden list stays empty.
	 */
	private class SearchGrid implements GridModel {
		
		public int getItemCount(int mode) {
			// Example: in object mode with 5 rows the object list gets 5 and the corporation list
			// gets 0.
			return ((SearchResult.this.getMode() == mode) && (SearchResult.this.data != null)) ? SearchResult.this.data.size() : 0;
		}

		public String[] getText(int mode, int index, String[] fields) {

			if (SearchResult.this.getMode() != mode) {
				return null;
			}

			String[] result = new String[fields.length];

			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) SearchResult.this.data.get(index);

			for (int i = 0; i < fields.length; i++) {
				String field = fields[i];
				Object value = map.get(field);
				if (value != null) {
					result[i] = value.toString();
				}
			}
			
			return result;
		}

		public void select(Object data) {
			SearchResult.this.selected = data;
		}

		public Object getData(int type, int index) {
			return (SearchResult.this.mode == type) ? SearchResult.this.data.get(index) : null;
		}

		public void show() {
			if ((model != null) && (selected != null)) {
				model.selectObject(mode, selected);
			}
		}

		public void createRequest(int mode) {
			if ((model != null) && (selected != null)) {
				model.createRequest(mode, selected);
			}
		}

		/**
		 * On success the row is removed and setMode recounts both lists and clears the selection;
		 * it returns false either way.
		 */
		public boolean remove(int mode, int opt) {
			if ((model != null) && model.remove(mode, selected, opt)) {
				SearchResult.this.data.remove(selected);
				SearchResult.this.setMode(mode);
			}
			return false;
		}

		public void removeAll(int mode) {
		}

		public void details() {
		}

		public void goBack() {
			if (model != null) {
				model.goBack();
			}
		}
	}

	@Override
	public List<Object> getData() {
		return data;
	}

	/**
	 * Keeps the given list itself; data must not be null for corporation or object mode, since
	 * updateItemCount reads its size.
	 */
	public void setData(int mode, List<Object> data) {
		this.data = data;
		if (mode == LM.REQUEST_MODE) {
			searchRequest.setData(data);
		}
		setMode(mode);
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Both lists are zeroed first so the hidden one shows nothing; in request mode both stay at
	 * zero and the tabs hold the rows.
	 */
	private void updateItemCount() {
		corporationList.setItemCount(0);
		objectList.setItemCount(0);

		if (mode == LM.CORPORATION_MODE) {
			corporationList.setItemCount(data.size());
		} else if (mode == LM.OBJECT_MODE) {
			objectList.setItemCount(data.size());
		}
	}

	private void setMode(int mode) {

		this.mode = mode;
		selected = null;

		Composite c = null;

		updateItemCount();
		
		// mode must be one of the three LM constants, since c is laid out right after.
		switch (mode) {
		case LM.OBJECT_MODE:
			c = objectList;
			break;
		case LM.CORPORATION_MODE:
			c = corporationList;
			break;
		case LM.REQUEST_MODE:
			c = tabFolder;
			break;
		}

		layout.topControl = c;

		pageComposite.layout(true);
		c.layout(true);
		if (mode == LM.REQUEST_MODE) {
			// The folder has its size only once the page is shown, after this call: the selected
			// tab's control is sized then, or GTK leaves it 1x1 until another tab is chosen.
			getDisplay().asyncExec(new Runnable() {
				public void run() {
					// Uses the selected tab, so at least one reason must have been added by
					// updateCollection.
					tabFolder.getItem(tabFolder.getSelectionIndex()).getControl().setBounds(tabFolder.getClientArea());
				}
			});
		}
	}

	@Override
	public String getTitle() {
		// Returns null for a mode outside the three constants.
		if (mode == LM.CORPORATION_MODE) {
			return Messages.getString("SearchResult.listCorporations");
		} else if (mode == LM.OBJECT_MODE) {
			return Messages.getString("SearchResult.listObjects");
		} else if (mode == LM.REQUEST_MODE) {
			return Messages.getString("SearchResult.listRequests");
		}
		
		return null;
	}
}
