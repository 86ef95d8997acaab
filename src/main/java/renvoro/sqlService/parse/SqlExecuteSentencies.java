package renvoro.sqlService.parse;

import java.util.ArrayList;
import java.util.regex.Pattern;

import renvoro.main.Renvoro;

/**
 * SQL 種類を解析
 * SELECT文の場合はデータを書き換え可能にするかを判定するため
 */
public class SqlExecuteSentencies{
	/**
	 * constructor
	 * @param sqlSentence sql text
	 * @param sentenceSeparator sentence delimite string
	 */
	@SuppressWarnings("hiding")
	public SqlExecuteSentencies(String sqlSentence,String sentenceSeparator){
		SqlSentenceParse sqlSentenceParse = new SqlSentenceParse();
		// Each separator match swaps in a new SqlExecuteSentence, so every sentence gets its own
		// listener and its own state.
		sqlSentenceParse.addSqlSentenceListener(new SqlExecuteSentence());
		// sentenceSeparator is compiled as a regular expression, so characters such as '.' or '|'
		// need escaping.
		sqlSentenceParse.registSeparatePattern(Pattern.compile(sentenceSeparator));
		sqlSentenceParse.registSeparateListener(new SqlSentenceSparateListener() {
			@Override
			public void rangeSeparate(String matchKeyword, int beginPosition, int endPosition,Pattern pattern) {
				// This removes every sentence listener before adding the new one.
				sqlSentenceParse.removeAllSqlSentenceListener();
				sqlSentenceParse.addSqlSentenceListener(new SqlExecuteSentence());
			}
		});
		sqlSentenceParse.parse(sqlSentence);
		Renvoro.logger.info(sqlExecuteSentenceList.toString());
	}

	/**
	 * sequence
	 */
	private int seq = 0;

	/**
	 * list of SqlExecuteSentence
	 */
	private final ArrayList<SqlExecuteSentence> sqlExecuteSentenceList = new ArrayList<SqlExecuteSentence>();

	/**
	 * get list of SqlExecuteSentence
	 * @return list of SqlExecuteSentence
	 */
	public ArrayList<SqlExecuteSentence> getSqlExecuteSentenceList(){
		return sqlExecuteSentenceList;
	}

	/**
	 * class SqlExecuteSentence
	 */
	public class SqlExecuteSentence implements SqlSentenceListener{
		private String sqlSentence;

		private int sentenceCount;

		/**
		 * sentence count
		 * @return sentence count
		 */
		public int getSentenceCount(){
			return sentenceCount;
		}
		/**
		 * sql  Sentence
		 * @return sql Sentence
		 */
		public String getSqlSentence(){
			return sqlSentence;
		}

		/**
		 * SQL input parameter
		 */
		private final SqlInputParameter sqlInputParameter = new SqlInputParameter();

		/**
		 * get sql parameter
		 * @return sql parameter
		 */
		public SqlInputParameter getSqlInputParameter(){
			return sqlInputParameter;
		}

		/**
		 * sql command
		 */
		private String sqlCommand;

		/**
		 * get sql command
		 * @return sql command
		 */
		public String getSqlCommand(){
			return sqlCommand;
		}

		/**
		 * editable flg
		 */
		private boolean editable = false;

		/**
		 * get editable flg
		 * @return
		 */
		public boolean isEditable(){
			return editable;
		}

		/**
		 * state for judging whether the sentence is editable
		 */
		private int phraseCnt = 0;
		private boolean checkEnd = false;
		private boolean select = false;
		private boolean from = false;

		/* (非 Javadoc)
		 * @see renvoro.sqlService.parse.SqlSentenceListener#started(java.lang.String)
		 */
		@Override
		public void started(String sqlSentence) {
			this.sqlSentence = sqlSentence;
		}

