/*
 * Builds an SWT form for editing one dealer record, optionally topped by an employee section, and
 * moves data between a map, the widgets and a parameter string. The constructor flags decide which
 * groups initialize creates and which SOS fields can be edited. setData fills the widgets from a
 * map, with the dealer values nested under "dealer" when the employee section exists, and
 * buildParams reads the widgets back into a key:'value' string using the same nesting. The inner
 * EmployImpl exposes the employee widgets through the Employ interface and has no fields of its
 * own, so the widgets hold all the state.
 */
package ucs.lm.form;

import data.common.ContactInfo;
import data.common.Dealer;
import data.common.Employ;
import data.common.LocationInfo;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import ucs.lm.data.HolderLocation;
import ucs.lm.form.common.Address;
import ucs.lm.form.common.Contact;
import ucs.lm.form.common.LM;
import ucs.lm.message.Messages;

public class DealerImpl extends Composite implements Dealer {
	
	private Group locationGroup = null;
	private Address location = null;
	private Group commonGroup = null;
	private Label corporationLabel = null;
	private Text dealerName = null;
	private Text dealerCode = null;
	private Group sosCodeGroup = null;
	private Label generatedSOSLabel = null;
	private Text generatedSOS = null;
	private Label fromSOSLabel = null;
	private Text limitSOS = null;
	private Label filler = null;
	
	/**
	 * When true, the limit and period texts are enabled, and in employee mode they are also
	 * written by buildParams.
	 */
	private boolean isManager = false;
	
	/**
	 * Decides whether the employee groups are built; when false, every employee widget, contact
	 * and employModel stay null, so each method that touches them checks this flag first.
	 */
	private boolean isEmploy = false;
	private Group employ = null;
	private Group employContact = null;
	private Label employNamelabel = null;
	private Text employName = null;
	private Text employCode = null;
	private Contact contact = null;
	private Label employFullNamelabel = null;
	private Text employFullName = null;
	
	/**
	 * Only created in employee mode, so getEmployModel returns null otherwise.
	 */
	private EmployImpl employModel = null;
	
	private Group dealerContactGroup = null;
	
	/**
	 * Dealer's own contact, separate from the employee's contact held in the contact field.
	 */
	private Contact dealerContact = null;
	
	private Label sosCodePeriodLabel = null;
	
	private Text sosCodePeriod = null;
	
	private Label daysLabel = null;
	
	/**
	 * Both flags are stored before initialize runs because initialize and createSOSCodeGroup read
	 * them to choose which widgets to build and enable.
	 */
	public DealerImpl(Composite parent, int style, boolean isManager, boolean isEmployee) {
		
		super(parent, style);
		this.isManager = isManager;
		this.isEmploy = isEmployee;
		initialize();
	}
	
	/**
	 * Builds a plain dealer form: no employee section and read-only SOS limit and period.
	 */
	public DealerImpl(Composite parent, int style) {
		
		this(parent, style, false, false);
	}
	
	/**
	 * Every key read with toString must be present or a NullPointerException follows, and the ids
	 * must be Integer values for the casts and unboxing to succeed.
	 */
	@SuppressWarnings("unchecked")
	public void setData(Map<String, Object> data) {
		
		Map<String, Object> dealerMap = data;
		
		// In employee mode the top-level map describes the employee and the dealer values are read
		// from its nested "dealer" map; otherwise the whole map is the dealer.
		if(isEmploy) {
			contact.setPhone(data.get("phone").toString());
			contact.setEmail(data.get("email").toString());
			employModel.setName((String)data.get("name"));
			employModel.setFullName((String)data.get("fullName"));
			employModel.setId((Integer)data.get("id"));
			dealerMap = (Map<String, Object>)data.get("dealer");
		}
		
		this.setName((String)dealerMap.get("name"));
		// Writes the same dealerCode text that setCode writes, so id and code are one value on
		// screen.
		this.setId((Integer)dealerMap.get("id"));
		dealerContact.setPhone(dealerMap.get("phone").toString());
		dealerContact.setEmail(dealerMap.get("email").toString());		
		
		LocationInfo location = this.getLocationInfo();
		HolderLocation country = HolderLocation.get(dealerMap.get("country"));
		HolderLocation city = HolderLocation.get(dealerMap.get("city"));
		location.setCountry(country);
		location.setCity(city);
		location.setStreet((String)dealerMap.get("street"));
		
		this.generatedSOS.setText(dealerMap.get("generatedSOS").toString());
		this.limitSOS.setText(dealerMap.get("limitSOS").toString());
		this.sosCodePeriod.setText(dealerMap.get("SOSCodePeriod").toString());
	}
	
