/*
 * Shows a Wizard in an application-modal dialog shell, centred on the screen. open blocks in an
 * SWT event loop until the shell is disposed, and nothing in this class disposes it.
 */
package ucs.swt.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class WizardDialog<E extends Composite> extends Dialog {

	private Shell dialog = null;

	private Wizard<E> wizard = null;

	private WizardModel<E> model = null;

	public WizardDialog(Shell parent, int style, WizardModel<E> model) {
		super(parent, style);
		this.model = model;
		initialize();
	}

	private void initialize() {
		dialog = new Shell(getParent(), SWT.BORDER | SWT.APPLICATION_MODAL
				| SWT.DIALOG_TRIM);
		// Creating the Wizard with the model runs model.initialize here, in the dialog
		// constructor, well before open.
		wizard = new Wizard<E>(dialog, SWT.NONE, model);
		wizard.pack();
		dialog.setLayout(new FillLayout());
	}

	public Wizard<E> getWizard() {
		return wizard;
	}

	public WizardModel<E> getModel() {
		return model;
	}

	public void open(String title) {
		// The dialog is packed first because centring needs its final size.
		dialog.pack();
		Point size = dialog.getSize();
		// A null or empty title falls back to "Wizard".
		dialog.setText((title == null || title.equals("")) ? "Wizard" : title);
		Display display = getParent().getDisplay();
		Rectangle rect = display.getBounds();
		// Centres the dialog on the display; for example, a 400×300 dialog on a 1920×1080 screen
		// is placed at (760, 390).
		Point location = new Point((rect.width - size.x) / 2,
				(rect.height - size.y) / 2);
		dialog.setLocation(location);
		dialog.open();
		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

}
