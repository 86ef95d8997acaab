/*
 * Drives the connect dialog from first display to an open connection. The constructor loads
 * templates and saved connections into the two combos and then wires the listeners: choosing a
 * template sets the driver class and URL, choosing a saved name fills every field, and edits to
 * host, port or database rebuild the URL through urlFollower. Connect saves the fields under the
 * typed name, opens a DataBaseConnection carrying the caller's listeners and stores the window
 * bounds. Callers add their listeners first and then call setVisible(true), which blocks while the
 * modal dialog is open.
 */
package renvoro.connect;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import renvoro.main.Config;
import renvoro.main.MainView;
import renvoro.main.ShowDialog;
import renvoro.sqlService.DataBaseConnection;
import renvoro.sqlService.DataBaseConnectionListener;

/**
 * Runs the connect dialog: fills it from the DBMS templates and the saved connections, builds the
 * URL, and opens a DataBaseConnection with the listeners of the caller.
 */
public class ConnectController {

	/**
	 * Checked with equals in both the DBMS listener and buildUrl; a template row with exactly this
	 * name turns both off.
	 */
	private static final String FREE_FORMAT = "free format";

	private final Config config;
	final ConnectView view;
	/**
	 * added to the connection before it is opened
	 */
	private final List<DataBaseConnectionListener> listeners = new ArrayList<DataBaseConnectionListener>();
	/**
	 * saved connections by connect name
	 */
	private final Map<String, ConfigConnect> connects = new HashMap<String, ConfigConnect>();

	/**
	 * Any change of host, port or database name rebuilds the URL.
	 */
	private final DocumentListener urlFollower = new DocumentListener() {
		// setText fires a removal and then an insertion, so filling one field rebuilds the URL
		// twice.
		@Override
		public void insertUpdate(DocumentEvent e) {
			buildUrl();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			buildUrl();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			buildUrl();
		}
	};

