package renvoro.sqlService.parse;

import java.util.regex.Pattern;

/**
 * SqlSentenceParse用 文区切りの Interface
 */
public interface SqlSentenceSparateListener {
	/**
	 * separator found
	 * @param matchKeyword matched text
	 * @param beginPosition begin index
	 * @param endPosition end index
	 * @param pattern pattern that matched
	 */
	public void rangeSeparate(String matchKeyword, int beginPosition, int endPosition, Pattern pattern);
}
