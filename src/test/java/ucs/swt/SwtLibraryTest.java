/*
 * Drives one example window of the library through its menu bar and checks what the window shows
 * afterwards. Menu items are found by their visible labels and fired with bare Selection events,
 * and the results are read from the example's status line. The dialog tests schedule a timer on
 * the shared display before they open a dialog. The timer's code runs while the dialog is open: it
 * finds the dialog's shell, records what it sees and then presses Finish or closes the shell. The
 * assertions read those records only after the opening call has returned.
 */
package ucs.swt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.Test;

import ucs.lm.form.Client;
import ucs.swt.action.Action;
import ucs.swt.action.ZoomAction;
import ucs.swt.example.SwtExample;
import ucs.swt.widget.Wizard;
import ucs.swt.widget.SearchDialog;
import ucs.swt.widget.SearchListener;

/** The stock actions, the wizard dialog and the search dialog, through the library's example. */
public class SwtLibraryTest {
	/**
	 * Every test and every timer runs on the thread that owns this display.
	 */
	private static final Display display = Display.getDefault();
	/** One window for the class: the stock actions are created once and keep their listener. */
	private static final SwtExample example = new SwtExample(display);

	@AfterClass
	public static void close() {
		// Runs once after all tests; each dialog is closed inside its own test.
		example.shell.dispose();
	}

	/**
	 * Looks up a menu item by the text of its top-level menu and its own label, with the '&'
	 * mnemonic markers removed from both. For items, any text after a tab (the accelerator) and
	 * surrounding spaces are also cut off, so "&Save\tCtrl+S" under "&File" matches ("File",
	 * "Save"). No match throws an AssertionError that names the menu and label.
	 */
	private MenuItem item(String menu, String label) {
		for (MenuItem top : example.shell.getMenuBar().getItems()) {
			if (top.getText().replace("&", "").equals(menu)) {
				for (MenuItem item : top.getMenu().getItems()) {
					if (item.getText().replace("&", "").split("\t")[0].trim().equals(label)) {
						return item;
					}
				}
			}
		}
		throw new AssertionError(menu + " " + label);
	}

	@Test
	public void fileAndEditActionsReachTheListener() {
		// A bare Event runs the item's Selection listeners directly; the example's listener writes
		// "menu: label" into the status line.
		item("File", "Save").notifyListeners(SWT.Selection, new Event());
		assertEquals("File: Save", example.status.getText());
		item("Edit", "Copy").notifyListeners(SWT.Selection, new Event());
		assertEquals("Edit: Copy", example.status.getText());
		// Cut and Exit must not share a keyboard accelerator.
		assertNotEquals(item("Edit", "Cut").getAccelerator(), item("File", "Exit").getAccelerator());
	}

	@Test
	public void fitZoomActionsAreLabelledAsTheyAreNumbered() {
		// Without a tooltip a menu item is labelled by the action's text.
		ZoomAction.instance(Action.ZOOM_FIT_TO_WIDTH).setToolTipText(null);
		List<String> labels = new ArrayList<String>();
		// Collects, in menu order, every item of the menu that holds "Fit to width" whose text
		// starts with "Fit".
		for (MenuItem item : item("View", "Fit to width").getParent().getItems()) {
			if (item.getText().startsWith("Fit")) {
				labels.add(item.getText());
			}
		}
		// The raw texts are compared, so these items may carry neither a mnemonic '&' nor
		// accelerator text.
		assertEquals(List.of("Fit to width", "Fit to height", "Fit to page"), labels);
	}

	/**
	 * Searches depth-first, c first and then each child of a Composite in child order, for a
	 * Button whose text equals label exactly. Returns null when none is found.
	 */
	private static Button button(Control c, String label) {
		if (c instanceof Button && ((Button) c).getText().equals(label)) {
			return (Button) c;
		}
		if (c instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) c).getChildren()) {
				Button b = button(child, label);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	@Test
	public void wizardDialogFillsItsShellAndGoesThroughTwoPagesToFinish() {
		final List<String> seen = new ArrayList<String>();
		display.timerExec(500, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					// The main window is skipped by identity and the wizard is found by its title.
					if (shell != example.shell && shell.getText().equals("Example wizard")) {
						// Assumes the wizard is the first child of its shell.
						Wizard<?> wizard = (Wizard<?>) shell.getChildren()[0];
						// Records four facts in order: the shell uses a FillLayout, the wizard
						// covers the client area, Finish is disabled on the first page, and Finish
						// is enabled after Next.
						seen.add(String.valueOf(shell.getLayout() instanceof FillLayout));
						seen.add(String.valueOf(wizard.getBounds().equals(shell.getClientArea())));
						seen.add(String.valueOf(button(shell, "Finish").isEnabled()));
						button(shell, "Next >").notifyListeners(SWT.Selection, new Event());
						seen.add(String.valueOf(button(shell, "Finish").isEnabled()));
						button(shell, "Finish").notifyListeners(SWT.Selection, new Event());
					}
				}
			}
		});
		item("Help", "Wizard...").notifyListeners(SWT.Selection, new Event());
		// Each value in the list matches one recorded step; an empty list means the timer never
		// found the wizard shell.
		assertEquals(List.of("true", "true", "false", "true"), seen);
		assertEquals("Wizard finished", example.status.getText());
	}

	@Test
	public void searchDialogWithoutOptionGroupsSearchesWithItsStyle() {
		final int style = SearchDialog.DIRECTION_FORWARD | SearchDialog.SCOPE_ALL | SearchDialog.OPTION_INCREMENTAL;
		// A one-element array, because the anonymous listener can only write into an effectively
		// final variable.
		final int[] searched = { 0 };
		SearchDialog dialog = new SearchDialog(example.shell, style, new SearchListener() {
			public boolean search(String pattern, int option) {
				searched[0] = option;
				return true;
			}
		});
		((CCombo) Client.get(dialog, "searchPattern")).setText("abc");
		((Shell) Client.get(dialog, "dialog")).dispose();
		// Expects the listener to get the constructor's style unchanged as its option.
		assertEquals(style, searched[0]);
	}

	@Test
	public void searchDialogExampleRuns() {
		final boolean[] shown = { false };
		// Closes the first visible shell that holds a Cancel button and records that such a shell
		// was shown.
		display.timerExec(500, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					Button cancel = button(shell, "Cancel");
					if (shell.isVisible() && cancel != null) {
						shown[0] = true;
						shell.close();
						return;
					}
				}
			}
		});
		// Returns only after the timer has closed the dialog opened by main.
		SearchDialog.main(new String[0]);
		assertTrue(shown[0]);
	}
}
