/*
 * Checks how SqlExecuteSentencies cuts SQL script text into sentences at a separator pattern. Each
 * test asserts on the resulting list: trimmed text, command, editable flag, input item names and
 * count.
 */
package renvoro.sqlService.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SqlExecuteSentenciesTest {

	private static List<SqlExecuteSentencies.SqlExecuteSentence> parse(String sql, String separator) {
		return new SqlExecuteSentencies(sql, separator).getSqlExecuteSentenceList();
	}

	/** two sentences with an input item; empty and comment-only sentences are not listed */
	@Test
	void splitsAtSeparator() {
		List<SqlExecuteSentencies.SqlExecuteSentence> l = parse(
				"select a, b from t where x = :x; ;-- only\n; update t set a = 1;", ";");
		assertEquals(2, l.size());
		assertEquals("select a, b from t where x = :x", l.get(0).getSqlSentence());
		assertEquals("SELECT", l.get(0).getSqlCommand());
		assertTrue(l.get(0).isEditable());
		assertEquals(Arrays.asList("x"), l.get(0).getSqlInputParameter().getInputItemNames());
		assertEquals("update t set a = 1", l.get(1).getSqlSentence());
		assertEquals("UPDATE", l.get(1).getSqlCommand());
		// The update is the fourth piece yet reports 2, so skipped pieces add nothing to this
		// count.
		assertEquals(2, l.get(1).getSentenceCount());
	}

	/** a separator inside a string or a comment does not split; a cast is no input item */
	@Test
	void stringCommentAndCast() {
		List<SqlExecuteSentencies.SqlExecuteSentence> l = parse(
				"select * from a, b where s = 'x;''y' -- c;d\n and n = /* e;f */ '1'::int", ";");
		assertEquals(1, l.size());
		// Unlike the first test's single-table select, this one reads from a, b and is not
		// editable.
		assertFalse(l.get(0).isEditable());
		assertTrue(l.get(0).getSqlInputParameter().getInputItemNames().isEmpty());
	}

	/** a line holding only "/" separates; CREATE keeps no input items */
	@Test
	void slashLineAndCreate() {
		List<SqlExecuteSentencies.SqlExecuteSentence> l = parse(
				"create trigger r after insert on t referencing new as n for each row update u set v = :n\n  /  \nselect 4 / 2 from t", "(?m)^\\s*/\\s*$");
		assertEquals(2, l.size());
		assertEquals("CREATE", l.get(0).getSqlCommand());
		assertTrue(l.get(0).getSqlInputParameter().getInputItemNames().isEmpty());
		assertEquals("select 4 / 2 from t", l.get(1).getSqlSentence());
	}
}
