/*
 * Keeps one tab index, recorded from two sources: the popup menu opening, where the pointer's
 * screen location is converted into pane coordinates, and pointed, called by TabComponent with a
 * press on a tab's close button. Menu and button handlers then read it through
 * getFocusedComponentIndex. The object registers itself as a client property of the pane. It
 * attaches its popup listener whenever the pane's componentPopupMenu property changes.
 */
package renvoro.main;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Remembers which tab of a tabbed pane the mouse pointer was on when the pane's popup menu opened
 * or a tab's close button was pressed, so that the menu or the button acts on that tab.
 */
public class TabbedPaneMousePointer {
	private final JTabbedPane jTabbedPane;
	/**
	 * Stays -1 until the first press or popup, and becomes -1 again whenever the pointer was on no
	 * tab, because indexAtLocation returns -1 there.
	 */
	private int index = -1;

	/**
	 * The popup menu takes the right click for itself, so the tab is read from the pointer's
	 * place as the menu opens.
	 */
	private final PopupMenuListener popupMenuListener = new PopupMenuListener() {
		@Override
		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			Point p = MouseInfo.getPointerInfo().getLocation();
			SwingUtilities.convertPointFromScreen(p, jTabbedPane);
			// A pointer over empty tab-strip space or over the tab content gives -1.
			index = jTabbedPane.indexAtLocation(p.x, p.y);
		}

		@Override
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		}

		@Override
		public void popupMenuCanceled(PopupMenuEvent e) {
		}
	};

	public TabbedPaneMousePointer(JTabbedPane jTabbedPane) {
		this.jTabbedPane = jTabbedPane;
		// TabComponent finds this through the pane, to report presses on a tab's close button.
		jTabbedPane.putClientProperty(TabbedPaneMousePointer.class, this);
		// The popup menu may be set after this is made.
		jTabbedPane.addPropertyChangeListener("componentPopupMenu", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				((JPopupMenu) evt.getNewValue()).addPopupMenuListener(popupMenuListener);
			}
		});
	}

	/**
	 * Called from a component on a tab (such as its close button) when the mouse is pressed on it.
	 */
	void pointed(MouseEvent e) {
		// The event's point is relative to its source, such as the close button, so it is
		// converted into the pane's coordinates before the lookup.
		Point p = SwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(), jTabbedPane);
		index = jTabbedPane.indexAtLocation(p.x, p.y);
	}

	/**
	 * @return the index of the tab the pointer was on, -1 when on none
	 */
	public int getFocusedComponentIndex() {
		// A tab removed since then is no longer there.
		if (index >= jTabbedPane.getTabCount()) return -1;
		// An index below the tab count is returned as it is, even if tabs have shifted since it
		// was recorded.
		return index;
	}
}