	/**
	 * Parses the shown count and writes it back one lower, e.g. "5" becomes "4"; empty or
	 * non-numeric text throws NumberFormatException.
	 */
	public void decGeneratedSOS() {
		
		int n = Integer.parseInt(generatedSOS.getText());
		generatedSOS.setText(String.valueOf(--n));
	}
	
	private void initialize() {
		
		// A single column, so each group added below becomes its own row in creation order.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 3;
		gridLayout.marginWidth = 3;
		gridLayout.marginHeight = 3;
		gridLayout.horizontalSpacing = 3;
		
		// Employee groups are created first so they appear above the dealer, location and SOS
		// groups.
		if(isEmploy) {
			employModel = new EmployImpl();
			createEmploy();
			createEmployContact();
		}
		
		createDealerGroup();
		createLocationGroup();
		createSOSCodeGroup();
		this.setLayout(gridLayout);
		// Fixed starting size of 430 by 599 pixels for the composite.
		this.setSize(new Point(430, 599));
	}

	/**
	 * This method initializes location	
	 *
	 */
	private void createLocationComposite() {
		
		GridData locationData = new GridData();
		locationData.grabExcessHorizontalSpace = true;
		locationData.horizontalAlignment = GridData.FILL;
		locationData.verticalAlignment = GridData.CENTER;
		locationData.grabExcessVerticalSpace = true;
		GridLayout locationLayout = new GridLayout();
		locationLayout.numColumns = 3;
		// Address is placed inside locationGroup, so locationGroup must exist before this runs.
		location = new Address(locationGroup, SWT.NONE);
		location.setLayout(locationLayout);
		location.setLayoutData(locationData);
	}

	/**
	 * This method initializes commonGroup	
	 *
	 */
	private void createDealerGroup() {
		
		// The row holds three cells: the name label, the name text that fills spare width, and a
		// narrow disabled code box.
		GridData dealerCodeData = new GridData();
		dealerCodeData.widthHint = 30;
		GridData gridData = new GridData();
		gridData.widthHint = 150;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessHorizontalSpace = true;
		GridData commonGroupData = new GridData();
		commonGroupData.verticalAlignment = GridData.CENTER;
		commonGroupData.grabExcessHorizontalSpace = true;
		commonGroupData.horizontalAlignment = GridData.FILL;
		GridLayout commonGroupLayout = new GridLayout();
		commonGroupLayout.numColumns = 3;
		commonGroupLayout.verticalSpacing = 5;
		commonGroupLayout.horizontalSpacing = 5;
		commonGroup = new Group(this, SWT.NONE);
		commonGroup.setText(Messages.getString("DealerImpl.dealerInfo"));
		commonGroup.setLayoutData(commonGroupData);
		commonGroup.setLayout(commonGroupLayout);
		corporationLabel = new Label(commonGroup, SWT.NONE);
		corporationLabel.setText(Messages.getString("DealerImpl.dealerName"));
		dealerName = new Text(commonGroup, SWT.BORDER);
		// Name input is capped at 64 characters.
		dealerName.setTextLimit(64);
		dealerName.setLayoutData(gridData);
		dealerCode = new Text(commonGroup, SWT.BORDER);
		// The code is shown but never typed by the user; setCode and setId fill it.
		dealerCode.setEnabled(false);
		dealerCode.setLayoutData(dealerCodeData);
	}

	/**
	 * This method initializes locationGroup	
	 *
	 */
	private void createLocationGroup() {
		
		GridLayout locationGroupLayout = new GridLayout();
		locationGroupLayout.horizontalSpacing = 5;
		locationGroupLayout.numColumns = 1;
		locationGroupLayout.verticalSpacing = 5;
		GridData locationGroupData = new GridData();
		locationGroupData.verticalAlignment = GridData.CENTER;
		locationGroupData.grabExcessHorizontalSpace = true;
		locationGroupData.horizontalAlignment = GridData.BEGINNING;
		// The group is created before its children: the address composite first and then the
		// dealer contact group, which gives their order inside it.
		locationGroup = new Group(this, SWT.NONE);
		createLocationComposite();
		locationGroup.setLayoutData(locationGroupData);
		locationGroup.setLayout(locationGroupLayout);
		createDealerContact();
		locationGroup.setText(Messages.getString("DealerImpl.dealerLocation"));
	}

	/**
	 * Empty text is read as 0 here, while getId parses the same text and throws on empty.
	 */
	public int getCode() {
		
		String s = dealerCode.getText();
		return s.equals("") ? 0 : Integer.parseInt(s);
	}

