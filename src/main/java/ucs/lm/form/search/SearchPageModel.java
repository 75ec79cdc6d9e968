package ucs.lm.form.search;

import ucs.lm.form.BackPage;

/**
 * Интерфейс модели страницы поиска
 * 
 */
public interface SearchPageModel extends BackPage {
	/**
	 * Производит поиск данных, основываясь на сформированных параметрах запроса.
	 */
	public void goSearch(int mode, String params, String pattern);

}
