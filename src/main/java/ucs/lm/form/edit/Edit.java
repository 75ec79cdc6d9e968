/*
 * Hosts several edit pages in one StackLayout, with a row of action buttons below them. A stack of
 * StackValue entries drives navigation: push and pop call refresh, which takes the top entry,
 * loads its data through the model if needed, and passes its mode and data to setData. setData
 * calls setMode, which brings the matching page to the front, sets button visibility and the apply
 * caption, and then fills the page. The apply button either runs the current page's own EditAction
 * or sends the string from buildParams to the model. The corporation and object pages report name
 * changes back here so that apply is enabled only for complete input.
 */
package ucs.lm.form.edit;

import data.common.CorporationHolder;
import data.common.ObjectHolder;

import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import ucs.lm.data.Parser;
import ucs.lm.form.Main;
import ucs.lm.form.Titled;
import ucs.lm.form.common.CorporationChangeListener;
import ucs.lm.form.common.LM;
import ucs.lm.form.common.ObjectChangeListener;
import ucs.lm.message.Messages;

public class Edit extends Composite implements CorporationChangeListener, ObjectChangeListener, StackData<StackValue>, Titled, RequestState, PermissionState {

	private Composite			pageComposite		= null;

	private Composite			btnComposite		= null;

	private Button				backBtn				= null;

	private Label				filler				= null;

	private Button				applyBtn			= null;

	private StackLayout			layout				= null;

	private CorporationEdit		corporation			= null;

	private ObjectEdit			object				= null;

	private RequestEdit			request				= null;

	private DealerEdit			home				= null;

	private Permission			permissions			= null;

	private DealerEdit			dealer				= null;

	private MasterLicense		masterLicense		= null;

	private ChildLicense		childLicense		= null;

	/**
	 * Navigation history. The top entry decides which page is shown and which id buildParams uses.
	 * Stack.peek throws EmptyStackException on an empty stack, so peek, refresh and buildParams
	 * need at least one entry.
	 */
	private Stack<StackValue>	stack				= null;

	/**
	 * May be null when the two-argument constructor is used. The button handlers check for this,
	 * but refresh needs a model whenever the top entry has no data.
	 */
	private EditModel			model				= null;

	/**
	 * Set by setMode to the visible page when that page implements EditAction, otherwise null. It
	 * decides the apply caption and what apply does.
	 */
	private EditAction			editAction			= null;

	/**
	 * Last mode given to setData. It selects the branch in buildParams and getTitle.
	 */
	private int					mode				= 0;

	private Button				generateBtn			= null;

	private Button				approveBtn			= null;

	private Button				refuseBtn			= null;

	private Button				createNewObjectBtn	= null;

	/**
	 * The model is stored before initialize because the pages and the manager-only buttons are
	 * built from it.
	 */
	public Edit(Composite parent, int style, EditModel model) {
		super(parent, style);
		this.model = model;
		stack = new Stack<StackValue>();
		initialize();
	}

	public Edit(Composite parent, int style) {
		this(parent, style, null);
	}

	/**
	 * In the two-column grid, the page composite takes the first cell and the empty label fills
	 * the second. The button composite then wraps to the first cell of the next row.
	 */
	private void initialize() {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		createPageComposite();
		this.setLayout(gridLayout);
		new Label(this, SWT.NONE);
		createBtnComposite();
		this.setSize(new Point(619, 393));
	}

	private void createPageComposite() {
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		// Every page is a child of pageComposite, and StackLayout shows only its topControl, which
		// setMode assigns.
		layout = new StackLayout();
		pageComposite = new Composite(this, SWT.NONE);
		{
			corporation = new CorporationEdit(pageComposite, SWT.NONE, model);
			// Registers this view so that change(CorporationHolder) can toggle the apply button.
			corporation.AddChangeListener(this);
		}
		{
			object = new ObjectEdit(pageComposite, SWT.NONE, model);
			object.AddChangeListener(this);
		}
		{
			request = new RequestEdit(pageComposite, SWT.NONE, model);
		}

		{
			home = new DealerEdit(pageComposite, SWT.NONE, model, true);
		}
		{
			dealer = new DealerEdit(pageComposite, SWT.NONE, model, false);
		}
		{
			masterLicense = new MasterLicense(pageComposite, SWT.NONE, model);
		}
		{
			childLicense = new ChildLicense(pageComposite, SWT.NONE, model, masterLicense);
		}
		{
			permissions = new Permission(pageComposite, SWT.NONE, model);
			Main.addDictionaryListener(permissions);
		}
		// One shared listener makes Escape on any page act like the back button.
		KeyListener keyListener = new KeyListener();
		corporation.addKeyListener(keyListener);
		object.addKeyListener(keyListener);
		request.addKeyListener(keyListener);
		home.addKeyListener(keyListener);
		dealer.addKeyListener(keyListener);
		masterLicense.addKeyListener(keyListener);
		childLicense.addKeyListener(keyListener);
		permissions.addKeyListener(keyListener);
		pageComposite.setLayout(layout);
		pageComposite.setLayoutData(gridData);
	}

