package renvoro.sqlService.parse;

/**
 * SqlExecuteSentencies用 Interface
 */
public interface SqlSentenceListener {
	/**
	 * start
	 * @param sqlSentence sql sentence
	 */
	public void started(String sqlSentence);

	/**
	 * get comment
	 * @param comment comment
	 * @param begin begin index
	 * @param end end index
	 */
	public void rangeComment(String comment,int begin,int end);

	/**
	 * get phrase
	 * @param phrase phrase
	 * @param begin begin index
	 * @param end end index
	 */
	public void rangePhrase(String phrase,int begin,int end);

	/**
	 * input item
	 * @param phrase phrase
	 * @param begin begin index
	 * @param end end index
	 */
	public void rangeInput(String phrase,int begin,int end);

	/**
	 * get constant
	 * @param constant constant
	 * @param begin begin index
	 * @param end end index
	 */
	public void rangeConstant(String constant,int begin,int end);

	/**
	 * get delimiter
	 * @param delimiter delimiter
	 * @param begin begin index
	 * @param end end index
	 */
	public void rangeDelimiter(String delimiter,int begin,int end);

	/**
	 * get symbol
	 * @param symbol symbol
	 * @param begin begin index
	 * @param end end index
	 */
	public void rangeSymbol(String symbol,int begin,int end);

	/**
	 * finished
	 * @param sentence sql sentence
	 * @param sqlCommand sql command
	 */
	public void finished(String sentence, String sqlCommand);
}
