/*
 * Merges the rows getIndexInfo gives for one index into a single leaf node.
 */
package renvoro.sqlService.dbobject;

import java.util.ArrayList;
import java.util.Map;

import renvoro.sqlService.dbobject.icon.DbObjectIconImage;

/**
 * An index of a table, from its getIndexInfo rows: the first row's values, with the columns of
 * all its rows joined in COLUMN_NAME.
 */
public class DBObjectIndex extends DBObject {

	DBObjectIndex(DBObject table, Map<String, Object> row) {
		super(table.metaData, table.catalog, table.schema, getString(row, 6), DbObjectIconImage.INDEX, row);
	}

	/**
	 * Adds the column of a further row of this index.
	 */
	void addColumn(String column) {
		// Position 8 is the ninth key, COLUMN_NAME, so a second row with column B turns "A" into
		// "A, B".
		String key = new ArrayList<String>(getProperties().keySet()).get(8);
		getProperties().put(key, getProperties().get(key) + ", " + column);
	}

	@Override
	public String getSummary() {
		// Column 9 is that joined COLUMN_NAME, giving for example "IDX (A, B)".
		return getName() + " (" + getString(getProperties(), 9) + ")";
	}

	@Override
	public boolean isAllowsChildren() {
		return false;
	}
}
