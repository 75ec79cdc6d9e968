/*
 * Builds a small corporation search panel: a group holding name and code radio buttons, a pattern
 * text box and a filler label, laid out in three columns. Name is preselected. buildParams turns
 * the chosen radio into a query string, while the typed pattern is read separately through
 * getPattern and is not part of that string.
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
 * This class implements search facility for corporations.
 * Each search parameters are saved locally, and can be transmitted to serverside object
 */

public class CorporationSearch extends Composite {
	private Button nameRBtn = null;
	private Label nameLabel = null;
	private Button codeRBtn = null;
	private Label codeLabel = null;
	private Text pattern = null;
	private Label patternLabel = null;
	private Group group = null;
	/**
	 * Empty label in the last cell of the pattern row; it takes the spare width.
	 */
	private Label label = null;

	public CorporationSearch(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		// The outer layout has one column holding only the group; createGroup runs before
		// setLayout, which is fine because the layout is only used when the composite is laid out.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		createGroup();
		setLayout(gridLayout);
		setSize(new Point(228, 124));
	}

	/**
	 * This method compile parameters for search
	 * 	
	 * @return <String> search parameters for fetching from server
	 */
	public String buildParams() {
		String params = "search=corporation";
		// Example: with the name radio selected the result is "search=corporation&mode=name"; any
		// other state gives mode=code.
		params += "&mode=" + (nameRBtn.getSelection() ? "name" : "code");
		return params;
	}

	/**
	 * This method return searching pattern
	 * 	
	 * @return <String> pattern
	 */
	public String getPattern() {
		// Returns the text as typed, possibly empty; buildParams does not include it.
		return pattern.getText();
	}

	/**
	 * This method initializes group	
	 */
	private void createGroup() {
		// Rows of the three-column group: name radio plus label spanning two, code radio plus
		// label spanning two, pattern label spanning all three, then the pattern box spanning two
		// with the filler label in the third cell.
		GridData nameLabelData = new GridData();
		nameLabelData.horizontalSpan = 2;
		GridData codeLabelData = new GridData();
		codeLabelData.horizontalSpan = 2;
		GridData labelData = new GridData();
		labelData.grabExcessHorizontalSpace = true;
		labelData.verticalAlignment = GridData.CENTER;
		labelData.widthHint = 50;
		labelData.horizontalAlignment = GridData.FILL;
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
		group.setText(Messages.getString("CorporationSearch.searchOptions"));

		nameRBtn = new Button(group, SWT.RADIO);
		// The two radios share the group as parent, so selecting one clears the other; name starts
		// selected.
		nameRBtn.setSelection(true);
		nameLabel = new Label(group, SWT.NONE);
		nameLabel.setText(Messages.getString("CorporationSearch.corporationName"));
		nameLabel.setLayoutData(nameLabelData);
		codeRBtn = new Button(group, SWT.RADIO);
		codeLabel = new Label(group, SWT.NONE);
		codeLabel.setText(Messages.getString("CorporationSearch.corporationCode"));
		codeLabel.setLayoutData(codeLabelData);

		patternLabel = new Label(group, SWT.NONE);
		patternLabel.setText(Messages.getString("CorporationSearch.pattern"));
		patternLabel.setLayoutData(patternLabelData);
		pattern = new Text(group, SWT.BORDER);
		pattern.setLayoutData(patternData);
		
		label = new Label(group, SWT.NONE);
		label.setLayoutData(labelData);

		group.setLayoutData(groupData);
		group.setLayout(groupLayout);
	}

	public void addKeyListener(KeyListener listener) {
		// Key events reach the radios, the group and the pattern box; the labels and this
		// composite itself get none.
		nameRBtn.addKeyListener(listener);
		codeRBtn.addKeyListener(listener);
		group.addKeyListener(listener);
		pattern.addKeyListener(listener);
	}
}
