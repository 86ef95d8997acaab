/*
 * Models one node of a database object tree that is read lazily from JDBC DatabaseMetaData. Each
 * node passes its metadata, catalog and schema down to the children it makes, and each kind
 * overrides readChildren to query its own level. getChildren calls readChildren once and keeps the
 * result until clearCache. readRows turns a metadata result set into ordered label-to-value maps,
 * which become the nodes' properties, and getString reads those maps by position.
 */
package renvoro.sqlService.dbobject;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import renvoro.sqlService.dbobject.icon.DbObjectIconImage;

/**
 * One object of the database object tree, read from DatabaseMetaData. Its child objects are read
 * once and kept until clearCache().
 */
public abstract class DBObject {
	/** the metadata the object and its children are read from */
	protected final DatabaseMetaData metaData;
	/** the catalog and schema the object belongs to; null where the database has no such level */
	protected final String catalog;
	protected final String schema;
	private final String name;
	private final DbObjectIconImage icon;
	/** the object's metadata row (column label to value); null when it has none */
	private final Map<String, Object> properties;
	/**
	 * Null means the children are not read yet; clearCache puts it back to null, so the next
	 * getChildren queries the metadata again.
	 */
	private List<DBObject> children;

	protected DBObject(DatabaseMetaData metaData, String catalog, String schema, String name, DbObjectIconImage icon, Map<String, Object> properties) {
		this.metaData = metaData;
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.icon = icon;
		this.properties = properties;
	}

	/**
	 * @return the name to insert into SQL
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return one line: the kind and the name
	 */
	public String getSummary() {
		return icon + " " + name;
	}

	/**
	 * @return the name, the text of the object's tree node
	 */
	@Override
	public String toString() {
		return name;
	}

	public DbObjectIconImage getIcon() {
		return icon;
	}

	public boolean isPropertyEnable() {
		return properties != null;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	/**
	 * @return whether the object may have child objects; the leaf kinds return false
	 */
	public boolean isAllowsChildren() {
		return true;
	}

	/**
	 * @return the child objects, read at the first call and kept until clearCache()
	 */
	public List<DBObject> getChildren() throws SQLException {
		// An empty list is kept too, so a leaf or an empty level is queried only once.
		if (children == null) children = readChildren();
		return children;
	}

	public void clearCache() {
		children = null;
	}

	/**
	 * Reads the child objects from the metadata; none for a leaf.
	 */
	protected List<DBObject> readChildren() throws SQLException {
		return new ArrayList<DBObject>();
	}

	/**
	 * The level under a catalog or schema (or the root when the database has neither): one node
	 * per table type, then the procedures.
	 */
	protected List<DBObject> readTableTypes() throws SQLException {
		List<DBObject> l = new ArrayList<DBObject>();
		for (Map<String, Object> row : readRows(metaData.getTableTypes())) {
			l.add(new DBObjectTables(this, row));
		}
		// The procedures node is always the last child of this level, after the table-type nodes.
		l.add(new DBObjectProcedures(this));
		return l;
	}

	/**
	 * Reads every row (column label to value, in column order) and closes the result set.
	 */
	protected static List<Map<String, Object>> readRows(ResultSet rs) throws SQLException {
		try {
			ResultSetMetaData m = rs.getMetaData();
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				// The LinkedHashMap keeps the column order, which getString needs in order to find
				// a value by position.
				for (int i = 1; i <= m.getColumnCount(); i++) row.put(m.getColumnLabel(i), rs.getObject(i));
				rows.add(row);
			}
			return rows;
		} finally {
			// The close is in finally, so the result set is released even when reading a row
			// throws.
			rs.close();
		}
	}

	/**
	 * The value at a column position (1-based) of a metadata row, as a string. Positions are fixed
	 * by JDBC, while the case of the labels differs among drivers (PostgreSQL's are lower case).
	 */
	protected static String getString(Map<String, Object> row, int column) {
		// For example, column 3 of a getTables row is TABLE_NAME.
		Object o = new ArrayList<Object>(row.values()).get(column - 1);
		return o == null ? null : o.toString();
	}
}
