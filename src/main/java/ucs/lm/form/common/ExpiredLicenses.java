/*
 * Shows expired-license records in a virtual SWT table with eight columns, followed by a back
 * button. setData stores the list of maps and resets the row count; SWT then asks
 * ExpiredTableListener to fill each visible row from the map at that index, and that map becomes
 * the row's data. Double-clicking a row, or choosing the popup menu's single item, hands the row
 * to showProperties, which asks the model to select the license's corporation or object. The back
 * button, the popup menu and showProperties all do nothing when no model is set.
 */
package ucs.lm.form.common;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import ucs.lm.form.Titled;
import ucs.lm.form.edit.EditModel;
import ucs.lm.message.Messages;

/**
 * This class implements expired licenses statistics
 */
public class ExpiredLicenses extends Composite implements Titled {

    /**
     * This field holds return to previous page button
     */
    private Button    button = null;
    /**
     * This field holds data model
     */    
    private EditModel model = null;
    /**
     * This field holds statistics data list
     */        
    private List<Map<String, Object>> list = null;
    /**
     * This field holds table with statistics data
     */    
    private Table           table  = null;
    /**
     * The context menu shown by the MenuDetect listener; its one item opens the selected row's
     * properties.
     */
    private Menu            popupMenu;
    private MenuItem        showPropertiesItem;

    /**
     * This constructor creates new ExpiredLicenses object
     * @param parent parent composite object
     * @param style style constant
     */        
    public ExpiredLicenses(Composite parent, int style) {
        super(parent, style);
        initialize();
    }
    
    /**
     * The model is assigned after initialize has run; the listeners read the field when an event
     * arrives, so they still see it.
     */
    public ExpiredLicenses(Composite parent, int style, EditModel model) {
        this(parent, style);
        this.model = model;
    }
    
    /**
     * This method sets data and updates GUI
     * @param list statistics data
     */        
    public void setData(List<Map<String, Object>> list) {
        // The list is kept by reference and read only when each row is filled; clearAll drops rows
        // already shown so they are filled again from the new list.
        this.list = list;
        table.setItemCount(list.size());
        table.clearAll();
    }
    
    /**
     * Initialize this object
     */
    private void initialize()  {
        // A single-column grid: the table takes all spare width and height, and the back button
        // sits below it at its natural size.
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.verticalAlignment = GridData.FILL;
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        this.setLayout(gridLayout);
        this.setSize(new Point(608,353));
        // VIRTUAL means rows have no content until a SetData event asks for them.
        table = new Table(this, SWT.FULL_SELECTION | SWT.VIRTUAL);
        table.setHeaderVisible(true);
        table.setLayoutData(gridData);
        table.setLinesVisible(true);
        // One listener instance handles both row filling and double clicks, choosing the case by
        // event type.
        Listener expiredTableListener = new ExpiredTableListener();
        table.addListener(SWT.SetData, expiredTableListener);
        table.addListener(SWT.MouseDoubleClick, expiredTableListener);
        TableColumn column = new TableColumn(table, SWT.NULL);
        column.setWidth(80);
        column.setText(Messages.getString("ExpiredLicenses.Code"));
        column = new TableColumn(table, SWT.NULL);
        column.setWidth(120);
        column.setText(Messages.getString("ExpiredLicenses.objectName"));
        column = new TableColumn(table, SWT.NULL);
        column.setWidth(120);
        column.setText(Messages.getString("ExpiredLicenses.customerName"));
        column = new TableColumn(table, SWT.NULL);
        column.setWidth(120);
        column.setText(Messages.getString("ExpiredLicenses.software"));
        column = new TableColumn(table, SWT.NULL);
        column.setWidth(50);
        column.setText(Messages.getString("ExpiredLicenses.units"));
        column = new TableColumn(table, SWT.NULL);
        column.setWidth(80);
        column.setText(Messages.getString("ExpiredLicenses.expired"));
        column = new TableColumn(table, SWT.NULL);
        column.setWidth(80);
        column.setText(Messages.getString("ExpiredLicenses.keyCode"));
        column = new TableColumn(table, SWT.NULL);
        column.setWidth(100);
        column.setText(Messages.getString("ExpiredLicenses.owner"));
        button = new Button(this, SWT.NONE);
        button.setText(Messages.getString("ExpiredLicenses.back")); 
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected (SelectionEvent e) {
                if (model != null) model.goBack();
            }
        });
        popupMenu = new Menu(table);
        // The menu appears only when a model exists and exactly one row is selected, which lets
        // the item's handler read element 0 of the selection.
        table.addListener (SWT.MenuDetect, new Listener() {
            public void handleEvent (Event e) {
                if (model != null && table.getSelectionCount() == 1) {
                    popupMenu.setLocation(e.x, e.y);
                    popupMenu.setVisible(true);
                }
            }
        });        
        showPropertiesItem = new MenuItem(popupMenu, SWT.PUSH);
        showPropertiesItem.setText(Messages.getString("ExpiredLicenses.properties"));
        showPropertiesItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                showProperties(table.getSelection()[0]);
            }
        });
    }

    public String getTitle() {
        return Messages.getString("ExpiredLicenses.expiredLicenses");
    }
    
    private class ExpiredTableListener implements Listener {
        public void handleEvent(Event e) {
            switch(e.type) {
                case SWT.SetData:
                    TableItem item = (TableItem)e.item;
                    // e.index is the row's position, matched one to one with the list index.
                    Map<String, Object> map = list.get(e.index);
                    item.setData(map);
                    // Cells follow the column order set up in initialize. Only fullName may be
                    // missing; every other key is converted with toString and so must be present
                    // in each map.
                    item.setText(new String[]{map.get("code").toString(),
                                              map.get("name").toString(), 
                                              map.get("fullName") == null ? "" : map.get("fullName").toString(),
                                              map.get("software").toString(),
                                              map.get("stationCount").toString(),
                                              map.get("expired").toString(),
                                              map.get("keyCode").toString(),
                                              map.get("owner").toString()});
                    break;
                case SWT.MouseDoubleClick: 
                    // Finds the row under the pointer; a double click on empty space yields null,
                    // which showProperties ignores.
                    item = table.getItem(new Point(e.x, e.y));
                    showProperties(item);
                    break;
                    
            }
        }
    }
    /**
     * Reads the row's map, takes licenseObject as the id and picks corporation or object mode from
     * isCorporate before handing both to the model.
     */
    private void showProperties(TableItem item) {
        if (item == null) return;
            Map<String, Object> map = (Map<String, Object>)item.getData();
            if (map != null && model != null) {
            // licenseObject must hold an Integer; the unboxing cast fails on null or on any other
            // type.
            int id = (Integer)map.get("licenseObject");
            // isCorporate is read through its text, so it may be a Boolean or a String; only
            // "true" in any letter case selects CORPORATION_MODE, for example "TRUE" gives
            // corporation and "1" gives object.
            boolean isCorporate = Boolean.parseBoolean(map.get("isCorporate").toString());
            model.selectObject(isCorporate ? LM.CORPORATION_MODE : LM.OBJECT_MODE, id);
        }
    }
}
