/*
 * Shows one master license read-only in an SWT form and lets the user start a child license from
 * it. setData copies a map of license values into the restaurant and corporation block, the
 * software, period and station fields, and keeps the map's "details" list as the rows of the inner
 * table. The private ChildLicenseModel reads those rows by index. editExec, the apply action,
 * builds a new map from the stored data and passes it to the EditModel in detail mode, while
 * onGenerateLicense appends each license it is given to the same list and grows the table. setData
 * has to run before editExec, and without an EditModel the apply, show and back actions do
 * nothing.
 */
package ucs.lm.form.edit;

import data.common.CorporationHolder;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import ucs.lm.data.Software;
import ucs.lm.form.LicenseObject;
import ucs.lm.form.Main;
import ucs.lm.form.common.CallbackNotify;
import ucs.lm.form.common.LM;
import ucs.lm.form.common.ObjectList;
import ucs.lm.form.common.Request;
import ucs.lm.form.search.GridModel;
import ucs.lm.message.Messages;

/**
 * Registers itself with Main on construction and builds a three-column layout: the object block,
 * the master-license block, and the details table, each spanning the full width.
 */
public class MasterLicense extends Composite implements EditAction,CallbackNotify
{
  private Group objectGroup = null;

  private Group detailsGroup = null;

  /**
   * Shared restaurant and corporation display; its code, name and showroom controls are disabled,
   * so it only shows values from setData.
   */
  private LicenseObject object = null;

  private Group masterGroup = null;

  private Label periodFromLabel = null;

  private Label periodToLabel = null;

  private Label stationCountLabel = null;

  private Text periodFrom = null;

  private Text periodTo = null;

  /**
   * Shows the map's "stationCount" value, on the right of the "to" label.
   */
  private Text stationCount = null;

  private ObjectList detailTable = null;

  /**
   * Null when the two-argument constructor is used; every use of it is guarded by a null check, so
   * the apply, show and back actions then have no effect.
   */
  private EditModel model = null;

  private Label softwareLabel = null;

  private Text software = null;

  /**
   * Map last passed to setData; editExec reads the parent id and copied fields from it, so it
   * stays null until setData has run.
   */
  private Map<String, Object> data = null;

  /**
   * Rows of detailTable, read by ChildLicenseModel and extended by onGenerateLicense; null when
   * the data carried no "details" entry.
   */
  private List<Object> details = null;

  /**
   * Shows the map's "totalStationCount" value, on the left of the "to" label.
   */
  private Text hasStationCount = null;

  private Label toStationCountLabel = null;

  private Label stationCountSpacer = null;

  private Label periodSpacer = null;

  public MasterLicense(Composite parent, int style, EditModel model)
  {
    super(parent, style);
    this.model = model;
    // Registration happens before initialize, so this form is known to Main before any of its
    // controls exist.
    Main.addDictionaryListener(this);
    initialize();
  }

  public MasterLicense(Composite parent, int style)
  {
    // With a null model the form can still display data, but editExec and the table's show and
    // back actions do nothing.
    this(parent, style, null);
  }

  private void initialize()
  {
    final GridLayout layout = new GridLayout();
    layout.numColumns = 3;
    createObjectGroup();
    this.setLayout(layout);
    createMasterGroup();
    createDetailGroup();
    // Sets only an initial size; the parent's layout can resize the composite later.
    this.setSize(new Point(385, 442));
  }

  private void createObjectGroup()
  {
    final GridLayout objectGroupLayout = new GridLayout();
    objectGroupLayout.numColumns = 1;
    final GridData objectGroupData = new GridData();
    objectGroupData.horizontalAlignment = GridData.FILL;
    objectGroupData.grabExcessHorizontalSpace = true;
    // Spans all three columns of the outer grid, so the master group and details group start on
    // new rows below it.
    objectGroupData.verticalSpan = 2;
    objectGroupData.horizontalSpan = 3;
    objectGroupData.verticalAlignment = GridData.CENTER;
    objectGroup = new Group(this, SWT.NONE);
    objectGroup.setText(Messages.getString("MasterLicense.object"));
    createObjectComposite();
    objectGroup.setLayout(objectGroupLayout);
    objectGroup.setLayoutData(objectGroupData);
  }

