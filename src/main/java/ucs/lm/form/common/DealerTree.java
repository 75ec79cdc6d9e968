/*
 * Shows dealers in a virtual two-level SWT tree: country rows on top, each holding that country's
 * dealers with name, city and street columns. updateCollection groups incoming dealers into the
 * map by country name and sets how many top-level rows there are. The SetData listener then fills
 * rows only as SWT asks for them, sorting country names and each country's dealer list at fill
 * time. Selecting a dealer row stores it in selected and enables the select button; double click,
 * Enter or that button pass it to the model in dealer mode, while Escape and the back button ask
 * the model to go back. Every model call is skipped when no model was given.
 */
package ucs.lm.form.common;

import data.common.Dealer;
import data.common.Location;
import data.common.NamedComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import ucs.lm.form.Titled;
import ucs.lm.message.Messages;

/**
 * This class implements dealer tree that can be used to search dealers
 */
public class DealerTree extends Composite implements DealerListener, Titled {

    /**
     * This field holds tree with dealers
     */
    private Tree                tree        = null;
    /**
     * This field holds composite that represents bottom line with buttons 
     */
    private Composite           composite   = null;
    /**
     * This field holds return to previous page button
     */
    private Button              backBtn     = null;
    /**
     * This field holds composite filler
     */
    private Label               filler      = null;
    /**
     * This field holds select button 
     */
    private Button              selectBtn   = null;
    /**
     * This field holds collection of dealers
     */
    private Map<String, List<Dealer>> data  = null;
    /**
     * This field holds data model
     */
    private ListSelectionModel  model       = null;
    /**
     * This field holds selected dealer 
     */
    private Object selected = null;

    /**
     * This constructor creates new DealerTree object
     * @param parent parent composite object
     * @param style style constant
     * @param model dealer model
     */        
    public DealerTree(Composite parent, int style, ListSelectionModel model) {
        super(parent, style);
        // The model may be null, as the two-argument constructor passes; every handler checks it
        // before use, so the tree still displays and navigates without one.
        this.model = model;
        initialize();
    }

    /**
     * This constructor creates new DealerTree object
     * @param parent parent composite object
     * @param style style constant
     */        
    public DealerTree(Composite parent, int style) {
        this(parent, style, null);
    }
    
