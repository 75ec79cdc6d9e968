/*
 * A composite that stacks wizard pages between a white title band and a row of Back, Next, Finish
 * and Cancel buttons, leaving page order and completion to a WizardModel. The buttons call next,
 * prior, finish and cancel. next and prior ask the model for the target page, switch the model to
 * it, and then make it the StackLayout's top control. Each page switch and each setModel ends in
 * updateControls, which reads the model again to enable the buttons and choose the shell's default
 * button. The constructor builds all widgets before it sets the model, because setModel needs the
 * page container and its StackLayout.
 */
package ucs.swt.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * E is the page type; every page is a Composite created inside pageComposite, so the StackLayout
 * can show one page at a time.
 */
public class Wizard<E extends Composite> extends Composite {

	private Composite pageComposite = null;

	private StackLayout stackLayout = null;

	private Composite buttonComposite = null;

	private Button priorBtn = null;

	private Button nextBtn = null;

	private Label filler = null;

	private Button finishBtn = null;

	private Button cancelBtn = null;

	/**
	 * While this is null, updateControls disables all four buttons and none of the navigation
	 * methods reaches a model.
	 */
	private WizardModel<E> model = null;

	private Composite titleComposite = null;

	private Label pageTitle = null;

	private Label pageSubTitle = null;

	private Label pageImage = null;

	/**
	 * Creates a wizard without a model
	 */
	public Wizard(Composite parent, int style) {
		// Passing a null model leaves all four buttons disabled until setModel is given a real
		// model.
		this(parent, style, null);
	}

	public Wizard(Composite parent, int style, WizardModel<E> model) {
		super(parent, style);
		// initialize has to run first, since setModel hands pageComposite to the model and sets
		// stackLayout.topControl.
		initialize();
		setModel(model);
	}

	public void setModel(WizardModel<E> model) {
		this.model = model;
		if (model != null) {
			// The model gets pageComposite so it can create its pages as children of the
			// StackLayout's composite.
			model.initialize(this, pageComposite);
			stackLayout.topControl = model.currentPage();
			if (model.currentPage() != null) {
				model.currentPage().setFocus();
			}
			// layout(true) is what makes the StackLayout hide the old top control and show the new
			// one.
			pageComposite.layout(true);
		}
		// This also runs for a null model, so clearing the model disables the buttons.
		updateControls();
	}

	/**
	 * Only changes what is shown and refreshes the buttons; it does not tell the model, so callers
	 * such as next call setCurrentPage first.
	 */
	public void setTopControl(E control) {
		stackLayout.topControl = control;
		pageComposite.layout(true);
		updateControls();
		if (control != null) {
			control.setFocus();
		}
	}

	public E getTopControl() {
		return (E) stackLayout.topControl;
	}

	public WizardModel<E> getModel() {
		return model;
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 5;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 0;

		// In a one-column GridLayout, children stack in creation order, so this order puts the
		// title at the top, the pages in the middle and the buttons at the bottom.
		createTitleComposite();
		createPageComposite();
		createButtonComposite();
		setLayout(gridLayout);
		// This is a starting size only; a later pack, such as the one in WizardDialog, replaces it
		// with the computed size.
		setSize(new Point(387, 266));

	}

	/**
	 * This method initializes pageComposite
	 * 
	 */
	private void createPageComposite() {
		GridData pageData = new GridData();
		pageData.horizontalAlignment = GridData.FILL;
		pageData.grabExcessHorizontalSpace = true;
		// Of the three stacked areas, only the page area grabs extra vertical space, so resizing
		// the wizard grows the pages and not the title or button rows.
		pageData.grabExcessVerticalSpace = true;
		pageData.verticalAlignment = GridData.FILL;
		pageComposite = new Composite(this, SWT.BORDER);
		stackLayout = new StackLayout();
		pageComposite.setLayout(stackLayout);
		pageComposite.setLayoutData(pageData);
	}

