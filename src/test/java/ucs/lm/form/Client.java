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
	public void select(Widget w) {
		busy = true;
		try {
			answerDialogs();
			w.notifyListeners(SWT.Selection, new Event());
		} finally {
			busy = false;
		}
		pump();
	}

	public Text text(int index) {
		return all(Text.class).get(index);
	}

	public void type(int index, String value) {
		text(index).setText(value);
	}

	/**
	 * While a selection runs, a timer that fires means a modal message box is open: it is
	 * answered with Return (OK).
	 */
	private void answerDialogs() {
		display.timerExec(300, new Runnable() {
			public void run() {
				if (!busy) {
					return;
				}
				dialogs++;
				Event key = new Event();
				key.type = SWT.KeyDown;
				key.keyCode = SWT.CR;
				key.character = '\r';
				display.post(key);
				key.type = SWT.KeyUp;
				display.post(key);
				display.timerExec(300, this);
			}
		});
	}

	/** Starts the back-end stand-in on a fresh copy of its data. */
	public static org.eclipse.jetty.server.Server backEnd() {
		try {
			return backend.BackEnd.start("stubs/backend/data.txt", "stubs/backend/users.xml");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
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
