/*
 * Builds the search panel for license requests: an options group of six radios (two fixed periods,
 * a date range and three pattern fields) with their date pickers and pattern field, plus a status
 * filter group. Each option radio has a ModeSelectionListener that stores the chosen query
 * parameter and mode in selectedParam and selectedMode and enables only the inputs that mode uses.
 * buildParams and getPattern later read that shared state and the widgets to produce the query
 * string and the pattern. The constructor must run initialize first, since the listeners,
 * buildParams, getPattern and addKeyListener all use widgets created there.
 */
package ucs.lm.form.search;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import ucs.lm.message.Messages;

/**
 * Класс реализует панель поиска для страницы поиска заявок.
 */
public class RequestSearch extends Composite {
	// режим поиска - без параметров
	private static final int NONE_MODE = 0;
	
	// режим поиска по датам
	private static final int DATE_MODE = 1;
	
	// режим поиска по образцу
	private static final int PATTERN_MODE = 2;
	
	/* Группа Search Options */
	private Group optionsGroup = null;

	/* Radio button Last week */
	private Button lastWeek = null;
	
	/* Radio button Past month */
	private Button pastMonth = null;
	
	/* Radio button Specify dates */
	private Button specifyDates = null;
	
	/* Надпись Last week */
	private Label lastWeekLabel = null;
	
	/* Надпись Past month */
	private Label pastMonthLabel = null;
	
	/* Надпись Specify dates */
	private Label specifyDatesLabel = null;
	
	/* Надпись From */
	private Label fromLabel = null;
	
	/* Дата From */
	private DateTime fromDate = null;
	
	/* Надпись To */
	private Label toLabel = null;
	
	/* Дата  To */
	private DateTime toDate = null;

	/* Radio button New */
	private Button filterNew = null;
	
	/* Radio button Approved */
	private Button filterApproved = null;
	
	/* Radio button Generated */
	private Button filterGenerated = null;
	
	/* Radio button Refused */
	private Button filterRefused = null;
	
	/* Radio button All */
	private Button filterAll = null;
	
	/* Надпись - New */
	private Label filterNewLabel = null;
	
	/* Надпись Approved */
	private Label filterApprovedLabel = null;
	
	/* Надпись Generated */
	private Label filterGeneratedLabel = null;
	
	/* Надпись Refused */
	private Label filterRefusedLabel = null;
	
	/* Надпись All */
	private Label filterAllLabel = null;
	
	/* Пустая надпись-заполнитель */
	private Label label = null;
	
	/* Надпись Request Id */
	private Label requestIdLabel = null;
	
	/* Надпись Object Name */
	private Label objectNameLabel = null;
	
	/* Надпись Object Code */
	private Label objectCodeLabel = null;
	
	/* Надпись Pattern */
	private Label patternLabel  = null;
	
	/* Поле ввода образца */
	private Text pattern = null;
	
	/* Radio button - Request Id */
	private Button requestId = null;
	
	/* Radio button - Obect Name */
	private Button objectName = null;
	
	/* Radio button - Object Code */
	private Button objectCode = null;
	
	/* Группа Request filter */
	private Group filterGroup = null;
	
	// параметр поиска по умолчанию
	private String selectedParam = "week";
	
	// режим поиска по умолчанию
	private int selectedMode = NONE_MODE;
	
	/**
	 * Слушатель событий для переключения режимов.
	 */
	private class ModeSelectionListener extends SelectionAdapter {
		// режим 
		private int mode = NONE_MODE;		
		
		// параметр поиска
		private String param = null;
		
		/**
		 * Each option radio gets its own instance with a fixed pair, e.g. pastMonth gets
		 * (NONE_MODE, "month") and objectCode gets (PATTERN_MODE, "objectCode").
		 */
		public ModeSelectionListener(final int mode, final String param) {
			super();
			this.mode = mode;
			this.param = param;
		}
		