  private void createDetailGroup()
  {
    final GridData tableData = new GridData();
    tableData.horizontalAlignment = GridData.FILL;
    tableData.grabExcessHorizontalSpace = true;
    tableData.grabExcessVerticalSpace = true;
    tableData.verticalAlignment = GridData.FILL;
    final GridData groupData = new GridData();
    groupData.horizontalAlignment = GridData.FILL;
    groupData.grabExcessHorizontalSpace = true;
    groupData.grabExcessVerticalSpace = true;
    groupData.horizontalSpan = 3;
    groupData.verticalAlignment = GridData.FILL;
    detailsGroup = new Group(this, SWT.NONE);
    detailsGroup.setLayout(new GridLayout());
    detailsGroup.setText(Messages.getString("MasterLicense.details"));
    detailsGroup.setLayoutData(groupData);
    // The table takes its rows from ChildLicenseModel, which reads the outer details field, so it
    // reflects whatever list setData or onGenerateLicense last left there.
    detailTable = new ObjectList(detailsGroup, SWT.NONE, LM.LICENSE_DETAIL_MODE, false,
                                 new ChildLicenseModel());
    detailTable.setLayoutData(tableData);
  }

  private void createObjectComposite()
  {
    final GridLayout objectLayout = new GridLayout();
    objectLayout.numColumns = 4;
    final GridData objectData = new GridData();
    objectData.horizontalAlignment = GridData.FILL;
    objectData.grabExcessHorizontalSpace = true;
    objectData.verticalAlignment = GridData.CENTER;
    object = new LicenseObject(objectGroup, SWT.NONE);
    // Disabling these parts turns the object block into a display of the values setData pushes in.
    object.enableControl(LicenseObject.OBJECT_CODE | LicenseObject.CORPORATION_CODE
        | LicenseObject.OBJECT_NAME | LicenseObject.CORPORATION_NAME | LicenseObject.SHOWROOM_FLAG, false);
    object.setLayoutData(objectData);
    object.setLayout(objectLayout);
  }

