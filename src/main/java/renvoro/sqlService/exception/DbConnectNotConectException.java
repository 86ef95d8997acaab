/*
 * Checked exception for a database that is not connected; the no-argument constructor supplies a
 * fixed default message, the other takes the caller's text.
 */
package renvoro.sqlService.exception;

public class DbConnectNotConectException extends Exception {
	private static final long serialVersionUID = 4188455576451914817L;

	/**
	 * constructor
	 */
	public DbConnectNotConectException() {
		super("Database is not connect");
	}

	/**
	 * constructor
	 * @param message
	 */
	public DbConnectNotConectException(String message) {
		super(message);
	}
}