	/**
	 * Reads dealerCode, the same field as getCode, but without the empty-text check, so a cleared
	 * form throws NumberFormatException.
	 */
	public int getId() {
		
		return Integer.parseInt(dealerCode.getText());
	}

	/**
	 * Returns the Address composite itself, so changes made through the LocationInfo show up in
	 * the form.
	 */
	public LocationInfo getLocationInfo() {
		
		return location;
	}

	public String getName() {
		
		return dealerName.getText();
	}
	
	public void setCode(int code) {
		
		dealerCode.setText(String.valueOf(code));
	}

	public void setId(int id) {
		
		dealerCode.setText(String.valueOf(id));
	}

	public void setName(String name) {
		
		dealerName.setText(name);
	}
	
	/**
	 * Output is a comma-separated list of key:'value' pairs, e.g. id 12 and name North give
	 * "id:'12',name:'North'", with the location and contact fragments appended directly with no
	 * separator added here.
	 */
	public String buildParams() {
		
		String s = "";
		// In employee mode the dealer fields are nested inside dealer:{...}, mirroring the map
		// layout that setData reads.
		if(isEmploy) {
			s += "id:'" + employModel.getId() + "'";
			s += ",name:'" + LM.encodeSpecialChars(employModel.getName()) + "'";
			s += ",fullName:'" + LM.encodeSpecialChars(employModel.getFullName()) + "'";
			s += contact.buildParams();
			s += ",dealer:{";
				s += "id:'" + getId() + "'";
				s += ",name:'" + LM.encodeSpecialChars(getName()) + "'";
				s += location.buildParams();
				s += dealerContact.buildParams();
				// Limit and period are sent only for managers in employee mode, matching the
				// fields being editable only for managers.
				if(isManager) {
					// Parsing normalises the text, so "007" is sent as '7', and non-numeric text
					// throws NumberFormatException before any string is returned.
					s += ",limitSOS:'" + Integer.parseInt(limitSOS.getText()) + "'";
					s += ",SOSCodePeriod:'" + Integer.parseInt(sosCodePeriod.getText()) + "'";
				}
			s += "}";
		} else {
			s += "id:'" + getId() + "'";
			s += ",name:'" + LM.encodeSpecialChars(getName()) + "'";
			s += location.buildParams();
			s += dealerContact.buildParams();
			// Outside employee mode limit and period are always sent, whether or not the fields
			// are editable.
			s += ",limitSOS:'" + Integer.parseInt(limitSOS.getText()) + "'";
			s += ",SOSCodePeriod:'" + Integer.parseInt(sosCodePeriod.getText()) + "'";
		}
		return s;
	}
	
	/**
	 * The SOS count, limit and period texts are not touched here and keep their values.
	 */
	public void clear() {
		
		if(isEmploy) {
			employName.setText("");
			employFullName.setText("");
			employCode.setText("");
			contact.clear();
		}
		dealerName.setText("");
		dealerCode.setText("");
		location.clear();
		dealerContact.clear();
	}

