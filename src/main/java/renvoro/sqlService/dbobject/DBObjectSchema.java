/*
 * Makes a schema node whose catalog comes from its own row, so the table-type queries beneath it
 * use both the catalog and the schema.
 */
package renvoro.sqlService.dbobject;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import renvoro.sqlService.dbobject.icon.DbObjectIconImage;

/**
 * A schema, from a getSchemas row (TABLE_SCHEM, TABLE_CATALOG). Its children are the table types
 * and the procedures.
 */
public class DBObjectSchema extends DBObject {

	DBObjectSchema(DBObject parent, Map<String, Object> row) {
		// Column 2 becomes the catalog, and column 1 becomes both the schema and the name.
		super(parent.metaData, getString(row, 2), getString(row, 1), getString(row, 1), DbObjectIconImage.SCHEMA, row);
	}

	@Override
	protected List<DBObject> readChildren() throws SQLException {
		return readTableTypes();
	}
}
