package renvoro.sqlService.exception;

/**
 * Checked exception whose constructors mirror those of Exception, so a driver load failure can
 * carry its cause.
 */
public class DbConnectDriverLoadException extends Exception {
	private static final long serialVersionUID = 4188455576451914817L;

	/**
	 * constructor
	 */
	public DbConnectDriverLoadException() {
		super();
	}

	/**
	 * constructor
	 * @param message
	 */
	public DbConnectDriverLoadException(String message) {
		super(message);
	}

	/**
	 * constructor
	 * @param message
	 * @param cause
	 */
	public DbConnectDriverLoadException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * constructor
	 * @param cause
	 */
	public DbConnectDriverLoadException(Throwable cause) {
		super(cause);
	}

}
