/*
 * Tests the connect dialog's controller against Derby embedded, with user.home pointed at a JUnit
 * temp folder so that the shared Config writes its settings there. Each test builds a fresh
 * ConnectController on the event thread through controller(), drives its fields there with
 * invokeAndWait, and checks the results on the test thread once that call has returned. One Config
 * serves every test and is closed once at the end. The connect test expects that Config to hold no
 * connection rows beforehand, and counts the executor threads named pool- before and after.
 */
package renvoro.connect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URL;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import renvoro.main.Config;
import renvoro.sqlService.DataBaseConnection;
import renvoro.sqlService.DataBaseConnectionListener;
import renvoro.sqlService.exception.DbConnectDriverLoadException;

/**
 * Drives the dialog's fields and Connect button on the event thread; the dialog is never shown.
 */
@Timeout(60)
class ConnectControllerTest {
	@TempDir
	static Path home;
	/**
	 * Shared by every test; each ConnectController is built on it, so connection rows and window
	 * sizes saved by one test are visible to the next.
	 */
	static Config config;

	@BeforeAll
	static void setUp() throws Exception {
		// Set before new Config() so that the settings folder lands in the temp directory and not
		// in the real home.
		System.setProperty("user.home", home.toString());
		config = new Config();
	}

	@AfterAll
	static void tearDown() {
		config.close();
	}

	@Test
	void urlFollowsTypedFields() throws Exception {
		final ConnectView view = controller().view;
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				selectDbms(view, "PostgreSQL");
				view.getJTextFieldHostName().setText("localhost");
				view.getJTextFieldPortNumber().setText("5432");
				view.getJTextFieldDataBaseName().setText("test");
			}
		});
		// invokeAndWait has returned, so the field listeners have already rebuilt the URL from the
		// scheme, "localhost", ":5432" and "/test".
		assertEquals("jdbc:postgresql://localhost:5432/test", view.getJTextFieldUrl().getText());
		assertEquals("org.postgresql.Driver", view.getJTextFieldDriverClass().getText());
		// An empty port leaves out the ":" too.
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				view.getJTextFieldPortNumber().setText("");
			}
		});
		assertEquals("jdbc:postgresql://localhost/test", view.getJTextFieldUrl().getText());
	}

	@Test
	void connectOpensAndStoresRow() throws Exception {
		// The baseline count of executor threads, so the final check compares against it rather
		// than against zero.
		final int threads = poolThreads();
		final ConnectController controller = controller();
		// A one-element array lets the anonymous listener hand the opened connection back to the
		// test thread.
		final DataBaseConnection[] opened = new DataBaseConnection[1];
		controller.addReauestDataBaseListener(new DataBaseConnectionListener() {
			@Override
			public void dataBaseConnectionOpened(DataBaseConnection connection) {
				opened[0] = connection;
			}

			@Override
			public void dataBaseConnectionClosing(DataBaseConnection connection) {
			}

			@Override
			public void dataBaseConnectionClosed(DataBaseConnection connection) {
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				controller.view.getJComboBoxConnectName().setSelectedItem("ctest");
				selectDbms(controller.view, "Derby(Embedded)");
				controller.view.getJTextFieldDataBaseName().setText("memory:ctest;create=true");
				// The assertions below expect the opened event, the dialog's disposal and the
				// saved row all to exist once this invokeAndWait returns.
				controller.view.getJButtonConnect().doClick();
			}
		});
		assertNotNull(opened[0]);
		assertFalse(opened[0].isClosed());
		// Not displayable means the dialog was disposed after a successful connect.
		assertFalse(controller.view.isDisplayable());
		assertEquals("ctest", opened[0].getConnectName());
		// Exactly one row is expected, so this test needs a Config with no earlier connection
		// named otherwise.
		ConfigConnect[] rows = config.getConfigConnect();
		assertEquals(1, rows.length);
		assertEquals("ctest", rows[0].getConnectname());
		assertEquals("jdbc:derby:memory:ctest;create=true", rows[0].getUrl());
		// The dialog's size is stored under ConfigViewConnect as part of a successful connect.
		assertNotNull(config.getConfigWindow(ConnectView.ConfigViewConnect.class).getWidth());
		// The next dialog starts from the saved connection.
		assertEquals("jdbc:derby:memory:ctest;create=true", controller().view.getJTextFieldUrl().getText());
		opened[0].close();
		// close ends the threads of open and of close itself
		for (int i = 0; i < 100 && poolThreads() > threads; i++) Thread.sleep(20);
		assertEquals(threads, poolThreads());
	}

	/** a driver class without jars is loaded by its name, though another class is cached */
	@Test
	void driverClassWithoutJars() throws Exception {
		// The first call, with the real Derby class name and an empty jar list, loads and caches a
		// driver class; the second must still fail on the unknown name.
		new DataBaseConnection("jdbc:derby:memory:d", "", "", "org.apache.derby.jdbc.EmbeddedDriver", new URL[0], "d");
		assertThrows(DbConnectDriverLoadException.class, new Executable() {
			@Override
			public void execute() throws Throwable {
				new DataBaseConnection("jdbc:derby:memory:d", "", "", "no.such.Driver", new URL[0], "d");
			}
		});
	}

	/** the live threads of executors, named pool-N-thread-M */
	private static int poolThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Counts by the "pool-" prefix of default executor thread names, so any unrelated
			// thread named that way is counted too.
			if (t.getName().startsWith("pool-")) n++;
		}
		return n;
	}

	private static ConnectController controller() throws Exception {
		final ConnectController[] c = new ConnectController[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				try {
					c[0] = new ConnectController(config, null);
				} catch (Exception e) {
					// Runnable.run cannot throw checked exceptions, so they are wrapped;
					// invokeAndWait then reports them to the caller as InvocationTargetException.
					throw new RuntimeException(e);
				}
			}
		});
		return c[0];
	}

	private static void selectDbms(ConnectView view, String name) {
		JComboBox<ConfigDbms> combo = view.getJComboBoxDbms();
		for (int i = 0; i < combo.getItemCount(); i++) {
			// Matches on the display name with no break, so the last match wins and an unknown
			// name leaves the selection as it was.
			if (combo.getItemAt(i).getDbmsname().equals(name)) combo.setSelectedIndex(i);
		}
	}
}