	/**
	 * This method initializes sosCodeGroup	
	 *
	 */
	private void createSOSCodeGroup() {
		
		// Five columns give two rows: generated label, count, "from" label, limit and filler; then
		// the period label, period text, and the days label spanning the last three cells.
		GridData daysLabelData = new GridData();
		daysLabelData.horizontalAlignment = GridData.FILL;
		daysLabelData.horizontalSpan = 3;
		daysLabelData.grabExcessHorizontalSpace = false;
		daysLabelData.horizontalIndent = 1;
		daysLabelData.verticalAlignment = GridData.CENTER;
		GridData sosCodePeriodData = new GridData();
		sosCodePeriodData.grabExcessHorizontalSpace = false;
		sosCodePeriodData.verticalAlignment = GridData.CENTER;
		sosCodePeriodData.widthHint = 40;
		sosCodePeriodData.horizontalAlignment = GridData.CENTER;
		GridData sosCodePeriodLabelData = new GridData();
		sosCodePeriodLabelData.verticalAlignment = GridData.CENTER;
		sosCodePeriodLabelData.grabExcessHorizontalSpace = true;
		sosCodePeriodLabelData.horizontalAlignment = GridData.END;
		GridData limitSOSData = new GridData();
		limitSOSData.widthHint = 40;
		GridData generatedSOSData = new GridData();
		generatedSOSData.widthHint = 40;
		GridData generatedSOSLabelData = new GridData();
		generatedSOSLabelData.grabExcessHorizontalSpace = true;
		generatedSOSLabelData.verticalAlignment = GridData.CENTER;
		generatedSOSLabelData.horizontalAlignment = GridData.END;
		GridData fillerData = new GridData();
		fillerData.grabExcessHorizontalSpace = true;
		fillerData.verticalAlignment = GridData.CENTER;
		fillerData.horizontalAlignment = GridData.FILL;
		GridLayout sosCodeGroupLayout = new GridLayout();
		sosCodeGroupLayout.numColumns = 5;
		GridData sosCodeGroupData = new GridData();
		sosCodeGroupData.grabExcessHorizontalSpace = true;
		sosCodeGroupData.verticalAlignment = GridData.CENTER;
		sosCodeGroupData.horizontalAlignment = GridData.FILL;
		sosCodeGroup = new Group(this, SWT.NONE);
		sosCodeGroup.setLayoutData(sosCodeGroupData);
		sosCodeGroup.setLayout(sosCodeGroupLayout);
		sosCodeGroup.setText(Messages.getString("DealerImpl.sosCodeGeneration"));
		generatedSOSLabel = new Label(sosCodeGroup, SWT.NONE);
		generatedSOSLabel.setText(Messages.getString("DealerImpl.generated"));
		generatedSOSLabel.setLayoutData(generatedSOSLabelData);
		generatedSOS = new Text(sosCodeGroup, SWT.BORDER | SWT.CENTER);
		// The generated count is display only; decGeneratedSOS and setData change it.
		generatedSOS.setEnabled(false);
		generatedSOS.setLayoutData(generatedSOSData);
		fromSOSLabel = new Label(sosCodeGroup, SWT.NONE);
		fromSOSLabel.setText(Messages.getString("DealerImpl.from"));
		limitSOS = new Text(sosCodeGroup, SWT.BORDER | SWT.CENTER);
		// Limit and period can be edited only when the form was built for a manager.
		limitSOS.setEnabled(isManager);
		limitSOS.setLayoutData(limitSOSData);
		filler = new Label(sosCodeGroup, SWT.NONE);
		filler.setLayoutData(fillerData);
		sosCodePeriodLabel = new Label(sosCodeGroup, SWT.NONE);
		sosCodePeriodLabel.setText(Messages.getString("DealerImpl.sosCodePeriod"));
		sosCodePeriodLabel.setLayoutData(sosCodePeriodLabelData);
		sosCodePeriod = new Text(sosCodeGroup, SWT.BORDER | SWT.CENTER);
		sosCodePeriod.setEnabled(isManager);
		sosCodePeriod.setLayoutData(sosCodePeriodData);
		daysLabel = new Label(sosCodeGroup, SWT.NONE);
		daysLabel.setText(Messages.getString("DealerImpl.sosCodeDays"));
		daysLabel.setLayoutData(daysLabelData);
	}

	/**
	 * This method initializes employ	
	 *
	 */
	private void createEmploy() {
		
		// Three columns: the name label, the name text and a narrow disabled code box on the first
		// row, then the full-name label with its text spanning the remaining two cells.
		GridData employFullNameData = new GridData();
		employFullNameData.grabExcessHorizontalSpace = true;
		employFullNameData.verticalAlignment = GridData.CENTER;
		employFullNameData.horizontalSpan = 2;
		employFullNameData.horizontalAlignment = GridData.FILL;
		GridData employNameData = new GridData();
		employNameData.grabExcessHorizontalSpace = true;
		employNameData.verticalAlignment = GridData.CENTER;
		employNameData.horizontalAlignment = GridData.FILL;
		GridData employCodeData = new GridData();
		employCodeData.widthHint = 30;
		GridLayout employLayout = new GridLayout();
		employLayout.numColumns = 3;
		GridData employData = new GridData();
		employData.grabExcessHorizontalSpace = true;
		employData.verticalAlignment = GridData.CENTER;
		employData.horizontalAlignment = GridData.FILL;
		employ = new Group(this, SWT.NONE);
		employ.setLayoutData(employData);
		employ.setLayout(employLayout);
		employ.setText(Messages.getString("DealerImpl.employInfo"));
		employNamelabel = new Label(employ, SWT.NONE);
		employNamelabel.setText(Messages.getString("DealerImpl.employName"));
		employName = new Text(employ, SWT.BORDER);
		employName.setLayoutData(employNameData);
		employCode = new Text(employ, SWT.BORDER | SWT.CENTER);
		employCode.setEnabled(false);
		employCode.setLayoutData(employCodeData);
		employFullNamelabel = new Label(employ, SWT.NONE);
		employFullNamelabel.setText(Messages.getString("DealerImpl.employFullName"));
		employFullName = new Text(employ, SWT.BORDER);
		employFullName.setLayoutData(employFullNameData);
	}

