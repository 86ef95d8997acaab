/*
 * Splits SQL text into pieces in a single left-to-right pass: comments, constants, input names,
 * words, symbols and white space. It cuts the text into sentences wherever a registered separator
 * pattern matches outside strings and comments. The pieces of a sentence are buffered and sent by
 * fireSentence once the sentence's end is known; the sentence's first word, in upper case, becomes
 * its command. parse builds its matchers from the patterns registered at the time of the call.
 */
package renvoro.sqlService.parse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits SQL text into sentences and pieces in one scan, and tells the listeners.
 * Positions are indexes in the text given to parse. For each sentence the listeners get
 * started(sentence), the pieces in order, then finished(sentence, command); a separator match then
 * calls the separate listeners, which may swap the sentence listeners for the next sentence.
 */
public class SqlSentenceParse {
	/** piece kinds */
	private static final int COMMENT = 0, CONSTANT = 1, INPUT = 2, PHRASE = 3, SYMBOL = 4, DELIMITER = 5;

	/** Copy-on-write: listeners may be swapped from inside rangeSeparate while events are sent. */
	private final List<SqlSentenceListener> sentenceListeners = new CopyOnWriteArrayList<SqlSentenceListener>();
	private final List<SqlSentenceSparateListener> separateListeners = new CopyOnWriteArrayList<SqlSentenceSparateListener>();
	/**
	 * Patterns are tried in the order they were registered; at a given position, the first one
	 * that matches non-empty text wins.
	 */
	private final List<Pattern> separatePatterns = new ArrayList<Pattern>();

	public void addSqlSentenceListener(SqlSentenceListener listener) {
		sentenceListeners.add(listener);
	}

	public void removeAllSqlSentenceListener() {
		sentenceListeners.clear();
	}

	/**
	 * @param pattern sentence separator, tried outside strings and comments
	 */
	public void registSeparatePattern(Pattern pattern) {
		separatePatterns.add(pattern);
	}

	public void registSeparateListener(SqlSentenceSparateListener listener) {
		separateListeners.add(listener);
	}

	/**
	 * Scans the text. The pieces of a sentence are held until its end is known, so that started
	 * is told the sentence's text.
	 * @param text SQL text
	 */
	public void parse(String text) {
		// one matcher for each pattern; non-anchoring, transparent bounds so ^ and $ see the whole text
		List<Matcher> matchers = new ArrayList<Matcher>();
		for (Pattern p : separatePatterns) {
			matchers.add(p.matcher(text).useAnchoringBounds(false).useTransparentBounds(true));
		}
		final int len = text.length();
		List<int[]> pieces = new ArrayList<int[]>();	// {kind, begin, end}
		int sentenceBegin = 0;
		String command = "";
		int i = 0;
		while (i < len) {
			char c = text.charAt(i);
			// n is 0 past the end, which none of the two-character checks below accept.
			char n = i + 1 < len ? text.charAt(i + 1) : 0;
			int kind;
			int e;
			if (c == '-' && n == '-') {
				// line comment, up to the line end
				kind = COMMENT;
				e = text.indexOf('\n', i);
				// With no newline the comment runs to the end of the text; the newline itself is
				// left for the white-space piece.
				if (e < 0) e = len;
			} else if (c == '/' && n == '*') {
				kind = COMMENT;
				e = text.indexOf("*/", i + 2);
				e = e < 0 ? len : e + 2;
			} else if (c == '\'' || c == '"' || c == '`') {
				// a string is a constant, a quoted name a phrase; a doubled quote stays inside
				kind = c == '\'' ? CONSTANT : PHRASE;
				e = i + 1;
				// An unclosed quote runs to the end of the text; in 'it''s' the doubled quote is
				// skipped, so the piece ends after the last quote.
				while (e < len) {
					if (text.charAt(e) == c) {
						if (e + 1 < len && text.charAt(e + 1) == c) {
							e += 2;
							continue;
						}
						e++;
						break;
					}
					e++;
				}
			} else {
				// Separators are tried only here, so one inside a string, a quoted name or a
				// comment never splits a sentence.
				Matcher m = separatorAt(matchers, i);
				if (m != null) {
					// the sentence ends before the separator
					fireSentence(text, sentenceBegin, i, pieces, command);
					for (SqlSentenceSparateListener l : separateListeners) {
						l.rangeSeparate(m.group(), m.start(), m.end(), m.pattern());
					}
					pieces.clear();
					command = "";
					// Scanning resumes after the separator, whose text belongs to neither
					// sentence; continue skips adding a piece.
					i = sentenceBegin = m.end();
					continue;
				}
				if (Character.isWhitespace(c)) {
					// white space, stopping where a separator (such as a line holding "/") begins
					kind = DELIMITER;
					e = i + 1;
					while (e < len && Character.isWhitespace(text.charAt(e)) && separatorAt(matchers, e) == null) e++;
				} else if (Character.isDigit(c) || (c == '.' && Character.isDigit(n))) {
					kind = CONSTANT;
					// Dots are taken along with digits; an e is joined only when digits follow it,
					// so 1e-3 is one constant, while in 2end the e starts a word.
					e = i + 1;
					while (e < len && (Character.isDigit(text.charAt(e)) || text.charAt(e) == '.')) e++;
					// exponent such as 1e-3
					if (e < len && (text.charAt(e) == 'e' || text.charAt(e) == 'E')) {
						int x = e + 1;
						if (x < len && (text.charAt(x) == '+' || text.charAt(x) == '-')) x++;
						if (x < len && Character.isDigit(text.charAt(x))) {
							e = x;
							while (e < len && Character.isDigit(text.charAt(e))) e++;
						}
					}
				} else if (isWordStart(c)) {
					kind = PHRASE;
					// wordEnd also accepts $ and #, so a name such as A$B is one word.
					e = wordEnd(text, i + 1);
				} else if (c == ':' && n == ':') {
					// cast such as '1'::int
					kind = SYMBOL;
					e = i + 2;
				} else if (c == ':' && isWordStart(n)) {
					kind = INPUT;
					// A colon followed by a letter or underscore starts an input whose range
					// covers the colon, as in ":id"; a lone colon is a symbol.
					e = wordEnd(text, i + 2);
				} else {
					kind = SYMBOL;
					e = i + 1;
				}
			}
			// the first word of the sentence is its command
			if (kind == PHRASE && command.equals("")) {
				// Only the first word counts, and a leading quoted name becomes the command with
				// its quotes; the root locale keeps the upper-casing independent of the user's
				// locale.
				command = text.substring(i, e).toUpperCase(Locale.ROOT);
			}
			pieces.add(new int[] { kind, i, e });
			i = e;
		}
		// The text after the last separator forms the final sentence, which is sent even when
		// empty, so each parse sends at least one started and finished pair.
		fireSentence(text, sentenceBegin, len, pieces, command);
	}

