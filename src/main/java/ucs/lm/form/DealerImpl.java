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
	private Label genereatedSOSLabel = null;
	private Text generatedSOS = null;
	private Label fromSOSLabel = null;
	private Text limitSOS = null;
	private Label filler = null;
	
	private boolean isManager = false;
	
	private boolean isEmploy = false;
	private Group employ = null;
	private Group employContact = null;
	private Label employNamelabel = null;
	private Text employName = null;
	private Text employCode = null;
	private Contact contact = null;
	private Label employFullNamelabel = null;
	private Text employFullName = null;
	
	private EmployImpl employModel = null;
	
	private Group dealerContactGroup = null;
	
	private Contact dealerContact = null;
	
	private Label sosCodePeriodLabel = null;
	
	private Text sosCodePeriod = null;
	
	private Label daysLabel = null;
	
	/**
	 * The flags must be stored before initialize runs, because it reads both to decide which
	 * groups and editable fields to build.
	 */
	public DealerImpl(Composite parent, int style, boolean isManager, boolean isEmployee) {
		
		super(parent, style);
		this.isManager = isManager;
		this.isEmploy = isEmployee;
		initialize();
	}
	
	/**
	 * Plain dealer form: no employee groups, and the SOS limit and period fields are read-only.
	 */
	public DealerImpl(Composite parent, int style) {
		
		this(parent, style, false, false);
	}
	
	@SuppressWarnings("unchecked")
	public void setData(Map<String, Object> data) {
		
		// In employee mode the top-level map holds the employee and the dealer is nested under
		// "dealer"; otherwise the map is the dealer itself.
		Map<String, Object> dealerMap = data;
		
		if(isEmploy) {
			// A missing key throws NullPointerException from toString, and a null or non-Integer
			// id fails on the cast or unboxing.
			contact.setPhone(data.get("phone").toString());
			contact.setEmail(data.get("email").toString());
			employModel.setName((String)data.get("name"));
			employModel.setFullName((String)data.get("fullName"));
			employModel.setId((Integer)data.get("id"));
			dealerMap = (Map<String, Object>)data.get("dealer");
		}
		
		this.setName((String)dealerMap.get("name"));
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
	 * The field is disabled, so only setData and this method change it. "5" becomes "4", 0 goes on
	 * to -1, and empty text throws NumberFormatException.
	 */
	public void decGeneratedSOS() {
		
		int n = Integer.parseInt(generatedSOS.getText());
		generatedSOS.setText(String.valueOf(--n));
	}
	
	private void initialize() {
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 3;
		gridLayout.marginWidth = 3;
		gridLayout.marginHeight = 3;
		gridLayout.horizontalSpacing = 3;
		
		// Groups stack in one column in creation order, so the employee groups appear above the
		// dealer groups.
		if(isEmploy) {
			employModel = new EmployImpl();
			createEmploy();
			createEmployContact();
		}
		
		createDealerGroup();
		createLocationGroup();
		createSOSCodeGroup();
		// The layout is applied after all children exist. The 430 by 599 size is only the initial
		// size.
		this.setLayout(gridLayout);
		this.setSize(new Point(430, 599));
	}

	/**
	 * This method initializes location	
	 *
	 */
	private void createLocationComposite() {
		
		GridData gridData4 = new GridData();
		gridData4.grabExcessHorizontalSpace = true;
		gridData4.horizontalAlignment = GridData.FILL;
		gridData4.verticalAlignment = GridData.CENTER;
		gridData4.grabExcessVerticalSpace = true;
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.numColumns = 3;
		location = new Address(locationGroup, SWT.NONE);
		location.setLayout(gridLayout1);
		location.setLayoutData(gridData4);
	}

	/**
	 * This method initializes commonGroup	
	 *
	 */
	private void createDealerGroup() {
		
		GridData gridData1 = new GridData();
		gridData1.widthHint = 30;
		GridData gridData = new GridData();
		gridData.widthHint = 150;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessHorizontalSpace = true;
		GridData gridData3 = new GridData();
		gridData3.verticalAlignment = GridData.CENTER;
		gridData3.grabExcessHorizontalSpace = true;
		gridData3.horizontalAlignment = GridData.FILL;
		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.numColumns = 3;
		gridLayout2.verticalSpacing = 5;
		gridLayout2.horizontalSpacing = 5;
		commonGroup = new Group(this, SWT.NONE);
		commonGroup.setText(Messages.getString("DealerImpl.dealerInfo"));
		commonGroup.setLayoutData(gridData3);
		commonGroup.setLayout(gridLayout2);
		corporationLabel = new Label(commonGroup, SWT.NONE);
		corporationLabel.setText(Messages.getString("DealerImpl.dealerName"));
		dealerName = new Text(commonGroup, SWT.BORDER);
		dealerName.setTextLimit(64);
		dealerName.setLayoutData(gridData);
		dealerCode = new Text(commonGroup, SWT.BORDER);
		dealerCode.setEnabled(false);
		dealerCode.setLayoutData(gridData1);
	}

	/**
	 * This method initializes locationGroup	
	 *
	 */
	private void createLocationGroup() {
		
		GridLayout gridLayout3 = new GridLayout();
		gridLayout3.horizontalSpacing = 5;
		gridLayout3.numColumns = 1;
		gridLayout3.verticalSpacing = 5;
		GridData gridData2 = new GridData();
		gridData2.verticalAlignment = GridData.CENTER;
		gridData2.grabExcessHorizontalSpace = true;
		gridData2.horizontalAlignment = GridData.BEGINNING;
		locationGroup = new Group(this, SWT.NONE);
		// The address is created before the dealer contact so the contact sits below it in the
		// single column.
		createLocationComposite();
		locationGroup.setLayoutData(gridData2);
		locationGroup.setLayout(gridLayout3);
		createDealerContact();
		locationGroup.setText(Messages.getString("DealerImpl.dealerLocation"));
	}

	/**
	 * Reads the same field as getId, but empty text gives 0 here where getId throws
	 * NumberFormatException.
	 */
	public int getCode() {
		
		String s = dealerCode.getText();
		return s.equals("") ? 0 : Integer.parseInt(s);
	}

	public int getId() {
		
		return Integer.parseInt(dealerCode.getText());
	}

	public LocationInfo getLocationInfo() {
		
		return location;
	}

	public String getName() {
		
		return dealerName.getText();
	}
	
	/**
	 * Code and id share the dealerCode field, so setting either replaces the other.
	 */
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
	 * The result is a list of key:'value' pairs with no outer braces. In employee mode the dealer
	 * is nested as dealer:{...}, and its SOS limit and period are sent only for managers. Parsing
	 * the SOS fields means empty or non-numeric text throws NumberFormatException.
	 */
	public String buildParams() {
		
		String s = "";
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
				if(isManager) {
					s += ",limitSOS:'" + Integer.parseInt(limitSOS.getText()) + "'";
					s += ",SOSCodePeriod:'" + Integer.parseInt(sosCodePeriod.getText()) + "'";
				}
			s += "}";
		} else {
			s += "id:'" + getId() + "'";
			s += ",name:'" + LM.encodeSpecialChars(getName()) + "'";
			s += location.buildParams();
			s += dealerContact.buildParams();
			s += ",limitSOS:'" + Integer.parseInt(limitSOS.getText()) + "'";
			s += ",SOSCodePeriod:'" + Integer.parseInt(sosCodePeriod.getText()) + "'";
		}
		return s;
	}
	
	public void clear() {
		
		// The employee widgets exist only in employee mode; elsewhere they are null.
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
		
		GridData gridData20 = new GridData();
		gridData20.horizontalAlignment = GridData.FILL;
		gridData20.horizontalSpan = 3;
		gridData20.grabExcessHorizontalSpace = false;
		gridData20.horizontalIndent = 1;
		gridData20.verticalAlignment = GridData.CENTER;
		GridData gridData19 = new GridData();
		gridData19.grabExcessHorizontalSpace = false;
		gridData19.verticalAlignment = GridData.CENTER;
		gridData19.widthHint = 40;
		gridData19.horizontalAlignment = GridData.CENTER;
		GridData gridData18 = new GridData();
		gridData18.verticalAlignment = GridData.CENTER;
		gridData18.grabExcessHorizontalSpace = true;
		gridData18.horizontalAlignment = GridData.END;
		GridData gridData15 = new GridData();
		gridData15.widthHint = 40;
		GridData gridData14 = new GridData();
		gridData14.widthHint = 40;
		GridData gridData7 = new GridData();
		gridData7.grabExcessHorizontalSpace = true;
		gridData7.verticalAlignment = GridData.CENTER;
		gridData7.horizontalAlignment = GridData.END;
		GridData gridData6 = new GridData();
		gridData6.grabExcessHorizontalSpace = true;
		gridData6.verticalAlignment = GridData.CENTER;
		gridData6.horizontalAlignment = GridData.FILL;
		GridLayout gridLayout4 = new GridLayout();
		gridLayout4.numColumns = 5;
		GridData gridData5 = new GridData();
		gridData5.grabExcessHorizontalSpace = true;
		gridData5.verticalAlignment = GridData.CENTER;
		gridData5.horizontalAlignment = GridData.FILL;
		sosCodeGroup = new Group(this, SWT.NONE);
		sosCodeGroup.setLayoutData(gridData5);
		sosCodeGroup.setLayout(gridLayout4);
		sosCodeGroup.setText(Messages.getString("DealerImpl.sosCodeGeneration"));
		genereatedSOSLabel = new Label(sosCodeGroup, SWT.NONE);
		genereatedSOSLabel.setText(Messages.getString("DealerImpl.generated"));
		genereatedSOSLabel.setLayoutData(gridData7);
		generatedSOS = new Text(sosCodeGroup, SWT.BORDER | SWT.CENTER);
		// Read-only: the count comes from setData and is lowered by decGeneratedSOS.
		generatedSOS.setEnabled(false);
		generatedSOS.setLayoutData(gridData14);
		fromSOSLabel = new Label(sosCodeGroup, SWT.NONE);
		fromSOSLabel.setText(Messages.getString("DealerImpl.from"));
		limitSOS = new Text(sosCodeGroup, SWT.BORDER | SWT.CENTER);
		// Only managers may edit the limit and period.
		limitSOS.setEnabled(isManager);
		limitSOS.setLayoutData(gridData15);
		filler = new Label(sosCodeGroup, SWT.NONE);
		filler.setLayoutData(gridData6);
		sosCodePeriodLabel = new Label(sosCodeGroup, SWT.NONE);
		sosCodePeriodLabel.setText(Messages.getString("DealerImpl.sosCodePeriod"));
		sosCodePeriodLabel.setLayoutData(gridData18);
		sosCodePeriod = new Text(sosCodeGroup, SWT.BORDER | SWT.CENTER);
		sosCodePeriod.setEnabled(isManager);
		sosCodePeriod.setLayoutData(gridData19);
		daysLabel = new Label(sosCodeGroup, SWT.NONE);
		daysLabel.setText(Messages.getString("DealerImpl.sosCodeDays"));
		daysLabel.setLayoutData(gridData20);
	}

	/**
	 * This method initializes employ	
	 *
	 */
	private void createEmploy() {
		
		GridData gridData13 = new GridData();
		gridData13.grabExcessHorizontalSpace = true;
		gridData13.verticalAlignment = GridData.CENTER;
		gridData13.horizontalSpan = 2;
		gridData13.horizontalAlignment = GridData.FILL;
		GridData gridData12 = new GridData();
		gridData12.grabExcessHorizontalSpace = true;
		gridData12.verticalAlignment = GridData.CENTER;
		gridData12.horizontalAlignment = GridData.FILL;
		GridData gridData11 = new GridData();
		gridData11.widthHint = 30;
		GridLayout gridLayout5 = new GridLayout();
		gridLayout5.numColumns = 3;
		GridData gridData8 = new GridData();
		gridData8.grabExcessHorizontalSpace = true;
		gridData8.verticalAlignment = GridData.CENTER;
		gridData8.horizontalAlignment = GridData.FILL;
		employ = new Group(this, SWT.NONE);
		employ.setLayoutData(gridData8);
		employ.setLayout(gridLayout5);
		employ.setText(Messages.getString("DealerImpl.employInfo"));
		employNamelabel = new Label(employ, SWT.NONE);
		employNamelabel.setText(Messages.getString("DealerImpl.employName"));
		employName = new Text(employ, SWT.BORDER);
		employName.setLayoutData(gridData12);
		employCode = new Text(employ, SWT.BORDER | SWT.CENTER);
		employCode.setEnabled(false);
		employCode.setLayoutData(gridData11);
		employFullNamelabel = new Label(employ, SWT.NONE);
		employFullNamelabel.setText(Messages.getString("DealerImpl.employFullName"));
		employFullName = new Text(employ, SWT.BORDER);
		employFullName.setLayoutData(gridData13);
	}

	/**
	 * This method initializes employContact	
	 *
	 */
	private void createEmployContact() {
		
		GridLayout gridLayout6 = new GridLayout();
		gridLayout6.numColumns = 3;
		GridData gridData9 = new GridData();
		gridData9.grabExcessHorizontalSpace = true;
		gridData9.verticalAlignment = GridData.CENTER;
		gridData9.grabExcessVerticalSpace = false;
		gridData9.horizontalAlignment = GridData.FILL;
		// The group must exist before createContact, which uses it as parent.
		employContact = new Group(this, SWT.NONE);
		employContact.setLayoutData(gridData9);
		createContact();
		employContact.setLayout(gridLayout6);
		employContact.setText(Messages.getString("DealerImpl.employContactInfo"));
	}

	/**
	 * This method initializes contact	
	 *
	 */
	private void createContact() {
		
		GridLayout gridLayout7 = new GridLayout();
		gridLayout7.numColumns = 3;
		GridData gridData10 = new GridData();
		gridData10.grabExcessHorizontalSpace = true;
		gridData10.horizontalAlignment = GridData.FILL;
		gridData10.verticalAlignment = GridData.CENTER;
		gridData10.horizontalSpan = 3;
		gridData10.grabExcessVerticalSpace = true;
		contact = new Contact(employContact, SWT.NONE);
		contact.setLayoutData(gridData10);
		contact.setLayout(gridLayout7);
	}
	
	/**
	 * View of the employee widgets of the enclosing panel; it holds no state of its own. It is
	 * created only in employee mode.
	 */
	private class EmployImpl implements Employ {

		public ContactInfo getContactInfo() {
			
			return contact;
		}

		/**
		 * The employee's dealer is always this enclosing panel.
		 */
		public Dealer getDealer() {
			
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
		 * Empty code text throws NumberFormatException.
		 */
		public int getId() {
			
			return Integer.parseInt(employCode.getText());
		}

		public void setId(int id) {
			
			employCode.setText(String.valueOf(id));
		}
	}

	/**
	 * Returns null unless the panel was built in employee mode.
	 */
	public EmployImpl getEmployModel() {
		
		return employModel;
	}
	
	/**
	 * Passes the listener on to the child widgets so keystrokes in any field reach it. The
	 * composite itself gets no listener.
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
		
		// Must run after locationGroup exists, since that group is its parent.
		GridLayout gridLayout8 = new GridLayout();
		gridLayout8.numColumns = 1;
		GridData gridData16 = new GridData();
		gridData16.grabExcessHorizontalSpace = true;
		gridData16.horizontalAlignment = GridData.FILL;
		gridData16.verticalAlignment = GridData.CENTER;
		gridData16.grabExcessVerticalSpace = false;
		dealerContactGroup = new Group(locationGroup, SWT.NONE);
		dealerContactGroup.setText(Messages.getString("DealerImpl.dealerContactInfo"));
		// Created before the layout is set, with dealerContactGroup as parent.
		createComposite();
		dealerContactGroup.setLayout(gridLayout8);
		dealerContactGroup.setLayoutData(gridData16);
	}

	/**
	 * This method initializes dealerContact	
	 *
	 */
	private void createComposite() {
		
		GridData gridData17 = new GridData();
		gridData17.horizontalAlignment = GridData.FILL;
		gridData17.grabExcessHorizontalSpace = true;
		gridData17.verticalAlignment = GridData.CENTER;
		dealerContact = new Contact(dealerContactGroup, SWT.NONE);
		dealerContact.setLayoutData(gridData17);
	}
}
