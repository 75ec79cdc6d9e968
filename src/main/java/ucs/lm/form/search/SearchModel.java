package ucs.lm.form.search;

import ucs.lm.form.common.ListSelectionModel;

/**
 * Интерфейс модели формы поиска
 * 
 */
public interface SearchModel extends ListSelectionModel {
	/**
	 * Takes the pressed button code, the object to remove, and its category.
	 */
	public boolean remove(int pressedButton, final Object o, final int category);
	/**
	 * Создаёт заявку для выбранного объекта.
	 * 
	 * @param licenseType
	 * @param o Объект, для которого создаётся заявка
	 */
	public void createRequest(int licenseType, Object o);
}
