/*
 * Tests code assist end to end: Ctrl+Space in the first SQL editor opens the assist window, and
 * Enter on a list item writes that item into the editor and hides the window.
 */
package renvoro.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JList;
import javax.swing.KeyStroke;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.junit.jupiter.api.Test;

import renvoro.sqlService.CodeAssistItem;

/**
 * Ctrl+Space in the SQL editor, then Enter on an item, through MainController's joining.
 */
class CodeAssistViewTest {

	@Test
	void selectedItemLandsInEditor() throws Exception {
		final MainView view = AppDriver.start("assist10");
		final RSyntaxTextArea[] editor = new RSyntaxTextArea[1];
		AppDriver.onEdt(new Runnable() {
			@Override
			public void run() {
				editor[0] = view.getCurrentJPanelSql().getRSyntaxTextAreaSql();
				editor[0].setText("-- x\n");
				// Position 5 is the end of "-- x\n", so the chosen text is inserted after the
				// comment line.
				editor[0].setCaretPosition(5);
				// The action bound to Ctrl+Space is fetched from the keymap and run directly, so
				// no real key press or focus is needed.
				editor[0].getKeymap().getAction(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK))
						.actionPerformed(new ActionEvent(editor[0], ActionEvent.ACTION_PERFORMED, null));
			}
		});
		final CodeAssistView assist = (CodeAssistView) AppDriver.waitForWindow(CodeAssistView.class);
		final String[] chosen = new String[1];
		AppDriver.onEdt(new Runnable() {
			@Override
			public void run() {
				JList<CodeAssistItem> list = assist.getJList();
				// Index 1 assumes the list offers at least two items; its editor value is kept to
				// compare later.
				list.setSelectedIndex(1);
				chosen[0] = list.getSelectedValue().getEditorValue();
				// Enter is dispatched straight to the list, where the assist view's key handling
				// accepts the selected item.
				list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
			}
		});
		final String[] text = new String[1];
		final boolean[] visible = new boolean[1];
		AppDriver.onEdt(new Runnable() {
			@Override
			public void run() {
				text[0] = editor[0].getText();
				visible[0] = assist.isVisible();
			}
		});
		assertEquals("-- x\n" + chosen[0], text[0]);
		assertFalse(visible[0]);
	}
}
