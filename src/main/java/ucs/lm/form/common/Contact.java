/*
 * Composite with phone and email fields in a three-column grid, each row closed by a filler label
 * that takes spare width. It copies values from another ContactInfo, exposes them through getters
 * and setters, and builds a comma-led request fragment from them.
 */
package ucs.lm.form.common;

import data.common.ContactInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;

import ucs.lm.message.Messages;

public class Contact extends Composite implements ContactInfo {
	private Label phoneLabel = null;
	private Text phone = null;
	private Label emailLabel = null;
	private Text email = null;
	private Label filler = null;
	private Label filler1 = null;

	public Contact(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	/**
	 * Copies only phone and email from the given object; the argument must not be null, because
	 * both getters are called on it.
	 */
	public void setData(ContactInfo data) {
		phone.setText(data.getPhone());
		email.setText(data.getEmail());
	}

	private void initialize() {
		GridData filler1Data = new GridData();
		filler1Data.grabExcessHorizontalSpace = true;
		filler1Data.verticalAlignment = GridData.CENTER;
		filler1Data.horizontalAlignment = GridData.FILL;
		GridData fillerData = new GridData();
		fillerData.grabExcessHorizontalSpace = true;
		fillerData.verticalAlignment = GridData.CENTER;
		fillerData.horizontalAlignment = GridData.FILL;
		GridData emailData = new GridData();
		emailData.widthHint = 100;
		emailData.verticalAlignment = GridData.CENTER;
		emailData.grabExcessHorizontalSpace = true;
		emailData.horizontalAlignment = GridData.FILL;
		GridData phoneData = new GridData();
		phoneData.widthHint = 100;
		phoneData.verticalAlignment = GridData.CENTER;
		phoneData.grabExcessHorizontalSpace = true;
		phoneData.horizontalAlignment = GridData.FILL;
		GridLayout layout = new GridLayout();
		// Each row holds label, field and filler, created in that order.
		layout.numColumns = 3;
		phoneLabel = new Label(this, SWT.NONE);
		phoneLabel.setText(Messages.getString("Contact.phone")); //$NON-NLS-1$
		phone = new Text(this, SWT.BORDER);
		// Both fields are capped at 32 characters.
		phone.setTextLimit(32);
		phone.setLayoutData(phoneData);
		filler = new Label(this, SWT.NONE);
		filler.setLayoutData(fillerData);
		emailLabel = new Label(this, SWT.NONE);
		emailLabel.setText(Messages.getString("Contact.email")); //$NON-NLS-1$
		email = new Text(this, SWT.BORDER);
		email.setTextLimit(32);
		email.setLayoutData(emailData);
		filler1 = new Label(this, SWT.NONE);
		filler1.setLayoutData(filler1Data);
		this.setLayout(layout);
		this.setSize(new Point(380, 60));
	}

	public String getEmail() {
		return email.getText();
	}
	public String getPhone() {
		return phone.getText();
	}

	public void setEmail(String email) {
		this.email.setText(email);
	}

	public void setPhone(String phone) {
		this.phone.setText(phone);
	}
	
	/**
	 * Both parts start with a comma, so this fragment is appended after other params, as in
	 * ",phone:'…',email:'…'".
	 */
	public String buildParams(){
		String s;
		s = new StringBuilder(",phone:'").append(LM.encodeSpecialChars(getPhone())).append("'").toString(); //$NON-NLS-1$ //$NON-NLS-2$
		s = new StringBuilder(s).append(",email:'").append(LM.encodeSpecialChars(getEmail())).append("'").toString(); //$NON-NLS-1$
		return s;
	}
	
	public void clear(){
		phone.setText(""); //$NON-NLS-1$
		email.setText(""); //$NON-NLS-1$
	}
	/**
	 * Registers on the two text fields only, so keys typed in either reach the listener.
	 */
	public void addKeyListener(KeyListener listener){
		phone.addKeyListener(listener);
		email.addKeyListener(listener);
	}
	
	/**
	 * Labels and fillers share the menu, so it appears anywhere outside the fields.
	 */
	public void setMenu(Menu menu){
		phoneLabel.setMenu(menu);
		emailLabel.setMenu(menu);
		filler.setMenu(menu);
		filler1.setMenu(menu);
		super.setMenu(menu);
	}	
		
	
}
