/*
 * Tests that the SQL tab popup menu and the close buttons act on the tab under the pointer, using
 * a real Robot, so a display is needed. press() works out screen coordinates on the event thread,
 * then clicks from the test thread and waits until events settle. menu() clicks an item and waits
 * for the expected tab count; the test grows the tabs to four, then closes tabs in turn until only
 * History is left.
 */
package renvoro.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.function.BooleanSupplier;

import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/**
 * The SQL tab popup menu and the tabs' close buttons act on the tab under the mouse pointer, and
 * never close History.
 */
class TabbedPaneMousePointerTest {
	/**
	 * autoDelay inserts 50 ms after each Robot event so that Swing can handle one before the next.
	 */
	private final Robot robot;
	private JTabbedPane tabs;
	private JPanelSession session;

	TabbedPaneMousePointerTest() throws Exception {
		robot = new Robot();
		robot.setAutoDelay(50);
	}

	/**
	 * Presses a mouse button at the middle of the component (or of the tab), then waits for the
	 * event thread.
	 */
	private void press(final int tab, final boolean closeButton, int button) {
		final Point[] at = new Point[1];
		AppDriver.onEdt(new Runnable() {
			@Override
			public void run() {
				// Component 1 of the custom tab component is its close button.
				Component c = closeButton ? ((Container) tabs.getTabComponentAt(tab)).getComponent(1) : tabs;
				// For the close button the rectangle is its own size at origin 0,0; for a tab it
				// is the tab's bounds inside the tabbed pane. In both cases it is relative to the
				// component c.
				Rectangle r = closeButton ? new Rectangle(c.getSize()) : tabs.getBoundsAt(tab);
				at[0] = c.getLocationOnScreen();
				at[0].translate(r.x + r.width / 2, r.y + r.height / 2);
			}
		});
		robot.mouseMove(at[0].x, at[0].y);
		robot.mousePress(button);
		robot.mouseRelease(button);
		// waitForIdle holds the test until the native events have been processed, including the
		// popup a right click opens.
		robot.waitForIdle();
	}

	private void menu(final JMenuItem item, final int expectedTabs) {
		AppDriver.onEdt(new Runnable() {
			@Override
			public void run() {
				item.doClick();
			}
		});
		AppDriver.waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// The condition holds as soon as the count matches, so a menu item that should
				// change nothing passes at once.
				return tabs.getTabCount() == expectedTabs;
			}
		}, expectedTabs + " tabs after " + item.getText());
	}

	@Test
	void popupAndCloseButtonActOnTheTabUnderThePointer() throws Exception {
		final MainView view = AppDriver.start("pointer");
		AppDriver.onEdt(new Runnable() {
			@Override
			public void run() {
				session = view.getCurrentJPanelSession();
				tabs = session.getJTabbedPaneSql();
			}
		});
		// History and SQL-1 exist at start, so one new tab makes 3 and another makes 4.
		menu(session.getJMenuTabbedSqlNew(), 3);
		menu(session.getJMenuTabbedSqlNew(), 4);
		// History, SQL-1, SQL-2, SQL-3: Close others on SQL-2 keeps History and SQL-2
		press(2, false, InputEvent.BUTTON3_DOWN_MASK);
		menu(session.getJMenuTabbedSqlCloseOther(), 2);
		assertEquals("SQL-2", tabs.getTitleAt(1));
		// Close on History does nothing
		press(0, false, InputEvent.BUTTON3_DOWN_MASK);
		// Escape closes the popup opened on History before Close is clicked.
		robot.keyPress(KeyEvent.VK_ESCAPE);
		robot.keyRelease(KeyEvent.VK_ESCAPE);
		menu(session.getJMenuTabbedSqlClose(), 2);
		// the close button of SQL-2
		press(1, true, InputEvent.BUTTON1_DOWN_MASK);
		AppDriver.waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// The last tab must be History, which is not a JPanelSql.
				return tabs.getTabCount() == 1 && !(tabs.getComponentAt(0) instanceof JPanelSql);
			}
		}, "History alone");
	}
}
