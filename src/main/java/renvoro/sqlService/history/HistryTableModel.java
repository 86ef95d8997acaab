/*
 * Backs the execution-history table. The rows are the ones loaded from the entity manager at
 * construction, followed by those that add appends from worker threads. Each cell is read from an
 * ExecHistory field chosen by the column index.
 */
package renvoro.sqlService.history;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import renvoro.main.Config;
import renvoro.main.ShowDialog;

/**
 * Table model of the execution history: the stored rows, then the rows Record adds.
 */
public class HistryTableModel extends AbstractTableModel {
	private static final long serialVersionUID = -6206914127826563165L;

	/**
	 * NAMES and CLASSES are read with the same column index, so both arrays must keep the same
	 * length and order.
	 */
	private static final String[] NAMES = { "ID", "Start", "End", "Command", "Status", "Count", "Connect name", "URL",
			"User", "SQL" };
	/** column classes, so that the sorter orders numbers and dates as such */
	private static final Class<?>[] CLASSES = { Integer.class, Date.class, Date.class, String.class,
			ExecHistory.ResultStatus.class, Integer.class, String.class, String.class, String.class, String.class };

	/** add is called from worker threads */
	private final List<ExecHistory> list = Collections.synchronizedList(new ArrayList<ExecHistory>());

	/**
	 * Loads the rows already stored.
	 * @param config config holding the entity manager
	 */
	public HistryTableModel(Config config) {
		try {
			// On failure the error is shown and the model starts empty, still accepting added
			// rows.
			Collections.addAll(list, config.getEntityManager().find(ExecHistory.class));
		} catch (SQLException e) {
			ShowDialog.errorMessage(e);
		}
	}

	/**
	 * Appends a row; the caller fires the insert event on the event thread.
	 * @return the row's index
	 */
	public int add(ExecHistory execHistory) {
		// Holding the lock across the add and the size check makes the returned index the row just
		// appended, even when two workers add at once.
		synchronized (list) {
			list.add(execHistory);
			return list.size() - 1;
		}
	}

	@Override
	public int getRowCount() {
		return list.size();
	}

	@Override
	public int getColumnCount() {
		return NAMES.length;
	}

	@Override
	public String getColumnName(int column) {
		return NAMES[column];
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return CLASSES[columnIndex];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Reads take no lock; the list only grows, so any index below a row count already returned
		// stays valid.
		ExecHistory h = list.get(rowIndex);
		switch (columnIndex) {
		// The int ID is boxed to match the Integer column class.
		case 0: return Integer.valueOf(h.getID());
		case 1: return h.getStartDate();
		case 2: return h.getEndDate();
		case 3: return h.getSqlCommand();
		case 4: return h.getResultStatus();
		case 5: return h.getResultCnt();
		case 6: return h.getConnectName();
		case 7: return h.getUrl();
		case 8: return h.getConnectUser();
		default: return h.getSqlText();
		}
	}
}
