/*
 * Adds a mouse wheel listener to a component that changes its font size by one point per wheel
 * notch while Ctrl is held and passes every other wheel event on to the parent.
 */
package renvoro.main;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Font zoom by Ctrl + mouse wheel.
 */
public class FontZoom {

	/**
	 * Ctrl + wheel makes the component's font larger (wheel up) or smaller (wheel down, down to
	 * 6 points); a table's row height follows. Without Ctrl the wheel goes on to the parent, so the
	 * scroll pane still scrolls.
	 */
	public static void setMouseWheel(final JComponent component) {
		component.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				if (!e.isControlDown()) {
					// A component with a wheel listener keeps the wheel from its parents.
					Component parent = component.getParent();
					if (parent != null) parent.dispatchEvent(SwingUtilities.convertMouseEvent(component, e, parent));
					return;
				}
				Font font = component.getFont();
				// Wheel rotation is positive toward the user: at 12 points one notch down gives
				// 11, one notch up gives 13, and 6.5 with a notch down stops at 6.
				float size = Math.max(6f, font.getSize2D() - e.getWheelRotation());
				Font zoomed = font.deriveFont(size);
				component.setFont(zoomed);
				// Table rows become the new font's line height plus 2 pixels, so they grow and
				// shrink with the font.
				if (component instanceof JTable) {
					((JTable) component).setRowHeight(component.getFontMetrics(zoomed).getHeight() + 2);
				}
				e.consume();
			}
		});
	}
}
