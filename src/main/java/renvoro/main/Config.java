/*
 * Sets up logging to the console and to rotating files in a per-user directory, then opens an
 * embedded Derby database in that same directory through an ActiveObjects EntityManager. The
 * constructor's steps run in a fixed order: console handler, directory, file handler, environment
 * log, driver load, EntityManager, schema migration, then seeding of the DBMS table. The public
 * getters read rows through the shared entityManager and create a missing row on demand. close()
 * flushes and disposes the connection provider, so the instance is not usable afterwards.
 */
package renvoro.main;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;

import renvoro.connect.ConfigConnect;
import renvoro.connect.ConfigDbms;
import renvoro.connect.ConnectView;
import renvoro.sqlService.history.ExecHistory;

import net.java.ao.DBParam;
import net.java.ao.EntityManager;
import net.java.ao.Query;
import net.java.ao.RawEntity;

public class Config {

	/**
	 * The directory is the user's home plus ".renvoro"; it holds both the log files and the Derby
	 * database.
	 */
	private static final String CONFIG_DIR = System.getProperty("user.home") + System.getProperty("file.separator") + ".renvoro";
	private static final String CONFIG_DB = "config.derby";
	/**
	 * ";create=true" makes Derby create the database on first connect, so a first run needs no
	 * setup step.
	 */
	private static final String CONFIG_JDBCURL = "jdbc:derby:" + CONFIG_DIR + System.getProperty("file.separator")
			+ CONFIG_DB + ";create=true";
	private static final String CONFIG_JDBCCLASS = "org.apache.derby.jdbc.EmbeddedDriver";
	private static final String USER = "";
	private static final String PASS = "";

	private final EntityManager entityManager;

	public Config() throws IOException, ClassNotFoundException, SQLException {

		// ロガーの設定（コンソール出力）
		Formatter oneLine = new OneLinenFormatter();
		// One console handler with the one-line formatter serves both loggers, and turning off
		// parent handlers stops the root logger from printing each record a second time.
		Handler consoleHandler = new ConsoleHandler();
		consoleHandler.setFormatter(oneLine);
		consoleHandler.setLevel(Level.ALL);
		Renvoro.logger.addHandler(consoleHandler);
		Renvoro.logger.setUseParentHandlers(false);
		Renvoro.loggerActiveObjects.addHandler(consoleHandler);
		Renvoro.loggerActiveObjects.setUseParentHandlers(false);

		// 設定保存ディレクトリ作成
		File configDir = new File(CONFIG_DIR);
		// mkdir creates only the last path component, so this relies on the home directory already
		// existing; an existing directory is left as it is.
		if (!configDir.exists()) {
			if (!configDir.mkdir()) {
				throw new IOException("Couldnt create diretrory:" + configDir.getAbsolutePath());
			}
		}

		// ロガーの設定（ファイル出力）
		Handler fileHandler = new FileHandler(CONFIG_DIR + File.separator + "message.log", 1024 * 1024, 5);
		// The file handler is built only after the directory exists, because it opens its file in
		// that directory; it rotates over 5 files of at most 1,048,576 bytes (1024 * 1024) each.
		fileHandler.setFormatter(oneLine);
		fileHandler.setLevel(Level.ALL);
		Renvoro.logger.addHandler(fileHandler);
		Renvoro.loggerActiveObjects.addHandler(fileHandler);
		Renvoro.logger.info("file logger start");

		Renvoro.logger.info("configure directory:" + CONFIG_DIR);

		// ログにプロパティ一覧を出力
		if (Renvoro.logger.isLoggable(Level.FINE)) {
			// At FINE or finer, every system property is logged, sorted by name; otherwise only
			// the JVM identity and its path settings are logged at INFO.
			Properties prop = System.getProperties();
			ArrayList<String> aList = Collections.list(propertyNames(prop));
			Collections.sort(aList);
			for (String string : aList) {
				Renvoro.logger.fine(string + ":" + System.getProperty(string));
			}
		} else {
			Renvoro.logger.info(System.getProperty("java.vm.vendor") + " " + System.getProperty("java.vm.name")
					+ " " + System.getProperty("java.vm.version"));
			Renvoro.logger.info(System.getProperty("java.home"));
			Renvoro.logger.info(System.getProperty("java.class.path"));
			Renvoro.logger.info(System.getProperty("java.library.path"));
			Renvoro.logger.info(System.getProperty("java.ext.dirs"));
		}

		// Loading the embedded driver class registers it with DriverManager before the
		// EntityManager opens its connection.
		Class.forName(CONFIG_JDBCCLASS);
		entityManager = new EntityManager(CONFIG_JDBCURL, USER, PASS);
		// From here on only WARNING and above pass through the ActiveObjects logger.
		Renvoro.loggerActiveObjects.setLevel(Level.WARNING);

		// The schema must be migrated first, because the seeding step queries the ConfigDbms
		// table.
		migrate();
		setUpConfigDbms();
		Renvoro.logger.info(Config.class.getSimpleName() + " end");
	}

