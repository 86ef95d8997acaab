/*
 * Puts together one SQL tab and reacts to its connection and to each run. The editor, separator
 * choice and buttons are created here but driven from outside through the getters. Run events
 * arrive through SqlExecutedListener on the worker thread, so state shared with the event thread
 * sits in volatile fields and every screen change goes through invokeLater. Between taskAccept and
 * executeAllEnd, executBegin starts each sentence and executNormalFinish reports its count;
 * executeAllEnd clears the task and resets the Execute and Continue buttons.
 */
package renvoro.main;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;

import renvoro.sqlService.ColumnAttributeResult;
import renvoro.sqlService.DataBaseConnection;
import renvoro.sqlService.DataBaseConnectionListener;
import renvoro.sqlService.DataBaseTransactionListener;
import renvoro.sqlService.SqlExecuteTask;
import renvoro.sqlService.SqlExecutedListener;
import renvoro.sqlService.parse.SqlExecuteSentencies;

/**
 * A SQL tab: the editor above, the result table below, the buttons of the run and of the tab's own
 * connection, and a status line. It listens to its connection (kept, auto-commit turned off when
 * opened) and to each run (events arrive on the worker thread and change the screen on the event
 * thread).
 */
public class JPanelSql extends JPanel implements SqlExecutedListener, DataBaseConnectionListener, DataBaseTransactionListener {

	private static final long serialVersionUID = -5514322404367522310L;

	/**
	 * How the editor's text is split into sentences.
	 */
	public enum SentenceSeparator {
		SEMICOLON(";", "; (semicolon)"),
		/**
		 * Multiline mode: only a line holding a slash, with optional spaces or tabs around it,
		 * separates, so "select 1\n/\nselect 2" gives two sentences while a slash inside a line
		 * does not split.
		 */
		SLASH("(?m)^[ \\t]*/[ \\t]*$", "/ (line of its own)"),
		;
		private final String regVal;
		private final String name;

		SentenceSeparator(String regVal, String name) {
			this.regVal = regVal;
			this.name = name;
		}

		/**
		 * @return the regular expression that splits sentences
		 */
		public String getRegVal() {
			return regVal;
		}

		/**
		 * The combo shows this text, not the constant name.
		 */
		@Override
		public String toString() {
			return name;
		}
	}

	private final RSyntaxTextArea rSyntaxTextAreaSql = new RSyntaxTextArea();
	private final JComboBox<SentenceSeparator> jComboBoxSentenceSeparator = new JComboBox<SentenceSeparator>(SentenceSeparator.values());
	private final JToggleButton jToggleButtonExecution = new JToggleButton("Execute");
	private final JButton jButtonContinue = new JButton("Continue");
	private final JButton jButtonCommit = new JButton("Commit");
	private final JButton jButtonRollback = new JButton("Rollback");
	private final JToggleButton jToggleButtonConnection = new JToggleButton("Connection");
	private final JmyTable jTable = new JmyTable();
	private final JLabel jLabelStatus = new JLabel(" ");
	private final JSplitPane jSplitPaneSql;

	private DataBaseConnection dataBaseConnection;
	/**
	 * the task of the run, from taskAccept until executeAllEnd
	 */
	private volatile SqlExecuteTask sqlExecuteTask;
	/**
	 * true when the current sentence gave a result set
	 */
	private volatile boolean fetched;

