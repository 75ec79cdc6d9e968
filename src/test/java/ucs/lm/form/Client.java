package ucs.lm.form;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Test helper: runs the client's Main window as the program does and works its widgets like a
 * user, finding them by class and label on the page on top. Message boxes are answered with a key
 * press, and counted.
 */
public class Client {
	public static final Display display = Display.getDefault();

	public final Main main = new Main();
	public final Shell shell;
	/** Message boxes answered since the client started. */
	public int dialogs = 0;
	private boolean busy = false;
	/** Message boxes are cancelled instead of confirmed. */
	public boolean cancel = false;

	public Client() {
		try {
			Field listeners = Main.class.getDeclaredField("listeners");
			listeners.setAccessible(true);
			listeners.set(null, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		call(main, "createSShell");
		shell = (Shell) get(main, "sShell");
		shell.open();
		pump();
	}

	public static Object get(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	public static Object call(Object o, String name, Object... args) {
		for (Method m : o.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				try {
					m.setAccessible(true);
					return m.invoke(o, args);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		throw new IllegalArgumentException(name);
	}

	public void pump() {
		for (int i = 0; i < 50; i++) {
			while (display.readAndDispatch()) {
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
		}
	}

	/** The page on top of the window. */
	public Control top() {
		return ((org.eclipse.swt.custom.StackLayout) shell.getLayout()).topControl;
	}

	public <T extends Widget> List<T> all(Class<T> type) {
		List<T> list = new ArrayList<T>();
		collect(shell, type, list);
		return list;
	}

	private static <T extends Widget> void collect(Control c, Class<T> type, List<T> list) {
		if (!c.isVisible()) {
			return;
		}
		if (type.isInstance(c)) {
			list.add(type.cast(c));
		}
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				collect(child, type, list);
			}
		}
	}

	public Button button(String label) {
		for (Button b : all(Button.class)) {
			if (b.getText().equals(label)) {
				return b;
			}
		}
		// A radio button without text is labelled by the Label that follows it.
		for (org.eclipse.swt.widgets.Label l : all(org.eclipse.swt.widgets.Label.class)) {
			Control[] siblings = l.getParent().getChildren();
			for (int i = 1; i < siblings.length; i++) {
				if (siblings[i] == l && l.getText().equals(label) && siblings[i - 1] instanceof Button) {
					return (Button) siblings[i - 1];
				}
			}
		}
		throw new AssertionError("no button " + label);
	}

	public void click(String label) {
		Button b = button(label);
		if ((b.getStyle() & SWT.RADIO) != 0) {
			for (Control c : b.getParent().getChildren()) {
				if (c instanceof Button && (c.getStyle() & SWT.RADIO) != 0) {
					((Button) c).setSelection(c == b);
				}
			}
		}
		select(b);
	}

	/** Sends a Selection event as a click or menu choice does, answering any message box. */
	public void select(final Widget w) {
		run(new Runnable() {
			public void run() {
				w.notifyListeners(SWT.Selection, new Event());
			}
		});
	}

	/** Runs a user action, answering any message box it opens. */
	public void run(Runnable action) {
		busy = true;
		try {
			answerDialogs();
			action.run();
		} finally {
			busy = false;
		}
		pump();
	}

	/** The visible tables, in window order. */
	public org.eclipse.swt.widgets.Table table(int index) {
		return all(org.eclipse.swt.widgets.Table.class).get(index);
	}

	/** Selects a table row as a click does. */
	public void row(org.eclipse.swt.widgets.Table table, int index) {
		table.setSelection(index);
		// A virtual table fills a row when its text is first read.
		table.getItem(index).getText();
		Event e = new Event();
		e.item = table.getItem(index);
		table.notifyListeners(SWT.Selection, e);
		pump();
	}

	/** The texts of a table's rows, columns joined by '|'. */
	public static List<String> rows(org.eclipse.swt.widgets.Table table) {
		List<String> rows = new ArrayList<String>();
		for (org.eclipse.swt.widgets.TableItem item : table.getItems()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < table.getColumnCount(); i++) {
				sb.append(item.getText(i)).append('|');
			}
			rows.add(sb.toString());
		}
		return rows;
	}

	/** Chooses an item of the pop-up menu that a page keeps in its popupMenu field. */
	public void menu(Object page, String label) {
		for (org.eclipse.swt.widgets.MenuItem item : ((org.eclipse.swt.widgets.Menu) get(page, "popupMenu")).getItems()) {
			if (item.getText().equals(label)) {
				select(item);
				return;
			}
		}
		throw new AssertionError("no menu item " + label);
	}

	/** Whether some visible text field shows the value. */
	public boolean shows(String value) {
		for (Text t : all(Text.class)) {
			if (t.getText().equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** Types a new value over the visible text field that shows the old one. */
	public void replace(String old, String value) {
		for (Text t : all(Text.class)) {
			if (t.getText().equals(old)) {
				t.setText(value);
				pump();
				return;
			}
		}
		throw new AssertionError("no field shows " + old);
	}

	/** Picks an entry of the visible combo box that offers it. */
	public void choose(String item) {
		for (org.eclipse.swt.widgets.Combo c : all(org.eclipse.swt.widgets.Combo.class)) {
			if (c.indexOf(item) >= 0) {
				c.select(c.indexOf(item));
				select(c);
				return;
			}
		}
		throw new AssertionError("no combo offers " + item);
	}

	/** Finds rows on a search page and opens the first one. */
	public void open(String page, String mode, String pattern) {
		click(page);
		click(mode);
		type(0, pattern);
		click("Search");
		row(table(0), 0);
		click("Select");
	}

	public Text text(int index) {
		return all(Text.class).get(index);
	}

	public void type(int index, String value) {
		text(index).setText(value);
	}

	/**
	 * While an action runs, a timer that fires means a modal message box is open: it is answered
	 * OK, or Cancel when cancel is set, as its buttons do (GTK's "response" signal).
	 */
	private void answerDialogs() {
		display.timerExec(300, new Runnable() {
			public void run() {
				if (!busy) {
					return;
				}
				try {
					long list = (Long) gtk("gtk.GTK", "gtk_window_list_toplevels");
					for (long l = list; l != 0; l = (Long) gtk("gtk.OS", "g_list_next", l)) {
						long window = (Long) gtk("gtk.OS", "g_list_data", l);
						if ((Boolean) gtk("gtk.GTK", "gtk_window_get_modal", window)
								&& (Boolean) gtk("gtk.GTK", "gtk_widget_get_visible", window)) {
							dialogs++;
							gtk("gtk.OS", "g_signal_emit_by_name", window, "response\0".getBytes(),
									(long) (cancel ? SWT.CANCEL : SWT.OK));
						}
					}
					gtk("gtk.OS", "g_list_free", list);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				display.timerExec(300, this);
			}
		});
	}

	private static Object gtk(String type, String name, Object... args) throws Exception {
		for (Method m : Class.forName("org.eclipse.swt.internal." + type).getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length
					&& (args.length < 3 || m.getParameterTypes()[2] == long.class)) {
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Starts the back-end stand-in on a fresh copy of its data. */
	public static org.eclipse.jetty.server.Server backEnd() {
		try {
			return backend.BackEnd.start("stubs/backend/data.txt", "stubs/backend/users.xml");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A key pressed in a control. */
	public void key(Control c, int code) {
		Event e = new Event();
		e.keyCode = code;
		c.notifyListeners(SWT.KeyDown, e);
		pump();
	}

	public void login(String user, String password) {
		type(0, user);
		type(1, password);
		click(ucs.lm.message.Messages.getString("Login.login"));
	}

	public void close() {
		if (!shell.isDisposed()) {
			shell.dispose();
		}
		pump();
	}
}
