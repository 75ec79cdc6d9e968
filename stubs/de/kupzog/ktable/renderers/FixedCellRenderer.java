package de.kupzog.ktable.renderers;

/**
 * Stand-in for KTable's renderer for header cells.
 */
public class FixedCellRenderer extends DefaultCellRenderer {
	public FixedCellRenderer(int style) {
		super(style);
	}
}
