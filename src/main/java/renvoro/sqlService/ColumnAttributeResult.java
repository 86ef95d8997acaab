/*
 * Copies the label, the JDBC type code and the database type name of a result column out of
 * ResultSetMetaData at once, so the values stay usable after the result set closes. SqlExecuteTask
 * builds the list with convColumnAttributeResult and sends it as the header of a result.
 */
package renvoro.sqlService;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Attributes of one result column, read from ResultSetMetaData.
 */
public class ColumnAttributeResult {
	private final String columnLabel;
	private final int columnType;
	private final String columnTypeName;

	/**
	 * Reads every column of the meta data, in order.
	 */
	public static List<ColumnAttributeResult> convColumnAttributeResult(ResultSetMetaData md) throws SQLException {
		List<ColumnAttributeResult> l = new ArrayList<ColumnAttributeResult>();
		// JDBC column numbers run from 1 to getColumnCount, so list index i-1 holds column i and
		// matches index i-1 of each row sent with it.
		for (int i = 1; i <= md.getColumnCount(); i++) l.add(new ColumnAttributeResult(md, i));
		return l;
	}

	/**
	 * @param md meta data
	 * @param column column number from 1
	 */
	public ColumnAttributeResult(ResultSetMetaData md, int column) throws SQLException {
		// The label is the column's alias when the query gives one; this is the text the result
		// table shows as the column name.
		this.columnLabel = md.getColumnLabel(column);
		this.columnType = md.getColumnType(column);
		this.columnTypeName = md.getColumnTypeName(column);
	}

	public String getColumnLabel() {
		return columnLabel;
	}

	public int getColumnType() {
		return columnType;
	}

	public String getColumnTypeName() {
		return columnTypeName;
	}

	@Override
	public String toString() {
		// For example, "ID:INTEGER".
		return columnLabel + ":" + columnTypeName;
	}
}
