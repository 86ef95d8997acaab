/*
 * Checks that a fresh settings folder is filled with the built-in DBMS rows once, in strictly
 * ascending name order, together with the Derby settings database and the log file.
 */
package renvoro.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import renvoro.connect.ConfigDbms;

class ConfigTest {

	@Test
	void seedsTheBuiltInDbmsOnceSortedByName() throws Exception {
		Config config = AppDriver.config();
		ConfigDbms[] dbms = config.getConfigDbms();
		// Twenty-one built-in rows; the strict compareTo check below also rules out duplicate
		// names.
		assertEquals(21, dbms.length);
		for (int i = 1; i < dbms.length; i++) {
			assertTrue(dbms[i - 1].getDbmsname().compareTo(dbms[i].getDbmsname()) < 0);
		}
		// Closed before a second Config opens the same folder.
		config.close();

		// A second start on the same folder keeps the rows without doubling them.
		assertEquals(21, AppDriver.config().getConfigDbms().length);
		File dir = new File(System.getProperty("user.home"), ".renvoro");
		assertTrue(new File(dir, "config.derby").isDirectory());
		// FileHandler numbers its rotating files: message.log.0 is the current one.
		assertTrue(new File(dir, "message.log.0").isFile());
	}
}
