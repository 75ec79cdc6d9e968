/*
 * An SWT form that shows one license record loaded from a key/value map and lets the user set the
 * request reason, station count, request code and validity period before a license is generated.
 * setData fills the widgets and stores the map, so it must run before buildParams or
 * isApplyEnabled, which read it. The period is edited with a checkbox, a step slider and two date
 * pickers. Their listeners keep the start no earlier than today, the end no earlier than the start
 * and, for a limited record, the end no later than the loaded expiry. buildParams then writes the
 * widget state as a quoted name:value string.
 */
package ucs.lm.form.edit;

import data.common.CorporationHolder;
import data.license.LicenseSoftware;
import data.license.RequestReason;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import ucs.lm.data.Reason;
import ucs.lm.data.Software;
import ucs.lm.form.LicenseObject;
import ucs.lm.form.Main;
import ucs.lm.form.common.CallbackNotify;
import ucs.lm.form.common.LM;
import ucs.lm.form.common.Request;
import ucs.lm.form.common.RequestListener;
import ucs.lm.message.Messages;

/**
 * Registered with Main as a dictionary listener; updateReasons refills the reason combo, and
 * getCaption, isApplyEnabled and editExec serve the edit action.
 */
public class ChildLicense extends Composite implements RequestListener, EditAction {
	private Group			objectGroup					= null;

	private LicenseObject	object						= null;

	private Group			paramGroup					= null;

	private Label			reasonLabel					= null;

	private Label			toPeriodLabel				= null;

	private Label			fromPeriodLabel				= null;

	private Combo			reason						= null;

	private DateTime		fromPeriod					= null;

	private DateTime		toPeriod					= null;

	private Label			stationCountLabel			= null;

	private Label			requestCodeLabel			= null;

	private Label			keyCodeLabel				= null;

	private Label			activationCodeLabel			= null;

	private Text			requestCode					= null;

	private Text			keyCode						= null;

	private Text			activationCode				= null;

	private Spinner			stationCount				= null;

	private Scale			scalePeriod					= null;

	private Label			selectedPeriod				= null;

	private Label			selectPeriodLabel			= null;

	private Button			checkSpecifyPeriod			= null;

	/**
	 * Used only by editExec, where activation(12) must return true before the generate callback
	 * runs.
	 */
	private EditModel		model						= null;

	private Label			softwareLabel				= null;

	private Text			software					= null;

	/**
	 * The map passed to setData, held by reference; it is forwarded unchanged to notify and read
	 * by buildParams and isApplyEnabled, and is null until setData runs.
	 */
	private Map<String, Object>	data					= null;

	/**
	 * Set from the "unlimitedPeriod" value; while true, expiredChanged skips the expiry clamp and
	 * calcMaxScalePeriod returns UNLIMITED_PERIOD.
	 */
	private boolean			isUnlimitedPeriod			= false;

	/**
	 * Latest end date toPeriod may hold for a limited record: the parsed "expired" value, or the
	 * load day when that value is empty; null for an unlimited record.
	 */
	private Calendar		expiredDate					= null;

	private CallbackNotify	notify						= null;

	/**
	 * Spacer labels that share rows with the station and period controls, so they are hidden and
	 * shown together with them.
	 */
	private Label			stationCountFiller;
	private Label			reasonFiller;
	private Label			fromPeriodFiller;
	private Label			toPeriodFiller;

	public ChildLicense(Composite parent, int style) {
		this(parent, style, null, null);
	}

	public ChildLicense(Composite parent, int style, EditModel model, CallbackNotify notify) {
		super(parent, style);
		this.model = model;
		this.notify = notify;
		// Registration happens before any widget exists, so no other member may run until
		// initialize has finished.
		Main.addDictionaryListener(this);
		initialize();
	}

	private void initialize() {
		GridLayout mainLayout = new GridLayout();
		// Both groups span all three columns, so each takes a full row: objects first, parameters
		// below.
		mainLayout.numColumns = 3;
		this.createObjectGroup();
		this.setLayout(mainLayout);
		this.createParamGroup();
		this.setSize(new Point(412, 518));
	}

