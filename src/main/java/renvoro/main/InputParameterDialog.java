/*
 * Collects a value and a ConstSqlTypes for each input item of a sentence in a modal dialog and
 * adds them to the SqlInputParameter on OK. The static ask builds and shows the dialog on the
 * event thread while the calling thread waits, then reports whether OK was pressed.
 */
package renvoro.main;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import renvoro.sqlService.ConstSqlTypes;
import renvoro.sqlService.parse.SqlInputParameter;

/**
 * Modal dialog that asks the value and type of each input item of a sentence before it runs.
 * One line for each item: name, value, ConstSqlTypes (JDBC preselected).
 */
public class InputParameterDialog extends JDialog {
	private static final long serialVersionUID = 4391627584034772641L;

	/** true after OK */
	private boolean ok = false;

	private InputParameterDialog(final SqlInputParameter input) {
		super(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), "Input parameters",
				ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// values and types run parallel to the item names: index i of each list belongs to the
		// i-th name.
		final List<JTextField> values = new ArrayList<JTextField>();
		final List<JComboBox<ConstSqlTypes>> types = new ArrayList<JComboBox<ConstSqlTypes>>();
		// Zero rows with three columns lets the grid grow one row per item: label, value, type.
		JPanel items = new JPanel(new GridLayout(0, 3, 4, 4));
		for (String name : input.getInputItemNames()) {
			JTextField value = new JTextField(20);
			JComboBox<ConstSqlTypes> type = new JComboBox<ConstSqlTypes>(ConstSqlTypes.values());
			type.setSelectedItem(ConstSqlTypes.JDBC);
			items.add(new JLabel(name));
			items.add(value);
			items.add(type);
			values.add(value);
			types.add(type);
		}
		JButton buttonOk = new JButton("OK");
		buttonOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// values in item order
				for (int i = 0; i < values.size(); i++) {
					// Cancel or closing the window adds nothing, so input receives parameters only
					// on OK, exactly one per item.
					input.addParameter(values.get(i).getText(), (ConstSqlTypes) types.get(i).getSelectedItem());
				}
				ok = true;
				dispose();
			}
		});
		JButton buttonCancel = new JButton("Cancel");
		buttonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(buttonOk);
		buttons.add(buttonCancel);
		getContentPane().add(items, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter in a value field presses OK.
		getRootPane().setDefaultButton(buttonOk);
		pack();
		setLocationRelativeTo(getOwner());
	}

	/**
	 * Shows the dialog on the event thread and waits until it closes; call it off the event
	 * thread.
	 * @param input the sentence's input items; OK adds the values to it
	 * @return true for OK, false for Cancel or a closed window
	 */
	public static boolean ask(final SqlInputParameter input) throws InterruptedException, InvocationTargetException {
		// A one-element array lets the inner Runnable hand the result out, since it cannot assign
		// a local variable.
		final boolean[] rtn = new boolean[1];
		// invokeAndWait throws an Error when called on the event thread itself, hence the rule in
		// the javadoc.
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				InputParameterDialog dialog = new InputParameterDialog(input);
				// modal: returns when the dialog is closed
				dialog.setVisible(true);
				rtn[0] = dialog.ok;
			}
		});
		return rtn[0];
	}
}
