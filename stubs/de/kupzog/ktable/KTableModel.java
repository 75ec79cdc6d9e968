package de.kupzog.ktable;

import org.eclipse.swt.graphics.Point;

/**
 * Stand-in for the KTable grid widget's model interface (no registry serves KTable): the members
 * that the client's two table models implement.
 */
public interface KTableModel {
	Point belongsToCell(int col, int row);

	KTableCellEditor getCellEditor(int col, int row);

	KTableCellRenderer getCellRenderer(int col, int row);

	int getColumnCount();

	int getColumnWidth(int col);

	Object getContentAt(int col, int row);

	int getFixedHeaderColumnCount();

	int getFixedHeaderRowCount();

	int getFixedSelectableColumnCount();

	int getFixedSelectableRowCount();

	int getRowCount();

	int getRowHeight(int row);

	int getRowHeightMinimum();

	String getTooltipAt(int col, int row);

	boolean isColumnResizable(int col);

	boolean isRowResizable(int row);

	void setColumnWidth(int col, int width);

	void setContentAt(int col, int row, Object value);

	void setRowHeight(int row, int value);
}
