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
	private Label specifyDateslabel = null;
	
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
		 * The mode sets which inputs this option enables. The param becomes the "mode" value that
		 * buildParams sends to the server.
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
			selectedParam = param;
			selectedMode = mode;
			
			// АКТИВИЗАЦИЯ ПОЛЕЙ ВВОДА ДАТ И ОБРАЗЦА
			switch (mode) {
			// Last week and past month need neither dates nor a pattern, so all three inputs are
			// locked.
			case NONE_MODE:
				fromDate.setEnabled(false);
				toDate.setEnabled(false);
				pattern.setEnabled(false);
				
				break;
				
			case DATE_MODE:
				fromDate.setEnabled(true);
				toDate.setEnabled(true);
				pattern.setEnabled(false);
				
				break;
				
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
		// With the defaults (last week, filter All) this yields
		// "search=licenseRequest&mode=week&filter=all". The pattern text is never added here;
		// getPattern hands it back separately.
		String s = "search=licenseRequest";
		
		s += "&mode=" + selectedParam;
		
		// This tests the Specify dates radio itself, not selectedMode. Dates are only sent while
		// that radio is checked.
		if (specifyDates.getSelection()) {
			// The parts come straight from DateTime, so the month is zero-based (0-11) and no part
			// is zero-padded.
			s += "&from=" + fromDate.getYear() + "-" + fromDate.getMonth() + "-" + fromDate.getDay();
			s += "&to=" + toDate.getYear() + "-" + toDate.getMonth() + "-" + toDate.getDay();
		}
		
		// The filter key is always sent. The five filter radios share filterGroup, and All starts
		// selected, so one branch matches. If none were selected, the value would be empty.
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
		// Returns null unless a pattern option (Request Id, Object Name, Object Code) is active.
		// When active it returns the text as typed, which may be an empty string.
		return selectedMode == PATTERN_MODE ? pattern.getText() : null;
	}
	
	/**
	 * Build order sets the row order in the one-column grid: the options group sits above the
	 * filter group. The size is only a first size; the parent's layout may change it.
	 */
	private void initialize() {
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		createGroup();
		setLayout(gridLayout);
		setSize(new Point(243, 388));
		createGroup1();
	}
	
	/**
	 * This method initializes group
	 * 
	 */
	private void createGroup() {
		// optionsGroup has 4 columns. Each radio sits in column 1 and its label spans the other 3.
		// The date and pattern rows start with an empty label, so they line up under the option
		// text.
		GridData gridData12 = new GridData();
		gridData12.horizontalSpan = 3;
		gridData12.horizontalAlignment = GridData.FILL;
		gridData12.verticalAlignment = GridData.CENTER;
		gridData12.grabExcessHorizontalSpace = true;
		GridData gridData11 = new GridData();
		gridData11.horizontalAlignment = GridData.FILL;
		gridData11.horizontalSpan = 3;
		gridData11.grabExcessHorizontalSpace = true;
		gridData11.verticalAlignment = GridData.CENTER;
		GridData gridData10 = new GridData();
		gridData10.horizontalAlignment = GridData.FILL;
		gridData10.horizontalSpan = 3;
		gridData10.grabExcessHorizontalSpace = false;
		gridData10.verticalAlignment = GridData.CENTER;
		GridData gridData8 = new GridData();
		gridData8.horizontalSpan = 3;
		gridData8.horizontalAlignment = GridData.FILL;
		gridData8.verticalAlignment = GridData.CENTER;
		gridData8.grabExcessHorizontalSpace = true;
		GridData gridData7 = new GridData();
		gridData7.verticalAlignment = GridData.CENTER;
		gridData7.horizontalAlignment = GridData.FILL;
		GridData gridData6 = new GridData();
		gridData6.grabExcessHorizontalSpace = true;
		gridData6.verticalAlignment = GridData.CENTER;
		gridData6.widthHint = 50;
		gridData6.horizontalAlignment = GridData.FILL;
		GridData gridData5 = new GridData();
		gridData5.grabExcessHorizontalSpace = true;
		gridData5.verticalAlignment = GridData.CENTER;
		gridData5.horizontalAlignment = GridData.FILL;
		GridData gridData4 = new GridData();
		gridData4.grabExcessHorizontalSpace = true;
		gridData4.verticalAlignment = GridData.CENTER;
		gridData4.horizontalAlignment = GridData.FILL;
		GridData gridData3 = new GridData();
		gridData3.horizontalSpan = 3;
		GridData gridData2 = new GridData();
		gridData2.horizontalSpan = 3;
		GridData gridData1 = new GridData();
		gridData1.horizontalSpan = 3;
		gridData1.verticalAlignment = GridData.CENTER;
		gridData1.heightHint = -1;
		gridData1.horizontalAlignment = GridData.BEGINNING;
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.numColumns = 4;
		GridData gridData9 = new GridData();
		gridData9.horizontalAlignment = GridData.FILL;
		gridData9.grabExcessHorizontalSpace = true;
		gridData9.verticalAlignment = GridData.CENTER;
		optionsGroup = new Group(this, SWT.NONE);
		optionsGroup.setLayoutData(gridData9);
		optionsGroup.setLayout(gridLayout1);
		optionsGroup.setText(Messages.getString("RequestSearch.searchOptions")); //$NON-NLS-1$
		lastWeek = new Button(optionsGroup, SWT.RADIO);
		// Button.setSelection does not fire a selection event. This default must agree with the
		// field defaults "week" and NONE_MODE, and with the disabled date and pattern inputs
		// below.
		lastWeek.setSelection(true);
		
		lastWeek.addSelectionListener(new ModeSelectionListener(NONE_MODE, "week"));
		
		lastWeekLabel = new Label(optionsGroup, SWT.NONE);
		lastWeekLabel.setText(Messages.getString("RequestSearch.lastWeek")); //$NON-NLS-1$
		lastWeekLabel.setLayoutData(gridData1);
		pastMonth = new Button(optionsGroup, SWT.RADIO);
		
		pastMonth.addSelectionListener(new ModeSelectionListener(NONE_MODE, "month"));
		
		pastMonthLabel = new Label(optionsGroup, SWT.NONE);
		pastMonthLabel.setText(Messages.getString("RequestSearch.month")); //$NON-NLS-1$
		pastMonthLabel.setLayoutData(gridData2);
		specifyDates = new Button(optionsGroup, SWT.RADIO);
		
		specifyDates.addSelectionListener(new ModeSelectionListener(DATE_MODE, "specify"));
		
		specifyDateslabel = new Label(optionsGroup, SWT.NONE);
		specifyDateslabel.setText(Messages.getString("RequestSearch.specifyDates")); //$NON-NLS-1$
		specifyDateslabel.setLayoutData(gridData3);
		// Empty cell in column 1 pushes From under the option labels.
		new Label(optionsGroup, SWT.NONE);
		fromLabel = new Label(optionsGroup, SWT.NONE);
		fromLabel.setText(Messages.getString("RequestSearch.from")); //$NON-NLS-1$
		fromDate = new DateTime(optionsGroup, SWT.BORDER);
		// Starts disabled to match the default NONE_MODE. Only ModeSelectionListener turns it back
		// on.
		fromDate.setEnabled(false);
		fromDate.setLayoutData(gridData4);
		// 50-pixel filler in column 4 of the From row keeps the date picker from taking the full
		// width.
		label = new Label(optionsGroup, SWT.NONE);
		label.setLayoutData(gridData6);
		new Label(optionsGroup, SWT.NONE);
		toLabel = new Label(optionsGroup, SWT.NONE);
		toLabel.setText(Messages.getString("RequestSearch.to")); //$NON-NLS-1$
		toDate = new DateTime(optionsGroup, SWT.BORDER);
		toDate.setEnabled(false);
		toDate.setLayoutData(gridData5);
		new Label(optionsGroup, SWT.NONE);
		requestId = new Button(optionsGroup, SWT.RADIO);
		
		requestId.addSelectionListener(new ModeSelectionListener(PATTERN_MODE, "requestId"));
		
		requestIdLabel = new Label(optionsGroup, SWT.NONE);
		requestIdLabel.setText(Messages.getString("RequestSearch.requestId")); //$NON-NLS-1$
		requestIdLabel.setLayoutData(gridData10);
		objectName = new Button(optionsGroup, SWT.RADIO);
		
		objectName.addSelectionListener(new ModeSelectionListener(PATTERN_MODE, "objectName"));
		
		objectNameLabel = new Label(optionsGroup, SWT.NONE);
		objectNameLabel.setText(Messages.getString("RequestSearch.objectName")); //$NON-NLS-1$
		objectNameLabel.setLayoutData(gridData11);
		objectCode = new Button(optionsGroup, SWT.RADIO);
		
		objectCode.addSelectionListener(new ModeSelectionListener(PATTERN_MODE, "objectCode"));
		
		objectCodeLabel = new Label(optionsGroup, SWT.NONE);
		objectCodeLabel.setText(Messages.getString("RequestSearch.objectCode")); //$NON-NLS-1$
		objectCodeLabel.setLayoutData(gridData12);
		new Label(optionsGroup, SWT.NONE);
		patternLabel = new Label(optionsGroup, SWT.NONE);
		patternLabel.setText(Messages.getString("RequestSearch.pattern")); //$NON-NLS-1$
		patternLabel.setLayoutData(gridData8);
		new Label(optionsGroup, SWT.NONE);
		new Label(optionsGroup, SWT.NONE);
		// Row is empty, empty, field. The field takes column 3 and leaves column 4 unused.
		pattern = new Text(optionsGroup, SWT.BORDER);
		pattern.setEnabled(false);
		pattern.setLayoutData(gridData7);
	}

	/**
	 * This method initializes group1
	 * 
	 */
	private void createGroup1() {
		GridData gridData41 = new GridData();
		gridData41.grabExcessHorizontalSpace = true;
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		gridData.verticalAlignment = GridData.CENTER;
		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.numColumns = 2;
		filterGroup = new Group(this, SWT.NONE);
		filterGroup.setText(Messages.getString("RequestSearch.requestFilter")); //$NON-NLS-1$
		filterGroup.setLayoutData(gridData);
		filterGroup.setLayout(gridLayout2);
		// gridLayout2 has 2 columns: each radio is followed by its caption label.
		filterNew = new Button(filterGroup, SWT.RADIO);
		filterNewLabel = new Label(filterGroup, SWT.NONE);
		filterNewLabel.setText(Messages.getString("RequestSearch.new")); //$NON-NLS-1$
		filterApproved = new Button(filterGroup, SWT.RADIO);
		filterApprovedLabel = new Label(filterGroup, SWT.NONE);
		filterApprovedLabel.setText(Messages.getString("RequestSearch.approved")); //$NON-NLS-1$
		filterApprovedLabel.setLayoutData(gridData41);
		filterGenerated = new Button(filterGroup, SWT.RADIO);
		filterGeneratedLabel = new Label(filterGroup, SWT.NONE);
		filterGeneratedLabel.setText(Messages.getString("RequestSearch.generated")); //$NON-NLS-1$
		filterRefused = new Button(filterGroup, SWT.RADIO);
		filterRefusedLabel = new Label(filterGroup, SWT.NONE);
		filterRefusedLabel.setText(Messages.getString("RequestSearch.refused")); //$NON-NLS-1$
		filterAll = new Button(filterGroup, SWT.RADIO);
		// Default filter is All, so buildParams always has a filter value at first.
		filterAll.setSelection(true);
		filterAllLabel = new Label(filterGroup, SWT.NONE);
		filterAllLabel.setText(Messages.getString("RequestSearch.all")); //$NON-NLS-1$
	}
	
	/**
	 * Добавляет слушателя событий к компоненту. Событие - нажатие клавиатуры
	 */
	@Override
	public void addKeyListener(final KeyListener listener) {
		// Key events go to the focused child control, not to this composite, so the listener is
		// attached to each focusable widget. Labels are skipped and super is not called, so the
		// composite itself gets no listener.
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
