/*
 * Binds Ctrl+C on a table to an action that writes the selected cells to the system clipboard as
 * tab-separated text. The binding works whenever focus is anywhere inside the table.
 */
package renvoro.main;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Keyboard shortcuts of the program's tables.
 */
public class JTableShortcut {

	/**
	 * Ctrl+C copies the selected cells: one line per row, the cells separated by tabs (a null
	 * cell as an empty one).
	 */
	public static void setJTableShortcut(final JTable table) {
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the key work when the table or an editor inside
		// it has focus; the keystroke maps to the action name registered just below.
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), "copyCells");
		table.getActionMap().put("copyCells", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				StringBuilder sb = new StringBuilder();
				// Rows and columns are taken separately, so the copy covers their cross product:
				// rows {1,3} and columns {0,2} give two lines of two cells each.
				int[] cols = table.getSelectedColumns();
				for (int row : table.getSelectedRows()) {
					for (int i = 0; i < cols.length; i++) {
						if (i > 0) sb.append('\t');
						Object value = table.getValueAt(row, cols[i]);
						if (value != null) sb.append(value);
					}
					sb.append('\n');
				}
				StringSelection selection = new StringSelection(sb.toString());
				// The selection object is also passed as its own clipboard owner.
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
			}
		});
	}
}
