/*
 * Builds Config on the main thread and, if that succeeds, creates the MainController on the Swing
 * event thread. If it fails, the error is shown on the event thread and the program exits with
 * status 1.
 */
package renvoro.main;

import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * The start of the program.
 */
public class Renvoro {
	/**
	 * The program's logger; Config gives it a console and a file handler.
	 */
	public static final Logger logger = Logger.getLogger("renvoro");
	/**
	 * The logger that ActiveObjects writes to.
	 */
	public static final Logger loggerActiveObjects = Logger.getLogger("net.java.ao");

	public static void main(String[] args) {
		final Config config;
		try {
			config = new Config();
		} catch (final Exception e) {
			// On the event thread the dialog is shown and answered before the program ends.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					ShowDialog.errorMessage(e);
					System.exit(1);
				}
			});
			// This return keeps the final config definitely assigned for the code below; the
			// program then ends through System.exit in the queued runnable.
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				new MainController(config);
			}
		});
	}
}
