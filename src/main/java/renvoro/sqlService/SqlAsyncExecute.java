/*
 * Wraps one SQL text. The constructor splits it into sentences with SqlExecuteSentencies, and
 * callers can inspect those sentences and register listeners. executeAsync then hands the text,
 * the sentences and a copy of the listener list to a new SqlExecuteTask on its own thread.
 * Listeners added after executeAsync do not reach that run.
 */
package renvoro.sqlService;

import java.util.ArrayList;
import java.util.List;

import renvoro.sqlService.parse.SqlExecuteSentencies;

/**
 * One run of SQL text: splits it into sentences at once, and runs them on a worker thread.
 */
public class SqlAsyncExecute {
	private final String sql;
	private final SqlExecuteSentencies sqlExecuteSentencies;
	private final List<SqlExecutedListener> listeners = new ArrayList<SqlExecutedListener>();

	/**
	 * @param sql SQL text
	 * @param separatorRegex regular expression that separates sentences
	 */
	public SqlAsyncExecute(String sql, String separatorRegex) {
		this.sql = sql;
		this.sqlExecuteSentencies = new SqlExecuteSentencies(sql, separatorRegex);
	}

	/**
	 * @return true when more than one sentence is a SELECT
	 */
	public boolean isDuplxSelect() {
		int cnt = 0;
		for (SqlExecuteSentencies.SqlExecuteSentence s : getSqlExecuteSentencies()) {
			// The command name is compared exactly, so only a sentence the parser reports as
			// "SELECT" in upper case is counted.
			if (s.getSqlCommand().equals("SELECT")) cnt++;
		}
		return cnt > 1;
	}

	/**
	 * @return the sentences to run, in order
	 */
	public List<SqlExecuteSentencies.SqlExecuteSentence> getSqlExecuteSentencies() {
		return sqlExecuteSentencies.getSqlExecuteSentenceList();
	}

	public void addSqlExcutedListener(SqlExecutedListener listener) {
		listeners.add(listener);
	}

	/**
	 * Starts the run on a new thread and returns at once; the listeners get its events there.
	 * @param dataBaseConnection open connection
	 */
	public void executeAsync(DataBaseConnection dataBaseConnection) {
		SqlExecuteTask task = new SqlExecuteTask(dataBaseConnection, sql, getSqlExecuteSentencies(),
				new ArrayList<SqlExecutedListener>(listeners));
		// Each call starts a separate thread; a run that finds the connection locked by another
		// run ends with an executeException event.
		new Thread(task, "SqlExecuteTask").start();
	}
}
