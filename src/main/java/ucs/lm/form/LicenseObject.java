/*
 * An SWT form for one object record and its corporation. It shows text fields for the corporation
 * name and code, the object name and code, and the legal name, plus a showroom checkbox. Manager
 * instances also get a change-dealer checkbox. The form implements ObjectHolder by reading its
 * values live from those widgets. The change methods copy incoming holders into the fields. Edits
 * to the object fields or the showroom box call doChange, which hands this form to every
 * registered ObjectChangeListener.
 */
package ucs.lm.form;

import data.common.ContactInfo;
import data.common.CorporationHolder;
import data.common.LocationInfo;
import data.common.ObjectHolder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;

import ucs.lm.form.common.CorporationChangeListener;
import ucs.lm.form.common.ObjectChangeListener;
import ucs.lm.message.Messages;

public class LicenseObject extends Composite implements ObjectHolder,
		CorporationChangeListener, ObjectChangeListener {

	private Label corporationLabel = null;
	private Text corporationName = null;
	private Text corporationCode = null;
	private Label objectLabel = null;
	private Text objectName = null;
	private Text objectCode = null;
	private Label legalNameLabel = null;
	private Text legalName = null;
	/**
	 * Created on first call to getCorporationHolder and reused after that. It reads and writes the
	 * corporation widgets directly rather than holding copies.
	 */
	private CorporationHolder corporation = null;
	/**
	 * Set only by change(ObjectHolder). It is the source for getContactInfo and getLocationInfo.
	 * setData and clear leave it untouched.
	 */
	private ObjectHolder object = null;
	/**
	 * Stays null until AddChangeListener is first called. doChange treats null as having no
	 * listeners.
	 */
	private List<ObjectChangeListener> listeners = null;
	private boolean isManager = false;
	/**
	 * Not shown in any widget. setId and clear are the only writers.
	 */
	private int id = 0;
	/**
	 * The bit values below are meant to be OR-ed together for enableControl. For example,
	 * OBJECT_CODE | CORPORATION_CODE = 3 toggles both code fields at once.
	 */
	public static final int OBJECT_CODE = 1;
	public static final int CORPORATION_CODE = 2;
	public static final int OBJECT_NAME = 4;
	public static final int CORPORATION_NAME = 8;
	public static final int SHOWROOM_FLAG = 16;
	private Label changeDealerLabel = null;
	private Button checkChangeDealer = null;
	private Label filler = null;
	private Button showRoomCheck = null;
	private Label showRoomLabel = null;

	public LicenseObject(Composite parent, int style) {
		this(parent, style, false);
	}

	public LicenseObject(Composite parent, int style, boolean isManager) {
		super(parent, style);
		this.isManager = isManager;
		// The manager widgets exist only when isManager is true. Without them, checkChangeDealer
		// and filler stay null.
		initialize(isManager);
	}

	public void AddChangeListener(ObjectChangeListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<ObjectChangeListener>();
		}
		listeners.add(listener);
	}

	/**
	 * A null argument blanks the object and corporation text fields. It leaves the showroom box,
	 * the change-dealer box and the stored object holder as they were. Codes are shown as decimal
	 * strings, so 42 displays as "42".
	 */
	public void setData(ObjectHolder data) {
		objectName.setText(data == null ? "" : data.getName());
		legalName.setText(data == null ? "" : data.getFullName());
		objectCode.setText(data == null ? "" : String.valueOf(data.getCode()));
		CorporationHolder corporation = data == null ? null : data
				.getCorporationHolder();
		corporationName
				.setText(corporation == null ? "" : corporation.getName());
		corporationCode.setText(corporation == null ? "" : String
				.valueOf(corporation.getCode()));
	}

	private void initialize(boolean isManager) {
		GridData showRoomLabelData = new GridData();
		showRoomLabelData.horizontalSpan = 2;
		GridData objectCodeData = new GridData();
		objectCodeData.widthHint = 50;
		GridData objectNameData = new GridData();
		objectNameData.widthHint = 150;
		objectNameData.horizontalAlignment = GridData.FILL;
		objectNameData.verticalAlignment = GridData.CENTER;
		objectNameData.horizontalSpan = 2;
		objectNameData.grabExcessHorizontalSpace = true;
		GridData corporationCodeData = new GridData();
		corporationCodeData.widthHint = 50;
		GridData legalNameData = new GridData();
		legalNameData.widthHint = 150;
		legalNameData.horizontalAlignment = GridData.FILL;
		legalNameData.verticalAlignment = GridData.CENTER;
		legalNameData.grabExcessHorizontalSpace = true;
		legalNameData.grabExcessVerticalSpace = false;
		legalNameData.horizontalSpan = 3;
		GridData corporationNameData = new GridData();
		corporationNameData.widthHint = 150;
		corporationNameData.horizontalAlignment = GridData.FILL;
		corporationNameData.verticalAlignment = GridData.CENTER;
		corporationNameData.horizontalSpan = 2;
		corporationNameData.grabExcessHorizontalSpace = true;
		GridLayout gridLayout = new GridLayout();
		// Widgets fill the 4 columns in creation order. The corporation label, name (span 2) and
		// code make 4 cells. Next come the object label, name (span 2) and code, then the legal
		// label and legal name (span 3). Then a blank label, the showroom box and its label (span
		// 2). For managers, filler, the dealer box and its label (span 2) follow.
		gridLayout.numColumns = 4;
		corporationLabel = new Label(this, SWT.NONE);
		corporationLabel.setText(Messages
				.getString("LicenseObject.corporationName")); //$NON-NLS-1$
		corporationName = new Text(this, SWT.BORDER);
		corporationName.setLayoutData(corporationNameData);
		// Read-only at creation; enableControl with CORPORATION_CODE can make it editable. The
		// 5-character limit keeps any typed value within int range, at most 99999, for getCode of
		// CorporationHolderImpl.
		corporationCode = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		corporationCode.setTextLimit(5);
		corporationCode.setLayoutData(corporationCodeData);
		objectLabel = new Label(this, SWT.NONE);
		objectLabel.setText(Messages.getString("LicenseObject.objectName")); //$NON-NLS-1$
		objectName = new Text(this, SWT.BORDER);
		objectName.setTextLimit(64);
		objectName.setLayoutData(objectNameData);
		// The corporation fields get no modify listener, so corporation edits never reach the
		// change listeners. Only the object fields and the showroom box do.
		objectName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				doChange();
			}
		});
		objectCode = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		objectCode.setTextLimit(5);
		objectCode.setLayoutData(objectCodeData);
		objectCode.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				doChange();
			}
		});
		legalNameLabel = new Label(this, SWT.NONE);
		legalNameLabel.setText(Messages.getString("LicenseObject.legalName")); //$NON-NLS-1$
		legalName = new Text(this, SWT.BORDER);
		legalName.setTextLimit(128);
		legalName.setLayoutData(legalNameData);
		legalName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				doChange();
			}
		});
		// This blank label takes the first column, so the showroom checkbox lines up under the
		// text fields instead of under the labels.
		new Label(this, SWT.NONE);
		showRoomCheck = new Button(this, SWT.CHECK);
		showRoomCheck.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doChange();
			}
		});
		showRoomLabel = new Label(this, SWT.NONE);
		showRoomLabel.setText(Messages.getString("LicenseObject.isShowroom")); //$NON-NLS-1$
		showRoomLabel.setLayoutData(showRoomLabelData);
		if (isManager) {
			GridData changeDealerLabelData = new GridData();
			changeDealerLabelData.grabExcessHorizontalSpace = true;
			changeDealerLabelData.horizontalSpan = 2;
			// Fills the first column of the manager row for the same alignment reason as the blank
			// label above the showroom box.
			filler = new Label(this, SWT.NONE);
			checkChangeDealer = new Button(this, SWT.CHECK);
			changeDealerLabel = new Label(this, SWT.NONE);
			changeDealerLabel.setText(Messages
					.getString("LicenseObject.changeDealer")); //$NON-NLS-1$
			changeDealerLabel.setLayoutData(changeDealerLabelData);
		}
		this.setLayout(gridLayout);
	}

	/**
	 * An empty field gives 0. Any other text goes through Integer.parseInt, so "00042" yields 42,
	 * and non-numeric text would throw NumberFormatException.
	 */
	public int getCode() {
		String s = objectCode.getText();
		return s.equals("") ? 0 : Integer.parseInt(s); //$NON-NLS-1$
	}

	public String getFullName() {
		return legalName.getText();
	}

	public void setCode(int code) {
		objectCode.setText(String.valueOf(code));
	}

	/**
	 * Each flag bit is tested on its own. OBJECT_NAME controls both the object name and the legal
	 * name. Text fields use setEditable, so their text can still be selected and copied, while the
	 * checkbox uses setEnabled. For example, flags 20 (OBJECT_NAME | SHOWROOM_FLAG) with false
	 * locks both names and greys the showroom box.
	 */
	public void enableControl(int flags, boolean value) {
		if ((flags & LicenseObject.OBJECT_CODE) != 0) {
			objectCode.setEditable(value);
		}
		if ((flags & LicenseObject.CORPORATION_CODE) != 0) {
			corporationCode.setEditable(value);
		}
		if ((flags & LicenseObject.OBJECT_NAME) != 0) {
			objectName.setEditable(value);
			legalName.setEditable(value);
		}
		if ((flags & LicenseObject.CORPORATION_NAME) != 0) {
			corporationName.setEditable(value);
		}
		if ((flags & LicenseObject.SHOWROOM_FLAG) != 0) {
			showRoomCheck.setEnabled(value);
		}
	}

	public void setFullName(String fullName) {
		legalName.setText(fullName);
	}

	public String getName() {
		return objectName.getText();
	}

	public void setName(String name) {
		objectName.setText(name);
	}

	/**
	 * Returns the same inner instance on every call. Later edits to the corporation fields
	 * therefore show through without fetching it again.
	 */
	public CorporationHolder getCorporationHolder() {
		if (corporation == null) {
			corporation = new CorporationHolderImpl();
		}
		return corporation;
	}

	/**
	 * Copies the name and code into the fields without storing the holder. Those fields have no
	 * modify listener, so no change listeners fire.
	 */
	public void change(CorporationHolder corporation) {
		if (corporation == null) {
			corporationName.setText(""); //$NON-NLS-1$
			corporationCode.setText(""); //$NON-NLS-1$
		} else {
			corporationName.setText(corporation.getName());
			corporationCode.setText(String.valueOf(corporation.getCode()));
		}
	}

	/**
	 * Stores the holder before filling the fields, so contact and location lookups follow it. In
	 * SWT, setText on a Text fires a Modify event, so the calls below also reach doChange and
	 * notify listeners. setSelection on the checkbox does not fire a selection event.
	 */
	public void change(ObjectHolder holder) {
		object = holder;
		if (holder == null) {
			objectName.setText(""); //$NON-NLS-1$
			legalName.setText(""); //$NON-NLS-1$
			objectCode.setText(""); //$NON-NLS-1$
			showRoomCheck.setSelection(false);
		} else {
			objectName.setText(holder.getName());
			legalName.setText(holder.getFullName());
			objectCode.setText(String.valueOf(holder.getCode()));
			showRoomCheck.setSelection(holder.isShowroom());
		}
	}

	/**
	 * Passes this form itself rather than a snapshot. Listeners therefore read whatever the
	 * widgets hold at the moment of the call.
	 */
	private void doChange() {
		if (listeners == null) {
			return;
		}
		for (ObjectChangeListener l : listeners) {
			l.change(this);
		}
	}

	public ContactInfo getContactInfo() {
		return object == null ? null : object.getContactInfo();
	}

	public int getId() {
		return id;
	}

	public LocationInfo getLocationInfo() {
		return object == null ? null : object.getLocationInfo();
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Non-static inner class bound to the enclosing form's corporation widgets. Its id is separate
	 * from the form's own id.
	 */
	private class CorporationHolderImpl implements CorporationHolder {

		private int id = 0;

		/**
		 * @see data.common.CorporationHolder#getCode()
		 */
		public int getCode() {
			String s = corporationCode.getText();
			return s.equals("") ? 0 : Integer.parseInt(s); //$NON-NLS-1$
		}

		/**
		 * @see data.common.CorporationHolder#getId()
		 */
		public int getId() {
			return id;
		}

		/**
		 * @see data.common.CorporationHolder#getLocationInfo()
		 */
		public LocationInfo getLocationInfo() {
			return null;
		}

		/**
		 * @see data.common.CorporationHolder#getName()
		 */
		public String getName() {
			return corporationName.getText();
		}

		/**
		 * @see data.common.CorporationHolder#setCode(int)
		 */
		public void setCode(int code) {
			corporationCode.setText(String.valueOf(code));
		}

		/**
		 * @see data.common.CorporationHolder#setId(int)
		 */
		public void setId(int id) {
			this.id = id;
		}

		/**
		 * @see data.common.CorporationHolder#setName(java.lang.String)
		 */
		public void setName(String name) {
			corporationName.setText(name);
		}
	}

	/**
	 * Relies on checkChangeDealer, which is created only when the form was built with isManager
	 * true.
	 */
	public boolean isChangeDealer() {
		return checkChangeDealer.getSelection();
	}

	public void setChangeDealer(boolean value) {
		checkChangeDealer.setSelection(value);
	}

	public boolean isShowroom() {
		return showRoomCheck.getSelection();
	}

	public void setIsShowroom(boolean value) {
		showRoomCheck.setSelection(value);
	}

	/**
	 * Resets id and every widget, but keeps the stored object holder, so getContactInfo and
	 * getLocationInfo still answer from it. Each cleared text field can fire a Modify event and so
	 * notify listeners.
	 */
	public void clear() {
		id = 0;
		corporationName.setText("");
		corporationCode.setText("");
		objectName.setText("");
		objectCode.setText("");
		legalName.setText("");
		showRoomCheck.setSelection(false);
		if (isManager) {
			checkChangeDealer.setSelection(false);
		}
	}

	/**
	 * Forwards to the five text fields instead of calling super. Keys are therefore caught while
	 * the user types in a field, but not on the checkboxes or labels.
	 */
	@Override
	public void addKeyListener(KeyListener listener) {
		corporationName.addKeyListener(listener);
		corporationCode.addKeyListener(listener);
		objectName.addKeyListener(listener);
		objectCode.addKeyListener(listener);
		legalName.addKeyListener(listener);
	}

	/**
	 * @see Control#setMenu(Menu)
	 */
	@Override
	public void setMenu(Menu menu) {
		corporationLabel.setMenu(menu);
		objectLabel.setMenu(menu);
		legalNameLabel.setMenu(menu);
		if (isManager) {
			filler.setMenu(menu);
			changeDealerLabel.setMenu(menu);
		}
		super.setMenu(menu);
	}
}