	/**
	 * propertyNames() is typed Enumeration<?>, so this cast is unchecked; it lets Collections.list
	 * build a sortable List<String>.
	 */
	@SuppressWarnings("unchecked")
	private Enumeration<String> propertyNames(Properties prop) {
		return (Enumeration<String>) prop.propertyNames();
	}

	/**
	 * Creates or alters the tables of the five entity types so that they match their entity
	 * interfaces.
	 */
	private void migrate() throws SQLException {
		getEntityManager().migrate(ConfigDbms.class, ConfigConnect.class, ConnectView.ConfigViewConnect.class,
				MainView.ConfigViewMain.class, ExecHistory.class);
	}

	public ConfigDbms[] getConfigDbms() throws SQLException {
		return this.getEntityManager().find(ConfigDbms.class, Query.select().order("dbmsname"));
	}

	public ConfigConnect[] getConfigConnect() throws SQLException {
		return this.getEntityManager().find(ConfigConnect.class, Query.select());
	}

	/**
	 * Find-or-create: when no row has this connectname, a new row holding only that name is
	 * inserted and returned; when several match, the first one found is returned.
	 */
	public ConfigConnect getConfigConnectRow(String connectName) throws SQLException {
		ConfigConnect[] configConnects = this.getEntityManager().find(ConfigConnect.class,
				Query.select().where("connectname=?", connectName));
		if (configConnects.length == 0) {
			return this.getEntityManager().create(ConfigConnect.class, new DBParam("connectname", connectName));
		}
		return configConnects[0];
	}

	// 一度も保存されていない画面設定のためのgetter
	public <T extends RawEntity<K>, K> T getConfigWindow(Class<T> type) throws SQLException {
		// Returns the first stored row of the type, or creates an empty row when the table has
		// none, so callers always receive an entity to read from and write to.
		T[] e = this.getEntityManager().find(type);
		if (e.length != 0) {
			return e[0];
		}
		return this.getEntityManager().create(type);
	}

