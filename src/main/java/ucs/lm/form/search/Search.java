package ucs.lm.form.search;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import ucs.lm.form.Titled;
import ucs.lm.form.common.LM;
import ucs.lm.message.Messages;

/**
 * Класс реализует форму поиска объектов/организаций/заявок. Имеет строку для ввода
 * параметров поиска, кнопки Back и Search. Строка ввода параметров меняет своё представление
 * в зависимости от запрашиваемого типа поиска (объекты, организации, заявки).
 * 
 */
public class Search extends Composite implements Titled {
	/**
	 * pagesComposite stacks the three search pages; buttonComposite holds Back and Search below
	 * it.
	 */
	private Composite pagesComposite = null;
	private Composite buttonComposite = null;
	
	// страница поиска организаций
	private CorporationSearch corporation = null;
	
	// страница поиска объектов
	private ObjectSearch restaurant = null;
	
	// страница поиска заявок
	private RequestSearch request = null;
	
	private Button backBtn = null;
	private Button searchBtn = null;
	private Label filler = null;
	
	// компоновщик StackLayout отображения страниц фильтрации
	private StackLayout layout = null;
	
	// режим отображения страницы поиска
	// возможные значения: 0, 1 или 2 - соответствующий тип поиска
	private int mode = 0;
	
	// модель представления формы поиска
	private SearchPageModel model = null;
	
	/**
	 * Класс обрабатывает события, происходящие при нажатии клавиатуры. Обеспечивает запуск
	 * поиска записей или возврат на предыдущую страницу.
	 */
	private class KeyListener extends KeyAdapter {
		/**
		 * Attached to every page's controls, so Enter and Esc work from any field. Each does the
		 * same as the Search or Back button.
		 */
		public void keyPressed(final KeyEvent e) {
			switch (e.keyCode) {
			// при нажатии Enter - выполняет поиск по данным фильтра
			case SWT.CR :
				doSearch();
				break;
			case SWT.ESC :
				if (model != null) {
					// ВОЗВРАТ НА ПРЕДЫДУЩУЮ СТРАНИЦУ (АНАЛОГ НАЖАТИЯ КНОПКИ BACK)
					model.goBack();
				}

				break;
			}
		}
	}
	
	/**
	 * Конструктор.
	 * 
	 * @param parent
	 * @param style
	 * @param model  Модель представления .
	 */
	public Search(final Composite parent, final int style, final SearchPageModel model) {
		// setMode runs before the model is assigned. This is fine because setMode does not use the
		// model.
		super(parent, style);
		initialize();
		
		// DEFAULT MODE IS Objects
		setMode(LM.OBJECT_MODE);
		
		this.model = model;
	}

	/**
	 * Without a model, Back, Esc and Search do nothing.
	 */
	public Search(final Composite parent, final int style) {
		this(parent, style, null);
	}
	
	/**
	 * Устанавливает режим отображения страницы поиска (набора параметров).
	 * 
	 * @param mode
	 */
	public void setMode(final int mode) {
		// Any value other than 0-2 is stored but leaves the previous page on top.
		this.mode = mode;
		
		switch (mode) {
		case LM.OBJECT_MODE: layout.topControl = restaurant; break;
		case LM.CORPORATION_MODE: layout.topControl = corporation; break;
		case LM.REQUEST_MODE: layout.topControl = request; break;
		}
		
		layout.topControl.setFocus();
		// StackLayout only shows the new top control after the composite is laid out again.
		pagesComposite.layout(true);
	}
	
