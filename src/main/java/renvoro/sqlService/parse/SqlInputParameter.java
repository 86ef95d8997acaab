package renvoro.sqlService.parse;

import java.util.ArrayList;
import java.util.HashMap;

import renvoro.sqlService.ConstSqlTypes;
import renvoro.sqlService.SqlExecuteParmeter;

/**
 * SQL input parameter
 */
public class SqlInputParameter {

	/**
	 * parameter for sql input
	 */
	private final SqlExecuteParmeter.Parameter parameter;

	/**
	 * constructor
	 */
	public SqlInputParameter(){
		parameter = new SqlExecuteParmeter.Parameter();
		parameter.values = new ArrayList<Object>();
		parameter.sqlTypes = new HashMap<Integer,ConstSqlTypes>();
	}

	/**
	 * input item Name list
	 */
	private final ArrayList<String> inputItemNames = new ArrayList<String>();

	/**
	 * @return
	 */
	public ArrayList<String> getInputItemNames(){
		return inputItemNames;
	}

	/**
	 * add inputItem name
	 * @param inputItemName inputItem Name
	 */
	void addInputItemName(String inputItemName){
		inputItemNames.add(inputItemName);
	}

	/**
	 * add input parameter at the next index
	 * @param value value
	 * @param constSqlType sql type
	 */
	public void addParameter(Object value,ConstSqlTypes constSqlType){
		// The next index is the number of values added so far. After two values, for example, the
		// next one goes to index 2.
		addParameter(Integer.valueOf(parameter.values.size()), value, constSqlType);
	}

	/**
	 * add input parameter
	 * @param index index
	 * @param value value
	 * @param constSqlType sql type
	 */
	public void addParameter(Integer index,Object value,ConstSqlTypes constSqlType){
		// get throws IndexOutOfBoundsException when no input item name exists at this index, so
		// the parameter is rejected before anything is stored.
		inputItemNames.get(index);	// index存在チェック
		// The value is appended whatever index is given. Only the type map is keyed by index.
		parameter.values.add(value);
		parameter.sqlTypes.put(index, constSqlType);
	}

	/**
	 * @return the sqlExecuteParmeter
	 */
	public SqlExecuteParmeter getSqlExecuteParmeter() {
		return sqlExecuteParmeter;
	}

	/**
	 * @param sqlExecuteParmeter the sqlExecuteParmeter to set
	 */
	public void setSqlExecuteParmeter(SqlExecuteParmeter sqlExecuteParmeter) {
		this.sqlExecuteParmeter = sqlExecuteParmeter;
	}

	/**
	 * sqlParmeter
	 */
	private SqlExecuteParmeter sqlExecuteParmeter = new SqlExecuteParmeter() {
		// hasNext is true only on its first call, so this object supplies exactly one parameter
		// set. A second pass yields none.
		boolean first = true;
		@Override
		public boolean hasNext() {
			if(first){
				first = false;
				return true;
			}
			return false;
		}

		@Override
		public SqlExecuteParmeter.Parameter getParameter() {
			return SqlInputParameter.this.parameter;
		}
	};

	/**
	 * 入力項目名とパラメータをクリア
	 */
	public void clear(){
		// Clears names, values and types together so the three stay consistent.
		inputItemNames.clear();
		parameter.values.clear();
		parameter.sqlTypes.clear();
	}
}
