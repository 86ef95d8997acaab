/*
 * Worker for one run. run fires taskAccept and takes the connection's lock. For each sentence it
 * asks for input values if there are any, fires executBegin and executes the sentence. At the end
 * it releases the lock and fires executeAllEnd, whatever happened. A sentence runs once per
 * parameter set and sends either a result set, as header and rows, or an update count. cancel,
 * wakeUp and the page wait share the cancelled and woken flags under the task's monitor, so calls
 * from the event thread can stop or resume the worker.
 */
package renvoro.sqlService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import renvoro.main.InputParameterDialog;
import renvoro.main.Renvoro;
import renvoro.sqlService.exception.DbConnectIllgalStateException;
import renvoro.sqlService.parse.SqlExecuteSentencies;
import renvoro.sqlService.parse.SqlInputParameter;
import renvoro.sqlService.parse.SqlSentenceListener;
import renvoro.sqlService.parse.SqlSentenceParse;

/**
 * Runs the sentences of one run in order on its thread, holding the connection's lock for the
 * whole run. A result set is sent a page at a time: after PAGE_SIZE rows the task waits until
 * wakeUp or cancel.
 */
public class SqlExecuteTask implements Runnable {
	/** rows sent before the task waits for Continue */
	public static final int PAGE_SIZE = 100;

	private final DataBaseConnection connection;
	private final String sql;
	private final List<SqlExecuteSentencies.SqlExecuteSentence> sentences;
	/**
	 * Listeners are called on this task's thread, in list order, for every event.
	 */
	private final List<SqlExecutedListener> listeners;

	/** set by cancel; guarded by this */
	private boolean cancelled = false;
	/** set by wakeUp; guarded by this */
	private boolean woken = false;
	/** the statement while it executes, for Statement.cancel */
	private volatile PreparedStatement running;

	/**
	 * Package-private: SqlAsyncExecute creates runs and passes in a copy of its listener list.
	 */
	SqlExecuteTask(DataBaseConnection connection, String sql, List<SqlExecuteSentencies.SqlExecuteSentence> sentences,
			List<SqlExecutedListener> listeners) {
		this.connection = connection;
		this.sql = sql;
		this.sentences = sentences;
		this.listeners = listeners;
	}

	/**
	 * Ends the run: a waiting page stops, an executing statement is cancelled, no further
	 * sentence runs.
	 */
	public void cancel() {
		synchronized (this) {
			cancelled = true;
			// notifyAll releases a worker parked in waitNextPage, which then sees cancelled and
			// stops paging.
			notifyAll();
		}
		// The field is read once into a local, because the worker may set it to null between the
		// test and the call.
		PreparedStatement ps = running;
		if (ps != null) {
			try {
				// Statement.cancel is called outside the monitor, so it does not wait on the
				// worker, which never holds the monitor while executing.
				ps.cancel();
			} catch (SQLException e) {
				Renvoro.logger.log(Level.WARNING, "cancel", e);
			}
		}
	}

	/**
	 * Lets a waiting page go on with the next page.
	 */
	public synchronized void wakeUp() {
		// The flag only counts for a wait that has already reset it; waitNextPage clears it at the
		// start of every page.
		woken = true;
		notifyAll();
	}

	private synchronized boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void run() {
		// taskAccept is sent before the lock is tried, so listeners reset their state even for a
		// run that is refused.
		for (SqlExecutedListener l : listeners) l.taskAccept(this);
		try {
			connection.lockConnection(sql);
		} catch (DbConnectIllgalStateException e) {
			// held by another run: that run keeps its lock
			for (SqlExecutedListener l : listeners) l.executeException(e);
			// A refused run still ends with executeAllEnd, so listeners always see a closing
			// event.
			for (SqlExecutedListener l : listeners) l.executeAllEnd();
			return;
		}
		try {
			for (SqlExecuteSentencies.SqlExecuteSentence sentence : sentences) {
				SqlInputParameter input = sentence.getSqlInputParameter();
				try {
					// values are asked before the sentence begins; Cancel ends the run
					if (isCancelled() || (!input.getInputItemNames().isEmpty() && !InputParameterDialog.ask(input))) break;
					for (SqlExecutedListener l : listeners) l.executBegin(sentence);
					execute(sentence);
				} catch (Exception e) {
					// Any failure, SQL or otherwise, is reported and stops the remaining
					// sentences; the finally block below still unlocks and ends the run.
					for (SqlExecutedListener l : listeners) l.executeException(e);
					break;
				}
			}
		} finally {
			try {
				// Unlocking comes before executeAllEnd, so a listener reacting to the end can
				// start a new run on this connection.
				connection.unlockConnection();
			} catch (DbConnectIllgalStateException e) {
				Renvoro.logger.log(Level.WARNING, "unlock", e);
			}
			for (SqlExecutedListener l : listeners) l.executeAllEnd();
		}
	}

