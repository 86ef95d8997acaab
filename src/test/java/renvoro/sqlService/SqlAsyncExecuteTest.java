/*
 * Tests SqlAsyncExecute on one shared Derby in-memory connection: it checks the event order of a
 * run with several statements, paging with wake-up and cancel, and input parameters filled in from
 * a dialog. The tests use separate tables so that they can share the database.
 */
package renvoro.sqlService;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.URL;
import java.sql.PreparedStatement;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import renvoro.main.InputParameterDialog;

class SqlAsyncExecuteTest {
	static DataBaseConnection dbc;

	@BeforeAll
	static void open() throws Exception {
		// Opened once for all tests; each test creates its own table in it.
		dbc = new DataBaseConnection("jdbc:derby:memory:async;create=true", "", "", "org.apache.derby.jdbc.EmbeddedDriver", new URL[0], "name");
		dbc.open();
	}

	/** columns, rows and counts reach the listener; an error skips the rest and unlocks */
	@Test
	void runsSentences() throws Exception {
		RecordingListener rec = RecordingListener.run(dbc, "create table t(id int, name varchar(9));"
				+ "insert into t values (1,'a'),(2,'b'),(3,'c'); update t set name = 'x' where id > 1;"
				+ "select id, name from t order by id; insert into nosuch values (1); delete from t");
		// The update changes ids 2 and 3, so it finishes with 2; the failing insert is followed by
		// "end" and the final delete never runs.
		assertEquals(Arrays.asList("CREATE", "finish 0", "INSERT", "finish 3", "UPDATE", "finish 2", "SELECT",
				"[ID:INTEGER, NAME:VARCHAR]", "[1, a]", "[2, x]", "[3, x]", "finish 3", "INSERT", "exception", "end"), rec.events);
		// Locking again after the failed run checks that the error path released the connection.
		dbc.lockConnection("unlocked?");
		dbc.unlockConnection();
	}

	/** a long result stops after each page until woken; cancel ends it */
	@Test
	void pagesWaitAndCancel() throws Exception {
		RecordingListener.run(dbc, "create table p(n int)");
		PreparedStatement ps = dbc.prepareStatement("insert into p values (?)");
		// 250 rows give two full pages of 100 and a partial third.
		for (int i = 0; i < 250; i++) {
			ps.setInt(1, i);
			ps.executeUpdate();
		}
		RecordingListener rec = RecordingListener.start(dbc, "select n from p");
		rec.await("continue 100");
		Thread.sleep(100);
		// 103 is "SELECT", the header, 100 rows and "continue 100"; the 100 ms sleep shows that
		// nothing more arrives while paused.
		assertEquals(103, rec.events.size());
		rec.task.wakeUp();
		rec.await("continue 200");
		rec.task.cancel();
		rec.await("end");
		// Indexes 203 to 205 follow 203 earlier events (command, header, 200 rows, "continue
		// 100"); after cancel, finish reports the 200 rows sent.
		assertEquals(Arrays.asList("continue 200", "finish 200", "end"), rec.events.subList(203, 206));
	}

	/** the value typed into the dialog is bound to the input item */
	@Test
	void inputItemFromDialog() throws Exception {
		RecordingListener.run(dbc, "create table q(id int, name varchar(9)); insert into q values (1,'a'),(2,'b')");
		// The named parameter :id makes the run ask for its value in an InputParameterDialog
		// before executing.
		RecordingListener rec = RecordingListener.start(dbc, "select name from q where id = :id");
		Window dialog = null;
		// Polls every 20 ms with no limit until the dialog is showing.
		while (dialog == null) {
			Thread.sleep(20);
			for (Window w : Window.getWindows()) {
				if (w instanceof InputParameterDialog && w.isShowing()) dialog = w;
			}
		}
		final Window d = dialog;
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				fill(d);
			}
		});
		rec.await("end");
		// The typed 2 is bound to :id, so only the row 'b' comes back.
		assertEquals(Arrays.asList("SELECT", "[NAME:VARCHAR]", "[b]", "finish 1", "end"), rec.events);
	}

	/** types 2 into the value field and clicks OK */
	private static void fill(Container c) {
		// Every text field at any depth gets "2"; then each level clicks any direct child button
		// labelled OK.
		for (Component child : c.getComponents()) {
			if (child instanceof JTextField) ((JTextField) child).setText("2");
			if (child instanceof Container) fill((Container) child);
		}
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && "OK".equals(((JButton) child).getText())) ((JButton) child).doClick();
		}
	}
}
