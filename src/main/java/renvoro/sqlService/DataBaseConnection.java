/*
 * Wraps one JDBC connection built from a Driver that is loaded either from the classpath or from
 * given jar URLs, and cached for the whole process by jar list and class name. open connects
 * through the Driver and starts a single-thread executor. commit, rollback and setAutoCommit run
 * on that executor with a three-second wait and then notify transaction listeners. close notifies
 * connection listeners, refuses while the lock flag is set, and closes the connection on a
 * separate thread with the same timeout. Statements come back wrapped in logging proxies.
 * lockConnection and unlockConnection keep a busy flag tagged with the SQL that holds it.
 */
package renvoro.sqlService;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

import javax.swing.event.EventListenerList;

import renvoro.main.Renvoro;
import renvoro.sqlService.exception.DbConnectAlreadyException;
import renvoro.sqlService.exception.DbConnectDriverLoadException;
import renvoro.sqlService.exception.DbConnectIllgalStateException;
import renvoro.sqlService.exception.DbConnectNotConectException;

public class DataBaseConnection {
	/**
	 * Seconds to wait in commit, rollback, setAutoCommit and close; when the wait runs out,
	 * Future.get throws TimeoutException, which commit and the others pass on and close only logs.
	 */
	final static int TIMEOUT_SECONDS = 3;

	private Connection connection;
	private final String url;
	private final String user;
	private final String password;
	private final String driverClassName;
	private final URL driverUrlPaths[];
	/**
	 * Shared instance taken from driverCaches, so connections with the same cache key use one
	 * Driver object.
	 */
	private Driver driver;
	private String connectName;

	private final EventListenerList listeners = new EventListenerList();
	// 二重起動の為
	volatile private boolean use = false;
	/**
	 * SQL text given to the last lockConnection; it is kept after unlock and appended to both lock
	 * error messages.
	 */
	private String sql;

	/**
	 * Keyed by the jar URL list's toString followed by the class name, or by the class name alone
	 * when there are no jars; every access is synchronized on the map itself.
	 */
	static final Map<String, Driver> driverCaches = new HashMap<String, Driver>();

	/**
	 * A synchronized test-and-set, so of two threads racing only one gets the flag; the loser's
	 * exception names the SQL of the current holder, not its own.
	 */
	public synchronized void lockConnection(String sql)
			throws DbConnectIllgalStateException {
		if (use)
			throw new DbConnectIllgalStateException("database connection in use.[" + this.toString() + "]"
					+ this.sql);
		else {
			this.use = true;
			this.sql = sql;
		}
	}

	/**
	 * An unlock without a matching lock throws rather than passing silently, so unbalanced calls
	 * show up.
	 */
	public synchronized void unlockConnection()
			throws DbConnectIllgalStateException {
		if (!use)
			throw new DbConnectIllgalStateException("database connection not in use.[" + this.toString() + "]"
					+ this.sql);
		else
			this.use = false;
	}

	// 接続用イベント
	public void addConnectionListener(DataBaseConnectionListener listener) {
		// EventListenerList stores each listener under its class key, so
		// getListeners(DataBaseConnectionListener.class) never returns transaction listeners and
		// vice versa.
		listeners.add(DataBaseConnectionListener.class, listener);
	}

	// 接続用イベント解除
	public void removeConnectionlisteners(DataBaseConnectionListener listener) {
		listeners.remove(DataBaseConnectionListener.class, listener);
	}

	// 更新用イベント
	public void addTransactionListener(DataBaseTransactionListener listener) {
		listeners.add(DataBaseTransactionListener.class, listener);
	}

	// 更新用イベント解除
	public void removeTransactionlisteners(DataBaseTransactionListener listener) {
		listeners.remove(DataBaseTransactionListener.class, listener);
	}

	/**
	 * driverUrlPaths must not be null, since loadDriver reads its length; an empty array means
	 * loading from the classpath. The array is stored as given. The driver is resolved here, so a
	 * bad jar or class fails at construction rather than at open.
	 */
	public DataBaseConnection(String url, String user, String password,
			String driverClassName, URL[] driverUrlPaths,
			String connectName)
			throws DbConnectDriverLoadException,
			FileNotFoundException {

		this.url = url;
		this.user = user;
		this.password = password;
		this.driverClassName = driverClassName;

		this.driverUrlPaths = driverUrlPaths;

		if (connectName == null)
			this.connectName = "";
		else
			this.connectName = connectName;

		loadDriver();
	}

