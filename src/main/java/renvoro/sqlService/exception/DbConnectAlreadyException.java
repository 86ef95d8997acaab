package renvoro.sqlService.exception;

/**
 * database is already connected
 */
public class DbConnectAlreadyException extends Exception {
	private static final long serialVersionUID = 758337487233694859L;

	/**
	 * constructor
	 */
	public DbConnectAlreadyException() {
		// Default message used when no text is given.
		super("Database is alredy connect");
	}

	/**
	 * constructor
	 * @param msg message
	 */
	public DbConnectAlreadyException(String msg){
		super(msg);
	}
}
