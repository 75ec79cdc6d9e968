package de.kupzog.ktable;

/**
 * Stand-in for KTable's selection listener: told of the cell a click selects.
 */
public interface KTableCellSelectionListener {
	void cellSelected(int col, int row, int statemask);

	void fixedCellSelected(int col, int row, int statemask);
}
