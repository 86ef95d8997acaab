/*
 * Builds one string from appended parts, putting the separator only between parts, so appending
 * "a" then "b" with ", " gives "a, b".
 */
package renvoro.sqlService;

/**
 * Joins the appended strings with a separator.
 */
public class StringConncat {
	private final String separator;
	private final StringBuilder sb = new StringBuilder();
	private boolean first = true;

	public StringConncat(String separator) {
		this.separator = separator;
	}

	public void append(String s) {
		if (!first) sb.append(separator);
		sb.append(s);
		first = false;
	}

	@Override
	public String toString() {
		return sb.toString();
	}
}
