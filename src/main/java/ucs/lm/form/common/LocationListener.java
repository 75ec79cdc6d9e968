package ucs.lm.form.common;

import data.common.Location;

import java.util.Collection;

/**
 * Интерфейс формы, в которой указываются локации контрагента
 */
public interface LocationListener {
	
	/**
	 * Обновление списка локаций
	 * 
	 * @param locations Список локаций, которые должны быть на форме
	 */
	public void updateLocations (Collection<Location> locations);

}