    /**
     * Initialize this object
     */    
    private void initialize() {
        // The tree's layout data spans both columns of the two-column grid and takes all spare
        // width and height, so the button row below keeps its natural height.
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalAlignment = GridData.FILL;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalSpan = 2;
        gridData.horizontalAlignment = GridData.FILL;
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        // VIRTUAL means items carry no text or data until SWT asks for them through the SetData
        // listener added below; the tree has no items until updateCollection sets a count.
        tree = new Tree(this, SWT.FULL_SELECTION | SWT.VIRTUAL);
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);
        tree.setLayoutData(gridData);
        tree.addMouseListener(new MouseAdapter() {
            public void mouseDoubleClick(MouseEvent e) {
                // selected holds only a Dealer or null, as the selection listener sets it, so a
                // country row is never passed to the model.
                if (model != null && selected != null)
                    model.selectObject(LM.DEALER_MODE, selected);
            }
        });
        tree.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Escape does what the back button does and Enter does what the select button
                // does; other keys are ignored.
                switch (e.keyCode) {
                    case SWT.ESC: 
                        if (model != null) model.goBack();
                        break;
                    case SWT.CR:
                        if (model != null && selected != null)
                            model.selectObject(LM.DEALER_MODE, selected);
                        break;
                }
            }
        });
        tree.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // selectBtn is only created later, in createBtns, but selection events arrive only
                // after construction, when the button exists.
                TreeItem item = (TreeItem)event.item;
                Object o = item.getData();
                // A country row holds a List of dealers as its data, so it falls into the else
                // branch, clears the choice and disables the select button.
                if (o instanceof Dealer) {
                    selected = (Dealer)o;
                    selectBtn.setEnabled(true);
                } else {
                    selected = null;
                    selectBtn.setEnabled(false);
                }
            }
        });
        // The three columns are in the order the child branch of the SetData listener writes its
        // text array: dealer name, city, street. Country rows fill only the first column.
        TreeColumn column = new TreeColumn(tree, SWT.NULL);
        column.setWidth(220);
        column.setText(Messages.getString("DealerTree.dealer"));
        column = new TreeColumn(tree, SWT.NULL);
        column.setWidth(120);
        column.setText(Messages.getString("DealerTree.city"));
        column = new TreeColumn(tree, SWT.NULL);
        column.setWidth(120);
        column.setText(Messages.getString("DealerTree.street"));
        tree.addListener(SWT.SetData, new Listener() {
            public void handleEvent(Event event) {
                TreeItem item = (TreeItem)event.item;
                TreeItem parentItem = item.getParentItem();
                // A top-level item has no parent item, and its event.index is its position among
                // the countries.
                if (parentItem == null) {
                    Set<String> set = data.keySet();
                    List<String> names = new ArrayList<String>(set);
                    // The country names are copied and sorted on every fill, so index i always
                    // maps to the i-th name in String order; for example, keys {"Spain",
                    // "Austria"} give index 0 = Austria and index 1 = Spain.
                    Collections.sort(names);
                    String name = names.get(event.index);
                    item.setText(name);
                    // The country's dealer list becomes the row's data, which both the child
                    // branch and the item-count step below read.
                    item.setData((Object)data.get(name));
                } else {
                    Object o = parentItem.getData();
                    if (o != null) {
                        List<Dealer> l = (List<Dealer>)o;
                        // The parent's list is sorted in place with the same comparator on every
                        // child fill, so index i means the same dealer each time a child of that
                        // country is filled.
                        Collections.sort(l, new NamedComparator(true));
                        // The list is typed with data.common.Dealer; the cast to
                        // ucs.lm.data.Dealer gives access to city and street and requires every
                        // dealer passed to updateCollection to be of that type.
                        ucs.lm.data.Dealer d = (ucs.lm.data.Dealer) l.get(event.index);
                        int i=0;
                        String[] names = new String[3];
                        names[i++] = d.getName(); 
                        // A dealer with no city gets an empty city cell rather than a null.
                        names[i++] = d.getCity() == null ? "" : d.getCity().getName();
                        names[i++] = d.getStreet();
                        item.setText(names);
                        item.setData((Object)d);
                    }
                }
                // The item count follows the data just stored: a country row gets one child per
                // dealer and so becomes expandable, while a dealer row holds a Dealer, matches
                // neither branch and stays a leaf.
                Object o = item.getData();
                if (o instanceof Map<?, ?>) {
                    item.setItemCount(((Map<?, ?>)o).size());
                } else if (o instanceof List<?>) {
                    item.setItemCount(((List<?>)o).size());
                }
            }
        });
        this.setLayout(gridLayout);
        // createBtns must run here because it creates selectBtn, which the selection listener
        // above enables and disables.
        createBtns();
        this.setSize(new Point(300,200));
    }
    
    /**
     * Builds the bottom row as a three-column composite: back button, a stretching empty label,
     * then the select button, so the label pushes select to the right edge.
     */
    private void createBtns() {
        GridData fillerData = new GridData();
        fillerData.grabExcessHorizontalSpace = true;
        fillerData.verticalAlignment = GridData.CENTER;
        fillerData.horizontalAlignment = GridData.FILL;
        GridLayout buttonsLayout = new GridLayout();
        buttonsLayout.numColumns = 3;
        GridData compositeData = new GridData();
        compositeData.grabExcessHorizontalSpace = true;
        compositeData.verticalAlignment = GridData.CENTER;
        compositeData.horizontalAlignment = GridData.FILL;
        composite = new Composite(this, SWT.NONE);
        composite.setLayoutData(compositeData);
        composite.setLayout(buttonsLayout);
        backBtn = new Button(composite, SWT.NONE);
        backBtn.setText(Messages.getString("DealerTree.back"));
        backBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected (SelectionEvent e) {
                if (model != null) model.goBack();
            }
        });
        filler = new Label(composite, SWT.NONE);
        filler.setLayoutData(fillerData);
        // The select button's handler does nothing while selected is null, which holds until a
        // dealer row is chosen.
        selectBtn = new Button(composite, SWT.NONE);
        selectBtn.setText(Messages.getString("DealerTree.select"));
        selectBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected (SelectionEvent e) {
                if (model != null && selected != null)
                    model.selectObject(LM.DEALER_MODE, selected);
            }
        });
    }

    /**
     * {@inheritDoc}
     */    
    public void updateCollection(Collection<Dealer> collection) {
        // The map is created on first use and then kept, so each call adds the given dealers to
        // the existing country groups instead of replacing them.
        if (data == null) {
            data = new HashMap<String, List<Dealer>>();
        }
        for (Dealer d : collection) {
            Location l = ((ucs.lm.data.Dealer) d).getCountry();
            // Every dealer without a country goes under one localized catch-all name, so all of
            // them share a single top-level row.
            String name = (l == null) ?
                Messages.getString("DealerTree.otherContries") : l.getName();
            List<Dealer> list = data.get(name);
            // The first dealer of a country creates that country's list.
            if (list == null) {
                list = new ArrayList<Dealer>();
                data.put(name, list);
            }
            list.add(d);
        }
        // Only the number of country rows is set here. Their children are counted when each row is
        // filled, so rows already filled are cleared to be filled again.
        tree.setItemCount(data.size());
        tree.clearAll(true);
    }

    /**
     * {@inheritDoc}
     */    
    public String getTitle() {
        return Messages.getString("DealerTree.dealerList");
    }
}
