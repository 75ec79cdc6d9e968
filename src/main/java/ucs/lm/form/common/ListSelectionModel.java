package ucs.lm.form.common;

import ucs.lm.form.BackPage;

/**
 * Работа с определенным списком
 */
public interface ListSelectionModel extends BackPage {
	
	/**
	 * Метод обработки события выбора объекта из списка объектов
	 * @param params Дополнительные параметры
	 * @param data Дополнительные данные
	 */
	public void selectObject (final int params, final Object data);

}
