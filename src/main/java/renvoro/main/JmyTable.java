/*
 * All setup happens in the constructor, and the column fitter is attached last and switched on, so
 * it fits the still-empty model at once.
 */
package renvoro.main;

import javax.swing.JTable;

/**
 * The table of the program's result and property views: cells keep their width and scroll
 * sideways, one cell or a range is selected, Ctrl+C copies, Ctrl+wheel zooms, and columns fit
 * their contents.
 */
public class JmyTable extends JTable {
	private static final long serialVersionUID = 6502245478164317703L;

	public JmyTable() {
		// With auto-resize on, the table would squeeze its columns into the viewport and override
		// the widths that TableColumnFit sets.
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setCellSelectionEnabled(true);
		FontZoom.setMouseWheel(this);
		JTableShortcut.setJTableShortcut(this);
		new TableColumnFit(this).setEnableAutoFit(true);
	}
}
