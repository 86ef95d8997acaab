/*
 * An iterator-style source of bind values. SqlExecuteTask calls hasNext and getParameter in turn
 * and executes the prepared sentence once for each set. It binds values[i] to placeholder i+1,
 * using the type stored under key i.
 */
package renvoro.sqlService;

import java.util.List;
import java.util.Map;

/**
 * Supplies the parameter sets of a sentence, one set for each execution.
 */
public interface SqlExecuteParmeter {
	/**
	 * @return true while another parameter set remains
	 */
	public boolean hasNext();

	/**
	 * @return the next parameter set
	 */
	public Parameter getParameter();

	/**
	 * Values in input item order, and each value's type keyed by its index from 0.
	 */
	public static class Parameter {
		/**
		 * Index 0 binds to the first "?" of the prepared sentence.
		 */
		public List<Object> values;
		public Map<Integer, ConstSqlTypes> sqlTypes;
	}
}