		/**
		 * All six option radios share optionsGroup, so SWT treats them as one radio group. Picking
		 * a pattern option therefore clears the date options, and the reverse. The last handled
		 * option sets both selectedParam and selectedMode; the option being cleared also fires, and
		 * is passed over.
		 */
		public void widgetSelected(final SelectionEvent e) {
			if (!((Button) e.widget).getSelection()) {
				return;
			}
			// These two fields are the panel's search state: selectedParam becomes the mode= value
			// in buildParams, and selectedMode decides whether getPattern returns text, e.g.
			// picking requestId yields mode=requestId and a non-null pattern.
			selectedParam = param;
			selectedMode = mode;
			
			// АКТИВИЗАЦИЯ ПОЛЕЙ ВВОДА ДАТ И ОБРАЗЦА
			switch (mode) {
			// Week and month need no input, so both date pickers and the pattern field are
			// disabled; values typed earlier stay in the widgets but are not read, because dates
			// are read only while specifyDates is selected and the pattern only in PATTERN_MODE.
			case NONE_MODE:
				fromDate.setEnabled(false);
				toDate.setEnabled(false);
				pattern.setEnabled(false);
				
				break;
				
			// Only the date range uses the pickers, so the pattern field is locked while they are
			// enabled.
			case DATE_MODE:
				fromDate.setEnabled(true);
				toDate.setEnabled(true);
				pattern.setEnabled(false);
				
				break;
				
			// Pattern options search by text, so the date pickers are locked and only the pattern
			// field is editable.
			case PATTERN_MODE:
				fromDate.setEnabled(false);
				toDate.setEnabled(false);
				pattern.setEnabled(true);
				
				break;
			}
		}
	}
	
	public RequestSearch(final Composite parent, final int style) {
		super(parent, style);
		initialize();
	}
	
	/**
	 * Формирует строку с параметрами для запроса на сервер.
	 * 
	 * @return Строка с параметрами
	 */
	public String buildParams() {
		// Parameters are joined with '&' as name=value pairs; with the initial selections the
		// result is "search=licenseRequest&mode=week&filter=all".
		String s = "search=licenseRequest";
		
		s += "&mode=" + selectedParam;
		
		// Checks the specifyDates radio itself, not selectedMode; year, month and day are joined
		// with '-' exactly as the DateTime getters return them, with no zero padding.
		if (specifyDates.getSelection()) {
			s += "&from=" + fromDate.getYear() + "-" + fromDate.getMonth() + "-" + fromDate.getDay();
			s += "&to=" + toDate.getYear() + "-" + toDate.getMonth() + "-" + toDate.getDay();
		}
		
		// The filter radios form one group in filterGroup and filterAll starts selected, so one
		// branch normally matches; if none were selected the parameter would end with an empty
		// value.
		s += "&filter=";
		
		if (filterNew.getSelection()) {
			s += "onlyNew";
		} else if (filterApproved.getSelection()) {
			s += "onlyApproved";
		} else if (filterGenerated.getSelection()) {
			s += "onlyGenerated";
		} else if (filterRefused.getSelection()) {
			s += "onlyRefused";
		} else if (filterAll.getSelection()) {
			s += "all";
		}
		
		return s;
	}
	
	/**
	 * Возвращает текст в поле Pattern.
	 * 
	 * @return Образец для поиска
	 */
	public String getPattern() {
		// Returns null for week, month and date-range searches even when the field holds text, so
		// the caller gets a pattern only for the three pattern options.
		return selectedMode == PATTERN_MODE ? pattern.getText() : null;
	}
	
	private void initialize() {
		// One column stacks the groups vertically in creation order: createGroup runs before
		// createFilterGroup, so the options group sits above the filter group.
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		createGroup();
		setLayout(gridLayout);
		setSize(new Point(243, 388));
		createFilterGroup();
	}
	
