/*
 * Builds a demo window whose menu bar and tool bar are filled from the stock action instances; add
 * binds each action to a menu item and optionally to a tool item. File and Edit actions get this
 * object as ActionListener, so handleEvent writes the chosen action's tool-tip text into the
 * status label. The View menu's tool bar also hosts a read-only zoom combo bound to the fixed-100
 * zoom action, and Help opens a WizardDialog driven by the inner TwoPages model. main runs the
 * usual SWT event loop until the shell is disposed.
 */
package ucs.swt.example;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import ucs.swt.action.Action;
import ucs.swt.action.ActionListener;
import ucs.swt.action.EditAction;
import ucs.swt.action.FileAction;
import ucs.swt.action.HelpAction;
import ucs.swt.action.PreviewAction;
import ucs.swt.action.SystemAction;
import ucs.swt.action.ZoomAction;
import ucs.swt.widget.Wizard;
import ucs.swt.widget.WizardDialog;
import ucs.swt.widget.WizardModel;

/**
 * Example of the ucs.swt library: a window whose menu bar and tool bar are built from the stock
 * actions, File and Edit dispatched to an ActionListener that shows the last action, and a menu
 * entry that opens a two-page wizard dialog.
 */
public class SwtExample implements ActionListener {
	/**
	 * main reads shell to run the event loop; status is written by handleEvent and by
	 * TwoPages.finish.
	 */
	public final Shell shell;
	public final Label status;

