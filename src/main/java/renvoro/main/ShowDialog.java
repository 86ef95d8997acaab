/*
 * Shows message dialogs of three kinds from any thread. On the event thread, show displays the
 * dialog directly and blocks until it is answered; from any other thread it queues the dialog and
 * returns at once. errorMessage also logs the throwable with its stack trace before showing it.
 */
package renvoro.main;

import java.awt.Component;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Message dialogs of the program.
 */
public class ShowDialog {

	/**
	 * Logs the throwable and shows it; from another thread the dialog is handed to the event
	 * thread.
	 */
	public static void errorMessage(final Throwable t) {
		Renvoro.logger.log(Level.WARNING, t.toString(), t);
		// When the throwable has no message, its toString is shown instead. The title is the
		// simple class name, so a SQLException gets the title "SQLException".
		show(null, String.valueOf(t.getMessage() == null ? t : t.getMessage()), t.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
	}

	public static void warningMessage(String message, String title) {
		show(null, message, title, JOptionPane.WARNING_MESSAGE);
	}

	public static void infomationMessage(Component parent, String message, String title) {
		show(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	private static void show(final Component parent, final String message, final String title, final int type) {
		if (SwingUtilities.isEventDispatchThread()) {
			JOptionPane.showMessageDialog(parent, message, title, type);
		} else {
			// The caller here does not wait for the dialog to be closed.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					JOptionPane.showMessageDialog(parent, message, title, type);
				}
			});
		}
	}
}
