/*
 * Builds an SWT form for entering or viewing one license request: an embedded object/corporation
 * block, software and reason combos, station count, a validity period, request/key/activation
 * codes, a notification mail and a description. initialize creates every widget in grid order;
 * setData fills them from a map, clear restores defaults, and buildParams turns the current state
 * into a comma-separated key:'value' string. Checkbox and scale listeners keep the code fields and
 * period pickers consistent. updateRequestCodeState runs after every change to the two generate
 * flags, so the request code stays editable only while neither code is generated.
 */
package ucs.lm.form.common;

import data.common.CorporationHolder;
import data.common.ObjectHolder;
import data.license.LicenseSoftware;
import data.license.RequestReason;

import java.net.URL;
import java.util.Calendar;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import ucs.lm.data.Reason;
import ucs.lm.data.Software;
import ucs.lm.form.LicenseObject;
import ucs.lm.form.Main;
import ucs.lm.message.Messages;

public class Request extends Composite implements RequestListener, CorporationChangeListener, ObjectChangeListener {

    private static Logger logger = Logger.getLogger(Request.class);

    /**
     * Each period constant is both a Scale position (the scale runs from 0 to UNLIMITED_PERIOD)
     * and an index into periods, so the label shown for a scale value is periods[value].
     */
    public static final int OTHER_PERIOD = 0;
    public static final int ONE_WEEK_PERIOD = 1;
    public static final int TWO_WEEK_PERIOD = 2;
    public static final int ONE_MONTH_PERIOD = 3;
    public static final int TWO_MONTH_PERIOD = 4;
    public static final int THREE_MONTH_PERIOD = 5;
    public static final int UNLIMITED_PERIOD = 6;

    /**
     * Both background images are loaded once, when the class is first initialized, and are null if
     * loading failed; setData picks one of them as the panel background.
     */
    private static Image yellow_line = loadImage("yellow-line.gif");
    private static Image red_line = loadImage("red-line.gif");

    /**
     * Must keep the same order as the period constants above, since it is indexed by them.
     */
    public static final String[] periods = new String[] { Messages.getString("Request.other"),
            Messages.getString("Request.oneWeek"), Messages.getString("Request.twoWeek"),
            Messages.getString("Request.oneMonth"), Messages.getString("Request.twoMonth"),
            Messages.getString("Request.threeMonth"), Messages.getString("Request.unlimited") };

    private Label labelSoftware = null;
    private Combo softwareCombo = null;
    private Label labelReason = null;
    private Combo reasonCombo = null;
    /**
     * Embedded editor for the object (code, name, full name, showroom flag) and its corporation
     * holder; the generate checkboxes and setData/clear drive it.
     */
    protected LicenseObject commonInfo;
    private Group commonGroup;
    private Button checkGenCorporationCode = null;
    private Label labelGenCorporationCode = null;
    private Button checkGenObjectCode = null;
    private Label labelGenObjectCode = null;
    private Label labelStationCount = null;
    private Button checkSpecifyPeriod = null;
    private Label labelSpecifyPeriod = null;
    private Label labelFromPeriod = null;
    private DateTime fromPeriod = null;
    private Label labelToPeriod = null;
    private DateTime toPeriod = null;
    private Scale scalePeriod = null;
    private Label labelRequestCode = null;
    private Text requestCode = null;
    private Label labelKeyCode = null;
    private Text keyCode = null;
    private Label labelActivationCode = null;
    private Text activationCode = null;
    private Button checkNotifyGeneration = null;
    private Label labelNotifyGeneration = null;
    private Text notifyMail = null;
    private Group descriptionGroup = null; 

    private Text description = null;
    private Spinner spinnerStationCount = null;
    private Label selectedPeriod = null;
    /**
     * Holds the last map passed to setData.
     */
    private Map<String, Object> data = null;
    private Group group = null;

