/*
 * Listens to a table's model and sizes each column to the rendered width of its header and cells.
 * Each model event is deferred with invokeLater, then either widens columns over the event's row
 * range or refits every column starting from the header. A property listener moves the model
 * listener across setModel calls. setEnableAutoFit switches the work on or off and fits at once
 * when switched on.
 */
package renvoro.main;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Keeps each column of a table as wide as its header and its widest cell. Rows inserted or
 * updated only widen columns; any other change of the model, or a new model, fits every column
 * anew.
 */
public class TableColumnFit {

	private final JTable table;
	/**
	 * Checked when an event arrives, not when the deferred fit runs.
	 */
	private boolean enableAutoFit = false;

	private final TableModelListener modelListener = new TableModelListener() {
		@Override
		public void tableChanged(final TableModelEvent e) {
			if (!enableAutoFit) return;
			// The table hears the event after this listener (listeners run last added first), so
			// the fit waits until the table has rebuilt its columns and rows.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Rows inserted or updated in a known range only widen; the rest fits anew.
					if (e.getType() != TableModelEvent.DELETE && e.getFirstRow() >= 0 && e.getLastRow() != Integer.MAX_VALUE) {
						fit(e.getFirstRow(), e.getLastRow(), false);
					} else {
						// An empty model gives a last row of -1, so only the headers are measured.
						fit(0, table.getModel().getRowCount() - 1, true);
					}
				}
			});
		}
	};

	public TableColumnFit(JTable table) {
		this.table = table;
		table.getModel().addTableModelListener(modelListener);
		// setModel: the listener moves to the new model, which is fitted.
		table.addPropertyChangeListener("model", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				((TableModel) evt.getOldValue()).removeTableModelListener(modelListener);
				((TableModel) evt.getNewValue()).addTableModelListener(modelListener);
				// A synthetic HEADER_ROW event triggers the full refit, and it still obeys
				// enableAutoFit.
				modelListener.tableChanged(new TableModelEvent((TableModel) evt.getNewValue(), TableModelEvent.HEADER_ROW));
			}
		});
	}

	/**
	 * Turns the fitting on (columns are fitted at once) or off.
	 */
	public void setEnableAutoFit(boolean enableAutoFit) {
		this.enableAutoFit = enableAutoFit;
		if (enableAutoFit) fit(0, table.getModel().getRowCount() - 1, true);
	}

	/**
	 * Fits every column to the model rows first..last.
	 * @param fromHeader true: start from the header width; false: only widen the current width
	 */
	private void fit(int first, int last, boolean fromHeader) {
		// Padding added to every measured width: the table's horizontal intercell spacing plus 4
		// pixels.
		int spacing = table.getIntercellSpacing().width + 4;
		for (int col = 0; col < table.getColumnCount(); col++) {
			TableColumn column = table.getColumnModel().getColumn(col);
			int width;
			if (fromHeader) {
				TableCellRenderer header = column.getHeaderRenderer();
				// A column without its own header renderer is measured with the header's default
				// renderer.
				if (header == null) header = table.getTableHeader().getDefaultRenderer();
				width = header.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col)
						.getPreferredSize().width + spacing;
			} else {
				// Widening starts from the current width, so inserted rows never make a column
				// narrower.
				width = column.getWidth();
			}
			// Bounding the loop by the model's current row count guards against an event range
			// that no longer fits the model.
			for (int row = first; row <= last && row < table.getModel().getRowCount(); row++) {
				// Rows are model indexes; a row that a filter hides has no view index.
				int viewRow = table.convertRowIndexToView(row);
				if (viewRow < 0) continue;
				// prepareRenderer returns the component as it would be painted for that cell, so
				// the width reflects the cell's actual value and font.
				Component c = table.prepareRenderer(table.getCellRenderer(viewRow, col), viewRow, col);
				width = Math.max(width, c.getPreferredSize().width + spacing);
			}
			column.setPreferredWidth(width);
			// The preferred width is what the table keeps when it lays out its columns again;
			// setWidth changes the current width at once.
			column.setWidth(width);
		}
	}
}
