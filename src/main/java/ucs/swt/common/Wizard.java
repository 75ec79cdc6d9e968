/*
 * Hosts a multi-page wizard: pages supplied by a WizardModel are stacked in an upper composite,
 * and a button row below drives navigation. Each Back or Next press asks the model for the
 * neighbouring page, records it as current in the model, makes it the visible top control and then
 * refreshes which buttons are enabled. Finish and Cancel are passed straight to the model. Without
 * a model, every button is disabled.
 */
package ucs.swt.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import ucs.lm.message.Messages;

/**
 *
 * @param <E> property page class
 */
public class Wizard<E extends Composite> extends Composite {
	/**
	 * Parent handed to the model and to its page lookups. Its StackLayout shows one page at a
	 * time.
	 */
	private Composite pageComposite = null;
	private StackLayout stackLayout = null;
	private Composite buttonComposite = null;
	private Button priorBtn = null;
	private Button nextBtn = null;
	private Label filler0 = null;
	private Label filler1 = null;
	private Button finishBtn = null;
	private Button cancelBtn = null;
	/**
	 * Null until a model is supplied. Every action checks it before delegating.
	 */
	private WizardModel<E> model = null;

	public Wizard(Composite parent, int style) {
		this(parent, style, null);
	}

	/**
	 * initialize must run before setModel, because setModel and updateControls use the page
	 * composite, stack layout and buttons it creates.
	 */
	public Wizard(Composite parent, int style, WizardModel<E> model) {
		super(parent, style);
		initialize();
		setModel(model);
	}

	public void setModel(WizardModel<E> model) {
		this.model = model;
		if (model != null) {
			// The model gets the page composite as parent before its current page is shown.
			model.setParent(pageComposite);
			stackLayout.topControl = model.currentPage();
			// After changing topControl the composite must be laid out again, or the previously
			// shown page stays visible.
			pageComposite.layout(true);
		} 
		updateControls();
	}

	/**
	 * Switches the visible page, refreshes button states and gives the new page keyboard focus. A
	 * null control shows no page.
	 */
	public void setTopControl(E control) {
		stackLayout.topControl = control;
		pageComposite.layout(true);
		updateControls();
		if (control != null) {
			control.setFocus();
		}
	}
	
	/**
	 * Within this class the stack's top control is only set to a model page or to null, so the
	 * cast holds for values set here.
	 */
	@SuppressWarnings("unchecked")
	public E getTopControl() {
		return (E)stackLayout.topControl;
	}

	public WizardModel<E> getModel() {
		return model;
	}

	private void initialize() {
		// The page composite is created first, so it takes the first row of the one-column grid
		// and the button row sits beneath it.
		createPageComposite();
		setLayout(new GridLayout());
		createButtonComposite();
		setSize(new Point(301, 245));
	}

	private void createPageComposite() {
		GridData pageData = new GridData();
		pageData.horizontalAlignment = GridData.FILL;
		pageData.grabExcessHorizontalSpace = true;
		pageData.grabExcessVerticalSpace = true;
		pageData.verticalAlignment = GridData.FILL;
		pageComposite = new Composite(this, SWT.NONE);
		stackLayout = new StackLayout();
		pageComposite.setLayout(stackLayout);
		pageComposite.setLayoutData(pageData);
	}
	
	private void createButtonComposite() {
		GridData nextData = new GridData();
		nextData.grabExcessHorizontalSpace = false;
		GridData prevData = new GridData();
		prevData.grabExcessHorizontalSpace = false;
		GridData compositeData = new GridData();
		compositeData.grabExcessHorizontalSpace = true;
		compositeData.horizontalAlignment = GridData.FILL;
		compositeData.verticalAlignment = GridData.CENTER;
		compositeData.grabExcessVerticalSpace = false;
		GridData fillerData1 = new GridData();
		fillerData1.grabExcessHorizontalSpace = true;
		fillerData1.grabExcessVerticalSpace = false;
		GridData fillerData0 = new GridData();
		fillerData0.horizontalAlignment = GridData.FILL;
		fillerData0.grabExcessHorizontalSpace = true;
		fillerData0.verticalAlignment = GridData.CENTER;
		GridLayout compositeLayout = new GridLayout();
		// Six columns: filler, Back, Next, filler, Finish, Cancel. Both fillers grab spare width
		// and split it between them, which keeps Back and Next apart from Finish and Cancel at the
		// right edge.
		compositeLayout.numColumns = 6;
		buttonComposite = new Composite(this, SWT.NONE);
		buttonComposite.setLayout(compositeLayout);
		buttonComposite.setLayoutData(compositeData);

		filler0 = new Label(buttonComposite, SWT.NONE);
		filler0.setLayoutData(fillerData0);

		priorBtn = new Button(buttonComposite, SWT.NONE);
		priorBtn.setText(Messages.getString("Wizard.back"));
		priorBtn.setLayoutData(prevData);
		priorBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				prior();
			}
		});
		
		nextBtn = new Button(buttonComposite, SWT.NONE);
		nextBtn.setText(Messages.getString("Wizard.next"));
		nextBtn.setLayoutData(nextData);
		nextBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				next();
			}
		});
		
		filler1 = new Label(buttonComposite, SWT.NONE);
		filler1.setLayoutData(fillerData1);
		
		finishBtn = new Button(buttonComposite, SWT.NONE);
		finishBtn.setText(Messages.getString("Wizard.finish"));
		finishBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				finish();
			}
		});
		
		cancelBtn = new Button(buttonComposite, SWT.NONE);
		cancelBtn.setText(Messages.getString("Wizard.cancel"));
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				cancel();
			}
		});
	}
	
	/**
	 * Back or Next is enabled only when the model returns a non-null neighbour, and the model is
	 * queried with the page composite on every refresh, not just on navigation. Finish follows
	 * isFinishing, and Cancel is enabled whenever a model is set.
	 */
	public void updateControls() {
		if (model == null) {
			priorBtn.setEnabled(false);
			nextBtn.setEnabled(false);
			finishBtn.setEnabled(false);
			cancelBtn.setEnabled(false);
		}
		else {
			priorBtn.setEnabled(model.priorPage(pageComposite) != null);
			nextBtn.setEnabled(model.nextPage(pageComposite) != null);
			finishBtn.setEnabled(model.isFinishing());
			cancelBtn.setEnabled(true);
		}
	}
	
	/**
	 * A null next page leaves everything unchanged. The model's current page is updated first, so
	 * the model already holds the new page when setTopControl refreshes the buttons.
	 */
	public void next() {
		if (model != null) {
			E nextPage = model.nextPage(pageComposite);
			if (nextPage == null) return;
			model.setCurrentPage(nextPage);
			setTopControl(nextPage);
		} 
		else stackLayout.topControl = null;
	}
	
	/**
	 * Mirror of next, stepping to the model's prior page.
	 */
	public void prior() {
		if (model != null) {
			E priorPage = model.priorPage(pageComposite);
			if (priorPage == null) return;
			model.setCurrentPage(priorPage);
			setTopControl(priorPage);
		} 
		else stackLayout.topControl = null;
	}
	
	/**
	 * Only delegates to the model. The wizard is neither closed nor disposed here.
	 */
	public void finish() {
		if (model != null) {
			model.finish();
		} 
		else stackLayout.topControl = null;
	}
	
	public void cancel() {
		if (model != null) {
			model.cancel();
		} 
		else stackLayout.topControl = null;
	}
}