	/**
	 * コピーコンストラクタ
	 * @param dataBaseConnection
	 * @throws DbConnectDriverLoadException
	 * @throws FileNotFoundException
	 */
	public DataBaseConnection(DataBaseConnection dataBaseConnection) throws DbConnectDriverLoadException, FileNotFoundException {
		// Copies only the settings; the new object starts unopened with its own empty listener
		// list and lock flag, and gets the same cached Driver when the key matches.
		this.url = dataBaseConnection.getUrl();
		this.user = dataBaseConnection.getUser();
		this.password = dataBaseConnection.password;
		this.driverClassName = dataBaseConnection.getDriverClassName();
		this.driverUrlPaths = dataBaseConnection.driverUrlPaths;

		this.connectName = dataBaseConnection.connectName;
		loadDriver();

	}

	/**
	 * JDBCドライバ取得
	 * キャッシュ→ロード
	 * @throws DbConnectDriverLoadException
	 * @throws FileNotFoundException
	 */
	private void loadDriver() throws DbConnectDriverLoadException, FileNotFoundException {
		// Each jar URL is first turned into a File and checked for readability.
		// FileNotFoundException passes through unchanged, while any other Throwable, such as a
		// non-file URI, a missing class or a class that is not a Driver, is wrapped in
		// DbConnectDriverLoadException.
		try {
			String key;
			if (driverUrlPaths.length!= 0){
				File f;
				List<URL> list= Arrays.asList(driverUrlPaths);
				for (URL jarUrl : list){
					f = new File(jarUrl.toURI()) ;
					if (! f.canRead())throw new FileNotFoundException("not found or can't read:"+f.toString());
				}
				// For example, jars [file:/a.jar] with class org.X give the key
				// "[file:/a.jar]org.X", so the same class from a different jar list gets its own
				// Driver.
				key = list.toString()+driverClassName;
			}
			else  key = driverClassName;

			// Holding the map lock across the check and the load means two threads with the same
			// key create only one Driver and one class loader.
			synchronized (driverCaches){
				if (driverCaches.containsKey(key)) {
					driver = driverCaches.get(key);
				} else {
					if (driverUrlPaths.length == 0) {
						driver = (Driver) Class.forName(driverClassName).newInstance();
					} else {
						// Each new key gets its own URLClassLoader, so the class is initialized,
						// and a driver that registers itself in a static block runs that block,
						// separately per jar list.
						driver = (Driver) Class.forName(driverClassName, true,
								new URLClassLoader(driverUrlPaths)).newInstance();
					}
					driverCaches.put(key, driver);
					Renvoro.logger.info(driverCaches + " size=" + driverCaches.size());
				}
				return;
			}
		} catch (FileNotFoundException e) {
			throw e;
		} catch (Throwable e) {
			throw new DbConnectDriverLoadException(e);
		}
	}

