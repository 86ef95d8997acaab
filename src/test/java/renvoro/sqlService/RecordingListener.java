/*
 * Records what SqlAsyncExecute reports for a run as short strings, in arrival order, so tests can
 * compare whole event lists. start() begins a run with ";" as the separator and returns at once;
 * run() also waits for "end". await() polls the list every 10 ms for up to 10 seconds, and the
 * last task received is kept for waking or cancelling.
 */
package renvoro.sqlService;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import renvoro.sqlService.parse.SqlExecuteSentencies;

/**
 * Test listener: records the events of a run as short strings.
 */
public class RecordingListener implements SqlExecutedListener {
	/**
	 * The executor thread adds while the test thread reads, so the list is synchronized.
	 */
	public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * volatile so that the test thread sees the task stored by the executor thread.
	 */
	public volatile SqlExecuteTask task;

	/**
	 * Runs the SQL (";" separated) with this listener and the others, and waits for its end.
	 */
	public static RecordingListener run(DataBaseConnection dbc, String sql, SqlExecutedListener... others) throws InterruptedException {
		RecordingListener rec = start(dbc, sql, others);
		rec.await("end");
		return rec;
	}

	public static RecordingListener start(DataBaseConnection dbc, String sql, SqlExecutedListener... others) {
		SqlAsyncExecute exec = new SqlAsyncExecute(sql, ";");
		RecordingListener rec = new RecordingListener();
		exec.addSqlExcutedListener(rec);
		// Extra listeners receive the same events, letting a test attach a history recorder next
		// to this one.
		for (SqlExecutedListener l : others) exec.addSqlExcutedListener(l);
		exec.executeAsync(dbc);
		return rec;
	}

	/** waits at most 10 s until the event is recorded */
	public void await(String event) throws InterruptedException {
		long limit = System.currentTimeMillis() + 10000;
		while (!events.contains(event)) {
			// Fails with the events seen so far once the limit passes.
			assertTrue(System.currentTimeMillis() < limit, event + " not in " + events);
			Thread.sleep(10);
		}
	}

	public void taskAccept(SqlExecuteTask t) { task = t; }
	/**
	 * The sentence's command, for example "SELECT".
	 */
	public void executBegin(SqlExecuteSentencies.SqlExecuteSentence s) { events.add(s.getSqlCommand()); }
	public void executNormalFinish(int n) { events.add("finish " + n); }
	public void executeAllEnd() { events.add("end"); }
	public void executeException(Throwable t) { events.add("exception"); }
	/**
	 * A row's values through List.toString, for example "[1, a]".
	 */
	public void resultDetail(int seq, List<Object> detail) { events.add(detail.toString()); }
	public void resultHeader(List<ColumnAttributeResult> header) { events.add(header.toString()); }
	/**
	 * The number of rows sent when the run pauses for the next page, for example "continue 100".
	 */
	public void statusContinue(int n) { events.add("continue " + n); }
}