  private void createMasterGroup()
  {
    final GridData periodToLabelData = new GridData();
    periodToLabelData.horizontalAlignment = GridData.FILL;
    periodToLabelData.verticalAlignment = GridData.CENTER;
    final GridData periodSpacerData = new GridData();
    periodSpacerData.widthHint = 40;
    periodSpacerData.horizontalAlignment = GridData.FILL;
    periodSpacerData.verticalAlignment = GridData.CENTER;
    periodSpacerData.grabExcessHorizontalSpace = true;
    final GridData stationCountSpacerData = new GridData();
    stationCountSpacerData.grabExcessHorizontalSpace = true;
    final GridData toStationCountData = new GridData();
    toStationCountData.horizontalAlignment = GridData.CENTER;
    toStationCountData.grabExcessHorizontalSpace = false;
    toStationCountData.verticalAlignment = GridData.CENTER;
    final GridData hasStationCountData = new GridData();
    hasStationCountData.grabExcessHorizontalSpace = true;
    hasStationCountData.verticalAlignment = GridData.CENTER;
    hasStationCountData.horizontalAlignment = GridData.FILL;
    final GridData stationCountData = new GridData();
    stationCountData.grabExcessHorizontalSpace = true;
    stationCountData.horizontalAlignment = GridData.FILL;
    stationCountData.verticalAlignment = GridData.CENTER;
    stationCountData.horizontalSpan = 5;
    final GridData periodFromData = new GridData();
    periodFromData.grabExcessHorizontalSpace = true;
    periodFromData.verticalAlignment = GridData.CENTER;
    periodFromData.horizontalSpan = 2;
    periodFromData.widthHint = -1;
    periodFromData.horizontalAlignment = GridData.FILL;
    final GridData periodToData = new GridData();
    periodToData.grabExcessHorizontalSpace = true;
    periodToData.verticalAlignment = GridData.CENTER;
    periodToData.horizontalSpan = 4;
    periodToData.widthHint = -1;
    periodToData.horizontalAlignment = GridData.FILL;
    final GridLayout masterLayout = new GridLayout();
    // Controls fill this 12-column grid in creation order. Row one is label 1 + software 11 = 12.
    // Row two is 1 + 2 + two fillers + 1 + filler + 4 + periodSpacer = 12. Row three is 1 + 1 +
    // 1 + 5 + filler + stationCountSpacer = 10. Changing a span or removing a filler shifts every
    // later control.
    masterLayout.numColumns = 12;
    final GridData masterData = new GridData();
    masterData.horizontalAlignment = GridData.FILL;
    masterData.grabExcessHorizontalSpace = true;
    masterData.horizontalSpan = 3;
    masterData.verticalAlignment = GridData.CENTER;
    masterGroup = new Group(this, SWT.NONE);
    masterGroup.setText(Messages.getString("MasterLicense.masterLicense"));
    masterGroup.setLayout(masterLayout);
    masterGroup.setLayoutData(masterData);
    softwareLabel = new Label(masterGroup, SWT.NONE);
    softwareLabel.setText(Messages.getString("MasterLicense.software"));
    createCombo();
    periodFromLabel = new Label(masterGroup, SWT.NONE);
    periodFromLabel.setText(Messages.getString("MasterLicense.periodFrom"));
    periodFrom = new Text(masterGroup, SWT.BORDER | SWT.READ_ONLY);
    periodFrom.setLayoutData(periodFromData);
    new Label(masterGroup, SWT.NONE);
    new Label(masterGroup, SWT.NONE);
    periodToLabel = new Label(masterGroup, SWT.NONE);
    periodToLabel.setText(Messages.getString("MasterLicense.periodTo"));
    periodToLabel.setLayoutData(periodToLabelData);
    new Label(masterGroup, SWT.NONE);
    periodTo = new Text(masterGroup, SWT.BORDER | SWT.READ_ONLY);
    periodTo.setLayoutData(periodToData);
    periodSpacer = new Label(masterGroup, SWT.NONE);
    periodSpacer.setLayoutData(periodSpacerData);
    stationCountLabel = new Label(masterGroup, SWT.NONE);
    stationCountLabel.setText(Messages.getString("MasterLicense.stationCount"));
    hasStationCount = new Text(masterGroup, SWT.BORDER | SWT.READ_ONLY
        | SWT.CENTER);
    hasStationCount.setLayoutData(hasStationCountData);
    toStationCountLabel = new Label(masterGroup, SWT.NONE);
    toStationCountLabel.setText(Messages.getString("MasterLicense.to"));
    toStationCountLabel.setLayoutData(toStationCountData);
    stationCount = new Text(masterGroup, SWT.BORDER | SWT.READ_ONLY | SWT.CENTER);
    stationCount.setLayoutData(stationCountData);
    new Label(masterGroup, SWT.NONE);
    stationCountSpacer = new Label(masterGroup, SWT.NONE);
    stationCountSpacer.setLayoutData(stationCountSpacerData);
  }

  private void createCombo()
  {
    final GridData softwareData = new GridData();
    softwareData.verticalAlignment = GridData.CENTER;
    softwareData.grabExcessHorizontalSpace = false;
    // Spanning 11 columns after the one-column label fills row one of the 12-column master grid
    // exactly, so the period label starts on row two.
    softwareData.horizontalSpan = 11;
    softwareData.horizontalAlignment = GridData.FILL;
    software = new Text(masterGroup, SWT.BORDER | SWT.READ_ONLY);
    software.setLayoutData(softwareData);
  }

