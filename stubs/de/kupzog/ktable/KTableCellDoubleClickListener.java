package de.kupzog.ktable;

/**
 * Stand-in for KTable's double-click listener.
 */
public interface KTableCellDoubleClickListener {
	void cellDoubleClicked(int col, int row, int statemask);

	void fixedCellDoubleClicked(int col, int row, int statemask);
}