	public ConnectController(Config config, MainView owner) throws SQLException {
		this.config = config;
		view = new ConnectView(owner);

		// The combos are filled before any listener is added, so the item that the first addItem
		// selects runs none of the handlers.
		for (ConfigDbms dbms : config.getConfigDbms()) {
			view.getJComboBoxDbms().addItem(dbms);
		}
		for (ConfigConnect connect : config.getConfigConnect()) {
			// A second row with the same connect name replaces the first in the map but still adds
			// another combo entry.
			connects.put(connect.getConnectname(), connect);
			view.getJComboBoxConnectName().addItem(connect.getConnectname());
		}

		view.getJComboBoxDbms().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ConfigDbms dbms = (ConfigDbms) view.getJComboBoxDbms().getSelectedItem();
				if (FREE_FORMAT.equals(dbms.getDbmsname())) return;
				view.getJTextFieldDriverClass().setText(dbms.getDriverclass());
				buildUrl();
			}
		});
		view.getJComboBoxConnectName().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A typed name that is not saved yet leaves the fields as they are.
				ConfigConnect connect = connects.get(view.getJComboBoxConnectName().getSelectedItem());
				if (connect != null) fill(connect);
			}
		});
		view.getJTextFieldHostName().getDocument().addDocumentListener(urlFollower);
		view.getJTextFieldPortNumber().getDocument().addDocumentListener(urlFollower);
		view.getJTextFieldDataBaseName().getDocument().addDocumentListener(urlFollower);

		view.getJButtonConnect().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				connect();
			}
		});
		view.getJButtonCancel().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				view.dispose();
			}
		});

		// The first saved connection, or else the first DBMS, fills the fields.
		if (view.getJComboBoxConnectName().getItemCount() != 0) {
			// Item 0 is also the combo's selected item, as the first addItem selected it, so the
			// fields match what the combo shows.
			fill(connects.get(view.getJComboBoxConnectName().getItemAt(0)));
		} else {
			// Selecting the first template fires the DBMS listener, which fills the driver class
			// and the URL.
			view.getJComboBoxDbms().setSelectedIndex(0);
		}

		ConnectView.ConfigViewConnect bounds = config.getConfigWindow(ConnectView.ConfigViewConnect.class);
		view.pack();
		// A null width means the bounds row was never saved, so the dialog is centred on the
		// owner; otherwise the saved bounds override the packed size.
		if (bounds.getWidth() == null) {
			view.setLocationRelativeTo(owner);
		} else {
			view.setBounds(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
		}
	}

	/**
	 * Listeners must be added before Connect is pressed; connect hands the whole list to each new
	 * DataBaseConnection.
	 */
	public void addReauestDataBaseListener(DataBaseConnectionListener listener) {
		listeners.add(listener);
	}

	public void setVisible(boolean visible) {
		view.setVisible(visible);
	}

	/**
	 * Puts the selected DBMS template's URL into the URL field. "free format" leaves the URL
	 * as typed.
	 */
	private void buildUrl() {
		ConfigDbms dbms = (ConfigDbms) view.getJComboBoxDbms().getSelectedItem();
		if (FREE_FORMAT.equals(dbms.getDbmsname())) return;
		String port = view.getJTextFieldPortNumber().getText();
		String subName = dbms.getSubname()
				.replace("%HostName%", view.getJTextFieldHostName().getText())
				.replace("%PortNumberRAW%", port)
				.replace("%PortNumber%", port.isEmpty() ? "" : ":" + port)
				.replace("%DataBaseName%", view.getJTextFieldDataBaseName().getText());
		view.getJTextFieldUrl().setText("jdbc:" + dbms.getSubprotocol() + ":" + subName + dbms.getUrloption());
	}

	/**
	 * Fills every field from a saved connection. The DBMS and the typed fields go first, as they
	 * rebuild the URL and driver class that the saved values then replace.
	 */
	private void fill(ConfigConnect connect) {
		// The loop has no break, so with two templates of the same name the last one is selected;
		// no match leaves the selection unchanged.
		for (int i = 0; i < view.getJComboBoxDbms().getItemCount(); i++) {
			if (view.getJComboBoxDbms().getItemAt(i).getDbmsname().equals(connect.getDbmsname())) {
				view.getJComboBoxDbms().setSelectedIndex(i);
			}
		}
		view.getJTextFieldHostName().setText(connect.getHostname());
		view.getJTextFieldPortNumber().setText(connect.getPortnumber());
		view.getJTextFieldDataBaseName().setText(connect.getDatabasename());
		view.getJTextFieldUser().setText(connect.getConnectuser());
		view.getJPasswordField().setText(connect.getPassword());
		view.getJTextFieldDriverClass().setText(connect.getDriverclass());
		view.getJTextFieldDriverPath().setText(connect.getDriverpath());
		view.getJTextFieldUrl().setText(connect.getUrl());
	}

	/**
	 * Stores the fields under the connect name and opens the connection. On success the dialog
	 * closes and keeps its bounds; on a failure it stays open for a correction.
	 */
	private void connect() {
		try {
			// The editor holds a typed name even before the combo has taken it over.
			String connectName = String.valueOf(view.getJComboBoxConnectName().getEditor().getItem());
			ConfigDbms dbms = (ConfigDbms) view.getJComboBoxDbms().getSelectedItem();
			String password = new String(view.getJPasswordField().getPassword());

			// The row is filled and saved before the open, so the typed fields are kept even when
			// the connection then fails.
			ConfigConnect row = config.getConfigConnectRow(connectName);
			row.setDbmsname(dbms.getDbmsname());
			row.setHostname(view.getJTextFieldHostName().getText());
			row.setPortnumber(view.getJTextFieldPortNumber().getText());
			row.setDatabasename(view.getJTextFieldDataBaseName().getText());
			row.setConnectuser(view.getJTextFieldUser().getText());
			row.setPassword(password);
			row.setDriverclass(view.getJTextFieldDriverClass().getText());
			row.setDriverpath(view.getJTextFieldDriverPath().getText());
			row.setUrl(view.getJTextFieldUrl().getText());
			row.save();

			DataBaseConnection dbc = new DataBaseConnection(row.getUrl(), row.getConnectuser(), password,
					row.getDriverclass(), DataBaseConnection.splitPath(row.getDriverpath()), connectName);
			for (DataBaseConnectionListener listener : listeners) {
				dbc.addConnectionListener(listener);
			}
			dbc.open();

			// Bounds are read from the dialog as it stands, so a move or resize made while it was
			// open is kept for the next time.
			Rectangle r = view.getBounds();
			ConnectView.ConfigViewConnect bounds = config.getConfigWindow(ConnectView.ConfigViewConnect.class);
			bounds.setX(r.x);
			bounds.setY(r.y);
			bounds.setWidth(r.width);
			bounds.setHeight(r.height);
			bounds.save();
			view.dispose();
		} catch (Exception e) {
			// Covers every step above, so a failed save of the row ends the attempt before any
			// connection is made.
			ShowDialog.errorMessage(e);
		}
	}
}