  public void editExec()
  {
    // Expects setData to have run; the child map takes the master's id as "parent" and copies the
    // restaurant, corporation and software fields unchanged.
    if (model != null) {
      final Map<String, Object> map = new HashMap<String, Object>();
      map.put("parent", data.get("id"));
      map.put("restaurantName", data.get("restaurantName"));
      map.put("restaurantFullName", data.get("restaurantFullName"));
      map.put("restaurantCode", data.get("restaurantCode"));
      map.put("isShowroom", data.get("isShowroom"));
      map.put("corporationCode", data.get("corporationCode"));
      map.put("corporationName", data.get("corporationName"));
      map.put("software", data.get("software"));
      // Both counts must be present as Integer values; for example stationCount 10 and
      // totalStationCount 4 give the child stationCount 6 and totalStationCount 10.
      final int stations = (Integer) data.get("stationCount");
      final int totalStations = (Integer) data.get("totalStationCount");
      map.put("stationCount", stations - totalStations);
      map.put("totalStationCount", stations);
      map.put("unlimitedPeriod", data.get("unlimitedPeriod"));
      // unlimitedPeriod is stored as a String; only when it does not parse as true does the child
      // get a start of today and the master's expiry.
      if (!Boolean.parseBoolean((String) data.get("unlimitedPeriod"))) {
        final Calendar now = Calendar.getInstance();
        // Builds "year-month-day" without padding and with Calendar's zero-based month; setData
        // parses the same shape straight back into Calendar.MONTH, so the month survives the round
        // trip.
        final String nowStr = new StringBuilder().append(now.get(Calendar.YEAR))
            .append("-").append(now.get(Calendar.MONTH)).append("-")
            .append(now.get(Calendar.DATE)).toString();
        map.put("beginning", nowStr);
        map.put("expired", data.get("expired"));
      }
      model.details(LM.LICENSE_DETAIL_MODE, map);
    }
  }

  public String getCaption()
  {
    return Messages.getString("MasterLicense.addLicense");
  }

  public boolean isApplyEnabled()
  {
    return true;
  }

  public void setData(final Map<String, Object> info)
  {
    data = info;
    // Keeps the list object from info itself rather than a copy, so rows added later by
    // onGenerateLicense go into that same list.
    details = (List<Object>) info.get("details");
    // Dropping to zero first means setting the new count is a change even when the new list has
    // the same length as the previous one.
    detailTable.setItemCount(0);
    detailTable.setItemCount(details == null ? 0 : details.size());
    object.setName(info.get("restaurantName").toString());
    object.setFullName(info.get("restaurantFullName").toString());
    int restCode = 0;
    // A missing code fails when unboxed and a non-Integer fails the cast; either way the object
    // shows code 0 instead of stopping setData.
    try {
      restCode = (Integer) info.get("restaurantCode");
      object.setCode(restCode);
    } catch (final Throwable e) {
      object.setCode(0);
    }
    // A missing flag parses as false, so the object is then shown as not a showroom.
    object.setIsShowroom(Boolean.parseBoolean((String) info.get("isShowroom")));
    final CorporationHolder corp = object.getCorporationHolder();
    corp.setCode((Integer) info.get("corporationCode"));
    corp.setName((String) info.get("corporationName"));
    stationCount.setText(info.get("stationCount").toString());
    hasStationCount.setText(info.get("totalStationCount").toString());
    final Software sf = Software.get(info.get("software"));
    software.setText(sf.getName());
    // An unlimited license shows the same unlimited-period label in both period fields instead of
    // dates.
    if (Boolean.parseBoolean((String) info.get("unlimitedPeriod"))) {
      periodFrom.setText(Request.periods[Request.UNLIMITED_PERIOD]);
      periodTo.setText(Request.periods[Request.UNLIMITED_PERIOD]);
    } else {
      final String beginning = (String) info.get("beginning");
      final String expired = (String) info.get("expired");
      final Calendar scal = Calendar.getInstance();
      final Calendar fcal = Calendar.getInstance();
      final DateFormat df = DateFormat.getDateInstance();
      // An empty or missing beginning leaves the calendar at the current time, so the field shows
      // today; a present value must have three dash-separated integers.
      if (beginning != null && !beginning.equals("")) {
        final String[] sa = beginning.split("-");
        scal.set(Calendar.YEAR, Integer.parseInt(sa[0]));
        scal.set(Calendar.MONTH, Integer.parseInt(sa[1]));
        scal.set(Calendar.DATE, Integer.parseInt(sa[2]));
      }
      periodFrom.setText(df.format(scal.getTime()));
      // Same rule as the beginning: a missing expiry shows today's date in the to-field.
      if (expired != null && !expired.equals("")) {
        final String[] sa = expired.split("-");
        fcal.set(Calendar.YEAR, Integer.parseInt(sa[0]));
        fcal.set(Calendar.MONTH, Integer.parseInt(sa[1]));
        fcal.set(Calendar.DATE, Integer.parseInt(sa[2]));
      }
      periodTo.setText(df.format(fcal.getTime()));
    }
  }

