/*
 * Only the header and row events of a run touch the table. taskAccept and resultHeader both go
 * through setHeader, which empties the rows, and resultDetail appends one row. Every change is
 * queued with invokeLater, so the event thread applies them in the order the worker sent them. The
 * model's lists are therefore only read and written on that thread.
 */
package renvoro.main;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import renvoro.sqlService.ColumnAttributeResult;
import renvoro.sqlService.SqlExecuteTask;
import renvoro.sqlService.SqlExecutedListener;
import renvoro.sqlService.parse.SqlExecuteSentencies;

/**
 * The result table of a SQL tab: the columns and rows of the run's result. The events arrive on
 * the task's worker thread and change the model on the event thread, in their order; a new run
 * and each new result start from an empty table.
 */
public class ResultTableModel extends AbstractTableModel implements SqlExecutedListener {

	private static final long serialVersionUID = 2071599211063709562L;

	/**
	 * Not final, because setHeader swaps in the list it is given, which is the event's own list,
	 * not a copy.
	 */
	private List<ColumnAttributeResult> header = new ArrayList<ColumnAttributeResult>();
	private final List<List<Object>> rows = new ArrayList<List<Object>>();

	/**
	 * Replaces the columns and clears the rows, on the event thread.
	 */
	private void setHeader(final List<ColumnAttributeResult> newHeader) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The rows are cleared together with the header, so no row is ever read against a
				// column list of a different size.
				header = newHeader;
				rows.clear();
				// A structure change makes the table rebuild its columns from getColumnCount and
				// getColumnName.
				fireTableStructureChanged();
			}
		});
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return header.size();
	}

	@Override
	public String getColumnName(int column) {
		return header.get(column).getColumnLabel();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return rows.get(rowIndex).get(columnIndex);
	}

	@Override
	public void taskAccept(SqlExecuteTask sqlExecuteTask) {
		// An empty header at the start of each run clears the previous run's table before any
		// result arrives.
		setHeader(new ArrayList<ColumnAttributeResult>());
	}

	/**
	 * The status events below do not change the table.
	 */
	@Override
	public void executBegin(SqlExecuteSentencies.SqlExecuteSentence sqlExecuteSentence) {
	}

	@Override
	public void executNormalFinish(int rowCnt) {
	}

	@Override
	public void executeAllEnd() {
	}

	@Override
	public void executeException(Throwable t) {
	}

	@Override
	public void resultDetail(int seq, final List<Object> detail) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				rows.add(detail);
				// Only the new last row is announced; for example, the 101st row fires an insert
				// of index 100, which TableColumnFit treats as a widen-only range.
				fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
			}
		});
	}

	@Override
	public void resultHeader(List<ColumnAttributeResult> header) {
		setHeader(header);
	}

	@Override
	public void statusContinue(int seqNo) {
	}
}
