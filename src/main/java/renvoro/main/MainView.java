/*
 * Builds the main window with a tabbed pane of session panels, a File menu and a tab popup menu,
 * and hands those widgets out for a controller to wire up. Layout is saved through a
 * ConfigViewMain row. collectViewMain copies the bounds, divider positions and object-tree column
 * widths into it. The set methods apply the row's non-null values back to the window, a session
 * panel, a SQL panel or the tree columns. Only the current session and SQL tab are read when
 * collecting, so one row holds one layout shared by every tab.
 */
package renvoro.main;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.table.TableColumnModel;

import net.java.ao.Entity;

/**
 * The main window: one tab for each database session.
 */
public class MainView extends JFrame {
	private static final long serialVersionUID = -6207394914325768105L;

	/**
	 * The window's layout, kept in a single row of the config database. Integer, not int: the
	 * columns of a row never saved are null.
	 */
	public interface ConfigViewMain extends Entity {
		public Integer getX();
		public void setX(Integer x);
		public Integer getY();
		public void setY(Integer y);
		public Integer getWidth();
		public void setWidth(Integer width);
		public Integer getHeight();
		public void setHeight(Integer height);
		public Integer getSessionDivider();
		public void setSessionDivider(Integer sessionDivider);
		public Integer getObjectsDivider();
		public void setObjectsDivider(Integer objectsDivider);
		public Integer getSqlDivider();
		public void setSqlDivider(Integer sqlDivider);
		/**
		 * the object tree's column widths joined with ","
		 */
		public String getTreeColumnWidths();
		public void setTreeColumnWidths(String treeColumnWidths);
	}

	private final JTabbedPane jTabbedPaneSession = new JTabbedPane();
	private final JMenuItem exitMenuItem = new JMenuItem("Exit");
	private final JMenuItem jMenuTabbedSessionNew = new JMenuItem("New");
	private final JMenuItem jMenuTabbedSessionReNew = new JMenuItem("Reconnect");
	private final JMenuItem jMenuTabbedSessionClose = new JMenuItem("Close");
	/**
	 * the session tab that the mouse pointer was pressed on
	 */
	final TabbedPaneMousePointer tabbedPaneMousePointer = new TabbedPaneMousePointer(jTabbedPaneSession);

	public MainView() {
		super("renvoro");
		// The program ends after the window listeners, MainController's save among them, have run.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// These are the default bounds, used when no saved layout exists; setViewMain may replace
		// them afterwards.
		setBounds(100, 100, 1000, 700);

		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
		fileMenu.add(exitMenuItem);
		menuBar.add(fileMenu);
		setJMenuBar(menuBar);

		JPopupMenu popupMenu = new JPopupMenu();
		popupMenu.add(jMenuTabbedSessionNew);
		popupMenu.add(jMenuTabbedSessionReNew);
		popupMenu.add(jMenuTabbedSessionClose);
		// The popup belongs to the tabbed pane, and tabbedPaneMousePointer hears it open and
		// records the tab under the pointer, so New, Reconnect and Close act on that tab.
		jTabbedPaneSession.setComponentPopupMenu(popupMenu);
		getContentPane().add(jTabbedPaneSession, BorderLayout.CENTER);
	}

	public JTabbedPane getJTabbedPaneSession() {
		return jTabbedPaneSession;
	}

	public JMenuItem getExitMenuItem() {
		return exitMenuItem;
	}

	public JMenuItem getJMenuTabbedSessionNew() {
		return jMenuTabbedSessionNew;
	}

	public JMenuItem getJMenuTabbedSessionReNew() {
		return jMenuTabbedSessionReNew;
	}

	public JMenuItem getJMenuTabbedSessionClose() {
		return jMenuTabbedSessionClose;
	}

	/**
	 * @return the selected session tab, or null
	 */
	public JPanelSession getCurrentJPanelSession() {
		// The cast holds only while every tab added to the pane is a JPanelSession.
		return (JPanelSession) jTabbedPaneSession.getSelectedComponent();
	}