	private void createObjectGroup() {
		GridData objectGroupData = new GridData();
		objectGroupData.horizontalAlignment = GridData.FILL;
		objectGroupData.grabExcessHorizontalSpace = true;
		objectGroupData.horizontalSpan = 3;
		objectGroupData.verticalAlignment = GridData.CENTER;
		objectGroup = new Group(this, SWT.NONE);
		objectGroup.setLayout(new GridLayout());
		objectGroup.setText(Messages.getString("ChildLicense.object"));
		this.createObjectComposite();
		objectGroup.setLayoutData(objectGroupData);
	}

	private void createObjectComposite() {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		GridData objectData = new GridData();
		objectData.horizontalAlignment = GridData.FILL;
		objectData.grabExcessHorizontalSpace = true;
		objectData.verticalAlignment = GridData.CENTER;
		object = new LicenseObject(objectGroup, SWT.NONE);
		// All five object fields are disabled, so this panel only displays the values setData
		// passes to it.
		object.enableControl(LicenseObject.OBJECT_CODE | LicenseObject.CORPORATION_CODE
				| LicenseObject.OBJECT_NAME | LicenseObject.CORPORATION_NAME | LicenseObject.SHOWROOM_FLAG, false);
		object.setLayoutData(objectData);
		object.setLayout(gridLayout);
	}

