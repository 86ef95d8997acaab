/*
 * Roots the tree in the connected database. It uses the product name as the node name and the
 * product, driver, URL and user values as its properties. readChildren chooses the first level
 * from what the driver reports: the catalogs, else the schemas, else the table types.
 */
package renvoro.sqlService.dbobject;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import renvoro.sqlService.dbobject.icon.DbObjectIconImage;

/**
 * The database itself, the root of the object tree. Its children are the catalogs, or the
 * schemas when the database has no catalogs (Derby), or the table types when it has neither.
 */
public class DBObjectsRoot extends DBObject {

	public DBObjectsRoot(DatabaseMetaData metaData) throws SQLException {
		// readInfo runs before the node exists, so a metadata failure here makes the constructor
		// throw.
		super(metaData, null, null, metaData.getDatabaseProductName(), DbObjectIconImage.ROOT, readInfo(metaData));
	}

	private static Map<String, Object> readInfo(DatabaseMetaData metaData) throws SQLException {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("DatabaseProductName", metaData.getDatabaseProductName());
		m.put("DatabaseProductVersion", metaData.getDatabaseProductVersion());
		m.put("DriverName", metaData.getDriverName());
		m.put("DriverVersion", metaData.getDriverVersion());
		m.put("URL", metaData.getURL());
		m.put("UserName", metaData.getUserName());
		return m;
	}

	/**
	 * @return the top objects of the tree: this root alone
	 */
	public List<DBObject> getDBObjects() {
		// A list holding only this root, for the top level of the tree.
		List<DBObject> l = new ArrayList<DBObject>();
		l.add(this);
		return l;
	}

	@Override
	protected List<DBObject> readChildren() throws SQLException {
		List<DBObject> l = new ArrayList<DBObject>();
		// The schemas are read first, because whether any exist decides which catalogs are kept.
		List<Map<String, Object>> schemas = readRows(metaData.getSchemas());
		// Compared with column 1 of each catalog row; a PostgreSQL connection to "mydb" keeps only
		// "mydb".
		String current = metaData.getConnection().getCatalog();
		for (Map<String, Object> row : readRows(metaData.getCatalogs())) {
			// Where there are schemas too, drivers such as PostgreSQL's read only the connected
			// database whatever catalog is asked for, so only that one is listed.
			if (schemas.isEmpty() || getString(row, 1).equals(current)) l.add(new DBObjectCatalog(this, row));
		}
		// The schemas are used only when no catalog was kept.
		if (l.isEmpty()) {
			for (Map<String, Object> row : schemas) l.add(new DBObjectSchema(this, row));
		}
		return l.isEmpty() ? readTableTypes() : l;
	}
}