	public SwtExample(Display display) {
		shell = new Shell(display);
		shell.setText("ucs.swt example");
		shell.setLayout(new GridLayout());
		Menu bar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(bar);
		ToolBar toolBar = new ToolBar(shell, SWT.FLAT);
		Menu file = menu(bar, "&File");
		// Each loop takes an action group's ids as consecutive integers from the first constant to
		// the last; every File action also gets a tool item.
		for (int id = Action.FILE_NEW; id <= Action.FILE_SAVE_ALL; id++) {
			add(FileAction.instance(id, this), file, toolBar);
		}
		new MenuItem(file, SWT.SEPARATOR);
		for (int id = Action.SYSTEM_PRINT; id <= Action.SYSTEM_EXIT; id++) {
			add(SystemAction.instance(id), file, null);
		}
		Menu edit = menu(bar, "&Edit");
		for (int id = Action.EDIT_CUT; id <= Action.EDIT_FIND_NEXT; id++) {
			// Only the Edit actions up to EDIT_PASTE get a tool item; the later ones appear in the
			// menu only.
			add(EditAction.instance(id, this), edit, id <= Action.EDIT_PASTE ? toolBar : null);
		}
		Menu view = menu(bar, "&View");
		for (int id = Action.ZOOM_FIT_TO_WIDTH; id <= Action.ZOOM_OUT; id++) {
			Action zoom = ZoomAction.instance(id);
			// Ids up to ZOOM_FIT_TO_PAGE take their label from getFixedZoomNames at index id -
			// ZOOM_BASE, so that array is ordered like the ids; only ZOOM_IN and later get tool
			// buttons.
			if (id <= Action.ZOOM_FIT_TO_PAGE) {
				zoom.setText(ZoomAction.getFixedZoomNames()[id - Action.ZOOM_BASE]);
			}
			add(zoom, view, id >= Action.ZOOM_IN ? toolBar : null);
		}
		// A ToolBar hosts a control through a SEPARATOR item: the item's width is set to the
		// packed combo's width and the combo becomes its control.
		ToolItem comboItem = new ToolItem(toolBar, SWT.SEPARATOR);
		Combo zooms = new Combo(toolBar, SWT.READ_ONLY);
		zooms.setItems(ZoomAction.getFixedZoomNames());
		zooms.pack();
		comboItem.setWidth(zooms.getSize().x);
		comboItem.setControl(zooms);
		// The combo is bound to the fixed-100 action with no image and starts on index
		// ZOOM_FIXED_100 - ZOOM_BASE, the same index scheme the menu labels use.
		ZoomAction.instance(Action.ZOOM_FIXED_100).addControl(zooms, Action.IMAGE_NONE);
		zooms.select(Action.ZOOM_FIXED_100 - Action.ZOOM_BASE);
		new MenuItem(view, SWT.SEPARATOR);
		for (int id = Action.PREVIEW_OPEN; id <= Action.PREVIEW_PAGE_MARGIN; id++) {
			add(PreviewAction.instance(id), view, null);
		}
		Menu help = menu(bar, "&Help");
		MenuItem wizard = new MenuItem(help, SWT.PUSH);
		wizard.setText("&Wizard...");
		wizard.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// Each menu choice makes a new TwoPages model and dialog, so every opening starts
				// on the first page.
				new WizardDialog<Composite>(shell, SWT.NONE, new TwoPages()).open("Example wizard");
			}
		});
		for (int id = Action.HELP_ABOUT; id <= Action.HELP_SEARCH; id++) {
			add(HelpAction.instance(id), help, null);
		}
		// The label grabs the spare space and aligns to its end, so it sits at the bottom of the
		// one-column shell.
		status = new Label(shell, SWT.NONE);
		status.setLayoutData(new GridData(SWT.FILL, SWT.END, true, true));
		status.setText("Ready");
		shell.setSize(640, 400);
	}

	/**
	 * Creates a cascade item on the bar and a drop-down menu attached to it, and returns that menu
	 * so items can be added to it.
	 */
	private static Menu menu(Menu bar, String text) {
		MenuItem item = new MenuItem(bar, SWT.CASCADE);
		item.setText(text);
		Menu menu = new Menu(item);
		item.setMenu(menu);
		return menu;
	}

	/**
	 * Each call adds a new push item to the menu, and one to the tool bar when that is not null,
	 * both bound to the action with an IMAGE_SIZE_16 image.
	 */
	private static void add(Action action, Menu menu, ToolBar toolBar) {
		action.addControl(new MenuItem(menu, SWT.PUSH), Action.IMAGE_SIZE_16);
		if (toolBar != null) {
			action.addControl(new ToolItem(toolBar, SWT.PUSH), Action.IMAGE_SIZE_16);
		}
	}

	public void handleEvent(Action action, Display display, int type) {
		// Types below EDIT_BASE count as File actions. The shown name is the tool-tip text before
		// its first tab, so "Save\tCtrl+S" appears as "File: Save".
		status.setText((type < Action.EDIT_BASE ? "File: " : "Edit: ") + action.getToolTipText().split("\t")[0]);
	}

	/** The wizard's model: two pages, finished from the second. */
	public class TwoPages implements WizardModel<Composite> {
		/**
		 * initialize creates first and second once; current, compared by identity, decides which
		 * navigation steps exist.
		 */
		private Composite first;
		private Composite second;
		private Composite current;

		public void initialize(Wizard<Composite> wizard, Composite pageContainer) {
			first = page(pageContainer, "First page");
			second = page(pageContainer, "Second page");
			current = first;
		}

		private Composite page(Composite parent, String text) {
			Composite page = new Composite(parent, SWT.NONE);
			page.setLayout(new GridLayout());
			new Label(page, SWT.NONE).setText(text);
			return page;
		}

		public Composite currentPage() {
			return current;
		}

		public void setCurrentPage(Wizard<Composite> wizard, Composite page) {
			current = page;
		}

		/**
		 * From the first page the next page is the second; from the second page the null result
		 * means there is no next page. priorPage works the same way in reverse.
		 */
		public Composite nextPage() {
			return current == first ? second : null;
		}

		public Composite priorPage() {
			return current == second ? first : null;
		}

		public boolean isFinishing() {
			return current == second;
		}

		/**
		 * finish and cancel both close the shell that holds the pages; only finish updates the
		 * main window's status.
		 */
		public void finish() {
			status.setText("Wizard finished");
			current.getShell().close();
		}

		public void cancel() {
			current.getShell().close();
		}
	}

	public static void main(String[] args) {
		Display display = Display.getDefault();
		SwtExample example = new SwtExample(display);
		example.shell.open();
		// The loop dispatches pending events and sleeps when none are queued, until the window is
		// closed.
		while (!example.shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}
}
