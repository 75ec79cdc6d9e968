/*
 * Find dialog that runs its own Shell and event loop. One integer of bit flags decides which
 * option groups are shown and how they start. The same bit values are rebuilt from the widgets at
 * search time and handed to a SearchListener with the pattern text. Typing in the pattern field
 * runs an incremental search when that option is on, while the Find button runs an explicit search
 * that warns when nothing matches. The window position is remembered across closing and reopening.
 */
package ucs.swt.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import ucs.swt.core.Message;

public class SearchDialog extends Dialog {
	// --------------------------------------------------------------------
	// Style
	public static final int DIRECTION_FORWARD               = 1 << 0;
	public static final int DIRECTION_BACKWARD              = 1 << 1;
	
	public static final int SCOPE_ALL                       = 1 << 2;
	public static final int SCOPE_SELECTED                  = 1 << 3;
	
	public static final int OPTION_CASE_SENSITIVE           = 1 << 4;
	public static final int OPTION_WHOLE_WORD               = 1 << 5;
	public static final int OPTION_WRAP_SEARCH              = 1 << 6;
	public static final int OPTION_INCREMENTAL              = 1 << 7;
	public static final int OPTION_REGULAR_EXPRESSIONS      = 1 << 8;
	
	/**
	 * Bits from 4096 up only choose which groups are built. The lower bits set initial selections
	 * and, for any group not shown, act as its fixed value during searches.
	 */
	public static final int SHOW_DIRECTION                  = 1 << 12;
	public static final int SHOW_SCOPE                      = 1 << 13;
	public static final int SHOW_OPTIONS                    = 1 << 14;
	
	// --------------------------------------------------------------------
	// Options
	public static final int SWAP_DIRECTION                  = 1 << 15;
	
	private Label searchLabel = null;
	private CCombo searchPattern = null;
	private Group direction = null;
	private Button forward = null;
	private Button backward = null;
	private Group selection = null;
	private Button selectionAll = null;
	private Button selectionLines = null;
	private Group options = null;
	private Composite buttonComposite = null;
	private Button findBtn = null;
	private Button cancelBtn = null;

	// Options
	private Button caseSensitive;
	private Button wrapSearch;
	private Button wholeWord;
	private Button incremental;
	private Button regularExpressions;
	
	/**
	 * Receives every search. When it is null, searches are skipped entirely.
	 */
	private SearchListener listener = null;
	/**
	 * Forward, whole document and incremental, with all three groups shown: 1 | 4 | 128 | 4096 |
	 * 8192 | 16384 = 28805.
	 */
	private int defaultStyle = DIRECTION_FORWARD | SCOPE_ALL | OPTION_INCREMENTAL | SHOW_DIRECTION | SHOW_SCOPE | SHOW_OPTIONS;
	private Shell dialog = null;
	/**
	 * Position kept from the last close, so a reopened dialog appears where it was left. Null
	 * until then.
	 */
	private Point location = null;
	/**
	 * Set by a Backspace key press and consumed by the incremental search of the following Modify
	 * event.
	 */
	private boolean switchDirection = false;
	
	public SearchDialog(Shell parent, int style) {
		this(parent, SWT.NONE, null);
	}

	/**
	 * A style of SWT.NONE keeps the default flags. Any other value replaces them whole rather than
	 * adding to them, so a style of only SHOW_OPTIONS hides the direction and scope groups and
	 * sets no direction or scope bit.
	 */
	public SearchDialog(Shell parent, int style, SearchListener listener) {
		super(parent, SWT.NONE);
		this.listener = listener;
		if (style != SWT.NONE) {
			defaultStyle = style;
		}
		initialize();
	}

