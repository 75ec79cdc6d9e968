package data.common;

import java.util.Collection;

/**
 * Location tree node; LocationInfo uses these nodes as its country and city.
 */
public interface Location extends Named {
	int getId();
	int getType();
	Collection<Location> getChildren();

	void setId(int id);
	void setType(int type);
}
