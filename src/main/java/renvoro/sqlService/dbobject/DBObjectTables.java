/*
 * Builds the table level of the tree. A table-type node queries getTables for its type. Each table
 * node queries getColumns and then getIndexInfo, so its columns come before its indexes. A table
 * node also serves getExportedKey, which turns getExportedKeys rows into ReferenceColumnResult
 * values and shows any SQLException instead of throwing it.
 */
package renvoro.sqlService.dbobject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import renvoro.main.ShowDialog;
import renvoro.sqlService.ReferenceColumnResult;
import renvoro.sqlService.dbobject.icon.DbObjectIconImage;

/**
 * A table type (TABLE, VIEW, SYSTEM TABLE ...) of a schema or catalog; its children are the
 * tables of that type.
 */
public class DBObjectTables extends DBObject {

	DBObjectTables(DBObject parent, Map<String, Object> row) {
		// Column 1 of a getTableTypes row is TABLE_TYPE; it is both the name and the filter used
		// by readChildren.
		super(parent.metaData, parent.catalog, parent.schema, getString(row, 1), DbObjectIconImage.TABLETYPE, row);
	}

	@Override
	protected List<DBObject> readChildren() throws SQLException {
		List<DBObject> l = new ArrayList<DBObject>();
		// The one-element type array limits the rows to this node's type, for example only VIEW
		// rows under the VIEW node.
		for (Map<String, Object> row : readRows(metaData.getTables(catalog, schema, "%", new String[] { getName() }))) {
			l.add(new DBObjectTable(this, row));
		}
		return l;
	}

	/**
	 * A table or view, from a getTables row; its children are its columns, then its indexes.
	 */
	public static class DBObjectTable extends DBObject {

		DBObjectTable(DBObject parent, Map<String, Object> row) {
			// Catalog, schema and name come from the row's own columns 1 to 3; any type containing
			// "VIEW", such as "MATERIALIZED VIEW", gets the view icon.
			super(parent.metaData, getString(row, 1), getString(row, 2), getString(row, 3), getString(row, 4).contains("VIEW") ? DbObjectIconImage.VIEW : DbObjectIconImage.TABLE, row);
		}

		@Override
		public String getSummary() {
			// Column 4 is TABLE_TYPE, so a row gives for example "TABLE PUBLIC.EMP", or "TABLE
			// EMP" when the schema is null.
			return getString(getProperties(), 4) + " " + (schema == null ? "" : schema + ".") + getName();
		}

		@Override
		protected List<DBObject> readChildren() throws SQLException {
			List<DBObject> l = new ArrayList<DBObject>();
			for (Map<String, Object> row : readRows(metaData.getColumns(catalog, schema, getName(), "%"))) {
				l.add(new DBObjectTableColumns.DBObjectTableColumn(this, row));
			}
			// Holds the last index made, so a run of rows with the same INDEX_NAME merges into one
			// node.
			DBObjectIndex index = null;
			// unique=false also lists non-unique indexes; approximate=true lets the driver answer
			// from approximate statistics.
			for (Map<String, Object> row : readRows(metaData.getIndexInfo(catalog, schema, getName(), false, true))) {
				String name = getString(row, 6);
				// A row without an index name holds the table's statistics.
				if (name == null) continue;
				// Each further column of an index comes as a row of its own, right after the first.
				if (index != null && name.equals(index.getName())) {
					index.addColumn(getString(row, 9));
				} else {
					index = new DBObjectIndex(this, row);
					l.add(index);
				}
			}
			return l;
		}

		/**
		 * @return the foreign keys that refer to this table; empty after an error, which is shown
		 */
		public List<ReferenceColumnResult> getExportedKey() {
			try {
				ResultSet rs = metaData.getExportedKeys(catalog, schema, getName());
				try {
					return ReferenceColumnResult.convReferenceColumnResult(rs);
				} finally {
					rs.close();
				}
			} catch (SQLException e) {
				ShowDialog.errorMessage(e);
				return new ArrayList<ReferenceColumnResult>();
			}
		}
	}
}