	private void initialize() {
		// Children are created in the order the grid places them: label, pattern field, direction,
		// scope, options, buttons.
		dialog = new Shell(getParent(), SWT.SHELL_TRIM);
		dialog.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				storeLocation();
			}
		});
		GridData searchLabelData = new GridData();
		searchLabelData.grabExcessHorizontalSpace = true;
		searchLabelData.verticalAlignment = GridData.CENTER;
		searchLabelData.horizontalAlignment = GridData.FILL;
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.minimumWidth = 100;
		GridLayout gridLayout = new GridLayout();
		// Two columns only when both the direction and scope groups are shown. Then those two
		// groups sit side by side and the label and pattern share a row; otherwise each control
		// gets its own row.
		gridLayout.numColumns = (defaultStyle & (SHOW_DIRECTION | SHOW_SCOPE)) == (SHOW_DIRECTION | SHOW_SCOPE) ? 2 : 1;
		searchLabel = new Label(dialog, SWT.NONE);
		searchLabel.setText("Find:"); //$NON-NLS-1$
		searchLabel.setLayoutData(searchLabelData);
		searchPattern = new CCombo(dialog, SWT.BORDER);
		Listener listener = new PatternListener();
		// One listener handles both event types, so the Backspace flag set on KeyDown is still
		// there for the Modify event that follows.
		searchPattern.addListener(SWT.Modify, listener);
		searchPattern.addListener(SWT.KeyDown, listener);
		searchPattern.setLayoutData(gridData);

		if ((defaultStyle & SHOW_DIRECTION) != 0 ) {
			createDirectionGroup();
		}
		if ((defaultStyle & SHOW_SCOPE) != 0) {
			createSelectionGroup();
		}
		if ((defaultStyle & SHOW_OPTIONS) != 0) {
			createOptionsGroup();
		}
		createButtonComposite();
		
		// The layout is set once all children exist, and pack then sizes the shell to their
		// preferred sizes.
		dialog.setLayout(gridLayout);
		dialog.pack();
	}
	
	private class PatternListener implements Listener {
		/*
		 * @see Listener#handleEvent(Event)
		 */
		public void handleEvent(Event e) {
			switch (e.type) {
				case SWT.KeyDown:
					// Only Backspace sets the flag; any other key clears it.
					switchDirection = e.keyCode == SWT.BS;
					break;
				case SWT.Modify:
					// Check if empty input string.
					if ("".equals(searchPattern.getText())) { //$NON-NLS-1$
						findBtn.setEnabled(false);
						dialog.setDefaultButton(cancelBtn);
						return;
					} else {
						findBtn.setEnabled(true);
						dialog.setDefaultButton(findBtn);
					}

					// perform incremental search
					if (isSelected(incremental, OPTION_INCREMENTAL)) {
						doFind(switchDirection, false);
						switchDirection = false;
					}
			}
		}
	}

	public void open() {
		open(null);
	}
	
	public void open(String title) {
		// A closed dialog has a disposed shell, so every widget is rebuilt. The new pattern field
		// has no items until setSearchItems is called again.
		if (dialog.isDisposed()) {
			initialize();
		}
		dialog.setText(title == null || title.equals("") ? "Find" : title); //$NON-NLS-1$ //$NON-NLS-2$
		Display display = dialog.getDisplay();
		// The first opening centres the dialog on the display. For example, bounds of 1920x1080
		// and a 400x300 dialog give (760, 390).
		if (location == null) {
			Rectangle rect = display.getBounds();
			Point size = dialog.getSize();
			location = new Point((rect.width - size.x) / 2, (rect.height - size.y) / 2);
		}
		dialog.setLocation(location);
		dialog.open();
		// Blocks the caller and pumps events until the shell is disposed.
		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * Demonstration entry point with sample pattern items. No listener is set, so searches do
	 * nothing.
	 */
	public static void main(String[] args) {
		SearchDialog d = new SearchDialog(new Shell(), SWT.NONE);
		d.setSearchItems(new String[]{ "abc", "bcd", "cdf", "dfg" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		d.open(null);
	}

	public String[] getSearchItems() {
		return searchPattern.getItems();
	}
	
	public void setSearchItems(String[] items) {
		searchPattern.setItems(items);
	}
	
	private void createDirectionGroup() {
		GridData backwardData = new GridData();
		backwardData.horizontalAlignment = GridData.FILL;
		backwardData.verticalAlignment = GridData.CENTER;
		GridData forwardData = new GridData();
		forwardData.grabExcessHorizontalSpace = true;
		forwardData.verticalAlignment = GridData.CENTER;
		forwardData.horizontalAlignment = GridData.FILL;
		GridData directionData = new GridData();
		directionData.grabExcessHorizontalSpace = true;
		directionData.verticalAlignment = GridData.CENTER;
		directionData.horizontalAlignment = GridData.FILL;
		direction = new Group(dialog, SWT.NONE);
		direction.setLayout(new GridLayout());
		direction.setLayoutData(directionData);
		direction.setText("Direction"); //$NON-NLS-1$
		forward = new Button(direction, SWT.RADIO);
		forward.setText("Forward"); //$NON-NLS-1$
		// If the style has neither direction bit, both radios start unselected and doFind treats
		// that as backward.
		forward.setSelection((defaultStyle & DIRECTION_FORWARD) != 0);
		forward.setLayoutData(forwardData);
		backward = new Button(direction, SWT.RADIO);
		backward.setText("Backward"); //$NON-NLS-1$
		backward.setSelection((defaultStyle & DIRECTION_BACKWARD) != 0);
		backward.setLayoutData(backwardData);
	}
	
	private void createSelectionGroup() {
		GridData selectionLinesData = new GridData();
		selectionLinesData.horizontalAlignment = GridData.FILL;
		selectionLinesData.verticalAlignment = GridData.CENTER;
		GridData selectionAllData = new GridData();
		selectionAllData.grabExcessHorizontalSpace = true;
		selectionAllData.verticalAlignment = GridData.CENTER;
		selectionAllData.horizontalAlignment = GridData.FILL;
		GridData selectionData = new GridData();
		selectionData.grabExcessHorizontalSpace = true;
		selectionData.verticalAlignment = GridData.CENTER;
		selectionData.horizontalAlignment = GridData.FILL;
		selection = new Group(dialog, SWT.NONE);
		selection.setLayout(new GridLayout());
		selection.setLayoutData(selectionData);
		selection.setText("Scope"); //$NON-NLS-1$
		selectionAll = new Button(selection, SWT.RADIO);
		selectionAll.setText("All"); //$NON-NLS-1$
		// Likewise, with neither scope bit set, both radios start unselected and searches use
		// SCOPE_SELECTED.
		selectionAll.setSelection((defaultStyle & SCOPE_ALL) != 0);
		selectionAll.setLayoutData(selectionAllData);
		selectionLines = new Button(selection, SWT.RADIO);
		selectionLines.setText("Selected lines"); //$NON-NLS-1$
		selectionLines.setSelection((defaultStyle & SCOPE_SELECTED) != 0);
		selectionLines.setLayoutData(selectionLinesData);
	}
	
	private void createOptionsGroup() {
		GridData regularExpressionsData = new GridData();
		regularExpressionsData.horizontalAlignment = GridData.FILL;
		regularExpressionsData.grabExcessHorizontalSpace = true;
		regularExpressionsData.verticalAlignment = GridData.CENTER;
		GridData incrementalData = new GridData();
		incrementalData.grabExcessHorizontalSpace = true;
		incrementalData.verticalAlignment = GridData.CENTER;
		incrementalData.horizontalAlignment = GridData.FILL;
		GridData wholeWordData = new GridData();
		wholeWordData.horizontalAlignment = GridData.FILL;
		wholeWordData.grabExcessHorizontalSpace = true;
		wholeWordData.verticalAlignment = GridData.CENTER;
		GridData caseSensitiveData = new GridData();
		caseSensitiveData.horizontalAlignment = GridData.FILL;
		caseSensitiveData.grabExcessHorizontalSpace = true;
		caseSensitiveData.verticalAlignment = GridData.CENTER;
		GridData wrapSearchData = new GridData();
		wrapSearchData.grabExcessHorizontalSpace = true;
		wrapSearchData.verticalAlignment = GridData.CENTER;
		wrapSearchData.horizontalAlignment = GridData.FILL;
		GridLayout optionsLayout = new GridLayout();
		optionsLayout.numColumns = 2;
		GridData optionsData = new GridData();
		// Spans both columns of the dialog grid. Its five check boxes fill a two-column grid,
		// which leaves Regular expressions alone on the third row.
		optionsData.horizontalSpan = 2;
		optionsData.verticalAlignment = GridData.CENTER;
		optionsData.horizontalAlignment = GridData.FILL;
		options = new Group(dialog, SWT.NONE);
		options.setText("Options"); //$NON-NLS-1$
		options.setLayout(optionsLayout);
		options.setLayoutData(optionsData);
		caseSensitive = new Button(options, SWT.CHECK);
		caseSensitive.setText("Case sensitive"); //$NON-NLS-1$
		caseSensitive.setSelection((defaultStyle & OPTION_CASE_SENSITIVE) != 0);
		caseSensitive.setLayoutData(caseSensitiveData);
		wrapSearch = new Button(options, SWT.CHECK);
		wrapSearch.setText("Wrap search"); //$NON-NLS-1$
		wrapSearch.setSelection((defaultStyle & OPTION_WRAP_SEARCH) != 0);
		wrapSearch.setLayoutData(wrapSearchData);
		wholeWord = new Button(options, SWT.CHECK);
		wholeWord.setText("Whole word"); //$NON-NLS-1$
		wholeWord.setSelection((defaultStyle & OPTION_WHOLE_WORD) != 0);
		wholeWord.setLayoutData(wholeWordData);
		incremental = new Button(options, SWT.CHECK);
		incremental.setText("Incremental"); //$NON-NLS-1$
		incremental.setSelection((defaultStyle & OPTION_INCREMENTAL) != 0);
		incremental.setLayoutData(incrementalData);
		regularExpressions = new Button(options, SWT.CHECK);
		regularExpressions.setText("Regular expressions"); //$NON-NLS-1$
		regularExpressions.setSelection((defaultStyle & OPTION_REGULAR_EXPRESSIONS) != 0);
		regularExpressions.setLayoutData(regularExpressionsData);
	}

	private void createButtonComposite() {
		GridData cancelBtnData = new GridData();
		cancelBtnData.grabExcessHorizontalSpace = true;
		cancelBtnData.verticalAlignment = GridData.CENTER;
		cancelBtnData.horizontalAlignment = GridData.FILL;
		cancelBtnData.minimumWidth = 70;
		GridData findBtnData = new GridData();
		findBtnData.grabExcessHorizontalSpace = true;
		findBtnData.verticalAlignment = GridData.CENTER;
		// -1 equals SWT.DEFAULT, leaving the button at its preferred size.
		findBtnData.heightHint = -1;
		findBtnData.widthHint = -1;
		findBtnData.horizontalAlignment = GridData.FILL;
		findBtnData.minimumWidth = 70;
		GridLayout buttonCompositeLayout = new GridLayout();
		buttonCompositeLayout.numColumns = 2;
		buttonCompositeLayout.marginWidth = 0;
		GridData buttonCompositeData = new GridData();
		buttonCompositeData.horizontalSpan = 2;
		// Anchored bottom-right and grabbing spare vertical space, so the buttons stay in the
		// lower right corner as the shell grows.
		buttonCompositeData.verticalAlignment = GridData.END;
		buttonCompositeData.grabExcessHorizontalSpace = false;
		buttonCompositeData.grabExcessVerticalSpace = true;
		buttonCompositeData.horizontalAlignment = GridData.END;
		buttonComposite = new Composite(dialog, SWT.NONE);
		buttonComposite.setLayoutData(buttonCompositeData);
		buttonComposite.setLayout(buttonCompositeLayout);
		findBtn = new Button(buttonComposite, SWT.NONE);
		findBtn.setText("Find"); //$NON-NLS-1$
		findBtn.setLayoutData(findBtnData);
		// Starts disabled because the pattern field starts empty; the Modify handler enables it.
		findBtn.setEnabled(false);
		findBtn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// An explicit search never swaps direction, and a miss shows a warning.
				doFind(false, true);
			}
		});
		cancelBtn = new Button(buttonComposite, SWT.NONE);
		cancelBtn.setText("Cancel"); //$NON-NLS-1$
		cancelBtn.setLayoutData(cancelBtnData);
		cancelBtn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// The location is saved before closing so the next open reuses it.
				storeLocation();
				dialog.close();
			}
		});
		// Cancel stays the default until a non-empty pattern makes Find the default.
		dialog.setDefaultButton(cancelBtn);
	}
	
	/**
	 * Builds the option bits from the current widget states, or from the style for a group that
	 * is not shown. Exactly one direction bit and one scope bit are always set. For example,
	 * Forward, All and Wrap search give 1 | 4 | 64 = 69.
	 */
	private void doFind(boolean switchDirection, boolean explicit) {
		// Without a listener, no bits are built and nothing happens.
		if (listener == null) return;
		
		int opt = 0;
		if (isSelected(forward, DIRECTION_FORWARD)) {
			opt |= DIRECTION_FORWARD;
		} else {
			opt |= DIRECTION_BACKWARD;
		}
		if (isSelected(selectionAll, SCOPE_ALL)) {
			opt |= SCOPE_ALL;
		} else {
			opt |= SCOPE_SELECTED;
		}
		if (isSelected(caseSensitive, OPTION_CASE_SENSITIVE)) {
			opt |= OPTION_CASE_SENSITIVE;
		}
		if (isSelected(wrapSearch, OPTION_WRAP_SEARCH)) {
			opt |= OPTION_WRAP_SEARCH;
		}
		if (isSelected(wholeWord, OPTION_WHOLE_WORD)) {
			opt |= OPTION_WHOLE_WORD;
		}
		if (isSelected(incremental, OPTION_INCREMENTAL)) {
			opt |= OPTION_INCREMENTAL;
		}
		if (isSelected(regularExpressions, OPTION_REGULAR_EXPRESSIONS)) {
			opt |= OPTION_REGULAR_EXPRESSIONS;
		}
		// Set only for incremental searches triggered by Backspace. For example, Forward, All and
		// Incremental after a Backspace give 1 | 4 | 128 | 32768 = 32901.
		if (switchDirection) {
			opt |= SWAP_DIRECTION;
		}
		if (listener != null) {
			boolean r = listener.search(searchPattern.getText(), opt);
			// The OK or Cancel answer to the warning is not used.
			if (!r && explicit) {
				Message.warning(dialog.getShell(), "String not found"); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * A button is null when its group was not built, and then the style bit is used, so hidden
	 * options keep their initial values. For example, without SHOW_OPTIONS, incremental search
	 * depends only on OPTION_INCREMENTAL.
	 */
	private boolean isSelected(Button button, int option) {
		return button == null ? (defaultStyle & option) != 0 : button.getSelection();
	}

	private void storeLocation() {
		// Called from both the Cancel button and the shell's close event.
		location = dialog.getLocation();
	}
}