	/**
	 * This method initializes buttonComposite
	 * 
	 */
	private void createButtonComposite() {
		GridData cancelData = new GridData();
		cancelData.widthHint = 70;
		GridData finishData = new GridData();
		finishData.widthHint = 70;
		GridData nextData = new GridData();
		nextData.grabExcessHorizontalSpace = false;
		nextData.widthHint = 70;
		GridData prevData = new GridData();
		prevData.grabExcessHorizontalSpace = false;
		prevData.widthHint = 70;
		GridData compositeData = new GridData();
		compositeData.grabExcessHorizontalSpace = true;
		compositeData.horizontalAlignment = GridData.FILL;
		compositeData.verticalAlignment = GridData.CENTER;
		compositeData.grabExcessVerticalSpace = false;
		GridData fillerData = new GridData();
		fillerData.horizontalAlignment = GridData.FILL;
		fillerData.grabExcessHorizontalSpace = true;
		fillerData.verticalAlignment = GridData.CENTER;
		GridLayout compositeLayout = new GridLayout();
		// The five columns hold the filler label and the four buttons in one row.
		compositeLayout.numColumns = 5;
		compositeLayout.verticalSpacing = 5;
		compositeLayout.marginWidth = 10;
		compositeLayout.marginHeight = 12;
		compositeLayout.horizontalSpacing = 10;
		buttonComposite = new Composite(this, SWT.NONE);
		buttonComposite.setLayout(compositeLayout);
		buttonComposite.setLayoutData(compositeData);
		// The filler is created first, so it takes the leftmost cell; because it grabs the extra
		// width, the four 70-pixel buttons are pushed to the right edge.
		filler = new Label(buttonComposite, SWT.NONE);
		filler.setLayoutData(fillerData);
		priorBtn = new Button(buttonComposite, SWT.NONE);
		priorBtn.setText("< Back");
		priorBtn.setLayoutData(prevData);
		priorBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				prior();
			}
		});
		nextBtn = new Button(buttonComposite, SWT.NONE);
		nextBtn.setText("Next >");
		nextBtn.setLayoutData(nextData);
		nextBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				next();

			}
		});
		finishBtn = new Button(buttonComposite, SWT.NONE);
		finishBtn.setText("Finish");
		finishBtn.setLayoutData(finishData);
		finishBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				finish();

			}
		});

		cancelBtn = new Button(buttonComposite, SWT.NONE);
		cancelBtn.setText("Cancel");
		cancelBtn.setLayoutData(cancelData);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				cancel();

			}
		});

	}

	/**
	 * Back is enabled when priorPage is non-null, Next when nextPage is non-null, Finish when
	 * isFinishing is true, and Cancel whenever a model is set. Next is preferred as the default
	 * button. For example, on a last page where nextPage is null and isFinishing is true, Enter
	 * presses Finish. If neither button is enabled, the shell's earlier default button stays.
	 */
	public void updateControls() {
		if (model == null) {
			priorBtn.setEnabled(false);
			nextBtn.setEnabled(false);
			finishBtn.setEnabled(false);
			cancelBtn.setEnabled(false);
		} else {
			Shell shell = getShell();
			priorBtn.setEnabled(model.priorPage() != null);
			nextBtn.setEnabled(model.nextPage() != null);
			finishBtn.setEnabled(model.isFinishing());
			cancelBtn.setEnabled(true);
			if (nextBtn.getEnabled()) {
				shell.setDefaultButton(nextBtn);
			} else if (finishBtn.getEnabled()) {
				shell.setDefaultButton(finishBtn);
			}
		}
	}

	public void next() {
		if (model != null) {
			E nextPage = model.nextPage();
			if (nextPage == null)
				return;
			// The model is switched before setTopControl, so the updateControls call inside it
			// queries the model after the move to the new page.
			model.setCurrentPage(this, nextPage);
			setTopControl(nextPage);
		} else {
			stackLayout.topControl = null;
		}
	}

	public void prior() {
		if (model != null) {
			E priorPage = model.priorPage();
			// A null target means there is no earlier page, so nothing changes.
			if (priorPage == null)
				return;
			model.setCurrentPage(this, priorPage);
			setTopControl(priorPage);
		} else {
			stackLayout.topControl = null;
		}
	}

	public void finish() {
		if (model != null) {
			// Only delegates; closing or disposing the shell is up to the model.
			model.finish();
		} else {
			stackLayout.topControl = null;
		}
	}

	public void cancel() {
		if (model != null) {
			model.cancel();
		} else {
			stackLayout.topControl = null;
		}
	}

	/**
	 * The two-column grid puts the title at the top left and the image on the right across both
	 * rows, with the subtitle wrapping into the second row on the left.
	 */
	private void createTitleComposite() {
		GridData titleData = new GridData();
		titleData.horizontalAlignment = GridData.FILL;
		titleData.grabExcessHorizontalSpace = true;
		titleData.verticalAlignment = GridData.FILL;
		GridData subTitleData = new GridData();
		subTitleData.horizontalAlignment = GridData.FILL;
		subTitleData.grabExcessHorizontalSpace = true;
		subTitleData.verticalAlignment = GridData.FILL;
		GridData imageData = new GridData();
		imageData.verticalSpan = 2;
		imageData.verticalAlignment = GridData.FILL;
		imageData.grabExcessHorizontalSpace = false;
		imageData.grabExcessVerticalSpace = false;
		imageData.horizontalAlignment = GridData.FILL;
		GridLayout titleLayout = new GridLayout();
		titleLayout.numColumns = 2;
		titleLayout.verticalSpacing = 5;
		titleLayout.marginWidth = 10;
		titleLayout.marginHeight = 10;
		titleLayout.horizontalSpacing = 5;
		GridData titleCompositeData = new GridData();
		titleCompositeData.grabExcessHorizontalSpace = true;
		titleCompositeData.verticalAlignment = GridData.FILL;
		titleCompositeData.grabExcessVerticalSpace = false;
		titleCompositeData.horizontalAlignment = GridData.FILL;
		titleComposite = new Composite(this, SWT.NONE);
		Display display = titleComposite.getDisplay();
		// System colors belong to the Display, so this white is never disposed here.
		Color bg = display.getSystemColor(SWT.COLOR_WHITE);
		titleComposite.setBackground(bg);
		titleComposite.setLayoutData(titleCompositeData);
		titleComposite.setLayout(titleLayout);
		pageTitle = new Label(titleComposite, SWT.NONE);
		pageTitle.setText("Title");
		pageTitle.setLayoutData(titleData);
		Font font = pageTitle.getFont();
		FontData[] fontData = font.getFontData();
		// The title uses the label's first font face in bold, two points larger; for example, a
		// 9-point default becomes 11-point bold.
		FontData newFontData = new FontData(fontData[0].getName(),
				fontData[0].getHeight() + 2, SWT.BOLD);
		final Font titleFont = new Font(font.getDevice(), newFontData);
		pageTitle.setFont(titleFont);
		// The bold font was created here, so it is disposed together with the title label.
		pageTitle.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				titleFont.dispose();
			}
		});
		// By default SWT labels do not take their parent's background, so each label in the band
		// is set to white explicitly.
		pageTitle.setBackground(bg);
		pageImage = new Label(titleComposite, SWT.NONE);
		pageImage.setLayoutData(imageData);
		pageImage.setBackground(bg);
		pageSubTitle = new Label(titleComposite, SWT.NONE);
		pageSubTitle.setText("SubTitle");
		pageSubTitle.setLayoutData(subTitleData);
		pageSubTitle.setBackground(bg);
	}

	public String getTitle() {
		return pageTitle.getText();
	}

	public String getSubTitle() {
		return pageSubTitle.getText();
	}

	public Image getImage() {
		return pageImage.getImage();
	}

	public void setTitle(String title) {
		pageTitle.setText(title);
	}

	public void setSubTitle(String subTitle) {
		// Black is set every time, which undoes the red that error leaves on the subtitle.
		Color color = getDisplay().getSystemColor(SWT.COLOR_BLACK);
		pageSubTitle.setText(subTitle);
		pageSubTitle.setForeground(color);
	}

	public void setImage(Image image) {
		pageImage.setImage(image);
	}

	/**
	 * An error message takes the subtitle's place in red and stays until the next setSubTitle
	 * restores black text.
	 */
	public void error(String message) {
		Color color = getDisplay().getSystemColor(SWT.COLOR_RED);
		pageSubTitle.setText(message);
		pageSubTitle.setForeground(color);
	}

}
