/*
 * Shows the foreign keys that refer to a table as a read-only table whose columns follow the JDBC
 * getExportedKeys column order.
 */
package renvoro.sqlService.dbobject;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import renvoro.sqlService.ReferenceColumnResult;

/**
 * The exported keys of a table: one row per ReferenceColumnResult, rule codes by their names.
 */
public class PropertyExportedKeyTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	/**
	 * The header order must match the cases in getValueAt position by position, so a new column
	 * needs a change in both places.
	 */
	private static final String[] COLUMNS = { "PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_CAT", "FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "UPDATE_RULE", "DELETE_RULE", "FK_NAME", "PK_NAME", "DEFERRABILITY" };
	private final List<ReferenceColumnResult> rows;

	public PropertyExportedKeyTableModel(List<ReferenceColumnResult> rows) {
		// The list is kept as given rather than copied, so the row count follows it.
		this.rows = rows;
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// A row index at or past the list size fails here, so the table must be told of any change
		// to the list.
		ReferenceColumnResult r = rows.get(rowIndex);
		switch (columnIndex) {
		case 0: return r.getPktableCat();
		case 1: return r.getPktableSchem();
		case 2: return r.getPktableName();
		case 3: return r.getPkcolumnName();
		case 4: return r.getFktableCat();
		case 5: return r.getFktableSchem();
		case 6: return r.getFktableName();
		case 7: return r.getFkcolumnName();
		case 8: return r.getKeySeq();
		case 9: return r.getUpdateRuleName();
		case 10: return r.getDeleteRuleName();
		case 11: return r.getFkName();
		case 12: return r.getPkName();
		// The default case covers index 13, DEFERRABILITY, the last header.
		default: return r.getDeferrabilityName();
		}
	}
}
