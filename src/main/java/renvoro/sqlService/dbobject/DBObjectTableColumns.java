/*
 * Holds the column leaf type; DBObjectTable.readChildren makes one per getColumns row.
 */
package renvoro.sqlService.dbobject;

import java.util.Map;

import renvoro.sqlService.dbobject.icon.DbObjectIconImage;

/**
 * The columns of a table; each is a child of its table (DBObjectTables.DBObjectTable).
 */
public class DBObjectTableColumns {

	/**
	 * The private constructor keeps this holder class from being created outside it.
	 */
	private DBObjectTableColumns() {
	}

	/**
	 * A column, from a getColumns row.
	 */
	public static class DBObjectTableColumn extends DBObject {

		DBObjectTableColumn(DBObject table, Map<String, Object> row) {
			// Column 4 of a getColumns row is COLUMN_NAME.
			super(table.metaData, table.catalog, table.schema, getString(row, 4), DbObjectIconImage.TABLECOLUMN, row);
		}

		/**
		 * @return the name, the type and its size, such as "ID INTEGER(10)"
		 */
		@Override
		public String getSummary() {
			// Columns 6 and 7 of the row are TYPE_NAME and COLUMN_SIZE.
			return getName() + " " + getString(getProperties(), 6) + "(" + getString(getProperties(), 7) + ")";
		}

		@Override
		public boolean isAllowsChildren() {
			return false;
		}
	}
}