    /**
     * Registers this panel with Main before building the child widgets in initialize.
     */
    public Request(Composite parent, int style) {
        super(parent, style);
        Main.addDictionaryListener(this);
        initialize();
    }
    private void initialize() {
        // All layout data objects are prepared first; the widgets below are then created in
        // reading order, because a GridLayout places children row by row in creation order across
        // four columns.
        GridData keyCodeData = new GridData();
        GridData spinnerStationCountData = new GridData();
        spinnerStationCountData.horizontalSpan = 2;
        GridData toPeriodData = new GridData();
        toPeriodData.grabExcessHorizontalSpace = true;
        toPeriodData.verticalAlignment = GridData.CENTER;
        toPeriodData.horizontalAlignment = GridData.FILL;
        GridData selectedPeriodData = new GridData();
        selectedPeriodData.horizontalAlignment = GridData.FILL;
        selectedPeriodData.grabExcessHorizontalSpace = true;
        selectedPeriodData.verticalAlignment = GridData.END;
        GridData checkSpecifyPeriodData = new GridData();
        checkSpecifyPeriodData.horizontalAlignment = GridData.END;
        checkSpecifyPeriodData.verticalAlignment = GridData.CENTER;
        GridData labelToPeriodData = new GridData();
        labelToPeriodData.horizontalAlignment = GridData.END;
        labelToPeriodData.verticalAlignment = GridData.CENTER;
        GridData labelFromPeriodData = new GridData();
        labelFromPeriodData.horizontalAlignment = GridData.END;
        labelFromPeriodData.verticalAlignment = GridData.CENTER;
        GridData notifyMailData = new GridData();
        notifyMailData.horizontalAlignment = GridData.FILL;
        notifyMailData.horizontalSpan = 2;
        notifyMailData.grabExcessHorizontalSpace = true;
        notifyMailData.verticalAlignment = GridData.CENTER;
        GridData fromPeriodData = new GridData();
        fromPeriodData.verticalAlignment = GridData.CENTER;
        fromPeriodData.grabExcessHorizontalSpace = true;
        fromPeriodData.horizontalAlignment = GridData.FILL;
        GridData activationCodeData = new GridData();
        activationCodeData.horizontalAlignment = GridData.FILL;
        activationCodeData.horizontalSpan = 2;
        activationCodeData.grabExcessHorizontalSpace = true;
        activationCodeData.verticalAlignment = GridData.CENTER;
        GridData requestCodeData = new GridData();
        requestCodeData.horizontalSpan = 2;
        requestCodeData.horizontalAlignment = GridData.FILL;
        requestCodeData.verticalAlignment = GridData.CENTER;
        requestCodeData.grabExcessHorizontalSpace = true;
        GridData labelSpecifyPeriodData = new GridData();
        labelSpecifyPeriodData.horizontalSpan = 2;
        labelSpecifyPeriodData.horizontalAlignment = GridData.FILL;
        labelSpecifyPeriodData.verticalAlignment = GridData.CENTER;
        labelSpecifyPeriodData.grabExcessHorizontalSpace = true;
        GridData labelGenObjectCodeData = new GridData();
        labelGenObjectCodeData.horizontalSpan = 3;
        labelGenObjectCodeData.horizontalAlignment = GridData.BEGINNING;
        labelGenObjectCodeData.verticalAlignment = GridData.CENTER;
        labelGenObjectCodeData.grabExcessHorizontalSpace = true;
        GridData labelGenCorporationCodeData = new GridData();
        labelGenCorporationCodeData.horizontalSpan = 3;
        labelGenCorporationCodeData.horizontalAlignment = GridData.BEGINNING;
        labelGenCorporationCodeData.verticalAlignment = GridData.CENTER;
        labelGenCorporationCodeData.grabExcessHorizontalSpace = true;
        GridData scalePeriodData = new GridData();
        scalePeriodData.verticalSpan = 2;
        scalePeriodData.verticalAlignment = GridData.CENTER;
        scalePeriodData.grabExcessHorizontalSpace = true;
        scalePeriodData.horizontalAlignment = GridData.FILL;
        // Four columns: a filler or checkbox column, a label column, and two value columns, which
        // is why most value widgets span 2.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 4;
        // The common group spans all four columns, so it forms the first row on its own.
        createCommonGroup();
        checkGenCorporationCode = new Button(this, SWT.CHECK);
        // Ticking "generate corporation code" disables manual entry of that code and sets it to 0,
        // the same value change(CorporationHolder) reads as "generate".
        checkGenCorporationCode.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                commonInfo.enableControl(LicenseObject.CORPORATION_CODE, !checkGenCorporationCode.getSelection());
                if (checkGenCorporationCode.getSelection() && commonInfo.getCorporationHolder() != null)
                    commonInfo.getCorporationHolder().setCode(0);
                updateRequestCodeState();
            }
        });
        labelGenCorporationCode = new Label(this, SWT.NONE);
        labelGenCorporationCode.setText(Messages.getString("Request.genCCode"));
        // Spans the remaining three columns of the checkbox's row.
        labelGenCorporationCode.setLayoutData(labelGenCorporationCodeData);
        checkGenObjectCode = new Button(this, SWT.CHECK);
        checkGenObjectCode.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                commonInfo.enableControl(LicenseObject.OBJECT_CODE, !checkGenObjectCode.getSelection());
                // 0 marks the object code as to-be-generated, matching change(ObjectHolder), which
                // ticks this box when the code is 0.
                if (checkGenObjectCode.getSelection()) commonInfo.setCode(0);
                updateRequestCodeState();
            }
        });
        labelGenObjectCode = new Label(this, SWT.NONE);
        labelGenObjectCode.setText(Messages.getString("Request.genCode"));
        labelGenObjectCode.setLayoutData(labelGenObjectCodeData);
        // Setting the layout after some children exist is harmless, since GridLayout only
        // positions children when the composite is laid out.
        this.setLayout(gridLayout);
        this.setSize(new Point(393, 533));
        // Empty labels fill the first column so each label/value pair lines up under the two
        // checkbox columns.
        @SuppressWarnings("unused")
        Label filler = new Label(this, SWT.NONE);
        labelSoftware = new Label(this, SWT.NONE);
        labelSoftware.setText(Messages.getString("Request.software"));
        createSoftwareCombo();
        filler = new Label(this, SWT.NONE);
        labelReason = new Label(this, SWT.NONE);
        labelReason.setText(Messages.getString("Request.reason"));
        createReasonCombo();
        filler = new Label(this, SWT.NONE);
        labelStationCount = new Label(this, SWT.NONE);
        labelStationCount.setText(Messages.getString("Request.stations"));
        spinnerStationCount = new Spinner(this, SWT.BORDER);
        spinnerStationCount.setLayoutData(spinnerStationCountData);
        // Arguments are selection 1, minimum 0, maximum 255, no decimal digits, increment 1 and
        // page increment 1.
        spinnerStationCount.setValues(1, 0, 255, 0, 1, 1);
        checkSpecifyPeriod = new Button(this, SWT.CHECK);
        checkSpecifyPeriod.setLayoutData(checkSpecifyPeriodData);
        // Ticking the box starts a custom period: the scale goes back to "other" and both dates
        // reset to today. Unticking only disables the pickers and leaves their dates as they were.
        checkSpecifyPeriod.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (checkSpecifyPeriod.getSelection()) {
                    scalePeriod.setSelection(OTHER_PERIOD);
                    Calendar cal = Calendar.getInstance();
                    fromPeriod.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                    toPeriod.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                    fromPeriod.setEnabled(true);
                    toPeriod.setEnabled(true);
                    scalePeriod.setEnabled(true);
                    selectedPeriod.setText(periods[OTHER_PERIOD]);
                } else {
                    fromPeriod.setEnabled(false);
                    toPeriod.setEnabled(false);
                    scalePeriod.setEnabled(false);
                }
            }
        });
        labelSpecifyPeriod = new Label(this, SWT.NONE);
        labelSpecifyPeriod.setText(Messages.getString("Request.specifyPeriod"));
        labelSpecifyPeriod.setLayoutData(labelSpecifyPeriodData);
        selectedPeriod = new Label(this, SWT.CENTER);
        selectedPeriod.setLayoutData(selectedPeriodData);
        filler = new Label(this, SWT.NONE);
        labelFromPeriod = new Label(this, SWT.NONE);
        labelFromPeriod.setText(Messages.getString("Request.from"));
        labelFromPeriod.setLayoutData(labelFromPeriodData);
        fromPeriod = new DateTime(this, SWT.BORDER);
        fromPeriod.setEnabled(false);
        fromPeriod.setLayoutData(fromPeriodData);
        scalePeriod = new Scale(this, SWT.HORIZONTAL);
        scalePeriod.setMaximum(UNLIMITED_PERIOD);
        scalePeriod.setPageIncrement(1);
        scalePeriod.setLayoutData(scalePeriodData);
        scalePeriod.setEnabled(false);
        // Recomputes the end date from the start date whenever the scale moves. SWT DateTime
        // months are zero-based like Calendar.MONTH, so values pass between them unchanged; only
        // year, month and day are copied and the time of day is irrelevant.
        scalePeriod.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, fromPeriod.getYear());
                c.set(Calendar.MONTH, fromPeriod.getMonth());
                c.set(Calendar.DATE, fromPeriod.getDay());
                int value = scalePeriod.getSelection();
                selectedPeriod.setText(periods[value]);
                // For example, ONE_WEEK from a Monday gives the next Monday. ONE_MONTH from the
                // 31st of a month with 31 days lands on the last day of a shorter following month,
                // because Calendar.add clamps the day.
                switch (value) {
                    // "Other" leaves the end equal to the start, adjusted off a weekend below.
                    case OTHER_PERIOD:
                        break;
                    case ONE_WEEK_PERIOD:
                        c.add(Calendar.DATE, 7);
                        break;
                    case TWO_WEEK_PERIOD:
                        c.add(Calendar.DATE, 14);
                        break;
                    case ONE_MONTH_PERIOD:
                        c.add(Calendar.MONTH, 1);
                        break;
                    case TWO_MONTH_PERIOD:
                        c.add(Calendar.MONTH, 2);
                        break;
                    case THREE_MONTH_PERIOD:
                        c.add(Calendar.MONTH, 3);
                        break;
                    // Choosing unlimited switches the whole period section off. The end date is
                    // still set below to the weekend-adjusted start date.
                    case UNLIMITED_PERIOD:
                        checkSpecifyPeriod.setSelection(false);
                        scalePeriod.setEnabled(false);
                        fromPeriod.setEnabled(false);
                        toPeriod.setEnabled(false);
                        break;
                }
                // Moves an end date that falls on a weekend to the following Monday before it is
                // shown.
                correctDate(c);
                toPeriod.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
            }
        });
        filler = new Label(this, SWT.NONE);
        labelToPeriod = new Label(this, SWT.NONE);
        labelToPeriod.setText(Messages.getString("Request.to"));
        labelToPeriod.setLayoutData(labelToPeriodData);
        toPeriod = new DateTime(this, SWT.BORDER);
        toPeriod.setEnabled(false);
        toPeriod.setLayoutData(toPeriodData);
        filler = new Label(this, SWT.NONE);
        labelRequestCode = new Label(this, SWT.NONE);
        labelRequestCode.setText(Messages.getString("Request.requestCode"));
        requestCode = new Text(this, SWT.CENTER | SWT.BORDER);
        // The request code and notification mail are both limited to 64 characters.
        requestCode.setTextLimit(64);
        requestCode.setLayoutData(requestCodeData);
        filler = new Label(this, SWT.NONE);
        labelKeyCode = new Label(this, SWT.NONE);
        labelKeyCode.setText(Messages.getString("Request.keyCode"));
        keyCode = new Text(this, SWT.CENTER | SWT.BORDER);
        // Key and activation codes are read-only; they are only ever filled by setData or emptied
        // by clear.
        keyCode.setEditable(false);
        keyCode.setLayoutData(keyCodeData);
        filler = new Label(this, SWT.NONE);
        filler = new Label(this, SWT.NONE);
        labelActivationCode = new Label(this, SWT.NONE);
        labelActivationCode.setText(Messages.getString("Request.activationCode"));
        activationCode = new Text(this, SWT.CENTER | SWT.BORDER);
        activationCode.setEditable(false);
        activationCode.setLayoutData(activationCodeData);
        checkNotifyGeneration = new Button(this, SWT.CHECK);
        checkNotifyGeneration.setSelection(false);
        checkNotifyGeneration.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Each time the box is ticked, the mail field is overwritten with Main's
                // notification address, or emptied when that is null.
                if (checkNotifyGeneration.getSelection()) {
                    notifyMail.setEnabled(true);
                    String mail = Main.getNotifyMail();
                    notifyMail.setText(mail == null ? "" : mail);
                } else
                    notifyMail.setEnabled(false);
            }
        });
        labelNotifyGeneration = new Label(this, SWT.NONE);
        labelNotifyGeneration.setText(Messages.getString("Request.notify"));
        notifyMail = new Text(this, SWT.BORDER);
        notifyMail.setTextLimit(64);
        notifyMail.setEnabled(false);
        notifyMail.setLayoutData(notifyMailData);
        createDescriptionGroup();
    }

    /**
     * The request code can only be typed when both codes are entered by hand. If either is
     * generated, any existing request code is erased, including one just loaded by setData.
     */
    private void updateRequestCodeState() {
        if (!checkGenObjectCode.getSelection() && !checkGenCorporationCode.getSelection()) {
            requestCode.setEditable(true);
        } else {
            requestCode.setText("");
            requestCode.setEditable(false);
        }
    }

    /**
     * Saturday moves forward 2 days and Sunday 1 day, so both land on Monday; weekdays are left
     * untouched.
     */
    public static void correctDate(Calendar c) {
        int day = c.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SUNDAY) c.add(Calendar.DATE, 1);
        else if (day == Calendar.SATURDAY) c.add(Calendar.DATE, 2);
    }
    /**
     * This method initializes created softwareCombo
     *
     */
    private void createSoftwareCombo() {
        GridData softwareComboData = new GridData();
        softwareComboData.horizontalSpan = 2;
        softwareComboData.verticalAlignment = GridData.CENTER;
        softwareComboData.grabExcessHorizontalSpace = true;
        softwareComboData.horizontalAlignment = GridData.FILL;
        // Read-only, so the text can only be one of the added item names; getSoftware relies on
        // that to look up the object.
        softwareCombo = new Combo(this, SWT.READ_ONLY);
        softwareCombo.setLayoutData(softwareComboData);
    }
    /**
     * This method initializes created reasonCombo
     *
     */
    private void createReasonCombo() {
        GridData reasonComboData = new GridData();
        reasonComboData.horizontalAlignment = GridData.FILL;
        reasonComboData.horizontalSpan = 2;
        reasonComboData.grabExcessHorizontalSpace = true;
        reasonComboData.verticalAlignment = GridData.CENTER;
        reasonCombo = new Combo(this, SWT.READ_ONLY);
        reasonCombo.setLayoutData(reasonComboData);
    }
    /**
     * This method initializes commonGroup
     *
     */
    private void createCommonGroup() {
        GridData commonGroupData = new GridData();
        commonGroupData.horizontalSpan = 4;
        commonGroupData.verticalAlignment = GridData.CENTER;
        commonGroupData.grabExcessHorizontalSpace = true;
        commonGroupData.horizontalAlignment = GridData.FILL;
        commonGroup = new Group(this, SWT.NONE);
        commonGroup.setLayout(new GridLayout());
        commonGroup.setLayoutData(commonGroupData);
        createCommonInfo();
        commonGroup.setText(Messages.getString("Request.commonInfo"));
    }
    /**
     * This method initializes commonInfo
     *
     */
    private void createCommonInfo() {
        GridData commonInfoData = new GridData();
        commonInfoData.horizontalAlignment = GridData.FILL;
        commonInfoData.grabExcessHorizontalSpace = true;
        commonInfoData.verticalAlignment = GridData.CENTER;
        GridLayout commonInfoLayout = new GridLayout();
        commonInfoLayout.numColumns = 4;
        commonInfo = new LicenseObject(commonGroup, SWT.NONE);
        // The object name, corporation name and showroom flag are never edited here; only the code
        // fields are toggled, by the generate checkboxes.
        commonInfo.enableControl(LicenseObject.OBJECT_NAME | LicenseObject.CORPORATION_NAME | LicenseObject.SHOWROOM_FLAG, false);
        commonInfo.setLayout(commonInfoLayout);
        commonInfo.setLayoutData(commonInfoData);
    }
    
    /**
     * This method initializes descriptionGroup
     *
     */
    private void createDescriptionGroup() {
        GridLayout descriptionGroupLayout = new GridLayout();
        descriptionGroupLayout.numColumns = 2;
        GridData descriptionData = new GridData();
        descriptionData.grabExcessHorizontalSpace = true;
        descriptionData.horizontalAlignment = GridData.FILL;
        descriptionData.verticalAlignment = GridData.FILL;
        // A height hint of 30 gives the multi-line description a small minimum height while
        // grabExcessVerticalSpace lets it take any remaining height.
        descriptionData.heightHint = 30;
        descriptionData.grabExcessVerticalSpace = true;
        GridData gridData = new GridData();
        gridData.horizontalSpan = 4;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;
        gridData.grabExcessVerticalSpace = true;
        gridData.grabExcessHorizontalSpace = true;
        
        descriptionGroup = new Group(this, SWT.NONE);
        descriptionGroup.setLayoutData(gridData);
        descriptionGroup.setLayout(descriptionGroupLayout);
        descriptionGroup.setText(Messages.getString("Request.description"));
        
        description = new Text(descriptionGroup, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
        // The description is limited to 255 characters.
        description.setTextLimit(255);
        description.setLayoutData(descriptionData);
    }
    
    /**
     * Replaces the items and stores each reason under its own name as widget data, so getReason
     * can map the selected text back to the object. With duplicate names, the combo shows both
     * entries but both resolve to the last reason added.
     */
    public void updateReasons(Collection<RequestReason> reasons) {
        reasonCombo.setItems(new String[0]);
        for (RequestReason r : reasons) {
            reasonCombo.add(r.getName());
            reasonCombo.setData(r.getName(), r);
        }
    }
    /**
     * Works the same way as updateReasons, keying each software entry by its name.
     */
    public void updateSoftware(Collection<LicenseSoftware> software) {
        softwareCombo.setItems(new String[0]);
        for (LicenseSoftware s : software) {
            softwareCombo.add(s.getName());
            softwareCombo.setData(s.getName(), s);
        }
    }

    /**
     * The generate box is ticked only for a non-null holder whose code is 0; a null holder unticks
     * it.
     */
    @Override
    public void change(CorporationHolder o) {
        commonInfo.change(o);
        checkGenCorporationCode.setSelection(o != null && o.getCode() == 0);
        updateRequestCodeState();
    }

    @Override
    public void change(ObjectHolder o) {
        commonInfo.change(o);
        checkGenObjectCode.setSelection(o != null && o.getCode() == 0);
        updateRequestCodeState();
    }

    /**
     * Loads a stored request into the form. Flags are strings read with Boolean.parseBoolean, so
     * null or anything but "true" (any case) counts as false. The codes and station count must be
     * Integers, and the other text fields must be non-null since toString is called on them.
     */
    public void setData(Map<String, Object> o) {
        this.data = o;
        checkGenObjectCode.setSelection(Boolean.parseBoolean((String)o.get("generateCode")));
        checkGenCorporationCode.setSelection(Boolean.parseBoolean((String)o.get("generateCCode")));
        commonInfo.setCode((Integer)o.get("restaurantCode"));
        commonInfo.setName(o.get("restaurantName").toString());
        commonInfo.setFullName(o.get("restaurantFullName").toString());
        commonInfo.setIsShowroom(Boolean.parseBoolean(o.get("isShowroom").toString()));
        CorporationHolder ch = commonInfo.getCorporationHolder();
        ch.setName(o.get("corporationName").toString());
        ch.setCode((Integer) o.get("corporationCode"));
//        update id and name software and reason combo
        Software sf = Software.get(o.get("software"));
        softwareCombo.setText(sf.getName());
        RequestReason r = Reason.get(o.get("reason"));
        reasonCombo.setText(r.getName());
        spinnerStationCount.setSelection((Integer) o.get("stationCount"));
        requestCode.setText(o.get("requestCode").toString());
        keyCode.setText(o.get("keyCode").toString());
        activationCode.setText(o.get("activationCode").toString());
        checkNotifyGeneration.setSelection(Boolean.parseBoolean((String)o.get("isNotify")));
        notifyMail.setText(o.get("notifyMail").toString());
        description.setText(o.get("description").toString());
        // An unlimited request disables the whole period section and parks the scale on the
        // unlimited position.
        if (Boolean.parseBoolean((String)o.get("unlimitedPeriod"))) {
            checkSpecifyPeriod.setSelection(false);
            scalePeriod.setEnabled(false);
            scalePeriod.setSelection(UNLIMITED_PERIOD);
            selectedPeriod.setText(periods[UNLIMITED_PERIOD]);
            fromPeriod.setEnabled(false);
            toPeriod.setEnabled(false);
        } else {
            // Dates are stored as "year-month-day" with a zero-based month, as buildParams writes
            // them, so the split parts go straight into DateTime.setDate.
            String s = (String) o.get("beginning");
            String f = (String) o.get("expired");
            // The checkbox is ticked only when both dates are present, but the pickers and scale
            // are enabled either way. A missing date falls back to today.
            checkSpecifyPeriod.setSelection(s != null && !s.equals("") && f != null && !f.equals(""));
            scalePeriod.setEnabled(true);
            scalePeriod.setSelection(OTHER_PERIOD);
            selectedPeriod.setText(periods[OTHER_PERIOD]);
            fromPeriod.setEnabled(true);
            toPeriod.setEnabled(true);
            Calendar cal = Calendar.getInstance();
            if (s != null && !s.equals("")) {
                String[] sa = s.split("-");
                fromPeriod.setDate(Integer.parseInt(sa[0]), Integer.parseInt(sa[1]), Integer.parseInt(sa[2]));
            } else {
                fromPeriod.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            }
            if (f != null && !f.equals("")) {
                String[] sa = f.split("-");
                toPeriod.setDate(Integer.parseInt(sa[0]), Integer.parseInt(sa[1]), Integer.parseInt(sa[2]));
            } else {
                toPeriod.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            }
        }
        // approved and refused must be present, and only the String "true" matches. For example,
        // an empty activation code with approved "false" and refused "true" gives the red line; a
        // non-empty activation code gives yellow whatever the flags say; none of these gives no
        // image.
        Object approved = o.get("approved");
        Object refused = o.get("refused");
        String acode = activationCode.getText();
        Image bg = null;
        if (acode != null && !acode.equals("")) {
            bg = yellow_line;
        } else if (approved.equals("true")) {
            bg = yellow_line;
        } else if (refused.equals("true")) {
            bg = red_line;
        }
        setBackgroundImage(bg);
        // INHERIT_FORCE makes child widgets draw the panel's background image as well.
        setBackgroundMode(SWT.INHERIT_FORCE);
        // Runs last, so the request code loaded above is cleared again when either generate flag
        // is set.
        updateRequestCodeState();
    }

    /**
     * Returns null when the displayed text matches no name added by updateSoftware.
     */
    public LicenseSoftware getSoftware() {
        return (LicenseSoftware) softwareCombo.getData(softwareCombo.getText());
    }
    
    public RequestReason getReason() {
        return (RequestReason) reasonCombo.getData(reasonCombo.getText());
    }
    
    /**
     * Serialises the form as key:'value' pairs separated by commas. Free-text values go through
     * LM.encodeSpecialChars before quoting; numeric and boolean values are inserted as they are,
     * e.g. three stations give ",stationCount:'3'". The software and reason must be selected,
     * since their ids are read directly.
     */
    public String buildParams() {
        String s = "software:'" + getSoftware().getId() + "'";
        s += ",stationCount:'" + spinnerStationCount.getSelection() + "'";
        s += ",reason:'" + getReason().getId() + "'";
        s += ",description:'" + LM.encodeSpecialChars(description.getText()) + "'";
        boolean check = checkGenCorporationCode.getSelection();
        // A generated code is sent as the literal 'generate' instead of a number.
        if (!check) s += ",CCode:'" + commonInfo.getCorporationHolder().getCode() + "'";
        else s += ",CCode:'generate'";
        check = checkGenObjectCode.getSelection();
        if (!check) s += ",Code:'" + commonInfo.getCode() + "'"; 
        else s += ",Code:'generate'";
        check = checkSpecifyPeriod.getSelection();
        // A custom period always sends unlimitedPeriod 'false' plus both dates with zero-based
        // months, which setData reads back unchanged. Without one, only the unlimited flag is
        // sent: 'true' when the scale sits on UNLIMITED_PERIOD and 'false' otherwise.
        if (check) {
            s += ",unlimitedPeriod:'false'";
            s += ",beginning:'" + fromPeriod.getYear() + "-" + fromPeriod.getMonth() + "-" + fromPeriod.getDay() + "'";
            s += ",expired:'" + toPeriod.getYear() + "-" + toPeriod.getMonth() + "-" + toPeriod.getDay() + "'";
        } else 
            s += ",unlimitedPeriod:'" + (scalePeriod.getSelection() == UNLIMITED_PERIOD) + "'";
        s += ",requestCode:'" + LM.encodeSpecialChars(requestCode.getText()) + "'";
        s += ",isNotify:'" + checkNotifyGeneration.getSelection() + "'";
        s += ",notifyMail:'" + LM.encodeSpecialChars(notifyMail.getText()) + "'";
        return s;
    }
    /**
     * Resets the form for a new request: both codes set to generate, software and reason taken
     * from id 1, period off with both dates today, and every text field emptied.
     */
    public void clear() {
        commonInfo.clear();
        checkGenCorporationCode.setSelection(true);
        checkGenObjectCode.setSelection(true);
        Software s = Software.get(1);
        softwareCombo.setText(s.getName());
        RequestReason r = Reason.get(1);
        reasonCombo.setText(r.getName());
        checkSpecifyPeriod.setSelection(false);
        fromPeriod.setEnabled(false);
        toPeriod.setEnabled(false);
        scalePeriod.setEnabled(false);
        Calendar cal = Calendar.getInstance();
        fromPeriod.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        toPeriod.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        scalePeriod.setSelection(OTHER_PERIOD);
        selectedPeriod.setText(periods[OTHER_PERIOD]);
        requestCode.setText("");
        keyCode.setText("");
        activationCode.setText("");
        checkNotifyGeneration.setSelection(false);
        notifyMail.setText("");
        description.setText("");
        updateRequestCodeState();
        // Syncs the code editors with the generate boxes, which setSelection alone does not do
        // because it fires no selection event.
        commonInfo.enableControl(LicenseObject.OBJECT_CODE, !checkGenObjectCode.getSelection());
        commonInfo.enableControl(LicenseObject.CORPORATION_CODE, !checkGenCorporationCode.getSelection());
    }
    /**
     * Load image from the class resource with the given name and return it
     * @param name resource name of the image
     */
    private static Image loadImage(String name) {
        URL url = Request.class.getResource(name);
        try (java.io.InputStream in = url.openStream()) {
            ImageLoader r = new ImageLoader();
            ImageData[] id = r.load(in);
            Display d = Display.getCurrent();
            return new Image(d, id[0]);
        } catch (Exception e) {
            if (logger.isDebugEnabled()) logger.error("Error load image '" + url + "'", e);
            return null;
        }
    }

    /**
     * Instead of the composite itself, the listener goes to each listed input control and to the
     * embedded LicenseObject, so keys typed in those fields reach it.
     */
    @Override
    public void addKeyListener(KeyListener listener) {
        commonInfo.addKeyListener(listener);
        checkGenCorporationCode.addKeyListener(listener);
        checkGenObjectCode.addKeyListener(listener);
        softwareCombo.addKeyListener(listener);
        reasonCombo.addKeyListener(listener);
        checkSpecifyPeriod.addKeyListener(listener);
        fromPeriod.addKeyListener(listener);
        toPeriod.addKeyListener(listener);
        scalePeriod.addKeyListener(listener);
        requestCode.addKeyListener(listener);
        activationCode.addKeyListener(listener);
        keyCode.addKeyListener(listener);
        checkNotifyGeneration.addKeyListener(listener);
        notifyMail.addKeyListener(listener);
        description.addKeyListener(listener);
    }
    /**
     * This method initializes group
     *
     */
    private void createGroup() {
        GridLayout groupLayout = new GridLayout();
        group = new Group(descriptionGroup, SWT.NONE);
        group.setLayout(groupLayout);
    }
    
    /**
     * Exposes the embedded LicenseObject through its ObjectHolder interface.
     */
    public ObjectHolder getRestaurant() {
        return commonInfo;
    }
}
