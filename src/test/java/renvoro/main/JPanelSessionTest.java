/*
 * Tests the session's object tree through a running program: it opens APP then TABLE and creates
 * tables through a separate JDBC connection, then checks that Refresh shows them. It also checks
 * that selecting a column fills the exported-key table, and that a double click copies the name
 * into the SQL editor without the tree editing the node.
 */
package renvoro.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;
import org.junit.jupiter.api.Test;

import renvoro.sqlService.dbobject.DBObject;
import renvoro.sqlService.dbobject.DBobjectMutableTreeTableNode;

/**
 * The object tree of a session, through MainController's listeners.
 */
class JPanelSessionTest {
	/**
	 * Both fields are set on the event thread in the first runnable and used by open() and the
	 * later runnable.
	 */
	private JPanelSession panel;
	private JXTreeTable tree;

	/**
	 * Expands the child of the node with that name (MainController loads its children) and selects
	 * it.
	 */
	private DBobjectMutableTreeTableNode open(DBobjectMutableTreeTableNode node, String name) {
		// Linear scan of the loaded children by object name; the first match is used.
		for (int i = 0; i < node.getChildCount(); i++) {
			DBobjectMutableTreeTableNode child = (DBobjectMutableTreeTableNode) node.getChildAt(i);
			if (name.equals(child.getDBObject().getName())) {
				// The path is built from the model so that expandPath and the selection address
				// the same node object.
				TreePath path = new TreePath(((DefaultTreeTableModel) tree.getTreeTableModel()).getPathToRoot(child));
				// Expanding is what loads the node's children, so the next open() on the child
				// finds its entries.
				tree.expandPath(path);
				tree.getTreeSelectionModel().setSelectionPath(path);
				return child;
			}
		}
		// Fails the test instead of returning null, naming the missing object and its parent.
		throw new AssertionError(name + " is not under " + node.getDBObject().getName());
	}

	@Test
	void refreshedTreeListsTablesAndExportedKey() throws Exception {
		final MainView view = AppDriver.start("objects5");
		final DBobjectMutableTreeTableNode[] types = new DBobjectMutableTreeTableNode[1];
		AppDriver.onEdt(new Runnable() {
			@Override
			public void run() {
				panel = view.getCurrentJPanelSession();
				tree = panel.getJXTreetableDBObjects();
				DBobjectMutableTreeTableNode root = (DBobjectMutableTreeTableNode) tree.getTreeTableModel().getRoot();
				// Derby has no catalogs: the schemas are the root's children.
				types[0] = open(open(root, "APP"), "TABLE");
			}
		});
		// A fresh database has no tables yet, so the TABLE node loads with no children.
		assertEquals(0, types[0].getChildCount(), "tables before any was created");

		// Tables created meanwhile appear after Refresh of the selected node.
		Connection c = DriverManager.getConnection("jdbc:derby:memory:objects5");
		Statement s = c.createStatement();
		s.execute("create table dept (id int primary key)");
		s.execute("create table emp (id int primary key, dept_id int references dept (id))");
		c.close();
		// Slots 0 to 2 take exported-key cells and slot 3 the editor text, all read on the event
		// thread and checked afterwards.
		final String[] key = new String[4];
		final Object[] user = new Object[1];
		AppDriver.onEdt(new Runnable() {
			@Override
			public void run() {
				// Refresh acts on the selected node, which open() left on TABLE.
				panel.getJMenuDBobjectsRefresh().doClick();
				// A further expand keeps the loaded children.
				TreePath path = tree.getTreeSelectionModel().getSelectionPath();
				tree.collapsePath(path);
				// Collapsing and expanding again must not drop or reload the two children that
				// Refresh brought.
				tree.expandPath(path);
				assertEquals(2, types[0].getChildCount(), "tables after Refresh and another expand");
				// A column of the referenced table shows that table's exported key.
				DBobjectMutableTreeTableNode id = open(open(types[0], "DEPT"), "ID");
				// Columns 2, 6 and 7 of the first row are expected to hold the referenced table,
				// the referencing table and the referencing column.
				key[0] = (String) panel.getJTableExportedKey().getValueAt(0, 2);
				key[1] = (String) panel.getJTableExportedKey().getValueAt(0, 6);
				key[2] = (String) panel.getJTableExportedKey().getValueAt(0, 7);
				// A double click on the name inserts it into the SQL editor; no cell editor
				// opens (one that did would be ended here, as Tab would, writing its text back).
				// The layout is settled first, as it is on the screen before a user clicks.
				view.validate();
				// The click point is 4 pixels inside the right edge of the selected row's first
				// cell, at half its height.
				Rectangle r = tree.getCellRect(tree.getSelectedRow(), 0, false);
				// A press, release and click with a click count of 2 act as a double click.
				for (int type : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
					tree.dispatchEvent(new MouseEvent(tree, type, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, r.x + r.width - 4, r.y + r.height / 2, 2, false, MouseEvent.BUTTON1));
				}
				if (tree.isEditing()) tree.getCellEditor().stopCellEditing();
				key[3] = view.getCurrentJPanelSql().getRSyntaxTextAreaSql().getText();
				// If the click had started an edit that wrote text back, the user object would be
				// a String instead of a DBObject.
				user[0] = id.getUserObject();
			}
		});
		assertEquals("DEPT EMP DEPT_ID", key[0] + " " + key[1] + " " + key[2]);
		assertEquals("ID", key[3], "the double-clicked name in the SQL editor");
		assertTrue(user[0] instanceof DBObject, "the node still holds its object, not " + user[0]);
	}
}
