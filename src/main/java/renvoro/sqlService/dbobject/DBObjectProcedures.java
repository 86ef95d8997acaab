/*
 * Groups the procedures of the parent's catalog and schema under one fixed node, with one leaf per
 * getProcedures row.
 */
package renvoro.sqlService.dbobject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import renvoro.sqlService.dbobject.icon.DbObjectIconImage;

/**
 * The procedures of a schema or catalog, gathered under one node.
 */
public class DBObjectProcedures extends DBObject {

	DBObjectProcedures(DBObject parent) {
		// There is no properties row, so isPropertyEnable is false for this group node.
		super(parent.metaData, parent.catalog, parent.schema, "PROCEDURE", DbObjectIconImage.PROCEDURE, null);
	}

	@Override
	protected List<DBObject> readChildren() throws SQLException {
		List<DBObject> l = new ArrayList<DBObject>();
		// The pattern "%" matches every procedure name.
		for (Map<String, Object> row : readRows(metaData.getProcedures(catalog, schema, "%"))) l.add(new DBObjectProcedure(this, row));
		return l;
	}

	/**
	 * A procedure, from a getProcedures row.
	 */
	public static class DBObjectProcedure extends DBObject {

		DBObjectProcedure(DBObject parent, Map<String, Object> row) {
			// Column 3 of a getProcedures row is PROCEDURE_NAME.
			super(parent.metaData, parent.catalog, parent.schema, getString(row, 3), DbObjectIconImage.PROCEDURE, row);
		}

		@Override
		public boolean isAllowsChildren() {
			return false;
		}
	}
}