	/**
	 * @return the matcher of the first separator that matches at the position (not empty), or null
	 */
	private static Matcher separatorAt(List<Matcher> matchers, int pos) {
		for (Matcher m : matchers) {
			m.region(pos, m.regionEnd());
			// The non-empty test keeps a pattern that can match zero characters from stopping the
			// scan at the same position forever.
			if (m.lookingAt() && m.end() > pos) return m;
		}
		return null;
	}

	private static boolean isWordStart(char c) {
		return Character.isLetter(c) || c == '_';
	}

	private static int wordEnd(String text, int e) {
		while (e < text.length() && (Character.isLetterOrDigit(text.charAt(e)) || text.charAt(e) == '_' || text.charAt(e) == '$' || text.charAt(e) == '#')) e++;
		return e;
	}

	/**
	 * Sends one sentence: started, its pieces, finished.
	 * The sentence text is the range trimmed of white space; command is "" when it has no word.
	 */
	private void fireSentence(String text, int begin, int end, List<int[]> pieces, String command) {
		// For example, "  select 1 \n" gives the sentence "select 1".
		String sentence = text.substring(begin, end).trim();
		for (SqlSentenceListener l : sentenceListeners) {
			l.started(sentence);
		}
		for (int[] p : pieces) {
			// an input item is told by its name; its range holds the colon
			String s = text.substring(p[0] == INPUT ? p[1] + 1 : p[1], p[2]);
			for (SqlSentenceListener l : sentenceListeners) {
				switch (p[0]) {
				case COMMENT: l.rangeComment(s, p[1], p[2]); break;
				case CONSTANT: l.rangeConstant(s, p[1], p[2]); break;
				case INPUT: l.rangeInput(s, p[1], p[2]); break;
				case PHRASE: l.rangePhrase(s, p[1], p[2]); break;
				case SYMBOL: l.rangeSymbol(s, p[1], p[2]); break;
				default: l.rangeDelimiter(s, p[1], p[2]); break;
				}
			}
		}
		for (SqlSentenceListener l : sentenceListeners) {
			l.finished(sentence, command);
		}
	}
}