	/**
	 * Calls Driver.connect directly, so the driver needs no DriverManager registration. Per JDBC,
	 * connect returns null for a URL the driver does not accept, which leaves the connection null
	 * and isClosed true.
	 */
	public void open() throws SQLException, DbConnectAlreadyException {
		if (this.connection != null)
			throw new DbConnectAlreadyException("Already opend.[" + this.url
					+ "]");
		Properties info = new Properties();
		info.put("user", this.user);
		info.put("password", this.password);
		this.connection = driver.connect(this.url, info);
		// A new executor is created on each open, and close shuts it down, so commit and the
		// others need open to have run first.
		executorService = Executors.newSingleThreadExecutor();
		for (DataBaseConnectionListener listener : this.listeners
				.getListeners(DataBaseConnectionListener.class)) {
			Renvoro.logger.fine("***opened*** " + listener.toString());
			listener.dataBaseConnectionOpened(this);
		}
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public String getDriverClassName() {
		return driverClassName;
	}

	public String getConnectName() {
		return connectName;
	}

	/**
	 * The closing listeners run before the lock check, so they are told even when the call then
	 * throws because the connection is in use. With no connection, nothing happens after the
	 * listeners.
	 */
	public void close() throws DbConnectIllgalStateException {
		for (DataBaseConnectionListener listener : this.listeners
				.getListeners(DataBaseConnectionListener.class)) {
			Renvoro.logger.fine("***closing*** " + listener.toString());
			listener.dataBaseConnectionClosing(this);
		}
		if (this.use)
			throw new DbConnectIllgalStateException(
					"database connection in use.[close]");
		if (this.connection != null) {
			// shutdownNow interrupts any commit, rollback or setAutoCommit still running, and the
			// tasks it returns are only logged.
			List<Runnable> task = executorService.shutdownNow();
			Renvoro.logger.log(Level.INFO, "shutdownNow rtn:" + task.toString()
					+ " isTerminated:" + executorService.isTerminated());
			// shut down once its one task ends, so its thread does not outlive the close
			ExecutorService closeExecutorService = Executors.newSingleThreadExecutor();
			try {
				// タイムアウト終了対応
				closeExecutorService.submit(new Callable<Object>() {
					@Override
					public Object call() throws Exception {
						connection.close();
						return null;
					}
				}).get(TIMEOUT_SECONDS, TimeUnit.SECONDS);

				// The closed listeners run only when connection.close finished within the timeout;
				// a failure, an interrupt or a timeout is logged instead and skips them.
				for (DataBaseConnectionListener listener : this.listeners
						.getListeners(DataBaseConnectionListener.class)) {
					Renvoro.logger.fine("***closed*** " + listener.toString());
					listener.dataBaseConnectionClosed(this);
				}
			} catch (InterruptedException e) {
				Renvoro.logger.log(Level.WARNING, "connection close exception "
						+ getConnectName(), e);
			} catch (ExecutionException e) {
				Renvoro.logger.log(Level.WARNING, "connection close exception "
						+ getConnectName(), e);
			} catch (TimeoutException e) {
				Renvoro.logger.log(Level.WARNING, "connection close exception "
						+ getConnectName(), e);
			} finally {
				closeExecutorService.shutdown();
			}

			// Cleared on every path, including a timed-out close, so open can be called again
			// afterwards.
			this.connection = null;
		}
	}

	/**
	 * Splits on the platform path separator and makes each entry an absolute file URL resolved
	 * against the current directory. On Unix "a.jar::b.jar" gives two URLs, and an empty string
	 * gives an empty array, which the constructor treats as classpath loading.
	 */
	public static URL[] splitPath(String path) throws MalformedURLException {

		StringTokenizer st = new StringTokenizer(path, File.pathSeparator);

		ArrayList<URL> jarUrlList = new ArrayList<URL>();
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			if (s.equals("")) continue;
			File file = new File(s);
			jarUrlList.add(file.toURI().toURL());

		}

		return jarUrlList.toArray(new URL[jarUrlList.size()]);
	}

	/**
	 * Waits up to TIMEOUT_SECONDS for the executor thread. A timeout or an SQLException, wrapped
	 * in ExecutionException, reaches the caller and the listeners are not called. A timed-out get
	 * does not cancel the task, so the commit may still finish later.
	 */
	public void commit() throws Exception {

		if (this.isClosed()) {
			throw new DbConnectNotConectException();
		}

		this.getExecutorService().submit(new Callable<Object>() {
			@Override
			public Object call() throws SQLException {
				connection.commit();
				return null;
			}
		}).get(TIMEOUT_SECONDS, TimeUnit.SECONDS);

		for (DataBaseTransactionListener listener : this.listeners
				.getListeners(DataBaseTransactionListener.class)) {
			listener.commitEnd(this);
		}
	}

	public void rollback() throws Exception {
		if (this.isClosed()) {
			throw new DbConnectNotConectException();
		}

		this.getExecutorService().submit(new Callable<Object>() {
			@Override
			public Object call() throws SQLException {
				connection.rollback();
				return null;
			}
		}).get(TIMEOUT_SECONDS, TimeUnit.SECONDS);

		for (DataBaseTransactionListener listener : this.listeners
				.getListeners(DataBaseTransactionListener.class)) {
			listener.rollbackEnd(this);
		}
	}