  /**
   * Forwards the listener to each child control so a key typed in any of them reaches it; super is
   * not called, so the composite itself does not register it.
   */
  @Override
  public void addKeyListener(final KeyListener listener)
  {
    object.addKeyListener(listener);
    software.addKeyListener(listener);
    periodFrom.addKeyListener(listener);
    periodTo.addKeyListener(listener);
    stationCount.addKeyListener(listener);
    hasStationCount.addKeyListener(listener);
    detailTable.addKeyListener(listener);
  }

  /**
   * Adapts the outer details list to the table; the mode argument is ignored, since this table
   * only has the detail mode.
   */
  private class ChildLicenseModel implements GridModel
  {

    private Object selected = null;

    /**
     * No null check here; when details is null the table's item count is 0, so no index is
     * requested.
     */
    public Object getData(int mode, int index)
    {
      return details.get(index);
    }

    public int getItemCount(int mode)
    {
      return details == null ? 0 : details.size();
    }

    /**
     * Each requested field name is looked up in the row map, and missing or null values become
     * empty strings; for fields {"a","b"} and a row holding only "a", the result is the value of
     * "a" and "".
     */
    public String[] getText(int mode, int index, String[] fields)
    {
      final String[] result = new String[fields.length];
      int col = 0;
      final Map<String, Object> map = (Map<String, Object>) details.get(index);
      for (final String field : fields) {
        final Object value = map.get(field);
        result[col++] = value == null ? "" : value.toString();
      }
      return result;
    }

    /**
     * Stores the row to open later; show uses the last value stored here.
     */
    public void select(Object data)
    {
      selected = data;
    }

    public void createRequest(int mode)
    {}

    /**
     * Returns false and removes nothing, so rows can only be added, through onGenerateLicense.
     */
    public boolean remove(int mode, int opt)
    {
      return false;
    }

    public void details()
    {}

    public void removeAll(int mode)
    {}

    /**
     * Opens the selected row in detail mode, but only after a selection has been recorded and when
     * a model exists.
     */
    public void show()
    {
      if (model != null && selected != null) {
        model.details(LM.LICENSE_DETAIL_MODE, selected);
      }
    }

    public void goBack()
    {
      if (model != null) {
        model.goBack();
      }
    }
  }

  /**
   * Appends the given license as a new table row, creating the list when setData supplied none,
   * then raises the item count so the new row appears.
   */
  public void onGenerateLicense(Object data)
  {
    if (object != null) {
      if (details == null) {
        details = new ArrayList<Object>();
      }
      details.add(data);
      detailTable.setItemCount(details.size());
    }
  }

}