	private void createBtnComposite() {
		GridData fillerData = new GridData();
		fillerData.horizontalAlignment = GridData.FILL;
		fillerData.grabExcessHorizontalSpace = true;
		fillerData.verticalAlignment = GridData.CENTER;
		GridLayout btnLayout = new GridLayout();
		// Up to seven children: back, filler, new object, generate, approve, refuse, apply.
		// Without manager rights only five are created, so the row leaves its trailing cells
		// empty.
		btnLayout.numColumns = 7;
		GridData btnData = new GridData();
		btnData.grabExcessHorizontalSpace = true;
		btnData.horizontalAlignment = GridData.FILL;
		btnData.verticalAlignment = GridData.FILL;
		btnData.grabExcessVerticalSpace = false;
		btnComposite = new Composite(this, SWT.NONE);
		btnComposite.setLayoutData(btnData);
		btnComposite.setLayout(btnLayout);
		{
			backBtn = new Button(btnComposite, SWT.NONE);
			backBtn.setText(Messages.getString("Edit.back"));
			backBtn.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					if (Edit.this.model != null) {
						Edit.this.model.goBack();
					}
				}

			});
		}
		{
			// The filler takes the spare horizontal space, which pushes the later buttons to the
			// right.
			filler = new Label(btnComposite, SWT.NONE);
			filler.setLayoutData(fillerData);
		}
		{
			createNewObjectBtn = new Button(btnComposite, SWT.NONE);
			createNewObjectBtn.setText(Messages.getString("Edit.requestNewObject"));
			createNewObjectBtn.addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					Edit.this.corporation.createRequest();
				}

			});
		}
		{
			generateBtn = new Button(btnComposite, SWT.NONE);
			generateBtn.setText(Messages.getString("Edit.generate"));
			generateBtn.addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					if (Edit.this.model != null) {
						// Passes action code 5 to the model. Approve and refuse pass 6 and 7.
						Edit.this.model.activation(5);
					}
				}

			});
		}
		// Checked only once, at construction. If it fails, approveBtn and refuseBtn stay null, so
		// setMode, setApproveEnabled and setRefuseEnabled repeat the same test before touching
		// them.
		if (model != null && model.isManager()) {
			{
				approveBtn = new Button(btnComposite, SWT.NONE);
				approveBtn.setText(Messages.getString("Edit.approve"));
				approveBtn.addSelectionListener(new SelectionListener() {

					public void widgetDefaultSelected(SelectionEvent e) {
					}

					public void widgetSelected(SelectionEvent e) {
						if (Edit.this.model != null) {
							Edit.this.model.activation(6);
						}
					}

				});
			}
			{
				refuseBtn = new Button(btnComposite, SWT.NONE);
				refuseBtn.setText(Messages.getString("Edit.refuse"));
				refuseBtn.addSelectionListener(new SelectionListener() {

					public void widgetDefaultSelected(SelectionEvent e) {
					}

					public void widgetSelected(SelectionEvent e) {
						if (Edit.this.model != null) {
							Edit.this.model.activation(7);
						}
					}

				});
			}
		}
		{
			// No text is set here. setMode gives the button its caption each time the mode
			// changes.
			applyBtn = new Button(btnComposite, SWT.NONE);
			applyBtn.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// The page's own action takes priority. Only when there is none is the
					// parameter string sent to applyEdit.
					if (Edit.this.editAction != null) {
						Edit.this.editAction.editExec();
					} else if (Edit.this.model != null) {
						Edit.this.model.applyEdit(Edit.this.buildParams());
					}
				}

			});
		}
	}

	/**
	 * setMode runs first, so the right page is on top and the buttons are set before the page gets
	 * its data. Afterwards apply is re-enabled from the page's isApplyEnabled, or set to true,
	 * which clears any disabling left by an earlier change call.
	 */
	public void setData(int mode, Map<String, Object> data) {
		setMode(mode);
		Composite page = null;
		switch (mode) {
			case LM.OBJECT_MODE: {
				page = object;
				object.setData(data);
				break;
			}
			case LM.CORPORATION_MODE: {
				page = corporation;
				corporation.setData(data);
				break;
			}
			case LM.REQUEST_MODE:
			case LM.LICENSE_MODE:
				page = request;
				request.setData(data);
				break;
			case LM.DEALER_MODE:
				page = dealer;
				dealer.setData(data);
				break;
			case LM.EMPLOY_MODE:
				page = home;
				home.setData(data);
				break;
			case LM.EMPLOY_PERMISSION_MODE:
				page = permissions;
				permissions.setData(data);
				break;
			// Reuses the corporation page. buildParams wraps its output differently in this mode.
			case LM.ADD_OBJECT_TO_CORPORATION_MODE:
				page = corporation;
				corporation.setData(data);
				break;
			case LM.MASTER_LICENSE_MODE:
				page = masterLicense;
				masterLicense.setData(data);
				break;
			case LM.LICENSE_DETAIL_MODE:
				page = childLicense;
				childLicense.setData(data);
				break;
			default:
				break;
		}
		if (page instanceof EditAction) {
			applyBtn.setEnabled(((EditAction) page).isApplyEnabled());
		} else {
			applyBtn.setEnabled(true);
		}
	}

	private void setMode(int mode) {
		this.mode = mode;
		Composite page = null;
		switch (mode) {
			case LM.OBJECT_MODE: {
				page = object;
				break;
			}
			case LM.CORPORATION_MODE:
			case LM.ADD_OBJECT_TO_CORPORATION_MODE:
				page = corporation;
				break;
			case LM.REQUEST_MODE:
			case LM.LICENSE_MODE:
				page = request;
				break;
			case LM.DEALER_MODE:
				page = dealer;
				break;
			case LM.EMPLOY_MODE:
				page = home;
				break;
			case LM.EMPLOY_PERMISSION_MODE:
				page = permissions;
				break;
			case LM.MASTER_LICENSE_MODE:
				page = masterLicense;
				break;
			case LM.LICENSE_DETAIL_MODE:
				page = childLicense;
				break;
			default:
				break;
		}
		// New-object shows only in corporation mode. Generate, approve and refuse show only in
		// request mode, not in license mode, even though both use the request page.
		createNewObjectBtn.setVisible(mode == LM.CORPORATION_MODE);
		generateBtn.setVisible(mode == LM.REQUEST_MODE);
		if (model != null && model.isManager()) {
			approveBtn.setVisible(mode == LM.REQUEST_MODE);
			refuseBtn.setVisible(mode == LM.REQUEST_MODE);
		}
		editAction = (page instanceof EditAction) ? (EditAction) page : null;
		applyBtn.setText(editAction == null ? Messages.getString("Edit.apply") : editAction.getCaption());
		// Button visibility and the caption can change widths, so the button row is laid out
		// again.
		applyBtn.getParent().layout(true);
		// Setting topControl alone does not swap the visible page. The page composite must be laid
		// out again.
		layout.topControl = page;
		pageComposite.layout(true);
		page.layout(true);
		page.setFocus();
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Builds a brace-nested text fragment for applyEdit. The id comes from the top entry's getId,
	 * or from its data under "id" when that is null. For example, in object mode with id 42 and
	 * object.buildParams returning name:'X', the result is restaurant:{id:'42',name:'X'}. Dealer,
	 * employ and license-detail fragments carry no id. Modes without a case, such as permissions
	 * and master license, return null.
	 */
	public String buildParams() {
		String params = "";
		StackValue value = peek();
		Object id = (value.getId() != null ? value.getId() : value.getData().get("id"));
		switch (mode) {
			case LM.OBJECT_MODE: {
				params += "restaurant:{id:'" + id.toString() + "',";
				params += object.buildParams() + "}";
				return params;
			}
			case LM.CORPORATION_MODE: {
				params += "corporation:{id:'" + id + "',";
				params += corporation.buildParams() + "}";
				return params;
			}
			case LM.REQUEST_MODE:
			case LM.LICENSE_MODE: {
				params += "licenseRequest:{id:'" + id + "',";
				params += request.buildParams();
				params += "}";
				return params;
			}
			case LM.DEALER_MODE: {
				params += "dealer:{";
				params += dealer.buildParams();
				params += "}";
				return params;
			}
			case LM.EMPLOY_MODE: {
				params += "employ:{";
				params += home.buildParams();
				params += "}";
				return params;
			}
			case LM.ADD_OBJECT_TO_CORPORATION_MODE: {
				// Uses only the first element of the "restaurants" list in the top entry's data,
				// so that list needs at least one element. With id 7, the result is
				// restaurant:{id:'7',corporation:{...}}.
				@SuppressWarnings("unchecked")
				List<Object> restaurants = (List<Object>) value.getData().get("restaurants");
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) restaurants.get(0);
				params += "restaurant:{id:'" + map.get("id") + "',";
				params += "corporation:{";
				params += corporation.buildParams();
				params += "}";
				params += "}";
				return params;
			}
			case LM.LICENSE_DETAIL_MODE: {
				params += "children:{";
				params += childLicense.buildParams();
				params += "}";
				return params;
			}
		}
		return null;
	}

	/**
	 * Apply is enabled only when the corporation name is non-null and non-empty.
	 */
	public void change(CorporationHolder corporation) {
		String name = corporation.getName();
		boolean enabled = name != null && !name.equals("");
		applyBtn.setEnabled(enabled);
	}

	/**
	 * Both the name and the full name must be non-null and non-empty.
	 */
	public void change(ObjectHolder holder) {
		String name = holder.getName();
		String legalName = holder.getFullName();
		boolean enabled = name != null && !name.equals("") && legalName != null && !legalName.equals("");
		applyBtn.setEnabled(enabled);
	}

	private class KeyListener extends KeyAdapter {

		@Override
		public void keyPressed(KeyEvent e) {
			switch (e.keyCode) {
				case SWT.ESC: {
					if (Edit.this.model != null) {
						Edit.this.model.goBack();
					}
					break;
				}
				default:
					break;
			}
		}

	}

	public StackValue peek() {
		return stack.peek();
	}

	/**
	 * After the removal, the new top entry is shown again if any entry remains. When the last
	 * entry is removed, the current page stays as it is.
	 */
	public StackValue pop() {
		StackValue value = stack.pop();
		if (stack.size() > 0) {
			stack.peek();
			refresh();
		}
		return value;
	}

	/**
	 * Pushing shows the new entry at once through refresh.
	 */
	public void push(StackValue value) {
		stack.push(value);
		refresh();
	}

	/**
	 * An entry without data is loaded on demand: its command runs through the model, and Parser
	 * turns the returned text into the map for setData. An entry that has data is shown without
	 * calling the model.
	 */
	public void refresh() {
		StackValue value = stack.peek();
		if (value.getData() == null) {
			String exeResult = model.execute(value.getCommand(), null);
			Map<String, Object> data = Parser.parse(exeResult);
			setData(value.getMode(), data);
		} else
			setData(value.getMode(), value.getData());
	}

	/**
	 * Returns null for any mode without a case.
	 */
	public String getTitle() {
		switch (mode) {
			case LM.OBJECT_MODE: {
				return Messages.getString("Edit.editObject");
			}
			case LM.CORPORATION_MODE:
				return Messages.getString("Edit.editCorporation");
			case LM.REQUEST_MODE:
			case LM.LICENSE_MODE:
				return Messages.getString("Edit.editRequest");
			case LM.DEALER_MODE:
				return Messages.getString("Edit.editDealer");
			case LM.EMPLOY_MODE:
				return Messages.getString("Edit.homePage");
			case LM.EMPLOY_PERMISSION_MODE:
				return Messages.getString("Edit.permissions");
			case LM.ADD_OBJECT_TO_CORPORATION_MODE:
				return Messages.getString("Edit.createCorporation");
			case LM.MASTER_LICENSE_MODE:
				return Messages.getString("Edit.editMasterLicense");
			case LM.LICENSE_DETAIL_MODE:
				return Messages.getString("Edit.editDetailLicense");
		}
		return null;
	}

	/**
	 * Does nothing without manager rights, because the approve button does not exist then.
	 */
	public void setApproveEnabled(boolean value) {
		if (model != null && model.isManager()) {
			approveBtn.setEnabled(value);
		}
	}
	
	public void setGenerateEnabled(boolean value) {
		generateBtn.setEnabled(value);
	}
	
	public void setRefuseEnabled(boolean value) {
		if (model != null && model.isManager()) {
			refuseBtn.setEnabled(value);
		}		
	}
	
	public void setApplyEnabled(boolean value) {
		applyBtn.setEnabled(value);
	}
	
}