	/**
	 * Unlike setAutoCommit, this reads the value on the caller's thread, not through the executor.
	 */
	public boolean getAutoCommit() throws SQLException, DbConnectNotConectException {
		if (this.isClosed()) {
			throw new DbConnectNotConectException();
		}
		return this.connection.getAutoCommit();
	}

	/**
	 * The flag is final so the inner Callable can capture it; listeners receive the new value only
	 * after the driver accepted it in time.
	 */
	public void setAutoCommit(final boolean autoCommit) throws Exception {
		if (this.isClosed()) {
			throw new DbConnectNotConectException();
		}
		this.getExecutorService().submit(new Callable<Object>() {
			@Override
			public Object call() throws SQLException {
				connection.setAutoCommit(autoCommit);
				return null;
			}
		}).get(TIMEOUT_SECONDS, TimeUnit.SECONDS);

		for (DataBaseTransactionListener listener : this.listeners
				.getListeners(DataBaseTransactionListener.class)) {
			listener.autoCommitChange(this, autoCommit);
		}
	}

	public DatabaseMetaData getMetaData() throws SQLException, DbConnectNotConectException {
		if (this.isClosed()) {
			throw new DbConnectNotConectException();
		} else {
			return this.connection.getMetaData();
		}
	}

	/**
	 * Null means never opened, closed through close, or refused by the driver; otherwise the
	 * driver's own answer is returned.
	 */
	public boolean isClosed() throws SQLException {
		if (this.connection == null) {
			return true;
		} else {
			return this.connection.isClosed();
		}
	}

	/**
	 * Checks only for null, not isClosed. The result implements just CallableStatement, so casting
	 * it to the driver's own statement class fails.
	 */
	public CallableStatement prepareCall(String sql) throws SQLException,
			DbConnectNotConectException, DbConnectIllgalStateException {
		if (this.connection == null) {
			throw new DbConnectNotConectException();
		} else {
			CallableStatement statement = this.connection.prepareCall(sql);
			return (CallableStatement) newProxyStatementInstance(
					CallableStatement.class, statement);

		}
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException,
			DbConnectNotConectException, DbConnectIllgalStateException {
		if (this.connection == null) {
			throw new DbConnectNotConectException();
		} else {

			PreparedStatement statement = this.connection
					.prepareStatement(sql);
			return (PreparedStatement) newProxyStatementInstance(
					PreparedStatement.class, statement);

		}
	}

	/**
	 * The proxy is defined in the statement's own class loader, which also sees the java.sql
	 * interfaces, so statements from a jar-loaded driver work too.
	 */
	private Object newProxyStatementInstance(Class<?> c, Statement statement) {
		return Proxy.newProxyInstance(statement.getClass().getClassLoader(),
				new Class[] { c }, new StatementeHandler(statement));
	}

	/**
	 * Forwards every call made through the interface, close and toString included, to the wrapped
	 * statement, logging a line at FINE level before and after.
	 */
	private static class StatementeHandler implements InvocationHandler {
		Object target;

		StatementeHandler(Object target) {
			this.target = target;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			Renvoro.logger.fine("---" + method.getName() + " start");
			Object o = send(target, method, args);
			Renvoro.logger.fine("---" + method.getName() + " end");
			return o;
		}

		/**
		 * Unwrapping InvocationTargetException makes callers see the driver's SQLException itself;
		 * since that exception comes from the same interface method, the proxy passes it on
		 * instead of wrapping it in UndeclaredThrowableException.
		 */
		private Object send(Object target, Method m, Object args[])
				throws Throwable {
			try {
				return m.invoke(target, args);
			} catch (InvocationTargetException e) {
				if (e.getCause() != null)
					throw e.getCause();
				else
					throw e;
			}
		}
	}

	/**
	 * Null until the first open, and shut down after close; getExecutorService returns it in
	 * either state.
	 */
	private ExecutorService executorService;

	public ExecutorService getExecutorService() {
		return this.executorService;
	}
}