	private void createParamGroup() {
		GridData softwareData = new GridData();
		softwareData.horizontalSpan = 2;
		softwareData.horizontalAlignment = GridData.FILL;
		softwareData.verticalAlignment = GridData.CENTER;
		softwareData.grabExcessHorizontalSpace = true;
		GridData fromPeriodLabelData = new GridData();
		fromPeriodLabelData.horizontalAlignment = GridData.END;
		fromPeriodLabelData.verticalAlignment = GridData.CENTER;
		GridData toPeriodLabelData = new GridData();
		toPeriodLabelData.horizontalAlignment = GridData.END;
		toPeriodLabelData.verticalAlignment = GridData.CENTER;
		GridData requestCodeLabelData = new GridData();
		GridData keyCodeLabelData = new GridData();
		GridData activationCodeLabelData = new GridData();
		GridData reasonLabelData = new GridData();
		GridData stationCountLabelData = new GridData();
		GridData selectPeriodLabelData = new GridData();
		selectPeriodLabelData.horizontalSpan = 2;
		GridData selectedPeriodData = new GridData();
		selectedPeriodData.horizontalAlignment = GridData.FILL;
		selectedPeriodData.grabExcessHorizontalSpace = false;
		selectedPeriodData.verticalAlignment = GridData.CENTER;
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;
		gridData.verticalAlignment = GridData.CENTER;
		GridData activationCodeData = new GridData();
		activationCodeData.horizontalAlignment = GridData.FILL;
		activationCodeData.verticalAlignment = GridData.CENTER;
		activationCodeData.horizontalSpan = 2;
		activationCodeData.grabExcessHorizontalSpace = true;
		GridData scalePeriodData = new GridData();
		scalePeriodData.verticalSpan = 2;
		scalePeriodData.horizontalAlignment = GridData.FILL;
		scalePeriodData.verticalAlignment = GridData.CENTER;
		scalePeriodData.grabExcessHorizontalSpace = true;
		GridLayout paramLayout = new GridLayout();
		paramLayout.numColumns = 4;
		GridData paramData = new GridData();
		paramData.horizontalAlignment = GridData.FILL;
		paramData.grabExcessHorizontalSpace = true;
		paramData.horizontalSpan = 3;
		paramData.grabExcessVerticalSpace = true;
		paramData.verticalAlignment = GridData.FILL;
		paramGroup = new Group(this, SWT.NONE);
		paramGroup.setText(Messages.getString("ChildLicense.params"));
		paramGroup.setLayoutData(paramData);
		paramGroup.setLayout(paramLayout);

		// The group has four columns and cells fill in creation order, so each unnamed Label is a
		// spacer that keeps the rows aligned: software, reason, checkbox with slider caption, from
		// date plus slider (which spans two rows), to date, station count, request code, key code,
		// activation code. Adding or removing a widget shifts every later row.
		new Label(paramGroup, SWT.NONE);

		softwareLabel = new Label(paramGroup, SWT.NONE);
		softwareLabel.setText(Messages.getString("ChildLicense.software"));
		software = new Text(paramGroup, SWT.BORDER | SWT.READ_ONLY);
		software.setLayoutData(softwareData);

		reasonFiller = new Label(paramGroup, SWT.NONE);
		reasonLabel = new Label(paramGroup, SWT.NONE);
		reasonLabel.setText(Messages.getString("ChildLicense.reason"));
		reasonLabel.setLayoutData(reasonLabelData);
		this.createReasonCombo();

		checkSpecifyPeriod = new Button(paramGroup, SWT.CHECK);
		checkSpecifyPeriod.addSelectionListener(new SelectionAdapter() {
			// Checking resets both dates to today, moves the slider to OTHER_PERIOD and enables
			// the period controls; unchecking only disables them and keeps the dates that were
			// shown.
			public void widgetSelected(SelectionEvent e) {
				if (checkSpecifyPeriod.getSelection()) {
					scalePeriod.setSelection(Request.OTHER_PERIOD);
					Calendar cal = Calendar.getInstance();
					fromPeriod.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
					toPeriod.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
					fromPeriod.setEnabled(true);
					toPeriod.setEnabled(true);
					scalePeriod.setEnabled(true);
					selectedPeriod.setText(Request.periods[Request.OTHER_PERIOD]);
				}
				else {
					fromPeriod.setEnabled(false);
					toPeriod.setEnabled(false);
					scalePeriod.setEnabled(false);
				}
			}
		});
		selectPeriodLabel = new Label(paramGroup, SWT.NONE);
		selectPeriodLabel.setText(Messages.getString("ChildLicense.specifyPeriod"));
		selectPeriodLabel.setLayoutData(selectPeriodLabelData);
		selectedPeriod = new Label(paramGroup, SWT.CENTER);
		selectedPeriod.setLayoutData(selectedPeriodData);
		fromPeriodFiller = new Label(paramGroup, SWT.NONE);
		fromPeriodLabel = new Label(paramGroup, SWT.NONE);
		fromPeriodLabel.setText(Messages.getString("ChildLicense.from"));
		fromPeriodLabel.setLayoutData(fromPeriodLabelData);
		fromPeriod = new DateTime(paramGroup, SWT.BORDER);
		fromPeriod.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// getBeginning carries today's time-of-day fields reset while now keeps the
				// current time, so picking today also passes this test and gets today written
				// back; any earlier day becomes today.
				Date from = getBeginning();
				Calendar now = Calendar.getInstance();
				if (from.before(now.getTime())) {
					fromPeriod.setYear(now.get(Calendar.YEAR));
					fromPeriod.setMonth(now.get(Calendar.MONTH));
					fromPeriod.setDay(now.get(Calendar.DAY_OF_MONTH));
				}
				expiredChanged();
				// expiredChanged may pull the end back to expiredDate, which can be earlier than
				// the chosen start; the start is then lowered to that end so start never exceeds
				// end.
				if (getBeginning().after(getExpired())) {
					fromPeriod.setYear(toPeriod.getYear());
					fromPeriod.setMonth(toPeriod.getMonth());
					fromPeriod.setDay(toPeriod.getDay());
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		scalePeriod = new Scale(paramGroup, SWT.NONE);
		// The slider runs from 0 to UNLIMITED_PERIOD with one step per page; setData later lowers
		// the maximum for limited records.
		scalePeriod.setMaximum(Request.UNLIMITED_PERIOD);
		scalePeriod.setPageIncrement(1);
		scalePeriod.setEnabled(false);
		scalePeriod.setLayoutData(scalePeriodData);
		scalePeriod.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Each step is measured from the start date, not from today or the previous end.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, fromPeriod.getYear());
				c.set(Calendar.MONTH, fromPeriod.getMonth());
				c.set(Calendar.DAY_OF_MONTH, fromPeriod.getDay());

				int value = scalePeriod.getSelection();
				selectedPeriod.setText(Request.periods[value]);
				switch (value) {
					case Request.ONE_WEEK_PERIOD:
						c.add(Calendar.DAY_OF_MONTH, 7);
						break;
					case Request.TWO_WEEK_PERIOD:
						c.add(Calendar.DAY_OF_MONTH, 14);
						break;
					case Request.ONE_MONTH_PERIOD:
						c.add(Calendar.MONTH, 1);
						break;
					case Request.TWO_MONTH_PERIOD:
						c.add(Calendar.MONTH, 2);
						break;
					case Request.THREE_MONTH_PERIOD:
						c.add(Calendar.MONTH, 3);
						break;
					// Unlimited disables the period controls and falls through to default, so,
					// like any other value without a case, it leaves the end equal to the start.
					case Request.UNLIMITED_PERIOD:
						checkSpecifyPeriod.setSelection(false);
						scalePeriod.setEnabled(false);
						fromPeriod.setEnabled(false);
						toPeriod.setEnabled(false);
					default:
						break;
				}
				Request.correctDate(c);
				toPeriod.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				// Clamps the new end to expiredDate for a limited record, so a step longer than
				// the allowed expiry ends at that expiry.
				expiredChanged();
			}
		});

		toPeriodFiller = new Label(paramGroup, SWT.NONE);
		toPeriodLabel = new Label(paramGroup, SWT.NONE);
		toPeriodLabel.setText(Messages.getString("ChildLicense.to"));
		toPeriodLabel.setLayoutData(toPeriodLabelData);
		toPeriod = new DateTime(paramGroup, SWT.BORDER);
		toPeriod.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Manual end edits get the same lower (start) and upper (expiredDate) limits as
				// slider changes.
				expiredChanged();
			}

			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		new Label(paramGroup, SWT.NONE);
		stationCountLabel = new Label(paramGroup, SWT.NONE);
		stationCountLabel.setText(Messages.getString("ChildLicense.stationCount"));
		stationCountLabel.setLayoutData(stationCountLabelData);
		stationCount = new Spinner(paramGroup, SWT.BORDER | SWT.CENTER);
		stationCountFiller = new Label(paramGroup, SWT.NONE);
		new Label(paramGroup, SWT.NONE);
		requestCodeLabel = new Label(paramGroup, SWT.NONE);
		requestCodeLabel.setText(Messages.getString("ChildLicense.requestCode"));
		requestCodeLabel.setLayoutData(requestCodeLabelData);
		requestCode = new Text(paramGroup, SWT.BORDER | SWT.CENTER);
		requestCode.setTextLimit(64);
		requestCode.setLayoutData(gridData);
		new Label(paramGroup, SWT.NONE);
		keyCodeLabel = new Label(paramGroup, SWT.NONE);
		keyCodeLabel.setText(Messages.getString("ChildLicense.keyCode"));
		keyCodeLabel.setLayoutData(keyCodeLabelData);
		keyCode = new Text(paramGroup, SWT.BORDER | SWT.READ_ONLY | SWT.CENTER);
		new Label(paramGroup, SWT.NONE);
		new Label(paramGroup, SWT.NONE);
		activationCodeLabel = new Label(paramGroup, SWT.NONE);
		activationCodeLabel.setText(Messages.getString("ChildLicense.activationCode"));
		activationCodeLabel.setLayoutData(activationCodeLabelData);
		activationCode = new Text(paramGroup, SWT.BORDER | SWT.READ_ONLY | SWT.CENTER);
		activationCode.setLayoutData(activationCodeData);
	}

	/**
	 * Counts how many of the five steps, 7 and 14 days and 1, 2 and 3 months after the start, end
	 * on or before the current end date, giving 0 to 5. For example, when both week steps and only
	 * the one-month step fit, the result is 3. The count is used by setData as both the initial
	 * and the maximum slider position.
	 */
	private int calcMaxScalePeriod() {
		if (this.isUnlimitedPeriod) { return Request.UNLIMITED_PERIOD; }
		int scale = 0;
		Calendar cal = Calendar.getInstance();
		Date beginning = this.getBeginning();
		Date expired = this.getExpired();
		for (int i = 1; i < 3; ++i) {
			cal.setTime(beginning);
			cal.add(Calendar.DAY_OF_MONTH, 7 * i);
			Request.correctDate(cal);
			// Resets the time fields as getBeginning and getExpired do, so a step landing exactly
			// on the end day counts through the equals test.
			cal.set(Calendar.HOUR, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			if (cal.getTime().before(expired) || cal.getTime().equals(expired)) {
				++scale;
			}
		}
		for (int i = 1; i < 4; ++i) {
			cal.setTime(beginning);
			cal.add(Calendar.MONTH, 1 * i);
			Request.correctDate(cal);
			cal.set(Calendar.HOUR, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			if (cal.getTime().before(expired) || cal.getTime().equals(expired)) {
				++scale;
			}
		}
		return scale;
	}

	/**
	 * Raises the end to the start one field at a time, stopping once it is no longer earlier. For
	 * example, start 2024-03-10 and end 2024-02-20: the year already matches, the end is still
	 * earlier, so the month becomes March, giving 2024-03-20, and the day is kept.
	 */
	private void expiredChanged() {
		Date from = this.getBeginning();
		Date to = this.getExpired();
		if (to.before(from)) {
			this.toPeriod.setYear(this.fromPeriod.getYear());
			if (this.getExpired().before(from)) {
				this.toPeriod.setMonth(this.fromPeriod.getMonth());
				if (this.getExpired().before(from)) {
					this.toPeriod.setDay(this.fromPeriod.getDay());
				}
			}
		}

		// expiredDate must be set by setData before any date event for a limited record. The check
		// uses the end as corrected above.
		if (!this.isUnlimitedPeriod) {
			if (this.getExpired().after(this.expiredDate.getTime())) {
				this.toPeriod.setYear(this.expiredDate.get(Calendar.YEAR));
				this.toPeriod.setMonth(this.expiredDate.get(Calendar.MONTH));
				this.toPeriod.setDay(this.expiredDate.get(Calendar.DAY_OF_MONTH));
			}
		}
	}

	/**
	 * Reads the start picker into a Date with the time fields reset, so comparisons with
	 * getExpired depend on the picked day.
	 */
	private Date getBeginning() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, this.fromPeriod.getYear());
		cal.set(Calendar.MONTH, this.fromPeriod.getMonth());
		cal.set(Calendar.DAY_OF_MONTH, this.fromPeriod.getDay());
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	private Date getExpired() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, this.toPeriod.getYear());
		cal.set(Calendar.MONTH, this.toPeriod.getMonth());
		cal.set(Calendar.DAY_OF_MONTH, this.toPeriod.getDay());
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * True only when the loaded record is unlimited and the slider sits at position 6.
	 */
	private boolean isUnlimitedPeriod() {
		if (this.isUnlimitedPeriod && this.scalePeriod.getSelection() == 6) { return true; }
		return false;
	}

	private void createReasonCombo() {
		GridData reasonData = new GridData();
		reasonData.horizontalSpan = 2;
		reasonData.horizontalAlignment = GridData.FILL;
		reasonData.verticalAlignment = GridData.CENTER;
		reasonData.grabExcessHorizontalSpace = true;
		reason = new Combo(paramGroup, SWT.READ_ONLY);
		reason.setLayoutData(reasonData);
	}

	/**
	 * Replaces all combo items with the names of the reasons marked for use in details, and stores
	 * each reason object under its name so getReason can find it from the shown text; a repeated
	 * name adds a second item and the later object replaces the earlier one.
	 */
	public void updateReasons(Collection<RequestReason> reasons) {
		reason.setItems(new String[0]);
		for (RequestReason r : reasons) {
			if (!r.useInDetails()) {
				continue;
			}
			reason.add(r.getName());
			reason.setData(r.getName(), r);
		}
	}

	public void updateSoftware(Collection<LicenseSoftware> software) {
	}

	/**
	 * Casts several values without null checks: "corporationCode", "stationCount" and
	 * "totalStationCount" must be Integers, "unlimitedPeriod" must be present, and "beginning" and
	 * "expired" must be Strings.
	 */
	public void setData(Map<String, Object> values) {
		this.data = values;
		Object restaurantName = values.get("restaurantName");
		this.object.setName(restaurantName == null ? "" : restaurantName.toString());
		Object restaurantFullName = values.get("restaurantFullName");
		this.object.setFullName(restaurantFullName == null ? "" : restaurantFullName.toString());
		Object restaurantCode = values.get("restaurantCode");
		// An absent or empty code shows as 0; any other value must be an Integer.
		this.object.setCode(restaurantCode == null || "".equals(restaurantCode) ? 0 : (Integer)restaurantCode);
		Object isShowRoom = values.get("isShowroom");
		this.object.setIsShowroom(isShowRoom == null ? false : Boolean.parseBoolean((String)isShowRoom));
		CorporationHolder corp = this.object.getCorporationHolder();
		corp.setCode((Integer)values.get("corporationCode"));
		corp.setName((String)values.get("corporationName"));
		int stations = (Integer)values.get("stationCount");
		int totalStations = (Integer)values.get("totalStationCount");
		// The spinner range is 1 to the record's total station count, with 1 as the starting value
		// before the record's own count is selected.
		this.stationCount.setValues(1, 1, totalStations, 0, 1, 1);
		this.stationCount.setSelection(stations);
		Software sf = Software.get(values.get("software"));
		this.software.setText(sf.getName());
		Object tmpReason = values.get("reason");
		RequestReason r;
		// A reason object in the map fixes the reason: the combo is disabled, station count shows
		// only for ids 1, 5 and 7, and the period only for ids 1 and 2. Otherwise the value is
		// looked up through Reason.get, falling back to id 1, and every control stays editable.
		if (tmpReason instanceof RequestReason) {
			r = (RequestReason)tmpReason;
			int reasonId = r.getId();
			this.setReasonEnabled(false);
			this.setStationCountVisible(reasonId == 1 || reasonId == 5 || reasonId == 7);
			this.setPeriodVisible(reasonId == 1 || reasonId == 2);
		}
		else {
			r = Reason.get(tmpReason);
			if (r == null) {
				r = Reason.get(1);
			}
			this.setReasonEnabled(true);
			this.setStationCountVisible(true);
			this.setPeriodVisible(true);
		}
		this.reason.setText(r.getName());
		Object value = values.get("requestCode");
		this.requestCode.setText(value == null ? "" : value.toString());
		value = values.get("keyCode");
		this.keyCode.setText(value == null ? "" : value.toString());
		value = values.get("activationCode");
		this.activationCode.setText(value == null ? "" : value.toString());
		// Boolean.parseBoolean gives true only for the text "true", ignoring case; any other value
		// means a limited period.
		this.isUnlimitedPeriod = Boolean.parseBoolean(values.get("unlimitedPeriod").toString());
		if (this.isUnlimitedPeriod) {
			this.expiredDate = null;
			this.checkSpecifyPeriod.setSelection(false);
			this.scalePeriod.setEnabled(false);
			this.scalePeriod.setMaximum(Request.UNLIMITED_PERIOD);
			this.scalePeriod.setSelection(Request.UNLIMITED_PERIOD);
			this.selectedPeriod.setText(Request.periods[Request.UNLIMITED_PERIOD]);
			this.fromPeriod.setEnabled(false);
			this.toPeriod.setEnabled(false);
		}
		else {
			String s = (String)values.get("beginning");
			String f = (String)values.get("expired");
			// The checkbox starts checked only when both dates are present.
			checkSpecifyPeriod.setSelection(s != null && !s.equals("") && f != null && !f.equals(""));
			scalePeriod.setEnabled(true);
			fromPeriod.setEnabled(true);
			toPeriod.setEnabled(true);
			Calendar cal = Calendar.getInstance();
			if (s != null && !s.equals("")) {
				// Dates are "year-month-day" with the month passed straight to the zero-based
				// picker month, the same form buildParams writes, so a saved record reloads
				// unchanged.
				String[] sa = s.split("-");
				fromPeriod.setDate(Integer.parseInt(sa[0]), Integer.parseInt(sa[1]), Integer.parseInt(sa[2]));
			}
			else {
				fromPeriod.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			}
			if (f != null && !f.equals("")) {
				String[] sa = f.split("-");
				cal.set(Calendar.YEAR, Integer.parseInt(sa[0]));
				cal.set(Calendar.MONTH, Integer.parseInt(sa[1]));
				cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(sa[2]));
				toPeriod.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			}
			else {
				toPeriod.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			}
			// The same calendar that set toPeriod becomes the upper limit, so the loaded end is
			// also the latest end the user may choose.
			this.expiredDate = cal;
			// The slider starts at the longest step that fits between the loaded dates and cannot
			// be moved past it; with no step that fits it cannot be moved at all.
			int scale = this.calcMaxScalePeriod();
			this.scalePeriod.setSelection(scale);
			this.selectedPeriod.setText(Request.periods[scale]);
			this.scalePeriod.setMaximum(scale);
			this.scalePeriod.setEnabled(scale > 0);
			this.paramGroup.layout(true);
		}
	}

	public void editExec() {
		// The data map is forwarded only when the model exists and accepts activation(12) and a
		// callback was supplied; otherwise nothing happens.
		if (model != null && model.activation(12) && notify != null) {
			notify.onGenerateLicense(this.data);
		}
	}

	public String getCaption() {
		return Messages.getString("ChildLicense.generate");
	}

	/**
	 * Attaches the listener to each child control rather than to the composite, so key presses in
	 * any field reach it.
	 */
	@Override
	public void addKeyListener(KeyListener listener) {
		this.object.addKeyListener(listener);
		this.software.addKeyListener(listener);
		this.reason.addKeyListener(listener);
		this.checkSpecifyPeriod.addKeyListener(listener);
		this.fromPeriod.addKeyListener(listener);
		this.toPeriod.addKeyListener(listener);
		this.scalePeriod.addKeyListener(listener);
		this.stationCount.addKeyListener(listener);
		this.requestCode.addKeyListener(listener);
		this.keyCode.addKeyListener(listener);
		this.activationCode.addKeyListener(listener);
	}

	public RequestReason getReason() {
		// Returns null when the combo text matches no name stored by updateReasons.
		return (RequestReason)this.reason.getData(this.reason.getText());
	}

	/**
	 * Produces text such as
	 * parent:'7',stationCount:'2',reason:'1',unlimitedPeriod:'false',beginning:'2024-2-1',expired:'2024-3-1',requestCode:'...',
	 * with zero-based months. Only the request code goes through LM.encodeSpecialChars. setData
	 * must have run and a known reason must be selected, since both are dereferenced.
	 */
	public String buildParams() {
		String s = "parent:'" + this.data.get("parent") + "'";
		s += ",stationCount:'" + this.stationCount.getSelection() + "'";
		s += ",reason:'" + this.getReason().getId() + "'";
		boolean check = this.checkSpecifyPeriod.getSelection();
		if (check) {
			s += ",unlimitedPeriod:'false'";
			s += ",beginning:'" + fromPeriod.getYear() + "-" + fromPeriod.getMonth() + "-" + fromPeriod.getDay() + "'";
			s += ",expired:'" + toPeriod.getYear() + "-" + toPeriod.getMonth() + "-" + toPeriod.getDay() + "'";
		}
		else {
			// With the checkbox cleared, no dates are sent and the period is unlimited only when
			// the slider sits at position 6.
			s += ",unlimitedPeriod:'" + (this.scalePeriod.getSelection() == 6) + "'";
		}
		s += ",requestCode:'" + LM.encodeSpecialChars(this.requestCode.getText()) + "'";
		return s;
	}

	/**
	 * Applying is allowed only while the loaded record has no activation code, either absent or
	 * empty.
	 */
	public boolean isApplyEnabled() {
		Object value = this.data.get("activationCode");
		if (value == null || value.equals("")) { return true; }
		return false;
	}

	/**
	 * Label, spinner and spacer are toggled together so the row is shown or hidden as a whole.
	 */
	private void setStationCountVisible(boolean value) {
		this.stationCountLabel.setVisible(value);
		this.stationCount.setVisible(value);
		this.stationCountFiller.setVisible(value);
	}

	private void setPeriodVisible(boolean value) {
		this.checkSpecifyPeriod.setVisible(value);
		this.selectPeriodLabel.setVisible(value);
		this.selectedPeriod.setVisible(value);
		this.fromPeriodFiller.setVisible(value);
		this.fromPeriodLabel.setVisible(value);
		this.fromPeriod.setVisible(value);
		this.toPeriodFiller.setVisible(value);
		this.toPeriodLabel.setVisible(value);
		this.toPeriod.setVisible(value);
		this.scalePeriod.setVisible(value);
	}

	private void setReasonEnabled(boolean value) {
		this.reason.setEnabled(value);
	}
}
