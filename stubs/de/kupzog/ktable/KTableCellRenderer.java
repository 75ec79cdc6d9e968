package de.kupzog.ktable;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Stand-in for KTable's cell renderer type: draws one cell into its rectangle.
 */
public interface KTableCellRenderer {
	void drawCell(GC gc, Rectangle rect, int col, int row, Object content, boolean focus,
			boolean fixed, boolean clicked, KTableModel model);
}
