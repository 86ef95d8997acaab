/*
 * Starts the whole program for UI tests the way the real entry point does, using a settings folder
 * made once per JVM. start() builds MainController with invokeLater, waits for the connect dialog,
 * fills it on the event thread for Derby in-memory and clicks Connect, then waits for the main
 * window and its first SQL tab. All waiting goes through waitFor, which checks its condition on
 * the event thread every 100 ms for up to 200 rounds. A daemon thread started with the first
 * config() answers every JOptionPane with OK and collects its text in messages, so that a timeout
 * message can show what the program reported.
 */
package renvoro.main;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import renvoro.connect.ConfigDbms;
import renvoro.connect.ConnectView;

/**
 * Test driver: starts the program as Renvoro.main does, on a settings folder of its own, and
 * connects its first session to Derby embedded through the connect dialog.
 */
public class AppDriver {
	/**
	 * the messages of the dialogs that were closed for the test
	 */
	public static final List<String> messages = new CopyOnWriteArrayList<String>();

	/**
	 * Points user.home at a new folder once for this JVM, before Config is loaded.
	 */
	public static synchronized Config config() throws Exception {
		// The system property marks that the folder already exists, so later calls in the same JVM
		// reuse it and the dismisser thread is started only once; synchronized keeps two first
		// calls from both creating one.
		if (System.getProperty("renvoro.test.home") == null) {
			String home = Files.createTempDirectory("renvoro-home").toString();
			System.setProperty("renvoro.test.home", home);
			System.setProperty("user.home", home);
			startDismisser();
		}
		// Every call returns a new Config on the same folder, which lets a test reopen it to check
		// what was saved.
		return new Config();
	}

	/**
	 * Starts MainController and connects to jdbc:derby:memory:NAME.
	 * @return the main window, with the first SQL tab showing
	 */
	public static MainView start(final String name) throws Exception {
		final Config c = config();
		// invokeLater returns at once, leaving this thread free to wait for the connect dialog
		// that the controller shows.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				new MainController(c);
			}
		});
		final ConnectView dialog = (ConnectView) waitForWindow(ConnectView.class);
		onEdt(new Runnable() {
			@Override
			public void run() {
				JComboBox<ConfigDbms> dbms = dialog.getJComboBoxDbms();
				for (int i = 0; i < dbms.getItemCount(); i++) {
					// No break, so the last entry named Derby(Embedded) is selected.
					if (dbms.getItemAt(i).getDbmsname().equals("Derby(Embedded)")) dbms.setSelectedIndex(i);
				}
				dialog.getJComboBoxConnectName().setSelectedItem(name);
				// Each test passes its own name, giving it a separate in-memory database that
				// Derby creates on first use.
				dialog.getJTextFieldDataBaseName().setText("memory:" + name + ";create=true");
				dialog.getJButtonConnect().doClick();
			}
		});
		final MainView view = (MainView) waitForWindow(MainView.class);
		// The main window can appear before its first SQL tab is added, so the tab is waited for
		// separately.
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return view.getCurrentJPanelSql() != null;
			}
		}, "the first SQL tab");
		return view;
	}

	public static Window waitForWindow(final Class<? extends Window> type) {
		final Window[] found = new Window[1];
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				for (Window w : Window.getWindows()) {
					// Only showing windows count, so disposed ones from an earlier start are
					// skipped; if several match, the last one listed is returned.
					if (type.isInstance(w) && w.isShowing()) found[0] = w;
				}
				return found[0] != null;
			}
		}, type.getSimpleName());
		return found[0];
	}

	public static void onEdt(Runnable r) {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			// The cause is rethrown so that the failure inside the runnable is reported instead of
			// the wrapper.
			throw new IllegalStateException(e.getCause());
		}
	}

	/**
	 * Waits up to 20 seconds, checking on the event thread.
	 */
	public static void waitFor(final BooleanSupplier condition, String what) {
		final boolean[] ok = new boolean[1];
		// 200 checks at 100 ms apart give the 20-second limit; each check runs on the event
		// thread, which owns the Swing state it reads.
		for (int i = 0; i < 200; i++) {
			onEdt(new Runnable() {
				@Override
				public void run() {
					ok[0] = condition.getAsBoolean();
				}
			});
			if (ok[0]) return;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// The collected dialog texts are added to the error because they often explain why the
		// program never reached the awaited state.
		throw new AssertionError("timed out waiting for " + what + "; messages " + messages);
	}

	/**
	 * Answers every message dialog with OK, as a user would, and keeps its text.
	 */
	private static void startDismisser() {
		Thread t = new Thread() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(100);
						SwingUtilities.invokeAndWait(new Runnable() {
							@Override
							public void run() {
								for (Window w : Window.getWindows()) {
									JOptionPane pane = w.isShowing() ? find(w) : null;
									// UNINITIALIZED_VALUE means the pane has not been answered
									// yet, so each dialog is recorded once, even if it is still
									// showing on the next pass.
									if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
										messages.add(String.valueOf(pane.getMessage()));
										// Setting the value is what a JOptionPane's dialog listens
										// for in order to close, just as a click on OK would.
										pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
									}
								}
							}
						});
					} catch (Exception e) {
						// Any failure, including an interrupt, ends the thread for good.
						return;
					}
				}
			}
		};
		// A daemon thread so that its endless loop does not keep the test JVM running.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Depth-first search that returns the first JOptionPane found, or null.
	 */
	private static JOptionPane find(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JOptionPane) return (JOptionPane) child;
			if (child instanceof Container) {
				JOptionPane p = find((Container) child);
				if (p != null) return p;
			}
		}
		return null;
	}
}
