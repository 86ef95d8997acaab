/*
 * Tests that a SQL tab runs in its own transaction: after a committed create, an inserted row is
 * visible to that tab until Rollback removes it.
 */
package renvoro.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

/**
 * A SQL tab's own transaction, through MainController's joining.
 */
class JPanelSqlTest {
	/**
	 * Set on the event thread once the program has started, then used by the helpers below.
	 */
	private JPanelSql panel;

	/**
	 * Types the SQL, clicks Execute and waits until the run has released the toggle.
	 * @return the rows of the result table
	 */
	private int run(final String sql) {
		AppDriver.onEdt(new Runnable() {
			@Override
			public void run() {
				panel.getRSyntaxTextAreaSql().setText(sql);
				panel.getJToggleButtonExecution().doClick();
			}
		});
		// The Execute toggle stays selected while a run is in progress, so being deselected marks
		// the end of that run.
		AppDriver.waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return !panel.getJToggleButtonExecution().isSelected();
			}
		}, "the end of " + sql);
		final int[] rows = new int[1];
		AppDriver.onEdt(new Runnable() {
			@Override
			public void run() {
				// The row count is read on the event thread after the run, so it reflects the last
				// statement's result.
				rows[0] = panel.getJTable().getRowCount();
			}
		});
		return rows[0];
	}

	private void click(final AbstractButton button) {
		AppDriver.onEdt(new Runnable() {
			@Override
			public void run() {
				button.doClick();
			}
		});
	}

	@Test
	void rolledBackInsertIsGone() throws Exception {
		final MainView view = AppDriver.start("sqltab8");
		AppDriver.onEdt(new Runnable() {
			@Override
			public void run() {
				panel = view.getCurrentJPanelSql();
			}
		});
		run("create table t8 (id int)");
		// The create is committed first so that the later rollback removes only the insert, not
		// the table.
		click(panel.getJButtonCommit());
		run("insert into t8 values (1)");
		assertEquals(1, run("select * from t8"), "the insert seen in its own transaction " + AppDriver.messages);
		click(panel.getJButtonRollback());
		// Zero rows means the insert was never committed and the rollback undid it.
		assertEquals(0, run("select * from t8"), "rows after the rollback " + AppDriver.messages);
	}
}
