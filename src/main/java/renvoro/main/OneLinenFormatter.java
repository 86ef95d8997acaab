/*
 * Formats java.util.logging records as one text line: the time with milliseconds, the level name,
 * the source class and method, and the message. The throwable's full stack trace follows when the
 * record has one.
 */
package renvoro.main;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line for each record: time, level, source and message, then the stack trace if any.
 */
public class OneLinenFormatter extends Formatter {

	@Override
	public String format(LogRecord record) {
		StringBuilder sb = new StringBuilder();
		// SimpleDateFormat is not thread-safe, so building one per record means concurrent calls
		// never share an instance.
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(record.getMillis())));
		sb.append(' ').append(record.getLevel().getName());
		sb.append(' ').append(record.getSourceClassName()).append('.').append(record.getSourceMethodName());
		// formatMessage fills the record's parameters into its message pattern and applies its
		// resource bundle, if it has one.
		sb.append(' ').append(formatMessage(record));
		sb.append(System.lineSeparator());
		if (record.getThrown() != null) {
			StringWriter sw = new StringWriter();
			record.getThrown().printStackTrace(new PrintWriter(sw));
			sb.append(sw);
		}
		return sb.toString();
	}
}