	/**
	 * This method initializes group
	 * 
	 */
	private void createGroup() {
		// In the options group's four-column grid a radio takes column 1, and these span-3 caption
		// layouts fill the rest of its row.
		GridData objectCodeLabelData = new GridData();
		objectCodeLabelData.horizontalSpan = 3;
		objectCodeLabelData.horizontalAlignment = GridData.FILL;
		objectCodeLabelData.verticalAlignment = GridData.CENTER;
		objectCodeLabelData.grabExcessHorizontalSpace = true;
		GridData objectNameLabelData = new GridData();
		objectNameLabelData.horizontalAlignment = GridData.FILL;
		objectNameLabelData.horizontalSpan = 3;
		objectNameLabelData.grabExcessHorizontalSpace = true;
		objectNameLabelData.verticalAlignment = GridData.CENTER;
		GridData requestIdLabelData = new GridData();
		requestIdLabelData.horizontalAlignment = GridData.FILL;
		requestIdLabelData.horizontalSpan = 3;
		requestIdLabelData.grabExcessHorizontalSpace = false;
		requestIdLabelData.verticalAlignment = GridData.CENTER;
		GridData patternLabelData = new GridData();
		patternLabelData.horizontalSpan = 3;
		patternLabelData.horizontalAlignment = GridData.FILL;
		patternLabelData.verticalAlignment = GridData.CENTER;
		patternLabelData.grabExcessHorizontalSpace = true;
		GridData patternData = new GridData();
		patternData.verticalAlignment = GridData.CENTER;
		patternData.horizontalAlignment = GridData.FILL;
		GridData labelData = new GridData();
		labelData.grabExcessHorizontalSpace = true;
		labelData.verticalAlignment = GridData.CENTER;
		labelData.widthHint = 50;
		labelData.horizontalAlignment = GridData.FILL;
		GridData toDateData = new GridData();
		toDateData.grabExcessHorizontalSpace = true;
		toDateData.verticalAlignment = GridData.CENTER;
		toDateData.horizontalAlignment = GridData.FILL;
		GridData fromDateData = new GridData();
		fromDateData.grabExcessHorizontalSpace = true;
		fromDateData.verticalAlignment = GridData.CENTER;
		fromDateData.horizontalAlignment = GridData.FILL;
		GridData specifyDatesLabelData = new GridData();
		specifyDatesLabelData.horizontalSpan = 3;
		GridData pastMonthLabelData = new GridData();
		pastMonthLabelData.horizontalSpan = 3;
		GridData lastWeekLabelData = new GridData();
		lastWeekLabelData.horizontalSpan = 3;
		lastWeekLabelData.verticalAlignment = GridData.CENTER;
		lastWeekLabelData.heightHint = -1;
		lastWeekLabelData.horizontalAlignment = GridData.BEGINNING;
		// Rows in this grid: three period radios with captions, a From row and a To row (spacer,
		// caption, picker, spacer), three pattern radios with captions, a Pattern caption row,
		// then the pattern field.
		GridLayout optionsGroupLayout = new GridLayout();
		optionsGroupLayout.numColumns = 4;
		GridData optionsGroupData = new GridData();
		optionsGroupData.horizontalAlignment = GridData.FILL;
		optionsGroupData.grabExcessHorizontalSpace = true;
		optionsGroupData.verticalAlignment = GridData.CENTER;
		optionsGroup = new Group(this, SWT.NONE);
		optionsGroup.setLayoutData(optionsGroupData);
		optionsGroup.setLayout(optionsGroupLayout);
		optionsGroup.setText(Messages.getString("RequestSearch.searchOptions")); //$NON-NLS-1$
		lastWeek = new Button(optionsGroup, SWT.RADIO);
		// Matches the default selectedParam "week"; setting a selection in code sends no
		// SelectionEvent in SWT, so the pickers and pattern field are disabled directly at
		// creation instead.
		lastWeek.setSelection(true);
		
		lastWeek.addSelectionListener(new ModeSelectionListener(NONE_MODE, "week"));
		
		lastWeekLabel = new Label(optionsGroup, SWT.NONE);
		lastWeekLabel.setText(Messages.getString("RequestSearch.lastWeek")); //$NON-NLS-1$
		lastWeekLabel.setLayoutData(lastWeekLabelData);
		pastMonth = new Button(optionsGroup, SWT.RADIO);
		
		pastMonth.addSelectionListener(new ModeSelectionListener(NONE_MODE, "month"));
		
		pastMonthLabel = new Label(optionsGroup, SWT.NONE);
		pastMonthLabel.setText(Messages.getString("RequestSearch.month")); //$NON-NLS-1$
		pastMonthLabel.setLayoutData(pastMonthLabelData);
		specifyDates = new Button(optionsGroup, SWT.RADIO);
		
		specifyDates.addSelectionListener(new ModeSelectionListener(DATE_MODE, "specify"));
		
		specifyDatesLabel = new Label(optionsGroup, SWT.NONE);
		specifyDatesLabel.setText(Messages.getString("RequestSearch.specifyDates")); //$NON-NLS-1$
		specifyDatesLabel.setLayoutData(specifyDatesLabelData);
		// Column-1 spacer so the From caption and picker fall in columns 2 and 3, under the
		// caption text.
		new Label(optionsGroup, SWT.NONE);
		fromLabel = new Label(optionsGroup, SWT.NONE);
		fromLabel.setText(Messages.getString("RequestSearch.from")); //$NON-NLS-1$
		fromDate = new DateTime(optionsGroup, SWT.BORDER);
		fromDate.setEnabled(false);
		fromDate.setLayoutData(fromDateData);
		// Fourth-column filler with a 50-pixel width hint that takes the extra width of the From
		// row.
		label = new Label(optionsGroup, SWT.NONE);
		label.setLayoutData(labelData);
		new Label(optionsGroup, SWT.NONE);
		toLabel = new Label(optionsGroup, SWT.NONE);
		toLabel.setText(Messages.getString("RequestSearch.to")); //$NON-NLS-1$
		toDate = new DateTime(optionsGroup, SWT.BORDER);
		toDate.setEnabled(false);
		toDate.setLayoutData(toDateData);
		new Label(optionsGroup, SWT.NONE);
		// These radios share optionsGroup with the period radios, so choosing one clears any date
		// option and switches the listener to PATTERN_MODE.
		requestId = new Button(optionsGroup, SWT.RADIO);
		
		requestId.addSelectionListener(new ModeSelectionListener(PATTERN_MODE, "requestId"));
		
		requestIdLabel = new Label(optionsGroup, SWT.NONE);
		requestIdLabel.setText(Messages.getString("RequestSearch.requestId")); //$NON-NLS-1$
		requestIdLabel.setLayoutData(requestIdLabelData);
		objectName = new Button(optionsGroup, SWT.RADIO);
		
		objectName.addSelectionListener(new ModeSelectionListener(PATTERN_MODE, "objectName"));
		
		objectNameLabel = new Label(optionsGroup, SWT.NONE);
		objectNameLabel.setText(Messages.getString("RequestSearch.objectName")); //$NON-NLS-1$
		objectNameLabel.setLayoutData(objectNameLabelData);
		objectCode = new Button(optionsGroup, SWT.RADIO);
		
		objectCode.addSelectionListener(new ModeSelectionListener(PATTERN_MODE, "objectCode"));
		
		objectCodeLabel = new Label(optionsGroup, SWT.NONE);
		objectCodeLabel.setText(Messages.getString("RequestSearch.objectCode")); //$NON-NLS-1$
		objectCodeLabel.setLayoutData(objectCodeLabelData);
		// Spacer for column 1; the Pattern caption then spans columns 2 to 4.
		new Label(optionsGroup, SWT.NONE);
		patternLabel = new Label(optionsGroup, SWT.NONE);
		patternLabel.setText(Messages.getString("RequestSearch.pattern")); //$NON-NLS-1$
		patternLabel.setLayoutData(patternLabelData);
		// Two spacers put the pattern field in column 3, aligned with the date pickers above it.
		new Label(optionsGroup, SWT.NONE);
		new Label(optionsGroup, SWT.NONE);
		pattern = new Text(optionsGroup, SWT.BORDER);
		// Starts disabled because the initial option is last week, which uses no pattern.
		pattern.setEnabled(false);
		pattern.setLayoutData(patternData);
	}

