/*
 * Makes a catalog node from a getCatalogs row; its children are read with getSchemas for that
 * catalog.
 */
package renvoro.sqlService.dbobject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import renvoro.sqlService.dbobject.icon.DbObjectIconImage;

/**
 * A catalog (a database of MariaDB or PostgreSQL). Its children are its schemas, or its table
 * types when the database has no schemas (MariaDB).
 */
public class DBObjectCatalog extends DBObject {

	DBObjectCatalog(DBObject parent, Map<String, Object> row) {
		// Column 1 (TABLE_CAT) is both the catalog passed to child queries and the shown name; the
		// schema stays null.
		super(parent.metaData, getString(row, 1), null, getString(row, 1), DbObjectIconImage.CATALOG, row);
	}

	@Override
	protected List<DBObject> readChildren() throws SQLException {
		List<DBObject> l = new ArrayList<DBObject>();
		for (Map<String, Object> row : readRows(metaData.getSchemas(catalog, null))) l.add(new DBObjectSchema(this, row));
		return l.isEmpty() ? readTableTypes() : l;
	}
}
