package de.kupzog.ktable.renderers;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

import de.kupzog.ktable.KTableCellRenderer;
import de.kupzog.ktable.KTableModel;

/**
 * Stand-in for KTable's plain cell renderer: a grey header cell or a white data cell (the
 * selection colour when clicked), a grid line and the content's text, clipped to the cell.
 */
public class DefaultCellRenderer implements KTableCellRenderer {
	public static final KTableCellRenderer defaultRenderer = new DefaultCellRenderer(0);

	protected int m_Style;

	public DefaultCellRenderer(int style) {
		m_Style = style;
	}

	public void drawCell(GC gc, Rectangle rect, int col, int row, Object content, boolean focus,
			boolean fixed, boolean clicked, KTableModel model) {
		int background = fixed ? SWT.COLOR_WIDGET_BACKGROUND
				: clicked ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_LIST_BACKGROUND;
		int foreground = clicked && !fixed ? SWT.COLOR_LIST_SELECTION_TEXT : SWT.COLOR_LIST_FOREGROUND;
		gc.setBackground(gc.getDevice().getSystemColor(background));
		gc.fillRectangle(rect);
		gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.drawRectangle(rect.x - 1, rect.y - 1, rect.width, rect.height);
		gc.setForeground(gc.getDevice().getSystemColor(foreground));
		gc.setClipping(rect);
		gc.drawString(content == null ? "" : content.toString(), rect.x + 3, rect.y + 2, true);
		gc.setClipping((Rectangle) null);
	}
}
