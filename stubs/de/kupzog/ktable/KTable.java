package de.kupzog.ktable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Small working replacement for the KTable grid widget (no registry serves it), written from the
 * client's two callers: a Canvas that draws the model's cells (column widths, row heights, fixed
 * header rows that stay on top, cells merged through belongsToCell), scrolls the data rows with a
 * vertical scroll bar, selects the row of a clicked cell and tells the listeners of clicks and
 * double clicks.
 */
public class KTable extends Canvas {
	private KTableModel model = null;
	private int selectedCol = -1;
	private int selectedRow = -1;
	private int topRow = 0;
	private List<KTableCellSelectionListener> selectionListeners = new ArrayList<KTableCellSelectionListener>();
	private List<KTableCellDoubleClickListener> doubleClickListeners = new ArrayList<KTableCellDoubleClickListener>();

	public KTable(Composite parent, int style) {
		super(parent, (style & SWT.BORDER) | SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, new Listener() {
			public void handleEvent(Event e) {
				paint(e.gc);
			}
		});
		addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event e) {
				forceFocus();
				Point cell = calcColumnNum(e.x, e.y);
				if (cell.x < 0) {
					return;
				}
				setSelection(cell.x, cell.y, false);
				for (KTableCellSelectionListener l : new ArrayList<KTableCellSelectionListener>(selectionListeners)) {
					if (isFixedRow(cell.y)) {
						l.fixedCellSelected(cell.x, cell.y, e.stateMask);
					} else {
						l.cellSelected(cell.x, cell.y, e.stateMask);
					}
				}
			}
		});
		addListener(SWT.MouseDoubleClick, new Listener() {
			public void handleEvent(Event e) {
				Point cell = calcColumnNum(e.x, e.y);
				if (cell.x < 0) {
					return;
				}
				for (KTableCellDoubleClickListener l : new ArrayList<KTableCellDoubleClickListener>(doubleClickListeners)) {
					if (isFixedRow(cell.y)) {
						l.fixedCellDoubleClicked(cell.x, cell.y, e.stateMask);
					} else {
						l.cellDoubleClicked(cell.x, cell.y, e.stateMask);
					}
				}
			}
		});
		getVerticalBar().addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				topRow = getVerticalBar().getSelection();
				redraw();
			}
		});
		addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event e) {
				updateScrollBar();
			}
		});
	}

	public void setModel(KTableModel model) {
		this.model = model;
		topRow = 0;
		clearSelection();
		updateScrollBar();
	}

	public KTableModel getModel() {
		return model;
	}

	public void addCellSelectionListener(KTableCellSelectionListener listener) {
		selectionListeners.add(listener);
	}

	public void addCellDoubleClickListener(KTableCellDoubleClickListener listener) {
		doubleClickListeners.add(listener);
	}

	/**
	 * The selected row, or an empty array when nothing is selected.
	 */
	public int[] getRowSelection() {
		return selectedRow < 0 ? new int[0] : new int[] { selectedRow };
	}

	public void setSelection(int col, int row, boolean scroll) {
		selectedCol = col;
		selectedRow = row;
		if (scroll && model != null && !isFixedRow(row)) {
			int fixed = model.getFixedHeaderRowCount();
			if (row - fixed < topRow || row - fixed >= topRow + visibleRows()) {
				topRow = row - fixed;
				updateScrollBar();
			}
		}
		redraw();
	}

	public void clearSelection() {
		selectedCol = -1;
		selectedRow = -1;
		redraw();
	}

	@Override
	public void redraw() {
		updateScrollBar();
		super.redraw();
	}

	/**
	 * The cell under the point, as (column, row); (-1, -1) outside every cell.
	 */
	public Point calcColumnNum(int x, int y) {
		if (model == null) {
			return new Point(-1, -1);
		}
		int col = -1;
		for (int c = 0, left = 0; c < model.getColumnCount(); c++) {
			int width = model.getColumnWidth(c);
			if (x >= left && x < left + width) {
				col = c;
				break;
			}
			left += width;
		}
		int row = -1;
		for (int r = 0; r < model.getRowCount(); r++) {
			int top = rowTop(r);
			if (top >= 0 && y >= top && y < top + model.getRowHeight(r)) {
				row = r;
				break;
			}
		}
		return col < 0 || row < 0 ? new Point(-1, -1) : new Point(col, row);
	}

	private boolean isFixedRow(int row) {
		return row < model.getFixedHeaderRowCount();
	}

	/**
	 * The y of a row on screen: fixed rows from the top, data rows below them from topRow on; -1
	 * for a data row scrolled out above.
	 */
	private int rowTop(int row) {
		int y = 0;
		int fixed = Math.min(model.getFixedHeaderRowCount(), model.getRowCount());
		for (int r = 0; r < fixed; r++) {
			if (r == row) {
				return y;
			}
			y += model.getRowHeight(r);
		}
		if (row < fixed + topRow) {
			return -1;
		}
		for (int r = fixed + topRow; r < row; r++) {
			y += model.getRowHeight(r);
		}
		return y;
	}

	private int visibleRows() {
		int height = getClientArea().height;
		int fixed = Math.min(model.getFixedHeaderRowCount(), model.getRowCount());
		for (int r = 0; r < fixed; r++) {
			height -= model.getRowHeight(r);
		}
		return Math.max(1, height / Math.max(1, model.getRowHeightMinimum()));
	}

	private void updateScrollBar() {
		ScrollBar bar = getVerticalBar();
		if (model == null || bar == null) {
			return;
		}
		int dataRows = Math.max(0, model.getRowCount() - model.getFixedHeaderRowCount());
		int visible = visibleRows();
		topRow = Math.max(0, Math.min(topRow, dataRows - visible));
		bar.setValues(topRow, 0, Math.max(dataRows, 1), Math.max(1, Math.min(visible, dataRows)), 1, visible);
		bar.setVisible(dataRows > visible);
	}

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		gc.fillRectangle(area);
		if (model == null) {
			return;
		}
		int rows = model.getRowCount();
		int cols = model.getColumnCount();
		int fixed = Math.min(model.getFixedHeaderRowCount(), rows);
		int dataTop = rowTop(Math.min(fixed, rows));
		Set<Point> drawn = new HashSet<Point>();
		for (int row = 0; row < rows; row++) {
			int top = rowTop(row);
			if (top < 0) {
				continue;
			}
			if (top > area.height) {
				break;
			}
			for (int col = 0; col < cols; col++) {
				Point anchor = model.belongsToCell(col, row);
				if (!drawn.add(anchor)) {
					continue;
				}
				int lastCol = anchor.x;
				while (lastCol + 1 < cols && anchor.equals(model.belongsToCell(lastCol + 1, anchor.y))) {
					lastCol++;
				}
				int lastRow = anchor.y;
				while (lastRow + 1 < rows && anchor.equals(model.belongsToCell(anchor.x, lastRow + 1))) {
					lastRow++;
				}
				int x = 0;
				for (int c = 0; c < anchor.x; c++) {
					x += model.getColumnWidth(c);
				}
				int width = 0;
				for (int c = anchor.x; c <= lastCol; c++) {
					width += model.getColumnWidth(c);
				}
				int y = rowTop(anchor.y);
				if (y < 0 || (!isFixedRow(row) && y < dataTop)) {
					y = dataTop;
				}
				int bottom = top;
				for (int r = row; r <= lastRow; r++) {
					bottom += model.getRowHeight(r);
				}
				boolean isFixed = isFixedRow(anchor.y);
				boolean selected = selectedRow >= anchor.y && selectedRow <= lastRow;
				model.getCellRenderer(anchor.x, anchor.y).drawCell(gc,
						new Rectangle(x + 1, y + 1, width - 1, bottom - y - 1), anchor.x, anchor.y,
						model.getContentAt(anchor.x, anchor.y), selected && anchor.x == selectedCol,
						isFixed, selected, model);
			}
		}
	}
}