	/**
	 * This method initializes filterGroup
	 * 
	 */
	private void createFilterGroup() {
		// Only the Approved caption grabs extra width; it sits in column 2, so that column widens
		// for every caption.
		GridData filterApprovedLabelData = new GridData();
		filterApprovedLabelData.grabExcessHorizontalSpace = true;
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		gridData.verticalAlignment = GridData.CENTER;
		GridLayout filterGroupLayout = new GridLayout();
		filterGroupLayout.numColumns = 2;
		filterGroup = new Group(this, SWT.NONE);
		filterGroup.setText(Messages.getString("RequestSearch.requestFilter")); //$NON-NLS-1$
		filterGroup.setLayoutData(gridData);
		filterGroup.setLayout(filterGroupLayout);
		// filterGroupLayout has 2 columns: each radio is followed by its caption label.
		filterNew = new Button(filterGroup, SWT.RADIO);
		filterNewLabel = new Label(filterGroup, SWT.NONE);
		filterNewLabel.setText(Messages.getString("RequestSearch.new")); //$NON-NLS-1$
		filterApproved = new Button(filterGroup, SWT.RADIO);
		filterApprovedLabel = new Label(filterGroup, SWT.NONE);
		filterApprovedLabel.setText(Messages.getString("RequestSearch.approved")); //$NON-NLS-1$
		filterApprovedLabel.setLayoutData(filterApprovedLabelData);
		filterGenerated = new Button(filterGroup, SWT.RADIO);
		filterGeneratedLabel = new Label(filterGroup, SWT.NONE);
		filterGeneratedLabel.setText(Messages.getString("RequestSearch.generated")); //$NON-NLS-1$
		filterRefused = new Button(filterGroup, SWT.RADIO);
		filterRefusedLabel = new Label(filterGroup, SWT.NONE);
		filterRefusedLabel.setText(Messages.getString("RequestSearch.refused")); //$NON-NLS-1$
		filterAll = new Button(filterGroup, SWT.RADIO);
		// Default filter, giving filter=all in buildParams until the user picks another status.
		filterAll.setSelection(true);
		filterAllLabel = new Label(filterGroup, SWT.NONE);
		filterAllLabel.setText(Messages.getString("RequestSearch.all")); //$NON-NLS-1$
	}
	
	/**
	 * Добавляет слушателя событий к компоненту. Событие - нажатие клавиатуры
	 */
	@Override
	public void addKeyListener(final KeyListener listener) {
		// Registers the listener on the option and filter radios, both groups, the date pickers
		// and the pattern field; the panel itself and the caption labels get none.
		lastWeek.addKeyListener(listener);
		pastMonth.addKeyListener(listener);
		specifyDates.addKeyListener(listener);
		fromDate.addKeyListener(listener);
		toDate.addKeyListener(listener);
		optionsGroup.addKeyListener(listener);
		
		filterNew.addKeyListener(listener);
		filterApproved.addKeyListener(listener);
		filterGenerated.addKeyListener(listener);
		filterRefused.addKeyListener(listener);
		filterAll.addKeyListener(listener);
		filterGroup.addKeyListener(listener);
				
		requestId.addKeyListener(listener);
		objectCode.addKeyListener(listener);
		objectName.addKeyListener(listener);
		pattern.addKeyListener(listener);
	}
}
