/*
 * Tests that Record, attached as an extra listener, stores one history row per sentence with its
 * final state, and that a new HistryTableModel on a fresh Config reads them back. The run has one
 * VALUES sentence over 255 characters, 30 short ones and one failing insert.
 */
package renvoro.sqlService.history;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import renvoro.main.Config;
import renvoro.sqlService.DataBaseConnection;
import renvoro.sqlService.RecordingListener;

class HistryTableModelTest {
	@TempDir
	static Path home;

	@BeforeAll
	static void setHome() {
		// Set before any Config is built so that the history lands in the temp folder.
		System.setProperty("user.home", home.toString());
	}

	/** a recorded run leaves NORMALEND and ABNORMALEND rows that a new model reads back */
	@Test
	void readsBackRecordedRun() throws Exception {
		Config config = new Config();
		DataBaseConnection dbc = new DataBaseConnection("jdbc:derby:memory:hist;create=true", "", "",
				"org.apache.derby.jdbc.EmbeddedDriver", new URL[0], "local (pg)");
		dbc.open();
		HistryTableModel model = new HistryTableModel(config);
		// a sentence longer than 255 characters is kept too; each sentence's row ends with its last state
		StringBuilder sql = new StringBuilder("values '" + "x".repeat(300) + "'");
		// One long VALUES and 30 short ones make 31, and the failing insert makes 32 rows.
		for (int i = 0; i < 30; i++) sql.append("; values ").append(i);
		RecordingListener.run(dbc, sql + "; insert into nosuch values (1)",
				new Record(config, dbc.getConnectName(), dbc.getUrl(), dbc.getUser(), model));
		// A new Config and model read only what was stored, not the rows kept in the first model.
		HistryTableModel read = new HistryTableModel(new Config());
		assertEquals(32, read.getRowCount());
		for (int r = 0; r < 31; r++) {
			// IDs count from 1, and each VALUES sentence ends NORMALEND with a count of 1 for its
			// single row.
			assertEquals(Arrays.asList(r + 1, "VALUES", ExecHistory.ResultStatus.NORMALEND, 1, "local (pg)"), row(read, r));
		}
		// The failed insert has no count, so that cell is null.
		assertEquals(Arrays.asList(32, "INSERT", ExecHistory.ResultStatus.ABNORMALEND, null, "local (pg)"), row(read, 31));
	}

	/** ID, command, status, count, connect name */
	private static java.util.List<Object> row(HistryTableModel m, int r) {
		// Columns 0 and 3 to 6, in that order.
		return Arrays.asList(m.getValueAt(r, 0), m.getValueAt(r, 3), m.getValueAt(r, 4), m.getValueAt(r, 5), m.getValueAt(r, 6));
	}
}
