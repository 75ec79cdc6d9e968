/*
 * Composite for editing a corporation. The top group holds the name and a read-only code, and for
 * managers only a shared checkbox. The group below holds an Address. Changes to the name or code,
 * including those made by setText, notify every registered CorporationChangeListener with this
 * object. The id is kept apart from the widgets, and buildParams joins the name, the shared flag
 * and the Address fragment into one request string.
 */
package ucs.lm.form.common;

import data.common.CorporationHolder;
import data.common.LocationInfo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;

import ucs.lm.message.Messages;

public class Corporation extends Composite implements CorporationHolder {
	private Group locationGroup = null;
	private Address location = null;
	private Group commonGroup = null;
	private Label corporationLabel = null;
	private Text corporationName = null;
	private Text corporationCode = null;
	/**
	 * Created on first registration; stays null while no listener has been added, which doChange
	 * checks.
	 */
	private List<CorporationChangeListener> listeners = null;
	private int id = 0;
	/**
	 * Only created when isManager is true; every use is guarded by that flag.
	 */
	private Button sharedCheck = null;
	private Label sharedLabel = null;
	boolean isManager = false;

	public Corporation(Composite parent, int style) {
		// Defaults to the manager layout, which includes the shared checkbox.
		this(parent, style, true);
	}
	public Corporation(Composite parent, int style, boolean manager) {
		super(parent, style);
		initialize(manager);
	}

	/**
	 * Copies id, name and code; the code is written with String.valueOf, so getCode can parse it
	 * back.
	 */
	public void setData(CorporationHolder data) {
		id = data.getId();
		corporationName.setText(data.getName());
		corporationCode.setText(String.valueOf(data.getCode()));
		location.setData(data.getLocationInfo());
	}

	/**
	 * Duplicates are not filtered, so a listener added twice is called twice per change.
	 */
	public void AddChangeListener(CorporationChangeListener listener) {
		if (listeners == null)
			listeners = new ArrayList<CorporationChangeListener>();
		listeners.add(listener);
	}

	private void initialize(boolean isManager) {
		this.isManager = isManager;
		GridLayout layout = new GridLayout();
		// Both groups span all five columns, so each one fills a full row.
		layout.numColumns = 5;
		layout.verticalSpacing = 3;
		layout.marginWidth = 3;
		layout.marginHeight = 3;
		layout.horizontalSpacing = 3;
		createCorporationGroup();
		this.setLayout(layout);
		// Adds a second row to the four-column group: an empty cell, the checkbox and its label.
		if(isManager){
			new Label(commonGroup, SWT.NONE);
			sharedCheck = new Button(commonGroup, SWT.CHECK);
			sharedLabel = new Label(commonGroup, SWT.NONE);
			sharedLabel.setText(Messages.getString("Corporation.isShared")); //$NON-NLS-1$
		}
		createLocationGroup();
		this.setSize(new Point(472, 208));
	}

	private void createLocationComposite() {
		GridData locationData = new GridData();
		locationData.grabExcessHorizontalSpace = true;
		locationData.horizontalAlignment = GridData.FILL;
		locationData.verticalAlignment = GridData.CENTER;
		locationData.grabExcessVerticalSpace = true;
		GridLayout locationLayout = new GridLayout();
		locationLayout.numColumns = 3;
		// The Address's own three-column layout is replaced here by a new one.
		location = new Address(locationGroup, SWT.NONE);
		location.setLayout(locationLayout);
		location.setLayoutData(locationData);
	}

