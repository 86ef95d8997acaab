/*
 * Tests that exiting saves the window bounds and the session's divider position, and that the next
 * start on the same settings folder restores both.
 */
package renvoro.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class MainViewTest {

	@Test
	void exitSavesTheLayoutAndTheNextStartRestoresIt() throws Exception {
		final MainView view = AppDriver.start("layout");
		AppDriver.onEdt(new Runnable() {
			@Override
			public void run() {
				// The bounds are set and laid out before the divider moves, so the divider
				// position is not reset by a later layout.
				view.setBounds(40, 50, 900, 640);
				view.validate();
				view.getCurrentJPanelSession().getJSplitPaneSession().setDividerLocation(333);
				// The test's JVM must outlive the window.
				view.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				// Exit is where the layout gets saved; the check below waits until the window is
				// disposed.
				view.getExitMenuItem().doClick();
			}
		});
		AppDriver.waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return !view.isDisplayable();
			}
		}, "the window to close");

		// Same name and same settings folder, so the layout comes back from what the first run
		// saved.
		final MainView next = AppDriver.start("layout");
		final Rectangle[] bounds = new Rectangle[1];
		final int[] divider = new int[1];
		AppDriver.onEdt(new Runnable() {
			@Override
			public void run() {
				bounds[0] = next.getBounds();
				divider[0] = next.getCurrentJPanelSession().getJSplitPaneSession().getDividerLocation();
			}
		});
		assertEquals(new Rectangle(40, 50, 900, 640), bounds[0]);
		// Compared exactly, so restoring must neither rescale nor clamp the saved position.
		assertEquals(333, divider[0]);
	}
}
