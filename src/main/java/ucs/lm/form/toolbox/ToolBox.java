/*
 * Builds a row of navigation buttons, each click calling one ToolBoxModel method: search pages for
 * corporations, objects or requests (passing the LM mode), home, new request, keys, code check and
 * expired licenses. The model is set before the widgets are built, because isManager() is read
 * then to decide whether the dealers and SOS code list buttons exist. With no model those two
 * buttons are left out and the other clicks do nothing.
 */
package ucs.lm.form.toolbox;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import ucs.lm.form.common.LM;
import ucs.lm.message.Messages;

public class ToolBox extends Composite {

	private Button corporations = null;
	private Button objects = null;
	private Button requests = null;
	private Button home = null;
	private Button newRequest = null;

	/**
	 * May be null; every listener except the manager-only ones checks it.
	 */
	private ToolBoxModel model = null;

	private Button dealers = null;
	/**
	 * Stays null with dealers when the user is not a manager.
	 */
	private Button sosCodeList;
	private Button guardantKeys;
	private Button parser = null;
	private Button expiredLicenses = null;

	/**
	 * The model must be assigned before initialize, which reads isManager() from it.
	 */
	public ToolBox(Composite parent, int style, ToolBoxModel model) {
		super(parent, style);
		this.model = model;
		initialize();
	}

	public ToolBox(Composite parent, int style) {
		this(parent, style, null);
	}

	private void initialize() {

		RowLayout rowLayout = new RowLayout();
		// With pack off, every button gets the same size, wide and tall enough for the largest
		// one.
		rowLayout.pack = false;

		corporations = new Button(this, SWT.NONE);
		corporations.setText(Messages.getString("ToolBox.corporations"));
		corporations.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (ToolBox.this.model != null) {
					ToolBox.this.model.showSearchPage(LM.CORPORATION_MODE);
				}
			}
		});

		objects = new Button(this, SWT.NONE);
		objects.setText(Messages.getString("ToolBox.objects"));
		objects.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (ToolBox.this.model != null) {
					ToolBox.this.model.showSearchPage(LM.OBJECT_MODE);
				}
			}
		});

		requests = new Button(this, SWT.NONE);
		requests.setText(Messages.getString("ToolBox.requests"));
		requests.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (ToolBox.this.model != null) {
					ToolBox.this.model.showSearchPage(LM.REQUEST_MODE);
				}
			}
		});

		home = new Button(this, SWT.NONE);
		home.setText(Messages.getString("ToolBox.home"));
		home.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (ToolBox.this.model != null) {
					ToolBox.this.model.showHomePage();
				}
			}
		});

		newRequest = new Button(this, SWT.NONE);
		newRequest.setText(Messages.getString("ToolBox.newRequest"));
		
		// Created after newRequest, so in the row these follow it; their listeners need no null
		// check because they exist only when the model is set.
		if ((model != null) && model.isManager()) {
			
			dealers = new Button(this, SWT.NONE);
			dealers.setText(Messages.getString("ToolBox.dealers"));
			dealers.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					ToolBox.this.model.showDealers();
				}
			});
	
			sosCodeList = new Button(this, SWT.NONE);
			sosCodeList.setText(Messages.getString("ToolBox.SOSCodeList"));
			sosCodeList.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					ToolBox.this.model.showSOSCodeList();
				}
			});
		}
		
		// Order of attaching listeners does not move buttons; row order follows creation order.
		newRequest.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (ToolBox.this.model != null) {
					ToolBox.this.model.showNewRequestPage();
				}
			}
		});
		
		guardantKeys = new Button(this, SWT.NONE);
		guardantKeys.setText(Messages.getString("ToolBox.guardantKeys"));
		guardantKeys.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (ToolBox.this.model != null) {
					ToolBox.this.model.showGuardantKeys();
				}
			}
		});

		parser = new Button(this, SWT.NONE);
		parser.setText(Messages.getString("ToolBox.checkCode"));

		expiredLicenses = new Button(this, SWT.NONE);
		expiredLicenses.setText(Messages.getString("ToolBox.expiredLicenses"));
		expiredLicenses.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (ToolBox.this.model != null) {
					ToolBox.this.model.showExpiredLicenses();
				}
			}
		});
		
		parser.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (ToolBox.this.model != null) {
					ToolBox.this.model.showParsePage();
				}
			}
		});

		// Set after all children exist; the fixed size below is only the initial one, in pixels.
		setLayout(rowLayout);
		setSize(new Point(177, 374));
	}

}
