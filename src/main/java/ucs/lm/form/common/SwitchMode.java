/*
 * A titled group offers two radio buttons, each followed by its label, and maps the choice to mode
 * 1 or mode 0. The group starts in mode 0, and clear returns it there. getMode reads only the
 * first button, so its value relies on setMode and clear keeping the two buttons opposite. Key
 * listeners are attached to the buttons rather than to the composite.
 */
package ucs.lm.form.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

import ucs.lm.message.Messages;

public class SwitchMode extends Composite {
	private Group group = null;
	private Button objectCorporationBtn = null;
	private Button objectBtn = null;
	private Label objectCorporationLabel = null;
	private Label objectLabel = null;

	public SwitchMode(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	private void initialize() {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		this.setLayout(gridLayout);
		createGroup();
		this.setSize(new Point(300, 200));
	}


	private void createGroup() {
		GridData objectLabelData = new GridData();
		objectLabelData.horizontalAlignment = GridData.FILL;
		objectLabelData.verticalAlignment = GridData.CENTER;
		GridData objectCorporationLabelData = new GridData();
		objectCorporationLabelData.grabExcessHorizontalSpace = true;
		objectCorporationLabelData.verticalAlignment = GridData.CENTER;
		objectCorporationLabelData.horizontalAlignment = GridData.FILL;
		GridData gridData = new GridData();
		gridData.grabExcessVerticalSpace = false;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessHorizontalSpace = true;
		GridLayout groupLayout = new GridLayout();
		// Two columns place each radio button and its label on one row, in creation order.
		groupLayout.numColumns = 2;
		group = new Group(this, SWT.NONE);
		group.setText(Messages.getString("SwitchMode.selectMode"));
		group.setLayoutData(gridData);
		group.setLayout(groupLayout);
		objectCorporationBtn = new Button(group, SWT.RADIO);
		objectCorporationLabel = new Label(group, SWT.NONE);
		objectCorporationLabel.setText(Messages.getString("SwitchMode.objectAndCorporation"));
		objectCorporationLabel.setLayoutData(objectCorporationLabelData);
		objectBtn = new Button(group, SWT.RADIO);
		objectLabel = new Label(group, SWT.NONE);
		objectLabel.setText(Messages.getString("SwitchMode.onlyObject"));
		objectLabel.setLayoutData(objectLabelData);
		// Runs last because both buttons must exist before a mode can be set.
		this.setMode(0);
	}

	// mode 1: object and corporation, mode 0: object only
	public void setMode(int mode) {
		// Values other than 0 and 1 leave both buttons as they are.
		if (mode == 1) {
			objectCorporationBtn.setSelection(true);
			objectBtn.setSelection(false);
		} else if (mode == 0) {
			objectBtn.setSelection(true);
			objectCorporationBtn.setSelection(false);
		}
	}

	public int getMode() {
		// Returns 1 only when the first button is selected. Any other state, including neither
		// button selected, reads as 0.
		return objectCorporationBtn.getSelection() ? 1 : 0;
	}

	public void clear() {
		objectBtn.setSelection(true);
		objectCorporationBtn.setSelection(false);
	}

	@Override
	public void addKeyListener(KeyListener listener) {
		// Key presses are reported from whichever radio button has focus, and the composite itself
		// gets no listener.
		objectCorporationBtn.addKeyListener(listener);
		objectBtn.addKeyListener(listener);
	}

}
