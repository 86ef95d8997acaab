/*
 * A checked exception that carries only a message, so every caller of a method declaring it must
 * catch it or declare it.
 */
package renvoro.sqlService.exception;

/**
 * The connection is in a state that does not allow the call, such as in use by another run.
 */
public class DbConnectIllgalStateException extends Exception {
	private static final long serialVersionUID = -2806233517961358811L;

	/**
	 * constructor
	 * @param message message
	 */
	public DbConnectIllgalStateException(String message) {
		super(message);
	}
}
