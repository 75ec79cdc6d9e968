/*
 * Builds a small restaurant search panel: a group with name and code radio buttons, a pattern text
 * box and a filler label in a three-column grid, name preselected. buildParams reports only which
 * radio is chosen as a query string; the typed pattern is fetched on its own through getPattern.
 */
package ucs.lm.form.search;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import ucs.lm.message.Messages;

/**
 * This class implements search facility for restaurants.
 * Each search parameters are saved locally, and can be transmitted to serverside object
 */

public class ObjectSearch extends Composite {
	private Button nameRBtn = null;
	private Label nameLabel = null;
	private Button codeRBtn = null;
	private Label codeLabel = null;
	private Text pattern = null;
	private Label patternLabel = null;
	private Group group = null;
	/**
	 * Empty label filling the third cell beside the pattern box and taking the spare width.
	 */
	private Label label = null;

	public ObjectSearch(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	/**
	 * This method compile parameters for search
	 * 	
	 * @return <String> search parameters for fetching from server
	 */
	public String buildParams() {
		String params = "search=restaurant";
		// Example: name selected gives "search=restaurant&mode=name"; otherwise the mode is code.
		params += "&mode=" + (nameRBtn.getSelection() ? "name" : "code");
		return params;
	}

	/**
	 * This method return searching pattern
	 * 	
	 * @return <String> pattern
	 */
	public String getPattern() {
		// Returns the raw typed text, which may be empty; it is never added to buildParams.
		return pattern.getText();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		// A single outer column holds the group; the group is created before this layout is set,
		// which is fine since layout happens later.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		createGroup();
		setLayout(gridLayout);
		setSize(new Point(228, 124));
	}

	/**
	 * This method initializes group	
	 */
	private void createGroup() {
		// The group grid has three columns: each radio is followed by a label spanning two, the
		// pattern label spans all three, and the pattern box spans two beside the filler label.
		GridData labelData = new GridData();
		labelData.widthHint = 50;
		labelData.horizontalAlignment = 4;
		labelData.verticalAlignment = 2;
		labelData.grabExcessHorizontalSpace = true;
		GridData nameLabelData = new GridData();
		nameLabelData.horizontalSpan = 2;
		GridData codeLabelData = new GridData();
		codeLabelData.horizontalSpan = 2;
		GridLayout groupLayout = new GridLayout();
		groupLayout.numColumns = 3;
		GridData patternLabelData = new GridData();
		patternLabelData.horizontalSpan = 3;
		GridData patternData = new GridData();
		patternData.grabExcessHorizontalSpace = true;
		patternData.grabExcessVerticalSpace = false;
		patternData.horizontalAlignment = 4;
		patternData.verticalAlignment = 2;
		patternData.horizontalSpan = 2;
		patternData.horizontalIndent = 10;
		GridData groupData = new GridData();
		groupData.verticalAlignment = GridData.FILL;
		groupData.grabExcessHorizontalSpace = true;
		groupData.grabExcessVerticalSpace = true;
		groupData.horizontalAlignment = GridData.FILL;
		group = new Group(this, SWT.NONE);
		group.setText(Messages.getString("ObjectSearch.searchOptions"));
		nameRBtn = new Button(group, SWT.RADIO);
		// Both radios have the group as parent, so choosing one deselects the other; name is
		// selected at start.
		nameRBtn.setSelection(true);
		nameLabel = new Label(group, SWT.NONE);
		nameLabel.setText(Messages.getString("ObjectSearch.objectName"));
		nameLabel.setLayoutData(nameLabelData);
		codeRBtn = new Button(group, SWT.RADIO);
		codeLabel = new Label(group, SWT.NONE);
		codeLabel.setText(Messages.getString("ObjectSearch.objectCode"));
		codeLabel.setLayoutData(codeLabelData);
		patternLabel = new Label(group, SWT.NONE);
		patternLabel.setText(Messages.getString("ObjectSearch.pattern"));
		patternLabel.setLayoutData(patternLabelData);
		pattern = new Text(group, SWT.BORDER);
		pattern.setLayoutData(patternData);
		label = new Label(group, SWT.NONE);
		label.setLayoutData(labelData);
		group.setLayoutData(groupData);
		group.setLayout(groupLayout);
	}

	public void addKeyListener(KeyListener listener) {
		// Key listeners go to the radios, the group and the pattern box only, not the labels or
		// this composite.
		nameRBtn.addKeyListener(listener);
		codeRBtn.addKeyListener(listener);
		group.addKeyListener(listener);
		pattern.addKeyListener(listener);
	}
}
