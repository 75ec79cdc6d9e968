/*
 * Composite form that edits one object in three stacked groups: general license data, location
 * address and contact details. The general section is the LicenseObject in commonInfo, and most
 * getters and setters forward to it, while location and contact are returned directly as
 * LocationInfo and ContactInfo. The constructor builds every widget, so all other methods assume
 * they exist. buildParams serializes the three sections into one parameter string, and the clear,
 * key-listener, popup and menu calls fan out to each section.
 */
package ucs.lm.form.common;

import data.common.ContactInfo;
import data.common.CorporationHolder;
import data.common.LocationInfo;
import data.common.ObjectHolder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import ucs.lm.form.LicenseObject;
import ucs.lm.message.Messages;

public class ObjectForm extends Composite implements ObjectHolder, CorporationChangeListener{

	private Group contactGroup = null;
	private Contact contact = null;
	private Group locationGroup = null;
	private Address location = null;
	private Group commonGroup = null;
	private LicenseObject commonInfo = null;
	/**
	 * Fixed at construction; it sets the LicenseObject's mode and decides whether buildParams
	 * emits changeDealer.
	 */
	private boolean isManager = false;
	/**
	 * Kept only here, not in any child widget; clear resets it to 0.
	 */
	private int id = 0;
	private Menu popupMenu = null;
	private MenuItem newRequestItem = null;

	public ObjectForm(Composite parent, int style) {
		this(parent, style, false);
	}

	public ObjectForm(Composite parent, int style, boolean manager) {
		super(parent, style);
		// Must be set before initialize, because createCommonInfo passes it into the LicenseObject
		// constructor.
		isManager = manager;
		initialize();
	}

	private void initialize() {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		// Groups are created in display order, and each spans all 3 grid columns, so the layout
		// stacks common, location and contact one per row.
		createCommonGroup();
		createLocationGroup();
		this.setLayout(gridLayout);
		createContactGroup();
		this.setSize(new Point(490, 358));
	}
	
	/**
	 * Registers the listener on the general section rather than on the form itself.
	 */
	public void AddChangeListener(ObjectChangeListener listener){
		commonInfo.AddChangeListener(listener);
	}

	private void createContactGroup() {
		GridLayout contactGroupLayout = new GridLayout();
		contactGroupLayout.numColumns = 1;
		GridData contactGroupData = new GridData();
		contactGroupData.horizontalAlignment = SWT.FILL;
		contactGroupData.horizontalSpan = 3;
		contactGroupData.grabExcessHorizontalSpace = true;
		contactGroupData.verticalAlignment = SWT.CENTER;
		contactGroup = new Group(this, SWT.NONE);
		// The contact composite is parented to contactGroup, so the group must exist before this
		// call.
		createContact();
		contactGroup.setLayoutData(contactGroupData);
		contactGroup.setLayout(contactGroupLayout);
		contactGroup.setText(Messages.getString("ObjectForm.contactInfo"));
	}
	
	private void createContact(){
		GridData contactData = new GridData();
		contactData.grabExcessHorizontalSpace = true;
		contactData.verticalAlignment = GridData.CENTER;
		contactData.horizontalAlignment = GridData.FILL;
		GridLayout contactLayout = new GridLayout();
		contactLayout.numColumns = 3;
		contact = new Contact(contactGroup, SWT.NONE);
		contact.setLayout(contactLayout);
		contact.setLayoutData(contactData);
	}
	

	private void createLocationGroup() {
		GridLayout locationGroupLayout = new GridLayout();
		locationGroupLayout.numColumns = 3;
		GridData locationGroupData = new GridData();
		locationGroupData.horizontalSpan = 3;
		locationGroupData.verticalAlignment = SWT.CENTER;
		locationGroupData.grabExcessHorizontalSpace = true;
		locationGroupData.horizontalAlignment = SWT.FILL;
		locationGroup = new Group(this, SWT.NONE);
		locationGroup.setLayoutData(locationGroupData);
		locationGroup.setLayout(locationGroupLayout);
		createLocation();
		locationGroup.setText(Messages.getString("ObjectForm.objectLocation"));
	}
	
	private void createLocation(){
		GridData locationData = new GridData();
		locationData.horizontalSpan = 3;
		locationData.verticalAlignment = GridData.CENTER;
		locationData.grabExcessHorizontalSpace = true;
		locationData.grabExcessVerticalSpace = true;
		locationData.horizontalAlignment = GridData.FILL;
		GridLayout locationLayout = new GridLayout();
		locationLayout.numColumns = 3;
		location = new Address(locationGroup, SWT.NONE);
		location.setLayout(locationLayout);
		location.setLayoutData(locationData);
	}

