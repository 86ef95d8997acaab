/*
 * Lays out one session: a tree table of database objects over a tabbed pair of property and
 * exported-key tables, beside the SQL tabs, with a status line at the bottom. It creates the
 * controls and their popup menus but does not react to them; callers take the controls through the
 * getters, attach the listeners, keep the session's DataBaseConnection here and call addChildren
 * to load a node's children lazily.
 */
package renvoro.main;

import java.awt.BorderLayout;
import java.sql.SQLException;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.renderer.DefaultTreeRenderer;
import org.jdesktop.swingx.renderer.IconValue;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;

import renvoro.sqlService.DataBaseConnection;
import renvoro.sqlService.dbobject.DBObject;
import renvoro.sqlService.dbobject.DBobjectMutableTreeTableNode;

/**
 * The panel of one session: the database object tree with the selected object's properties and
 * exported keys on the left, the SQL tabs on the right, the connection status below.
 */
public class JPanelSession extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JXTreeTable jXTreetableDBObjects = new JXTreeTable(new DefaultTreeTableModel(null, Arrays.asList("Name", "Summary")));
	private final JMenuItem jMenuDBobjectsRefresh = new JMenuItem("Refresh");
	private final JmyTable jTableProperty = new JmyTable();
	private final JmyTable jTableExportedKey = new JmyTable();
	private final JSplitPane jSplitPaneObjects;
	private final JTabbedPane jTabbedPaneSql = new JTabbedPane();
	private final JMenuItem jMenuTabbedSqlNew = new JMenuItem("New");
	private final JMenuItem jMenuTabbedSqlClose = new JMenuItem("Close");
	private final JMenuItem jMenuTabbedSqlCloseOther = new JMenuItem("Close other");
	private final JSplitPane jSplitPaneSession;
	public final TabbedPaneMousePointer tabbedPaneMousePointer = new TabbedPaneMousePointer(jTabbedPaneSql);
	/**
	 * A single space gives the label a line's height while there is no status to show.
	 */
	public final JLabel jLabelStatus = new JLabel(" ");
	private DataBaseConnection dataBaseConnection;
	/**
	 * Counts the SQL tab numbers handed out; it only grows, so closing a tab never frees its
	 * number for reuse.
	 */
	private int jTabbedPanelSqlCount = 0;

	public JPanelSession() {
		super(new BorderLayout());
		// Each node shows its object's icon and name; the renderer hands over the node's user object.
		jXTreetableDBObjects.setTreeCellRenderer(new DefaultTreeRenderer(new IconValue() {
			private static final long serialVersionUID = 1L;

			@Override
			public Icon getIcon(Object value) {
				// Every node's user object must be a DBObject, or this cast throws.
				return ((DBObject) value).getIcon().getValue();
			}
		}));
		// With the root shown and root handles on, even the root can be collapsed and expanded.
		jXTreetableDBObjects.setRootVisible(true);
		jXTreetableDBObjects.setShowsRootHandles(true);
		JPopupMenu objectsMenu = new JPopupMenu();
		objectsMenu.add(jMenuDBobjectsRefresh);
		jXTreetableDBObjects.setComponentPopupMenu(objectsMenu);

		JTabbedPane jTabbedPaneProperty = new JTabbedPane();
		jTabbedPaneProperty.add("Property", new JScrollPane(jTableProperty));
		jTabbedPaneProperty.add("Exported key", new JScrollPane(jTableExportedKey));
		jSplitPaneObjects = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(jXTreetableDBObjects), jTabbedPaneProperty);
		// Fixed default dividers (no resize weight), so that a stored location stays where it was put.
		jSplitPaneObjects.setDividerLocation(380);

		JPopupMenu sqlMenu = new JPopupMenu();
		sqlMenu.add(jMenuTabbedSqlNew);
		sqlMenu.add(jMenuTabbedSqlClose);
		sqlMenu.add(jMenuTabbedSqlCloseOther);
		jTabbedPaneSql.setComponentPopupMenu(sqlMenu);
		jSplitPaneSession = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, jSplitPaneObjects, jTabbedPaneSql);
		// 320 pixels from the left; with no resize weight, extra width on a resize goes to the SQL
		// tabs.
		jSplitPaneSession.setDividerLocation(320);

		add(jSplitPaneSession, BorderLayout.CENTER);
		add(jLabelStatus, BorderLayout.SOUTH);
	}

	/**
	 * Loads the node's child objects and inserts them through the tree model. A node that already
	 * has children is left as it is, so only the first expand (or the first after Refresh removed
	 * the children) loads them.
	 */
	public void addChildren(DBobjectMutableTreeTableNode node) {
		// A node whose object has no children stays empty and is asked again on every call.
		if (node.getChildCount() > 0) return;
		DefaultTreeTableModel model = (DefaultTreeTableModel) jXTreetableDBObjects.getTreeTableModel();
		try {
			// Inserting at the current child count appends, so the children keep the order
			// getChildren returns, and the model notifies the tree table of each insert.
			for (DBObject o : node.getDBObject().getChildren()) {
				model.insertNodeInto(new DBobjectMutableTreeTableNode(o, o.isAllowsChildren()), node, node.getChildCount());
			}
		} catch (SQLException e) {
			// Children inserted before the failure stay, so the node counts as loaded from then
			// on.
			ShowDialog.errorMessage(e);
		}
	}

	/**
	 * @return the next number for an SQL tab's title: 1, 2, 3 ...
	 */
	public int increaseJTabbedPanelSqlCount() {
		return ++jTabbedPanelSqlCount;
	}

	public DataBaseConnection getDataBaseConnection() {
		return dataBaseConnection;
	}

	public void setDataBaseConnection(DataBaseConnection dataBaseConnection) {
		// Set by the caller; this panel neither opens nor closes the connection.
		this.dataBaseConnection = dataBaseConnection;
	}

	public JXTreeTable getJXTreetableDBObjects() {
		return jXTreetableDBObjects;
	}

	/**
	 * Refresh appears only in the tree table's popup; whoever reads this item attaches its
	 * handler.
	 */
	public JMenuItem getJMenuDBobjectsRefresh() {
		return jMenuDBobjectsRefresh;
	}

	public JmyTable getJTableProperty() {
		return jTableProperty;
	}

	public JmyTable getJTableExportedKey() {
		return jTableExportedKey;
	}

	public JTabbedPane getJTabbedPaneSql() {
		return jTabbedPaneSql;
	}

	public JMenuItem getJMenuTabbedSqlNew() {
		return jMenuTabbedSqlNew;
	}

	public JMenuItem getJMenuTabbedSqlClose() {
		return jMenuTabbedSqlClose;
	}

	public JMenuItem getJMenuTabbedSqlCloseOther() {
		return jMenuTabbedSqlCloseOther;
	}

	/**
	 * @return left: the objects, right: the SQL tabs
	 */
	public JSplitPane getJSplitPaneSession() {
		return jSplitPaneSession;
	}

	/**
	 * @return top: the object tree, bottom: the property and exported-key tables
	 */
	public JSplitPane getJSplitPaneObjects() {
		return jSplitPaneObjects;
	}
}