	/**
	 * This method initializes employContact	
	 *
	 */
	private void createEmployContact() {
		
		GridLayout employContactLayout = new GridLayout();
		employContactLayout.numColumns = 3;
		GridData employContactData = new GridData();
		employContactData.grabExcessHorizontalSpace = true;
		employContactData.verticalAlignment = GridData.CENTER;
		employContactData.grabExcessVerticalSpace = false;
		employContactData.horizontalAlignment = GridData.FILL;
		employContact = new Group(this, SWT.NONE);
		employContact.setLayoutData(employContactData);
		// The Contact is parented to employContact, so the group must be created before this call.
		createContact();
		employContact.setLayout(employContactLayout);
		employContact.setText(Messages.getString("DealerImpl.employContactInfo"));
	}

	/**
	 * This method initializes contact	
	 *
	 */
	private void createContact() {
		
		GridLayout contactLayout = new GridLayout();
		contactLayout.numColumns = 3;
		GridData contactData = new GridData();
		contactData.grabExcessHorizontalSpace = true;
		contactData.horizontalAlignment = GridData.FILL;
		contactData.verticalAlignment = GridData.CENTER;
		contactData.horizontalSpan = 3;
		contactData.grabExcessVerticalSpace = true;
		contact = new Contact(employContact, SWT.NONE);
		contact.setLayoutData(contactData);
		contact.setLayout(contactLayout);
	}
	
	/**
	 * Reads and writes the outer form's employee widgets directly, so setting a value here changes
	 * what is shown on screen.
	 */
	private class EmployImpl implements Employ {

		public ContactInfo getContactInfo() {
			
			return contact;
		}

		public Dealer getDealer() {
			
			// The employee's dealer is this form itself, not a separate object.
			return DealerImpl.this;
		}

		public String getFullName() {
			
			return employFullName.getText();
		}

		public void setFullName(String name) {
			
			employFullName.setText(name);
		}

		public String getName() {
			
			return employName.getText();
		}

		public void setName(String name) {
			
			employName.setText(name);
		}

		/**
		 * Throws NumberFormatException while the code text is empty, for example after clear.
		 */
		public int getId() {
			
			return Integer.parseInt(employCode.getText());
		}

		public void setId(int id) {
			
			employCode.setText(String.valueOf(id));
		}
	}

	public EmployImpl getEmployModel() {
		
		return employModel;
	}
	
	/**
	 * Attaches the listener to each input child, not to this composite, so key presses typed into
	 * any field reach it; employee widgets are included only when they exist.
	 */
	@Override
	public void addKeyListener(KeyListener listener) {
        
		if(isEmploy) {
			employName.addKeyListener(listener);
			employFullName.addKeyListener(listener);
			employCode.addKeyListener(listener);
			contact.addKeyListener(listener);
		}
		dealerName.addKeyListener(listener);
		dealerCode.addKeyListener(listener);
		location.addKeyListener(listener);
		generatedSOS.addKeyListener(listener);
		limitSOS.addKeyListener(listener);
		sosCodePeriod.addKeyListener(listener);
		dealerContactGroup.addKeyListener(listener);
		dealerContact.addKeyListener(listener);
	}

	/**
	 * This method initializes dealerContactGroup	
	 *
	 */
	private void createDealerContact() {
		
		GridLayout dealerContactGroupLayout = new GridLayout();
		dealerContactGroupLayout.numColumns = 1;
		GridData dealerContactGroupData = new GridData();
		dealerContactGroupData.grabExcessHorizontalSpace = true;
		dealerContactGroupData.horizontalAlignment = GridData.FILL;
		dealerContactGroupData.verticalAlignment = GridData.CENTER;
		dealerContactGroupData.grabExcessVerticalSpace = false;
		// Nested inside locationGroup, so the dealer contact is shown beneath the address in the
		// same group.
		dealerContactGroup = new Group(locationGroup, SWT.NONE);
		dealerContactGroup.setText(Messages.getString("DealerImpl.dealerContactInfo"));
		createComposite();
		dealerContactGroup.setLayout(dealerContactGroupLayout);
		dealerContactGroup.setLayoutData(dealerContactGroupData);
	}

	/**
	 * This method initializes dealerContact	
	 *
	 */
	private void createComposite() {
		
		GridData dealerContactData = new GridData();
		dealerContactData.horizontalAlignment = GridData.FILL;
		dealerContactData.grabExcessHorizontalSpace = true;
		dealerContactData.verticalAlignment = GridData.CENTER;
		// dealerContactGroup must already exist because it is the parent of this Contact.
		dealerContact = new Contact(dealerContactGroup, SWT.NONE);
		dealerContact.setLayoutData(dealerContactData);
	}
}
