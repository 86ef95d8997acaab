package renvoro.sqlService.history;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import renvoro.main.Config;
import renvoro.main.ShowDialog;
import renvoro.sqlService.ColumnAttributeResult;
import renvoro.sqlService.SqlExecuteTask;
import renvoro.sqlService.SqlExecutedListener;
import renvoro.sqlService.parse.SqlExecuteSentencies;

import net.java.ao.DBParam;
import net.java.ao.EntityManager;

/**
 * SQL実行結果を履歴に書き込む
 */
public class Record implements SqlExecutedListener {
	private final EntityManager entityManager;
	private ExecHistory execHistory;

	enum FireType{
		INSERT,
		UPDATE,
		DELETE,
		;
	}

	/**
	 * 結果をテーブルモデルに反映させるための
	 */
	private class Fire implements Runnable{
		private final int index;
		private final FireType type;
		public Fire(int index,FireType type){
			this.index = index;
			this.type = type;
		}
		@Override
		public void run(){
			switch(type){
			case INSERT:
				histryTableModel.fireTableRowsInserted(index, index);
				break;
			case UPDATE:
				histryTableModel.fireTableRowsUpdated(index,index);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * list index for execHistory
	 */
	private int execHistoryIndex = -1;

	/**
	 * connect name
	 */
	private final String connectName;

	/**
	 * url
	 */
	private final String url;

	/**
	 * user
	 */
	private final String user;

	/**
	 * history table model
	 */
	private final HistryTableModel histryTableModel;

	/**
	 * constructor
	 * @param config config
	 * @param connectName connectName
	 * @param url url
	 * @param user user
	 * @param histryTableModel history table model
	 */
	public Record(Config config,String connectName,String url,String user,HistryTableModel histryTableModel){
		this.entityManager = config.getEntityManager();
		this.connectName = connectName;
		this.url = url;
		this.user = user;
		this.histryTableModel = histryTableModel;
	}

	/* (非 Javadoc)
	 * @see renvoro.sqlService.SqlExecutedListener#taskAccept(renvoro.sqlService.SqlExecuteTask)
	 */
	@Override
	public void taskAccept(SqlExecuteTask sqlExecuteTask) {
	}

	/* (非 Javadoc)
	 * @see renvoro.sqlService.SqlExecutedListener#executBegin(renvoro.sqlService.parse.SqlExecuteSentencies.SqlExecuteSentence)
	 */
	@Override
	public void executBegin(SqlExecuteSentencies.SqlExecuteSentence sqlExecuteSentence) {
		// If create throws, execHistory is cleared, so later events of this sentence are ignored
		// and do not update the previous row.
		try {
			// set start date, connect name, execute user, url
			this.execHistory = entityManager.create(ExecHistory.class,new DBParam(ExecHistory.CONNECTNAME,connectName),new DBParam(ExecHistory.STARTDATE,new Date()),new DBParam(ExecHistory.URL,url),new DBParam(ExecHistory.CONNECTUSER,user));

			// set command, sqltext, status
			this.execHistory.setSqlCommand(sqlExecuteSentence.getSqlCommand());
			this.execHistory.setSqlText(sqlExecuteSentence.getSqlSentence());
			this.execHistory.setResultStatus(ExecHistory.ResultStatus.ACCEPT);

			// added to table model list of result
			this.execHistoryIndex = histryTableModel.add(this.execHistory);

			// save ExecHistory
			save(this.execHistory);

			// Model data change
			SwingUtilities.invokeLater(new Fire(execHistoryIndex,FireType.INSERT));

		} catch (SQLException e) {
			this.execHistory = null;
			ShowDialog.errorMessage(e);
		}
	}

	/* (非 Javadoc)
	 * @see renvoro.sqlService.SqlExecutedListener#executNormalFinish(int)
	 */
	@Override
	public void executNormalFinish(int rowCnt) {
		// Events that arrive before any successful executBegin are ignored.
		if(execHistory == null){
			return;
		}
		// An end date already set by resultHeader or statusContinue is kept.
		if(execHistory.getEndDate() == null){
			execHistory.setEndDate(new Date());
		}
		execHistory.setResultCnt(rowCnt);
		execHistory.setResultStatus(ExecHistory.ResultStatus.NORMALEND);
		save(execHistory);
		// Model data change
		SwingUtilities.invokeLater(new Fire(execHistoryIndex,FireType.UPDATE));
	}

	/* (非 Javadoc)
	 * @see renvoro.sqlService.SqlExecutedListener#executeAllEnd()
	 */
	@Override
	public void executeAllEnd() {
	}

	/* (非 Javadoc)
	 * @see renvoro.sqlService.SqlExecutedListener#executeException(java.lang.Throwable)
	 */
	@Override
	public void executeException(Throwable t) {
		if(execHistory == null){
			return;
		}
		if(execHistory.getEndDate() == null){
			execHistory.setEndDate(new Date());
		}
		execHistory.setResultStatus(ExecHistory.ResultStatus.ABNORMALEND);
		save(execHistory);
		SwingUtilities.invokeLater(new Fire(execHistoryIndex,FireType.UPDATE));
	}

	/* (非 Javadoc)
	 * @see renvoro.sqlService.SqlExecutedListener#resultDetail(int, java.util.List)
	 */
	@Override
	public void resultDetail(int seq, List<Object> detail) {
	}

	/* (非 Javadoc)
	 * @see renvoro.sqlService.SqlExecutedListener#resultHeader(java.util.List<renvoro.sqlService.ColumnAttributeResult>)
	 */
	@Override
	public void resultHeader(List<ColumnAttributeResult> header) {
		if(execHistory == null){
			return;
		}
		// Unlike the other events, this always overwrites the end date.
		execHistory.setEndDate(new Date());
		save(execHistory);
		SwingUtilities.invokeLater(new Fire(execHistoryIndex,FireType.UPDATE));
	}

	/* (非 Javadoc)
	 * @see renvoro.sqlService.SqlExecutedListener#statusContinue(int)
	 */
	@Override
	public void statusContinue(int seqNo) {
		if(execHistory == null){
			return;
		}
		if(execHistory.getEndDate() == null){
			execHistory.setEndDate(new Date());
		}
		// While running, the result count holds the progress sequence number.
		execHistory.setResultCnt(seqNo);
		execHistory.setResultStatus(ExecHistory.ResultStatus.EXECUTING);
		save(execHistory);
		SwingUtilities.invokeLater(new Fire(execHistoryIndex,FireType.UPDATE));
	}

	/**
	 * save data on the caller's thread, the run's own thread, so the UI does not wait for it
	 * and the saves of a row happen in order.
	 * @param execHistory ExecHistory
	 */
	private void save(ExecHistory execHistory){
		execHistory.save();
	}
}
