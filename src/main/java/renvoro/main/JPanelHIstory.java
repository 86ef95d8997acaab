/*
 * A panel with an empty toolbar at the top and a table in a scroll pane filling the rest. The
 * table starts with no model; the owner fills it through getTable(). Rows are sortable by header
 * click, and the mouse wheel is hooked for font zoom.
 */
package renvoro.main;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

public class JPanelHIstory extends JPanel {

	private static final long serialVersionUID = -3133659235665481170L;
	private final JTable table;

	/**
	 * Create the panel.
	 */
	public JPanelHIstory() {
		setLayout(new BorderLayout(0, 0));

		JScrollPane scrollPane = new JScrollPane();
		add(scrollPane, BorderLayout.CENTER);

		table = new JTable();
		table.setAutoCreateRowSorter(true);
		// With auto-resize off, wide columns keep their width and the scroll pane scrolls
		// horizontally.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setCellSelectionEnabled(true);
		scrollPane.setViewportView(table);

		FontZoom.setMouseWheel(table);

		JToolBar toolBar = new JToolBar();
		add(toolBar, BorderLayout.NORTH);

	}

	public JTable getTable() {
		return table;
	}



}
