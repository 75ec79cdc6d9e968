package de.kupzog.ktable.renderers;

/**
 * Stand-in for KTable's text renderer for data cells.
 */
public class TextCellRenderer extends DefaultCellRenderer {
	public TextCellRenderer(int style) {
		super(style);
	}
}
