package ucs.lm.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import ucs.lm.message.Messages;

/**
 * Login form on a 4-column grid padded with blank labels. Pressing Enter in either field, or
 * clicking the button, calls the listener.
 */
public class Login extends Composite {

	private Label userNameLabel = null;
	private Label passworsLabel = null;
	private Text userName = null;
	private Text password = null;
	private Button loginBtn = null;
	private LoginListener listener = null;
	private Label label2 = null;
	private Label label3 = null;

	public Login(Composite parent, int style) {
		this(parent, style, null);
	}

	public Login(Composite parent, int style, LoginListener listener) {
		super(parent, style);
		initialize();
		// Assigned after the widgets are built. The handlers read the field when an event fires,
		// so a null listener just ignores input.
		this.listener = listener;
	}

	private void initialize() {
		GridData label2Data = new GridData();
		label2Data.grabExcessVerticalSpace = true;
		label2Data.horizontalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		label2Data.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		label2Data.grabExcessHorizontalSpace = true;
		GridData label3Data = new GridData();
		label3Data.grabExcessHorizontalSpace = true;
		label3Data.horizontalAlignment = org.eclipse.swt.layout.GridData.BEGINNING;
		label3Data.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		label3Data.grabExcessVerticalSpace = true;
		// Rows of 4 cells: label2 plus three fillers, then the user row, the password row, the
		// button row and a last row ending in label3. label2 at top left and label3 at bottom
		// right grab the spare space around the fields.
		label2 = new Label(this, SWT.NONE);
		label2.setLayoutData(label2Data);
		GridData passwordData = new GridData();
		passwordData.grabExcessHorizontalSpace = true;
		passwordData.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		passwordData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		GridData userNameData = new GridData();
		userNameData.grabExcessHorizontalSpace = true;
		userNameData.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		userNameData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		GridData loginBtnData = new GridData();
		loginBtnData.horizontalAlignment = org.eclipse.swt.layout.GridData.END;
		loginBtnData.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		@SuppressWarnings("unused")
		Label filler0 = new Label(this, SWT.NONE);
		@SuppressWarnings("unused")
		Label filler1 = new Label(this, SWT.NONE);
		@SuppressWarnings("unused")
		Label filler2 = new Label(this, SWT.NONE);
		@SuppressWarnings("unused")
		Label filler3 = new Label(this, SWT.NONE);
		userNameLabel = new Label(this, SWT.NONE);
		userNameLabel.setText(Messages.getString("Login.userName")); //$NON-NLS-1$
		userName = new Text(this, SWT.BORDER);
		userName.setLayoutData(userNameData);
		userName.addKeyListener(new KeyAdapter() {
			public void keyPressed(org.eclipse.swt.events.KeyEvent e) {
				if (listener != null && e.keyCode == SWT.CR) {
					// The password comes from getText, so a String copy exists before it is turned
					// into a char array.
					listener.doLogin(userName.getText(), password.getText()
							.toCharArray());
				}
			}
		});
		@SuppressWarnings("unused")
		Label filler6 = new Label(this, SWT.NONE);
		@SuppressWarnings("unused")
		Label filler7 = new Label(this, SWT.NONE);
		passworsLabel = new Label(this, SWT.NONE);
		passworsLabel.setText(Messages.getString("Login.password")); //$NON-NLS-1$
		password = new Text(this, SWT.BORDER);
		password.setEchoChar('*');
		password.addKeyListener(new KeyAdapter() {
			public void keyPressed(org.eclipse.swt.events.KeyEvent e) {
				if (listener != null && e.keyCode == SWT.CR) {
					listener.doLogin(userName.getText(), password.getText()
							.toCharArray());
				}
			}
		});
		password.setLayoutData(passwordData);
		@SuppressWarnings("unused")
		Label filler11 = new Label(this, SWT.NONE);
		@SuppressWarnings("unused")
		Label filler12 = new Label(this, SWT.NONE);
		@SuppressWarnings("unused")
		Label filler13 = new Label(this, SWT.NONE);
		loginBtn = new Button(this, SWT.NONE);
		loginBtn.setText(Messages.getString("Login.login")); //$NON-NLS-1$
		loginBtn.setSelection(true);
		loginBtn.setLayoutData(loginBtnData);
		@SuppressWarnings("unused")
		Label filler17 = new Label(this, SWT.NONE);
		@SuppressWarnings("unused")
		Label filler18 = new Label(this, SWT.NONE);
		@SuppressWarnings("unused")
		Label filler19 = new Label(this, SWT.NONE);
		@SuppressWarnings("unused")
		Label filler20 = new Label(this, SWT.NONE);
		label3 = new Label(this, SWT.NONE);
		label3.setLayoutData(label3Data);
		loginBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				if (listener != null) {
					listener.doLogin(userName.getText(), password.getText()
							.toCharArray());
				}
			}
		});
		this.setLayout(gridLayout);
		// Only an initial size; the parent layout may resize the form.
		this.setSize(new Point(263, 135));

	}
}
