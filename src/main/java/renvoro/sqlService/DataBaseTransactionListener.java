/*
 * Callbacks that a DataBaseConnection fires only after setAutoCommit, commit or rollback succeed
 * within their timeout.
 */
package renvoro.sqlService;

public interface DataBaseTransactionListener extends DataBaseListener {
	// 自動コミット設定後イベント
	public void autoCommitChange(DataBaseConnection connection,
			boolean autoCommit);

	// コミット後イベント
	public void commitEnd(DataBaseConnection connection);

	// ロールバック後イベント
	public void rollbackEnd(DataBaseConnection connection);
}
