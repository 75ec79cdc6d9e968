/*
 * Lets the user check request codes and activation codes: each kind has a text field, a check
 * button and a read-only multi-line area that receives the text the model returns. A check button
 * is enabled only while its field holds text, and pressing it passes that text to the model's
 * parse method for that kind of code. The back button, and Escape pressed in any input widget, ask
 * the model to go back. All model calls are skipped when the model is null.
 */
package ucs.lm.form.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import ucs.lm.form.Titled;
import ucs.lm.message.Messages;

/**
 * This class implements parser for request and activation codes
 */
public class LicenseParser extends Composite implements Titled {

    /**
     * Caption in the first column of the request-code row.
     */
    private Label   lbRequestCode = null;
    /**
     * This field holds request code
     */
    private Text    requestCode = null;
    /**
     * This field holds parse code button
     */
    private Button  btnRequestCodeParse = null;
    /**
     * This field holds parsed request code info
     */
    private Text    requestCodeInfo = null;
    
    /**
     * Caption in the first column of the activation-code row.
     */
    private Label   lbActivationCode = null;
    /**
     * This field holds activation code
     */
    private Text    activationCode = null;
    /**
     * This field holds parse activation code button
     */
    private Button  btnActivationCodeParse = null;
    /**
     * This field holds parsed activation code info
     */
    private Text    activationCodeInfo = null;
    /**
     * This field holds return to previous page button
     */
    private Button  btnBack = null;

    /**
     * This field holds codes parser model
     */
    private ParseModel model = null;
    
    /**
     * This constructor creates new LicenseParser object
     * @param parent parent composite object
     * @param style style constant
     * @param model codes parser model
     */    
    public LicenseParser(Composite parent, int style, ParseModel model) {
        super(parent, style);
        this.model = model;
        initialize();
    }

    /**
     * Initialize this object
     */   
    private void initialize() {
        // The grid has three columns: each code row is caption, stretching text field and check
        // button, while both info areas and the back button span all three. Both info areas grab
        // extra height, so they share the spare vertical space.
        GridData bGridData = new GridData();
        bGridData.horizontalSpan = 3;
        GridData activationInfoGridData = new GridData();
        activationInfoGridData.horizontalSpan = 3;
        activationInfoGridData.verticalAlignment = GridData.FILL;
        activationInfoGridData.grabExcessVerticalSpace = true;
        activationInfoGridData.grabExcessHorizontalSpace = true;
        activationInfoGridData.horizontalAlignment = GridData.FILL;
        GridData requestInfoGridData = new GridData();
        requestInfoGridData.grabExcessHorizontalSpace = false;
        requestInfoGridData.horizontalAlignment = GridData.FILL;
        requestInfoGridData.verticalAlignment = GridData.FILL;
        requestInfoGridData.grabExcessVerticalSpace = true;
        requestInfoGridData.horizontalSpan = 3;
        GridData acivationCodeGridData = new GridData();
        acivationCodeGridData.grabExcessHorizontalSpace = true;
        acivationCodeGridData.verticalAlignment = GridData.CENTER;
        acivationCodeGridData.horizontalAlignment = GridData.FILL;
        GridData requestCodeGridData = new GridData();
        requestCodeGridData.grabExcessHorizontalSpace = true;
        requestCodeGridData.verticalAlignment = GridData.CENTER;
        requestCodeGridData.horizontalAlignment = GridData.FILL;
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 3;

        lbRequestCode = new Label(this, SWT.NONE);
        lbRequestCode.setText(Messages.getString("LicenseParser.requestCode"));
        requestCode = new Text(this, SWT.BORDER);
        // Modify fires on every edit, keeping the button in step with the field: any text, even a
        // single space, enables it, and an empty field disables it.
        requestCode.addListener(SWT.Modify, new Listener() {
            public void handleEvent(Event e) {
                // btnRequestCodeParse is created after this listener is added, but no Modify event
                // can arrive before it exists.
                btnRequestCodeParse.setEnabled(!"".equals(requestCode.getText()));
            }
        });
        requestCode.setLayoutData(requestCodeGridData);
        btnRequestCodeParse = new Button(this, SWT.NONE);
        btnRequestCodeParse.setText(Messages.getString("LicenseParser.check")); 
        // Starts disabled because the field starts empty.
        btnRequestCodeParse.setEnabled(false);
        btnRequestCodeParse.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                if (model != null) {
                    // The returned text replaces any earlier result in the info area.
                    requestCodeInfo.setText(model.parseRequest(requestCode.getText()));
                }
            }
        });
        // READ_ONLY keeps results from being edited; WRAP with V_SCROLL lets long results wrap and
        // scroll vertically.
        requestCodeInfo = new Text (this, SWT.MULTI | SWT.BORDER | 
                SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
        requestCodeInfo.setLayoutData(requestInfoGridData);
        lbActivationCode = new Label(this, SWT.NONE);
        lbActivationCode.setText(Messages.getString("LicenseParser.activationCode")); 
        activationCode = new Text(this, SWT.BORDER);
        activationCode.setLayoutData(acivationCodeGridData);
        activationCode.addListener(SWT.Modify, new Listener() {
            public void handleEvent(Event e) {
                // Same rule as the request field: the activation check button is enabled only
                // while its field is not empty.
                btnActivationCodeParse.setEnabled(!"".equals(activationCode.getText()));
            }
        });
        btnActivationCodeParse = new Button(this, SWT.NONE);
        btnActivationCodeParse.setText(Messages.getString("LicenseParser.check"));
        btnActivationCodeParse.setEnabled(false);
        btnActivationCodeParse.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                if (model != null) {
                    // The activation result likewise replaces any earlier one.
                    activationCodeInfo.setText(model.parseActivationCode(activationCode.getText()));
                }
            }
        });
        activationCodeInfo = new Text (this, SWT.MULTI | SWT.BORDER | 
                SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
        activationCodeInfo.setLayoutData(activationInfoGridData);
        btnBack = new Button(this, SWT.NONE);
        btnBack.setText(Messages.getString("LicenseParser.back")); 
        btnBack.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                if (model != null) {
                    model.goBack();
                }
            }
        });
        btnBack.setLayoutData(bGridData);
        // This call resolves to the overload declared below, because the inner KeyListener is the
        // more specific type. It must come after every widget exists, since that overload attaches
        // the listener to each widget by field; the composite itself gets no listener.
        addKeyListener(new KeyListener());
        this.setLayout(gridLayout);
        this.setSize(new Point(379,365));
    }

    /**
     * {@inheritDoc}
     */    
    public String getTitle() {
        return Messages.getString("LicenseParser.checkCode");
    }

    /**
     * This method adds specified keylistener to all page's components
     * @param listener keylistener to add
     */    
    public void addKeyListener(KeyListener listener) {
        // The labels are left out; the back button, both fields, both check buttons and both info
        // areas all share the same listener instance.
        btnBack.addKeyListener(listener);
        requestCode.addKeyListener(listener);
        btnRequestCodeParse.addKeyListener(listener);
        requestCodeInfo.addKeyListener(listener);
        activationCode.addKeyListener(listener);
        btnActivationCodeParse.addKeyListener(listener);
        activationCodeInfo.addKeyListener(listener);
    }
    
    /**
     * This class implements Keylistener
     */    
    private class KeyListener extends KeyAdapter { 
        /**
         * {@inheritDoc}
         */    
        public void keyPressed(KeyEvent e) {
            // Only Escape is handled, and it does the same as the back button.
            switch (e.keyCode) {
                case SWT.ESC: 
                    if (model != null) {
                        model.goBack();
                    }
                    break;
            }
        }
    }
}
