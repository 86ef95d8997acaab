/*
 * Tests that TableColumnFit widens a column to its widest cell and refits when the table gets a
 * new model; the table is never shown, and widths are read after the queued fit has run.
 */
package renvoro.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/**
 * Columns follow the widest cell of the model, and a new model (setModel) fits anew.
 */
class TableColumnFitTest {
	private final JTable table = new JTable();
	private final int[] width = new int[1];

	/** Runs r, then reads the first column's width after the fit queued by r. */
	private int widthAfter(Runnable r) {
		// The second invokeAndWait is queued behind anything r posted, so the fit has run by the
		// time the width is read.
		AppDriver.onEdt(r);
		AppDriver.onEdt(new Runnable() {
			@Override
			public void run() {
				width[0] = table.getColumnModel().getColumn(0).getWidth();
			}
		});
		return width[0];
	}

	@Test
	void fitsWidestCellAndRefitsNewModel() {
		final DefaultTableModel model = new DefaultTableModel(new Object[] { "h" }, 0);
		int empty = widthAfter(new Runnable() {
			@Override
			public void run() {
				// With auto resize off, column widths are not stretched to fill a viewport, so the
				// fitted width is what gets read.
				table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				new TableColumnFit(table).setEnableAutoFit(true);
				// The fit is enabled before setModel, since the test expects a new model to be
				// fitted.
				table.setModel(model);
			}
		});
		int wide = widthAfter(new Runnable() {
			@Override
			public void run() {
				model.addRow(new Object[] { "a rather long value that is wider than the header" });
			}
		});
		// A gain of more than 100 pixels shows that the long cell, not the header "h", set the
		// width.
		assertTrue(wide > empty + 100, empty + " -> " + wide);
		int again = widthAfter(new Runnable() {
			@Override
			public void run() {
				table.setModel(new DefaultTableModel(new Object[] { "h" }, 0));
			}
		});
		// The new model holds only the header, so its fit must be narrower than the long row's.
		assertTrue(again < wide, wide + " -> " + again);
	}
}
