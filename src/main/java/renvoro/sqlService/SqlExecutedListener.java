package renvoro.sqlService;

import java.util.EventListener;
import java.util.List;

import renvoro.sqlService.parse.SqlExecuteSentencies;

/**
 * Receives the events of one run of SqlExecuteTask, on the task's worker thread.
 */
public interface SqlExecutedListener extends EventListener {
	// 実行受付イベント（キャンセルと続行の為にタスクを渡す）
	public void taskAccept(SqlExecuteTask sqlExecuteTask);

	// 文の実行開始イベント
	public void executBegin(SqlExecuteSentencies.SqlExecuteSentence sqlExecuteSentence);

	// 文の正常終了イベント（行数）
	public void executNormalFinish(int rowCnt);

	// 全文の実行終了イベント
	public void executeAllEnd();

	// 例外発生イベント
	public void executeException(Throwable t);

	// 結果行イベント
	public void resultDetail(int seq, List<Object> detail);

	// 結果ヘッダイベント
	public void resultHeader(List<ColumnAttributeResult> header);

	// 続行待ちイベント（ここまでの行数）
	public void statusContinue(int seqNo);
}