	public JPanelSql() {
		setLayout(new BorderLayout(0, 0));

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.add(jToggleButtonExecution);
		toolBar.add(jButtonContinue);
		toolBar.add(jButtonCommit);
		toolBar.add(jButtonRollback);
		toolBar.add(jToggleButtonConnection);
		toolBar.add(jComboBoxSentenceSeparator);
		add(toolBar, BorderLayout.NORTH);
		// Off until statusContinue turns it on; taskWakuUp, taskCancel and executeAllEnd turn it
		// off again.
		jButtonContinue.setEnabled(false);

		rSyntaxTextAreaSql.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_SQL);
		jTable.setModel(new ResultTableModel());
		jSplitPaneSql = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new RTextScrollPane(rSyntaxTextAreaSql), new JScrollPane(jTable));
		// A fixed default divider (no resize weight), so that a stored location stays where it was put.
		jSplitPaneSql.setDividerLocation(250);
		add(jSplitPaneSql, BorderLayout.CENTER);
		add(jLabelStatus, BorderLayout.SOUTH);
	}

	public RSyntaxTextArea getRSyntaxTextAreaSql() {
		return rSyntaxTextAreaSql;
	}

	public JComboBox<SentenceSeparator> getJComboBoxSentenceSeparator() {
		return jComboBoxSentenceSeparator;
	}

	public JToggleButton getJToggleButtonExecution() {
		return jToggleButtonExecution;
	}

	public JButton getJButtonContinue() {
		return jButtonContinue;
	}

	public JButton getJButtonCommit() {
		return jButtonCommit;
	}

	public JButton getJButtonRollback() {
		return jButtonRollback;
	}

	public JToggleButton getJToggleButtonConnection() {
		return jToggleButtonConnection;
	}

	/**
	 * @return the result table; its model is a ResultTableModel
	 */
	public JmyTable getJTable() {
		return jTable;
	}

	public JSplitPane getJSplitPaneSql() {
		return jSplitPaneSql;
	}

	public DataBaseConnection getDataBaseConnection() {
		return dataBaseConnection;
	}

	/**
	 * Inserts the text at the caret; the caret moves behind it.
	 */
	public void insertStringPreviousCaret(String s) {
		rSyntaxTextAreaSql.insert(s, rSyntaxTextAreaSql.getCaretPosition());
	}

	/**
	 * Cancels the running task, if there is one.
	 */
	public void taskCancel() {
		// Read once into a local, as executeAllEnd may set the field to null between the check and
		// the call.
		SqlExecuteTask task = sqlExecuteTask;
		jButtonContinue.setEnabled(false);
		if (task != null) task.cancel();
	}

	/**
	 * Lets the task waiting at a page fetch the next one.
	 */
	public void taskWakuUp() {
		SqlExecuteTask task = sqlExecuteTask;
		// Disabled at once, so the button cannot wake the task a second time for the same page.
		jButtonContinue.setEnabled(false);
		if (task != null) task.wakeUp();
	}

	/**
	 * Shows the text in the status line, on the event thread.
	 */
	private void status(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				jLabelStatus.setText(text);
			}
		});
	}

	// SqlExecutedListener (worker thread)

	@Override
	public void taskAccept(SqlExecuteTask sqlExecuteTask) {
		// Written on the worker thread; the field is volatile so that taskCancel and taskWakuUp
		// see it from other threads.
		this.sqlExecuteTask = sqlExecuteTask;
		status("accepted");
	}

	@Override
	public void executBegin(SqlExecuteSentencies.SqlExecuteSentence sqlExecuteSentence) {
		// Cleared for each sentence, so a result set of an earlier sentence does not turn a later
		// update count into fetched rows.
		fetched = false;
		status(sqlExecuteSentence.getSqlCommand() + " executing");
	}

	@Override
	public void executNormalFinish(int rowCnt) {
		// Example: a select that sent a header and ended with 20 rows shows "20 rows fetched"; an
		// update of 3 rows, with no header, shows "3 rows updated".
		status(rowCnt + (fetched ? " rows fetched" : " rows updated"));
	}

	@Override
	public void executeAllEnd() {
		// Cleared on the worker thread right away, before the buttons are reset on the event
		// thread, so taskCancel from then on finds no task.
		sqlExecuteTask = null;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				jButtonContinue.setEnabled(false);
				// Releasing the toggle shows that no run is active any more.
				jToggleButtonExecution.setSelected(false);
			}
		});
	}

	@Override
	public void executeException(Throwable t) {
		// The message becomes the status text; a null message shows as "error: null".
		status("error: " + t.getMessage());
		ShowDialog.errorMessage(t);
	}

	@Override
	public void resultDetail(int seq, List<Object> detail) {
	}

	@Override
	public void resultHeader(List<ColumnAttributeResult> header) {
		fetched = true;
	}

	@Override
	public void statusContinue(final int seqNo) {
		status(seqNo + " rows fetched, more to continue");
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				jButtonContinue.setEnabled(true);
			}
		});
	}

	// DataBaseConnectionListener

	/**
	 * Keeps the connection, shows it open and turns auto-commit off, so that Commit and Rollback
	 * act on the tab's work.
	 */
	@Override
	public void dataBaseConnectionOpened(DataBaseConnection connection) {
		// Kept before the auto-commit change, so the tab holds the connection even if that change
		// fails.
		this.dataBaseConnection = connection;
		setConnectionSelected(true);
		try {
			// A failure is only shown; the connection stays kept and marked open.
			connection.setAutoCommit(false);
		} catch (Exception e) {
			ShowDialog.errorMessage(e);
		}
	}

	@Override
	public void dataBaseConnectionClosing(DataBaseConnection connection) {
	}

	@Override
	public void dataBaseConnectionClosed(DataBaseConnection connection) {
		// The connection field keeps its last value after a close.
		setConnectionSelected(false);
	}

	private void setConnectionSelected(final boolean selected) {
		// Listener calls may come from any thread, so the toggle is changed only on the event
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				jToggleButtonConnection.setSelected(selected);
			}
		});
	}

	// DataBaseTransactionListener

	@Override
	public void autoCommitChange(DataBaseConnection connection, boolean autoCommit) {
	}

	@Override
	public void commitEnd(DataBaseConnection connection) {
		status("committed");
	}

	@Override
	public void rollbackEnd(DataBaseConnection connection) {
		status("rolled back");
	}
}
