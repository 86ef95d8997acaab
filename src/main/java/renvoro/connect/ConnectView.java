/*
 * Builds the modal connect dialog as a two-column grid of labelled fields above right-aligned
 * Connect and Cancel buttons, and exposes each control through a getter so that ConnectController
 * can fill it and attach listeners. ConfigViewConnect is the stored bounds row that the controller
 * reads when the dialog opens and writes after a successful connect. Apart from layout, the view
 * only renders DBMS names in its combo.
 */
package renvoro.connect;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.java.ao.Entity;

/**
 * The modal connect dialog. ConnectController fills it and listens to it.
 */
public class ConnectView extends JDialog {
	private static final long serialVersionUID = 2754108553719823016L;

	/**
	 * The dialog's bounds, kept in a single row of the config database. Integer, not int: the
	 * columns of a row never saved are null.
	 */
	public interface ConfigViewConnect extends Entity {
		public Integer getX();
		public void setX(Integer x);
		public Integer getY();
		public void setY(Integer y);
		public Integer getWidth();
		public void setWidth(Integer width);
		public Integer getHeight();
		public void setHeight(Integer height);
	}

	/**
	 * Editable, so a name not yet saved can be typed; its items are plain connect names.
	 */
	private final JComboBox<String> jComboBoxConnectName = new JComboBox<String>();
	/**
	 * Holds the template rows themselves; the renderer below shows only their names.
	 */
	private final JComboBox<ConfigDbms> jComboBoxDbms = new JComboBox<ConfigDbms>();
	/**
	 * Thirty columns set the preferred width that pack gives the field column; the other fields
	 * stretch to it.
	 */
	private final JTextField jTextFieldHostName = new JTextField(30);
	private final JTextField jTextFieldPortNumber = new JTextField();
	private final JTextField jTextFieldDataBaseName = new JTextField();
	private final JTextField jTextFieldUser = new JTextField();
	private final JPasswordField jPasswordField = new JPasswordField();
	private final JTextField jTextFieldDriverClass = new JTextField();
	private final JTextField jTextFieldDriverPath = new JTextField();
	private final JTextField jTextFieldUrl = new JTextField();
	private final JButton jButtonConnect = new JButton("Connect");
	private final JButton jButtonCancel = new JButton("Cancel");

	public ConnectView(Frame owner) {
		// true makes the dialog modal, so setVisible(true) blocks its caller until the dialog
		// closes.
		super(owner, "Connect", true);
		// Closing by the window button disposes the dialog just as Cancel does, saving nothing.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		jComboBoxConnectName.setEditable(true);
		// The entities have no readable toString, so the combo shows the DBMS name.
		jComboBoxDbms.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				// value is null when nothing is selected, and a null passed on renders an empty
				// cell.
				Object name = value == null ? null : ((ConfigDbms) value).getDbmsname();
				return super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
			}
		});

		JPanel fields = new JPanel(new GridBagLayout());
		addRow(fields, "Connect name", jComboBoxConnectName);
		addRow(fields, "DBMS", jComboBoxDbms);
		addRow(fields, "Host name", jTextFieldHostName);
		addRow(fields, "Port number", jTextFieldPortNumber);
		addRow(fields, "Database name", jTextFieldDataBaseName);
		addRow(fields, "User", jTextFieldUser);
		addRow(fields, "Password", jPasswordField);
		addRow(fields, "Driver class", jTextFieldDriverClass);
		addRow(fields, "Driver jar path", jTextFieldDriverPath);
		addRow(fields, "URL", jTextFieldUrl);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(jButtonConnect);
		buttons.add(jButtonCancel);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Adds a label and its field as the next row; the field takes the spare width.
	 */
	private void addRow(JPanel panel, String label, JComponent field) {
		GridBagConstraints c = new GridBagConstraints();
		// Each earlier row added two components, so the count over two is the next row index: with
		// four components present, the new row goes to gridy 2.
		c.gridy = panel.getComponentCount() / 2;
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.WEST;
		// The label goes in with the default fill and weight, so it keeps its own width.
		panel.add(new JLabel(label), c);
		// Changing the same constraints object after the label was added affects only the field,
		// as the layout stores a copy on each add.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		// gridx stays RELATIVE, so the field lands right after its label in the same row.
		panel.add(field, c);
	}

	public JComboBox<String> getJComboBoxConnectName() {
		return jComboBoxConnectName;
	}

	public JComboBox<ConfigDbms> getJComboBoxDbms() {
		return jComboBoxDbms;
	}

	public JTextField getJTextFieldHostName() {
		return jTextFieldHostName;
	}

	public JTextField getJTextFieldPortNumber() {
		return jTextFieldPortNumber;
	}

	public JTextField getJTextFieldDataBaseName() {
		return jTextFieldDataBaseName;
	}

	public JTextField getJTextFieldUser() {
		return jTextFieldUser;
	}

	public JPasswordField getJPasswordField() {
		return jPasswordField;
	}

	public JTextField getJTextFieldDriverClass() {
		return jTextFieldDriverClass;
	}

	public JTextField getJTextFieldDriverPath() {
		return jTextFieldDriverPath;
	}

	public JTextField getJTextFieldUrl() {
		return jTextFieldUrl;
	}

	public JButton getJButtonConnect() {
		return jButtonConnect;
	}

	public JButton getJButtonCancel() {
		return jButtonCancel;
	}
}