	private void createCorporationGroup() {
		GridData codeData = new GridData();
		codeData.widthHint = 50;
		GridData nameData = new GridData();
		nameData.widthHint = 150;
		nameData.horizontalAlignment = GridData.FILL;
		nameData.verticalAlignment = GridData.CENTER;
		nameData.horizontalSpan = 2;
		nameData.grabExcessHorizontalSpace = true;
		GridData commonData = new GridData();
		commonData.horizontalSpan = 5;
		commonData.verticalAlignment = GridData.CENTER;
		commonData.grabExcessHorizontalSpace = true;
		commonData.horizontalAlignment = GridData.FILL;
		GridLayout commonLayout = new GridLayout();
		commonLayout.numColumns = 4;
		commonLayout.verticalSpacing = 5;
		commonLayout.horizontalSpacing = 5;
		commonGroup = new Group(this, SWT.NONE);
		commonGroup.setText(Messages.getString("Corporation.commonInformation")); //$NON-NLS-1$
		commonGroup.setLayoutData(commonData);
		commonGroup.setLayout(commonLayout);
		corporationLabel = new Label(commonGroup, SWT.NONE);
		corporationLabel.setText(Messages.getString("Corporation.name")); //$NON-NLS-1$
		corporationName = new Text(commonGroup, SWT.BORDER);
		corporationName.setTextLimit(64);
		corporationName.setLayoutData(nameData);
		// Modify events also fire for setText, so setData, setName, setCode and clear notify
		// listeners too.
		corporationName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				doChange();
			}

		});
		corporationCode = new Text(commonGroup, SWT.BORDER | SWT.READ_ONLY);
		corporationCode.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				doChange();
			}
		});
		corporationCode.setLayoutData(codeData);
	}

	private void createLocationGroup() {
		GridLayout groupLayout = new GridLayout();
		groupLayout.horizontalSpacing = 5;
		groupLayout.verticalSpacing = 5;
		GridData groupData = new GridData();
		groupData.horizontalSpan = 5;
		groupData.verticalAlignment = GridData.CENTER;
		groupData.grabExcessHorizontalSpace = true;
		groupData.horizontalAlignment = GridData.FILL;
		// The group must exist before createLocationComposite runs, because it is the Address's
		// parent.
		locationGroup = new Group(this, SWT.NONE);
		createLocationComposite();
		locationGroup.setLayoutData(groupData);
		locationGroup.setLayout(groupLayout);
		locationGroup.setText(Messages.getString("Corporation.location")); //$NON-NLS-1$
	}

	/**
	 * Empty text reads as 0; any other text is parsed, which throws NumberFormatException for a
	 * non-number.
	 */
	public int getCode() {
		String s = corporationCode.getText();
		return s.equals("") ? 0 : Integer.parseInt(s); //$NON-NLS-1$
	}

	public int getId() {
		return id;
	}

	public LocationInfo getLocationInfo() {
		return location;
	}

	public String getName() {
		return corporationName.getText();
	}

	public void setCode(int code) {
		corporationCode.setText(String.valueOf(code));
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		corporationName.setText(name);
	}

	/**
	 * Always false when there is no checkbox, that is, for non-manager forms.
	 */
	public boolean isShared() {
		if (isManager && sharedCheck.getSelection())
			return true;
		return false;
	}

	public void setIsShared(boolean value) {
		if (isManager)
			sharedCheck.setSelection(value);
	}

	/**
	 * Passes this, so listeners read the current values through the CorporationHolder getters.
	 */
	private void doChange() {
		if (listeners == null)
			return;
		for (CorporationChangeListener l : listeners) {
			l.change(this);
		}
	}

	/**
	 * Sends the name, shared flag and address, e.g. "name:'X',isShared:'false',country:'3',...";
	 * callers add the id of an existing corporation. No leading comma, so this must come first.
	 */
	public String buildParams() {
		String s;
		s = new StringBuilder("name:'").append(LM.encodeSpecialChars(getName())).append("'").toString(); //$NON-NLS-1$ //$NON-NLS-2$
		s = new StringBuilder(s).append(",isShared:'").append(isShared()).append("'").toString(); //$NON-NLS-1$ //$NON-NLS-2$
		// The address params start with their own comma, so no separator is added here.
		s = new StringBuilder(s).append(location.buildParams()).toString();
		return s;
	}

	public void clear() {
		// Resetting the id makes the new-request wizard send this as a new corporation.
		id = 0;
		corporationName.setText(""); //$NON-NLS-1$
		corporationCode.setText(""); //$NON-NLS-1$
		if(isManager)
			sharedCheck.setSelection(false);
		// This also resets the address country to the default locale's country.
		location.clear();
	}
	/**
	 * Name, code and every Address input forward key events to the listener.
	 */
	public void addKeyListener(KeyListener listener){
		corporationName.addKeyListener(listener);
		corporationCode.addKeyListener(listener);
		location.addKeyListener(listener);
	}
	
	/**
	 * Groups, the name label and the address get this menu; the text fields are not given it.
	 */
	public void setMenu(Menu menu){
		commonGroup.setMenu(menu);
		corporationLabel.setMenu(menu);
		locationGroup.setMenu(menu);
		location.setMenu(menu);
		super.setMenu(menu);
	}
}