	private void createCommonGroup() {
		GridData commonGroupData = new GridData();
		commonGroupData.horizontalSpan = 3;
		commonGroupData.verticalAlignment = GridData.CENTER;
		commonGroupData.grabExcessHorizontalSpace = true;
		commonGroupData.horizontalAlignment = GridData.FILL;
		commonGroup = new Group(this, SWT.NONE);
		commonGroup.setLayout(new GridLayout());
		commonGroup.setLayoutData(commonGroupData);
		createCommonInfo();
		commonGroup.setText(Messages.getString("ObjectForm.commonInfo"));
	}
	
	private void createCommonInfo(){
		GridData commonInfoData = new GridData();
		commonInfoData.grabExcessHorizontalSpace = true;
		commonInfoData.verticalAlignment = GridData.CENTER;
		commonInfoData.horizontalAlignment = GridData.FILL;
		GridLayout commonInfoLayout = new GridLayout();
		commonInfoLayout.numColumns = 4;
		commonInfo = new LicenseObject(commonGroup, SWT.NONE, isManager);
		commonInfo.setLayout(commonInfoLayout);
		commonInfo.setLayoutData(commonInfoData);
		// ORs the corporation code and name flags into one mask, so a single enableControl call
		// with false covers both.
		commonInfo.enableControl(LicenseObject.CORPORATION_CODE | LicenseObject.CORPORATION_NAME, false);
	}
	
	public int getCode(){
		return commonInfo.getCode();
	}
	
	public ContactInfo getContactInfo(){
		// Returns the Contact widget itself rather than a separate data object.
		return contact;
	}
	
	public CorporationHolder getCorporationHolder(){
		return commonInfo.getCorporationHolder();
	}
	
	public String getFullName(){
		return commonInfo.getFullName();
	}
	
	public int getId(){
		return id;
	}
	
	public LocationInfo getLocationInfo(){
		return location;
	}
	
	
	public void setCode(int code){
		commonInfo.setCode(code);
	}
	
	public void  setFullName(String fullName){
		commonInfo.setFullName(fullName);
	}
	
	public void setId(int id){
		this.id = id;
	}
	
	public String getName(){
    	return commonInfo.getName();
	}
    
    public void setName(String name){
    	commonInfo.setName(name);
    }
    
    public boolean isShowroom(){
    	return commonInfo.isShowroom();
    }
    
    public boolean isChangeDealer(){
    	return commonInfo.isChangeDealer();
    }
    
    public void setChangeDealer(boolean value){
    	commonInfo.setChangeDealer(value);
    }
    
    public void setIsShowroom(boolean value){
    	commonInfo.setIsShowroom(value);
    }
    
    /**
     * Fulfils CorporationChangeListener by passing the corporation on to the general section.
     */
    public void change(CorporationHolder corporation){
    	commonInfo.change(corporation);
    }	
    
	/**
	 * Builds comma-separated key:'value' pairs. Name and full name go through
	 * LM.encodeSpecialChars, while isShowroom is written as its boolean text, for example
	 * isShowroom:'false'.
	 */
	public String buildParams(){
		String s = "name:'" + LM.encodeSpecialChars(this.getName()) + "'";
		s += ",fullName:'" + LM.encodeSpecialChars(this.getFullName()) + "'";
		s += ",isShowroom:'" + this.isShowroom() + "'";	
		// Location and contact output is appended as is, with no comma inserted between them here.
		s += this.location.buildParams();	
		s += this.contact.buildParams();
		// Only manager forms, whose LicenseObject was built with isManager true, add changeDealer.
		if(isManager){
			s += ",changeDealer:'" + this.isChangeDealer() + "'";
		}
		return s;
	}
	
	public void clear(){
		// Resets the id held by the form along with each section's fields.
		this.id = 0;
		commonInfo.clear();
		location.clear();
		contact.clear();
	}
	
	/**
	 * Overrides the Composite method without calling super, so the listener is attached to the
	 * three sections instead of the form.
	 */
	public void addKeyListener(KeyListener listener){
		commonInfo.addKeyListener(listener);
		location.addKeyListener(listener);
		contact.addKeyListener(listener);
	}
	
	public void addPopupListener(Listener  listener){
		// Only the three groups get MenuDetect listeners; the inner section composites do not.
		commonGroup.addListener(SWT.MenuDetect, listener);
		locationGroup.addListener(SWT.MenuDetect, listener);
		contactGroup.addListener(SWT.MenuDetect, listener);
	}
	
	/**
	 * Applies one menu to each group, each inner section and, through super, the form itself, so
	 * every container a right-click may land on carries it.
	 */
	public void setMenu(Menu menu){
		commonGroup.setMenu(menu);
		commonInfo.setMenu(menu);
		locationGroup.setMenu(menu);
		location.setMenu(menu);
		contactGroup.setMenu(menu);
		contact.setMenu(menu);
		super.setMenu(menu);
	}

	
}
