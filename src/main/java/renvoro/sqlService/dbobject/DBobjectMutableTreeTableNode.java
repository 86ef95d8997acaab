/*
 * Wraps a DBObject as a SwingX tree-table node with two read-only columns, the name and the
 * summary, both read from the object on each call.
 */
package renvoro.sqlService.dbobject;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;

/**
 * A node of the object tree holding a DBObject as its user object. Columns: the name (the tree
 * column) and the summary.
 */
public class DBobjectMutableTreeTableNode extends DefaultMutableTreeTableNode {

	public DBobjectMutableTreeTableNode(DBObject dbObject, boolean allowsChildren) {
		super(dbObject, allowsChildren);
	}

	public DBObject getDBObject() {
		// The cast holds while only a DBObject is set as the user object, as the constructor does.
		return (DBObject) getUserObject();
	}

	/**
	 * A node that may have children shows as expandable before they are loaded.
	 */
	@Override
	public boolean isLeaf() {
		return !getAllowsChildren();
	}

	/**
	 * The tree shows database objects and renames none, so no cell is edited: a double click is
	 * left to MainController, which inserts the name.
	 */
	@Override
	public boolean isEditable(int column) {
		return false;
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public Object getValueAt(int column) {
		// Column 0 gives the name; any other column index gives the summary.
		return column == 0 ? getDBObject().getName() : getDBObject().getSummary();
	}
}
