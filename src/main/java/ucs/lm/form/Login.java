/*
 * An SWT login panel with a user name field, a masked password field and a button, set in a
 * four-column grid. Pressing Enter in either field or clicking the button calls
 * LoginListener.doLogin with the typed name and the password as a char array. The listener comes
 * only from the constructor. When it is null, all three actions do nothing.
 */
package ucs.lm.form;

import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Text;

import ucs.lm.message.Messages;

public class Login extends Composite {

	private Label userNameLabel = null;
	private Label passwordLabel = null;
	private Text userName = null;
	private Text password = null;
	private Button loginBtn = null;
	private LoginListener listener = null;
	private Label topLeftFiller = null;
	private Label bottomRightFiller = null;

	public Login(Composite parent, int style) {
		this(parent, style, null);
	}

	public Login(Composite parent, int style, LoginListener listener) {
		super(parent, style);
		initialize();
		// Assigned after initialize. The handlers built there read this field at event time, not
		// at creation time, so they still see the listener.
		this.listener = listener;
	}

	private void initialize() {
		GridData topLeftFillerData = new GridData();
		topLeftFillerData.grabExcessVerticalSpace = true;
		topLeftFillerData.horizontalAlignment = GridData.CENTER;
		topLeftFillerData.verticalAlignment = GridData.CENTER;
		topLeftFillerData.grabExcessHorizontalSpace = true;
		GridData bottomRightFillerData = new GridData();
		bottomRightFillerData.grabExcessHorizontalSpace = true;
		bottomRightFillerData.horizontalAlignment = GridData.BEGINNING;
		bottomRightFillerData.verticalAlignment = GridData.CENTER;
		bottomRightFillerData.grabExcessVerticalSpace = true;
		// Rows of 4 cells: topLeftFiller plus three fillers, then the user row, the password row,
		// the button row and a last row ending in bottomRightFiller. The two grab the spare space
		// around the fields.
		topLeftFiller = new Label(this, SWT.NONE);
		topLeftFiller.setLayoutData(topLeftFillerData);
		GridData passwordData = new GridData();
		passwordData.grabExcessHorizontalSpace = true;
		passwordData.verticalAlignment = GridData.CENTER;
		passwordData.horizontalAlignment = GridData.FILL;
		GridData userNameData = new GridData();
		userNameData.grabExcessHorizontalSpace = true;
		userNameData.verticalAlignment = GridData.CENTER;
		userNameData.horizontalAlignment = GridData.FILL;
		GridData loginBtnData = new GridData();
		loginBtnData.horizontalAlignment = GridData.END;
		loginBtnData.verticalAlignment = GridData.CENTER;
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		// The first three of these finish the top row. The fourth starts the user row, so the user
		// label and field fall in columns 2 and 3.
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		userNameLabel = new Label(this, SWT.NONE);
		userNameLabel.setText(Messages.getString("Login.userName")); //$NON-NLS-1$
		userName = new Text(this, SWT.BORDER);
		userName.setLayoutData(userNameData);
		userName.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Only the Enter key (SWT.CR) submits; other keys pass through. toCharArray builds
				// a new array on each submit.
				if (listener != null && e.keyCode == SWT.CR) {
					listener.doLogin(userName.getText(), password.getText()
							.toCharArray());
				}
			}
		});
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		passwordLabel = new Label(this, SWT.NONE);
		passwordLabel.setText(Messages.getString("Login.password")); //$NON-NLS-1$
		password = new Text(this, SWT.BORDER);
		// The mask affects only what is drawn. getText still returns the real characters.
		password.setEchoChar('*');
		password.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (listener != null && e.keyCode == SWT.CR) {
					listener.doLogin(userName.getText(), password.getText()
							.toCharArray());
				}
			}
		});
		password.setLayoutData(passwordData);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		loginBtn = new Button(this, SWT.NONE);
		loginBtn.setText(Messages.getString("Login.login")); //$NON-NLS-1$
		loginBtn.setSelection(true);
		// END alignment pushes the button to the right edge of column 3, under the end of the text
		// fields.
		loginBtn.setLayoutData(loginBtnData);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		bottomRightFiller = new Label(this, SWT.NONE);
		bottomRightFiller.setLayoutData(bottomRightFillerData);
		loginBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (listener != null) {
					listener.doLogin(userName.getText(), password.getText()
							.toCharArray());
				}
			}
		});
		this.setLayout(gridLayout);
		// Sets an initial size of 263 by 135 pixels. A parent layout may resize the panel
		// afterwards.
		this.setSize(new Point(263, 135));

	}
}