	/**
	 * @return the selected SQL tab of the current session; null when there is none or another tab
	 *         (History) is selected
	 */
	public JPanelSql getCurrentJPanelSql() {
		JPanelSession jPanelSession = getCurrentJPanelSession();
		if (jPanelSession == null) return null;
		Component c = jPanelSession.getJTabbedPaneSql().getSelectedComponent();
		return c instanceof JPanelSql ? (JPanelSql) c : null;
	}

	/**
	 * Restores the window's bounds; a null row or one never saved leaves the defaults.
	 */
	public void setViewMain(ConfigViewMain row) {
		// Width stands for the whole saved rectangle: a row whose width is set is taken to have
		// all four bounds.
		if (row == null || row.getWidth() == null) return;
		setBounds(row.getX(), row.getY(), row.getWidth(), row.getHeight());
	}

	/**
	 * Writes the window's bounds and the current panels' layout into the row.
	 */
	public void collectViewMain(ConfigViewMain row) {
		Rectangle r = getBounds();
		row.setX(r.x);
		row.setY(r.y);
		row.setWidth(r.width);
		row.setHeight(r.height);
		JPanelSession jPanelSession = getCurrentJPanelSession();
		if (jPanelSession != null) {
			// Divider positions are stored in pixels, exactly as getDividerLocation reports them.
			row.setSessionDivider(jPanelSession.getJSplitPaneSession().getDividerLocation());
			row.setObjectsDivider(jPanelSession.getJSplitPaneObjects().getDividerLocation());
			TableColumnModel columns = jPanelSession.getJXTreetableDBObjects().getColumnModel();
			StringBuilder widths = new StringBuilder();
			// For example, three columns of widths 120, 80 and 200 are stored as "120,80,200".
			for (int i = 0; i < columns.getColumnCount(); i++) {
				if (i != 0) widths.append(',');
				widths.append(columns.getColumn(i).getWidth());
			}
			row.setTreeColumnWidths(widths.toString());
		}
		JPanelSql jPanelSql = getCurrentJPanelSql();
		// When History or no SQL tab is selected, the row keeps whatever SQL divider it held
		// before.
		if (jPanelSql != null) {
			row.setSqlDivider(jPanelSql.getJSplitPaneSql().getDividerLocation());
		}
	}

	/**
	 * Applies the stored dividers to a new session panel; null or unsaved values leave the
	 * defaults.
	 */
	public void setViewMainPanelSesion(JPanelSession jPanelSession, ConfigViewMain row) {
		if (row == null) return;
		// Each divider is applied on its own, so a row with only one saved divider still restores
		// that one.
		if (row.getSessionDivider() != null) jPanelSession.getJSplitPaneSession().setDividerLocation(row.getSessionDivider());
		if (row.getObjectsDivider() != null) jPanelSession.getJSplitPaneObjects().setDividerLocation(row.getObjectsDivider());
	}

	/**
	 * Applies the stored SQL divider to a SQL panel; a null row or an unsaved divider leaves the
	 * panel's default.
	 */
	public void setViewMainPanelSql(JPanelSql jPanelSql, ConfigViewMain row) {
		if (row == null) return;
		if (row.getSqlDivider() != null) jPanelSql.getJSplitPaneSql().setDividerLocation(row.getSqlDivider());
	}

	/**
	 * Restores the object tree's column widths as preferred widths, reading the comma-joined
	 * string that collectViewMain writes.
	 */
	public void setTreeTableColumnWidth(JPanelSession jPanelSession, ConfigViewMain row) {
		if (row == null || row.getTreeColumnWidths() == null) return;
		TableColumnModel columns = jPanelSession.getJXTreetableDBObjects().getColumnModel();
		String[] widths = row.getTreeColumnWidths().split(",");
		// The loop stops at the shorter of the two lists, so "120,80" on three columns sets only
		// the first two, and extra stored widths are ignored.
		for (int i = 0; i < widths.length && i < columns.getColumnCount(); i++) {
			// A part that is not a whole number makes Integer.parseInt throw
			// NumberFormatException.
			columns.getColumn(i).setPreferredWidth(Integer.parseInt(widths[i]));
		}
	}
}
