/*
 * Callbacks that a DataBaseConnection fires after open, before close, and after a close that
 * finished within its timeout.
 */
package renvoro.sqlService;

public interface DataBaseConnectionListener extends DataBaseListener {
	// 接続後イベント
	public void dataBaseConnectionOpened(DataBaseConnection connection);

	// 切断前イベント
	public void dataBaseConnectionClosing(DataBaseConnection connection);

	// 切断後イベント
	public void dataBaseConnectionClosed(DataBaseConnection connection);
}
