/*
 * Shows a property map as a two-column read-only table, one row per entry in the map's iteration
 * order.
 */
package renvoro.sqlService.dbobject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * The properties of a DBObject: one row per metadata column, its name and its value.
 */
public class PropertyDBObjectsTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	private final List<Map.Entry<String, Object>> rows;

	public PropertyDBObjectsTableModel(Map<String, Object> properties) {
		// The entries are copied once into a list so that rows can be reached by index; keys added
		// to the map later do not appear.
		rows = new ArrayList<Map.Entry<String, Object>>(properties.entrySet());
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		return column == 0 ? "Name" : "Value";
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Map.Entry<String, Object> e = rows.get(rowIndex);
		return columnIndex == 0 ? e.getKey() : e.getValue();
	}
}
