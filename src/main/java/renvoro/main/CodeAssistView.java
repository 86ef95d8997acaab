/*
 * Shows code assist items in a popup list under the caret of a text component and reports the
 * chosen item through an Action that the caller supplies. The caller sets the model and the
 * action, places the window with setLocation and then shows it. Enter, a double click and Escape
 * reach it through key bindings and a mouse listener on the list.
 */
package renvoro.main;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import renvoro.sqlService.CodeAssistItem;
import renvoro.sqlService.CodeAssistModel;

/**
 * The code assist list: a small undecorated window under the editor's caret. Enter or a double
 * click runs the selected action; Escape hides the window.
 */
public class CodeAssistView extends JDialog {

	private static final long serialVersionUID = 4139523683418425021L;

	private final JList<CodeAssistItem> jList = new JList<CodeAssistItem>();
	/**
	 * Must be set before the user can pick an item; fireSelected calls it without a null check.
	 */
	private Action actionSelected;

	public CodeAssistView(MainView owner) {
		super(owner);
		setUndecorated(true);
		setSize(400, 160);
		jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getContentPane().add(new JScrollPane(jList));

		// Bound with WHEN_FOCUSED, so Enter and Escape act only while the list itself has the
		// focus.
		jList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selected");
		jList.getActionMap().put("selected", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				fireSelected();
			}
		});
		jList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "hide");
		jList.getActionMap().put("hide", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		jList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) fireSelected();
			}
		});
	}

	public JList<CodeAssistItem> getJList() {
		return jList;
	}

	/**
	 * Shows the model's items with the first one selected.
	 */
	public void setModel(CodeAssistModel model) {
		jList.setModel(model);
		// An empty model leaves nothing selected, so Enter then runs nothing.
		if (model.getSize() > 0) jList.setSelectedIndex(0);
	}

	/**
	 * Places the window just under the caret of the text component, on the screen.
	 */
	public void setLocation(JTextComponent textComponent) throws BadLocationException {
		Rectangle2D r = textComponent.modelToView2D(textComponent.getCaretPosition());
		// Bottom-left corner of the caret box: a caret at y 40 with height 16 puts the window's
		// top at 56, still in the component's coordinates.
		Point p = new Point((int) r.getX(), (int) (r.getY() + r.getHeight()));
		// The dialog is a top-level window, so its location must be given in screen coordinates.
		SwingUtilities.convertPointToScreen(p, textComponent);
		setLocation(p);
	}

	/**
	 * The action run on Enter or a double click; its source is the list.
	 */
	public void setActionSelected(Action action) {
		this.actionSelected = action;
	}

	private void fireSelected() {
		// Nothing is run while no item is selected.
		if (jList.getSelectedValue() == null) return;
		// The event's source is the list, so the action can read the selected value from it.
		actionSelected.actionPerformed(new ActionEvent(jList, ActionEvent.ACTION_PERFORMED, "selected"));
	}
}