	/**
	 * Runs one sentence once for each parameter set.
	 */
	private void execute(SqlExecuteSentencies.SqlExecuteSentence sentence) throws Exception {
		SqlInputParameter input = sentence.getSqlInputParameter();
		String text = sentence.getSqlSentence();
		// Input items are replaced only when the sentence has some; otherwise the text reaches
		// prepareStatement unchanged.
		if (!input.getInputItemNames().isEmpty()) text = replaceInput(text);
		PreparedStatement ps = connection.prepareStatement(text);
		try {
			SqlExecuteParmeter parmeter = input.getSqlExecuteParmeter();
			while (parmeter.hasNext()) {
				SqlExecuteParmeter.Parameter p = parmeter.getParameter();
				// Value i binds to placeholder i+1, because JDBC parameters are numbered from 1.
				for (int i = 0; i < p.values.size(); i++) {
					ConstSqlTypes type = p.sqlTypes.get(Integer.valueOf(i));
					if (type == ConstSqlTypes.JDBC) {
						// For the JDBC type, the driver's parameter metadata decides the target
						// type of placeholder i+1.
						ps.setObject(i + 1, p.values.get(i), ps.getParameterMetaData().getParameterType(i + 1));
					} else if (type == ConstSqlTypes.UNUSE) {
						// For UNUSE, no type is given, and the driver picks one from the value's
						// Java class.
						ps.setObject(i + 1, p.values.get(i));
					} else {
						// Otherwise the type's own value is passed as setObject's target SQL type.
						ps.setObject(i + 1, p.values.get(i), type.getValue());
					}
				}
				boolean hasResult;
				// running is set only around execute, so cancel reaches a statement in progress
				// but never one that has finished.
				running = ps;
				try {
					hasResult = ps.execute();
				} finally {
					running = null;
				}
				// execute returns true when the first result is a result set; otherwise the update
				// count is reported, so an update of three rows sends executNormalFinish(3).
				if (hasResult) {
					fetch(ps.getResultSet());
				} else {
					int cnt = ps.getUpdateCount();
					for (SqlExecutedListener l : listeners) l.executNormalFinish(cnt);
				}
			}
		} finally {
			// The statement is closed even when binding, executing or fetching throws.
			ps.close();
		}
	}

	/**
	 * Sends the header and the rows, waiting after each full page while more rows remain. A
	 * cancel at a waiting page finishes the sentence with the rows sent so far.
	 */
	private void fetch(ResultSet rs) throws SQLException, InterruptedException {
		try {
			List<ColumnAttributeResult> header = ColumnAttributeResult.convColumnAttributeResult(rs.getMetaData());
			for (SqlExecutedListener l : listeners) l.resultHeader(header);
			// cnt counts the rows sent and doubles as the seq passed with each row, starting at 1.
			int cnt = 0;
			boolean more = rs.next();
			while (more) {
				List<Object> row = new ArrayList<Object>(header.size());
				for (int i = 1; i <= header.size(); i++) row.add(rs.getObject(i));
				cnt++;
				for (SqlExecutedListener l : listeners) l.resultDetail(cnt, row);
				more = rs.next();
				// The page wait happens only when another row exists. With exactly 100 rows, next
				// returns false and the sentence finishes without waiting. With 101 rows, the task
				// waits after row 100 and sends row 101 after wakeUp.
				if (more && cnt % PAGE_SIZE == 0 && !waitNextPage(cnt)) break;
			}
			// The total still reaches listeners after a cancel at a page wait.
			for (SqlExecutedListener l : listeners) l.executNormalFinish(cnt);
		} finally {
			rs.close();
		}
	}

	/**
	 * @return true when woken, false when cancelled
	 */
	private boolean waitNextPage(int cnt) throws InterruptedException {
		synchronized (this) {
			// woken is cleared before statusContinue is sent, so a wakeUp answering that event
			// still counts even if it arrives before wait is entered.
			woken = false;
		}
		for (SqlExecutedListener l : listeners) l.statusContinue(cnt);
		// The loop re-checks both flags after every wakeup, spurious ones included, and wait
		// releases the monitor so that wakeUp and cancel can enter.
		synchronized (this) {
			while (!woken && !cancelled) wait();
			// Cancel wins when both flags are set.
			return !cancelled;
		}
	}

	/**
	 * Replaces each input item (":name") of the sentence by "?", at the places the parser finds
	 * them, so that strings and comments stay as they are.
	 */
	static String replaceInput(String sentence) {
		final List<int[]> ranges = new ArrayList<int[]>();
		SqlSentenceParse parse = new SqlSentenceParse();
		parse.addSqlSentenceListener(new SqlSentenceListener() {
			@Override
			public void rangeInput(String phrase, int begin, int end) {
				// The pair is later passed to StringBuilder.replace, where end is exclusive.
				ranges.add(new int[] { begin, end });
			}
			@Override
			public void started(String sqlSentence) {
			}
			@Override
			public void rangeComment(String comment, int begin, int end) {
			}
			@Override
			public void rangePhrase(String phrase, int begin, int end) {
			}
			@Override
			public void rangeConstant(String constant, int begin, int end) {
			}
			@Override
			public void rangeDelimiter(String delimiter, int begin, int end) {
			}
			@Override
			public void rangeSymbol(String symbol, int begin, int end) {
			}
			@Override
			public void finished(String s, String sqlCommand) {
			}
		});
		parse.parse(sentence);
		// For example, in "where a = :x and b = :y" the ranges of :x and :y each become "?",
		// giving "where a = ? and b = ?".
		StringBuilder sb = new StringBuilder(sentence);
		// from the end, so that earlier positions stay valid
		for (int i = ranges.size() - 1; i >= 0; i--) sb.replace(ranges.get(i)[0], ranges.get(i)[1], "?");
		return sb.toString();
	}
}
