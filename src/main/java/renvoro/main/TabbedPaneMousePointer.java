package renvoro.main;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Remembers which tab of a tabbed pane the mouse pointer was last pressed on, so that a popup menu
 * or a tab's close button acts on that tab.
 */
public class TabbedPaneMousePointer {
	private final JTabbedPane jTabbedPane;
	private int index = -1;

	public TabbedPaneMousePointer(JTabbedPane jTabbedPane) {
		this.jTabbedPane = jTabbedPane;
		// TabComponent finds this through the pane, to report presses on a tab's close button.
		jTabbedPane.putClientProperty(TabbedPaneMousePointer.class, this);
		jTabbedPane.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				pointed(e);
			}
		});
	}

	/**
	 * Called from a component on a tab (such as its close button) when the mouse is pressed on it.
	 */
	void pointed(MouseEvent e) {
		Point p = SwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(), jTabbedPane);
		index = jTabbedPane.indexAtLocation(p.x, p.y);
	}

	/**
	 * @return the index of the tab the pointer was pressed on, -1 when on none
	 */
	public int getFocusedComponentIndex() {
		// A tab removed since the press is no longer there.
		if (index >= jTabbedPane.getTabCount()) return -1;
		return index;
	}
}