	/**
	 * Seeds the DBMS presets on every start, inserting a row only when no row with its dbmsname
	 * exists; existing rows keep their values, and a deleted preset such as "SQLite" comes back on
	 * the next start.
	 */
	private void setUpConfigDbms() throws SQLException {

		// The column names line up by position with each row array below: index 0 is dbmsname and
		// index 3 is driverclass.
		String[] colnames = new String[] { "dbmsname", "subprotocol", "subname", "driverclass", "urloption" };
		String[][] rows = new String[][] { new String[] { "PostgreSQL", "postgresql", "//%HostName%%PortNumber%/%DataBaseName%", "org.postgresql.Driver", "" }, //
				new String[] { "MySQL", "mysql", "//%HostName%%PortNumber%/%DataBaseName%", "org.gjt.mm.mysql.Driver", "" }, //
				new String[] { "MySQL(com)", "mysql", "//%HostName%%PortNumber%/%DataBaseName%", "com.mysql.jdbc.Driver", "" }, //
				new String[] { "HSQL", "hsqldb:hsql", "//%HostName%%PortNumber%/%DataBaseName%", "org.hsqldb.jdbcDriver", "" }, //
				new String[] { "Oracle(TYPE4:Pure Java)", "oracle:thin", "@%HostName%%PortNumber%:%DataBaseName%", "oracle.jdbc.driver.OracleDriver", "" }, //
				new String[] { "Oracle(TYPE2:NET)", "oracle:oci", "@%DataBaseName%", "oracle.jdbc.driver.OracleDriver", "" }, //
				new String[] { "Oracle(TYPE2:NET8)", "oracle:oci8", "@%DataBaseName%", "oracle.jdbc.driver.OracleDriver", "" }, //
				new String[] { "DB2(TYPE4:Universal)", "db2", "//%HostName%%PortNumber%/%DataBaseName%", "com.ibm.db2.jcc.DB2Driver", "" }, //
				new String[] { "DB2(TYPE2:Universal)", "db2", "%DataBaseName%", "com.ibm.db2.jcc.DB2Driver", "" }, //
				new String[] { "DB2(TYPE2:App)", "db2", "%DataBaseName%", "COM.ibm.db2.jdbc.app.DB2Driver", "" }, //
				new String[] { "DB2(TYPE3:Net)", "db2", "//%HostName%%PortNumber%/%DataBaseName%", "COM.ibm.db2.jdbc.net.DB2Driver", "" }, //
				new String[] { "SQL Server", "sqlserver", "//%HostName%%PortNumber%;databaseName=%DataBaseName%", "com.microsoft.sqlserver.jdbc.SQLServerDriver", "" }, //
				new String[] { "SQL Server(2000)", "microsoft:sqlserver", "//%HostName%%PortNumber%;databaseName=%DataBaseName%", "com.microsoft.jdbc.sqlserver.SQLServerDriver", "" }, //
				new String[] { "Derby(Embedded)", "derby", "%DataBaseName%", "org.apache.derby.jdbc.EmbeddedDriver", "" }, //
				new String[] { "Derby(Client)", "derby", "%DataBaseName%", "org.apache.derby.jdbc.ClientDriver", "" }, //
				new String[] { "SQLite", "sqlite", "/%DataBaseName%", "org.sqlite.JDBC", "" }, //
				new String[] { "Firebird", "firebirdsql", "//%HostName%%PortNumber%/%DataBaseName%", "org.firebirdsql.jdbc.FBDriver", "" }, //
				new String[] { "Symfoware", "symford", "//%HostName%%PortNumber%/%DataBaseName%",
						"com.fujitsu.symfoware.jdbc.SYMDriver", "" }, //
				new String[] { "HiRDB", "hitachi:hirdb", "//DBID=%PortNumberRAW%,DBHOST=%HostName%", "JP.co.Hitachi.soft.HiRDB.JDBC.HiRDBDriver", "" }, //
				new String[] { "ODBC(TYPE1)", "odbc", "%DataBaseName%", "sun.jdbc.odbc.JdbcOdbcDriver", "" }, //
				new String[] { "free format", "", "", "", "" }, //
		};
		for (int i = 0; i < rows.length; i++) {
			// One lookup per preset, matching on the name at index 0.
			ConfigDbms[] dbms = this.entityManager.find(ConfigDbms.class, Query.select().where("dbmsname=?", rows[i][0]));
			if (dbms.length == 0) {
				Map<String, Object> m = new HashMap<>();
				// Builds the column-to-value map position by position, e.g. j = 3 puts the row's
				// driver class under "driverclass".
				for (int j = 0; j < colnames.length; j++) {
					m.put(colnames[j], rows[i][j]);
				}
				this.entityManager.create(ConfigDbms.class, m);
				Renvoro.logger.info("not exists:" + rows[i][0]);

			}
		}

	}

	/**
	 * flushAll writes cached entity values to the database before the provider, and with it the
	 * connection, is disposed.
	 */
	public void close() {
		this.getEntityManager().flushAll();
		this.getEntityManager().getProvider().dispose();
	}

	public EntityManager getEntityManager() {
		return entityManager;
	}

}