	public int getMode() {
		return mode;
	}
	
	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		setSize(new Point(260, 327));
		setSize(new Point(217, 118));
		setSize(new Point(180, 52));
		// The pages composite is created first, so it takes the first row and the buttons go below
		// it.
		createPagesComposite();
		GridLayout gridLayout = new GridLayout();
		setLayout(gridLayout);
		createButtonComposite();
	}

	/**
	 * This method initializes pagesComposite	
	 *
	 */
	private void createPagesComposite() {
		GridData pagesCompositeData = new GridData();
		pagesCompositeData.horizontalAlignment = GridData.FILL;
		pagesCompositeData.grabExcessHorizontalSpace = true;
		pagesCompositeData.grabExcessVerticalSpace = true;
		pagesCompositeData.verticalAlignment = GridData.FILL;

		layout = new StackLayout();

		pagesComposite = new Composite(this, SWT.NONE);
		
		request = new RequestSearch(pagesComposite, SWT.NONE);
		restaurant = new ObjectSearch(pagesComposite, SWT.NONE);
		corporation = new CorporationSearch(pagesComposite, SWT.NONE);
		
		// Temporary top control; the constructor's setMode(LM.OBJECT_MODE) replaces it with the object page.
		layout.topControl = corporation;

		pagesComposite.setLayout(layout);
		pagesComposite.setLayoutData(pagesCompositeData);

		KeyListener keyListener = new KeyListener();
		
		// назначаем всем страницам поиска слушателей клавиатуры
		request.addKeyListener(keyListener);
		restaurant.addKeyListener(keyListener);
		corporation.addKeyListener(keyListener);
	}

	/**
	 * This method initializes buttonComposite	
	 *
	 */
	private void createButtonComposite() {
		GridData buttonCompositeData = new GridData();
		buttonCompositeData.grabExcessHorizontalSpace = true;
		buttonCompositeData.verticalAlignment = GridData.CENTER;
		buttonCompositeData.horizontalAlignment = GridData.FILL;
		GridData searchBtnData = new GridData();
		searchBtnData.horizontalAlignment = GridData.END;
		searchBtnData.verticalAlignment = GridData.END;
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		GridLayout gridLayout = new GridLayout();
		// Three columns: Back on the left, a filler that takes the spare width, and Search pushed
		// to the right edge.
		gridLayout.numColumns = 3;
		buttonComposite = new Composite(this, SWT.NONE);
		buttonComposite.setLayout(gridLayout);
		buttonComposite.setLayoutData(buttonCompositeData);
		backBtn = new Button(buttonComposite, SWT.NONE);
		backBtn.setText(Messages.getString("Search.back")); //$NON-NLS-1$
		filler = new Label(buttonComposite, SWT.NONE);
		filler.setText(""); //$NON-NLS-1$
		filler.setLayoutData(gridData);
		// УСТАНОВКА СЛУШАТЕЛЕЙ СОБЫТИЙ ДЛЯ КНОПОК (BACK, SEARCH)
		backBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				if (model != null) {
					model.goBack();
				}
			}
		});
		
		searchBtn = new Button(buttonComposite, SWT.NONE);
		searchBtn.setText(Messages.getString("Search.search")); //$NON-NLS-1$
		searchBtn.setLayoutData(searchBtnData);
		searchBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				doSearch();
			}
		});
	}
	
	/**
	 * Выполняет поиск записей в соответствии с заданным набором фильтров.
	 */
	private void doSearch() {
		// For a mode outside 0-2, both values stay null and are passed on as such.
		String params = null;
		String data = null;
		
		// ОПРЕДЕЛЯЕМ ТИП ЗАПИСИ (ОБЪЕКТЫ, ОРГАНИЗАЦИИ, ЗАЯВКИ)
		switch (mode) {
		case LM.OBJECT_MODE: 
			params = restaurant.buildParams();
			// data is null unless the active page is in pattern mode.
			data = restaurant.getPattern();
			
			break;
			
		case LM.CORPORATION_MODE:
			params = corporation.buildParams();
			data = corporation.getPattern();
			
			break;
			
		case LM.REQUEST_MODE:
			params = request.buildParams();
			data = request.getPattern();
			
			break;
		}
		
		if (model != null) {
			// mode is passed along so the model knows which page produced params.
			model.goSearch(mode, params, data);
		}
	}

	public String getTitle() {
		switch (mode) {
		case LM.OBJECT_MODE:
			return Messages.getString("Search.searchObjects");
			
		case LM.CORPORATION_MODE:
			return Messages.getString("Search.searchCorporations");
			
		case LM.REQUEST_MODE:
			return Messages.getString("Search.searchRequests");
			
			// Unknown modes have no title.
			default:
				return null;	
		}
	}
}