		/* (非 Javadoc)
		 * @see renvoro.sqlService.parse.SqlSentenceListener#rangePhrase(java.lang.String, int, int)
		 */
		@Override
		public void rangePhrase(String phrase, int begin, int end) {
			if(checkEnd){
				return;
			}
			final String upperPhrase = phrase.toUpperCase();

			// Only the first phrase can start a SELECT. Any other first phrase ends the check as
			// not editable.
			phraseCnt++;
			if(phraseCnt == 1 && upperPhrase.equals("SELECT")){
				select = true;
				return;
			}
			if(select == false){
				checkEnd = true;
				editable = false;
				return;
			}
			// A second SELECT or a GROUP makes the result not editable, and that decision is
			// final.
			if(upperPhrase.equals("SELECT") || upperPhrase.equals("GROUP")){
				checkEnd = true;
				editable = false;
				return;
			}
			// FROM sets editable, and from stays true until WHERE, ORDER or LIMIT so that a comma
			// in the table list can cancel it. For example, "SELECT a, b FROM t WHERE x=1" and
			// "SELECT a FROM t ORDER BY a, b" are editable, but "SELECT * FROM a, b" is not.
			if(upperPhrase.equals("FROM")){
				editable = true;
				from = true;
				return;
			}
			if(upperPhrase.equals("WHERE") || upperPhrase.equals("ORDER") || upperPhrase.equals("LIMIT")){
				from = false;
				return;
			}
		}

		/* (非 Javadoc)
		 * @see renvoro.sqlService.parse.SqlSentenceListener#rangeSymbol(java.lang.String, int, int)
		 */
		@Override
		public void rangeSymbol(String symbol, int begin, int end) {
			if(checkEnd){
				return;
			}
			// Symbols matter only between FROM and the clause that ends the table list. A comma
			// before FROM, as in a column list, is ignored.
			if(from){
				if(symbol.equals(",")){
					checkEnd = true;
					editable = false;
					return;
				}
			}
		}

		/* (非 Javadoc)
		 * @see renvoro.sqlService.parse.SqlSentenceListener#rangeInput(java.lang.String, int, int)
		 */
		@Override
		public void rangeInput(String phrase, int begin, int end) {
			// Input item names are appended in order of appearance, and duplicates are kept.
			sqlInputParameter.addInputItemName(phrase);
		}

		/* (非 Javadoc)
		 * @see renvoro.sqlService.parse.SqlSentenceListener#rangeComment(java.lang.String, int, int)
		 */
		@Override
		public void rangeComment(String comment, int begin, int end) {
		}

		/* (非 Javadoc)
		 * @see renvoro.sqlService.parse.SqlSentenceListener#rangeConstant(java.lang.String, int, int)
		 */
		@Override
		public void rangeConstant(String constant, int begin, int end) {
		}

		/* (非 Javadoc)
		 * @see renvoro.sqlService.parse.SqlSentenceListener#rangeDelimiter(java.lang.String, int, int)
		 */
		@Override
		public void rangeDelimiter(String delimiter, int begin, int end) {
		}

		/* (非 Javadoc)
		 * @see renvoro.sqlService.parse.SqlSentenceListener#finished(java.lang.String, java.lang.String)
		 */
		@Override
		public void finished(String sentence,String command) {
			this.sqlSentence = sentence;
			this.sqlCommand = command;
			// A sentence with an empty command is neither numbered nor added to the list.
			if(sqlCommand.equals("")){
				return;
			}
			// seq is shared by all sentences of one parse, so counts start at 1 and follow list
			// order.
			sentenceCount = ++seq;
			// CREATE and ALTER discard any collected input item names and parameters.
			if(sqlCommand.equals("CREATE") || sqlCommand.equals("ALTER")){
				sqlInputParameter.clear();
			}
			sqlExecuteSentenceList.add(this);
		}

		/* (非 Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("command:").append(sqlCommand).append(" editable:").append(editable).append(" inputItems:").append(sqlInputParameter.getInputItemNames());
			sb.append("[").append(this.sqlSentence).append("]");
			return sb.toString();
		}
	}
}
