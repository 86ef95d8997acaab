package renvoro.sqlService.history;

import java.sql.Types;
import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.SQLType;

/**
 * execution history entity
 */
@Preload
public interface ExecHistory extends Entity {
	/**
	 * Field names passed in DBParam when Record creates a row. Getters marked NotNull must be
	 * supplied there.
	 */
	public static final String CONNECTNAME = "connectname";
	public static final String STARTDATE = "startdate";
	public static final String ENDDATE = "enddate";
	public static final String URL = "url";
	public static final String CONNECTUSER = "connectuser";
	public static final String SQLCOMMAND = "sqlcommand";
	public static final String SQLTEXT = "sqltext";
	public static final String RESULTCNT = "resultcnt";
	public static final String RESULTSTATUS = "resultstatus";

	/**
	 * ResultStatus
	 */
	static enum ResultStatus{
		ACCEPT,
		EXECUTING,
		NORMALEND,
		ABNORMALEND,
		;
	}

	/**
	 * conenctName
	 * @return conenctName
	 */
	@NotNull
	public String getConnectName();
	public void setConnectName(String connectName);

	/**
	 * start date
	 * @return start date
	 */
	@NotNull
	public Date getStartDate();
	public void setStartDate(Date startDate);

	/**
	 * url
	 * @return url
	 */
	@NotNull
	public String getUrl();
	public void setUrl(String url);

	/**
	 * connect user
	 * @return connect user
	 */
	public String getConnectUser();
	public void setConnectUser(String connectUser);

	/**
	 * endDate
	 * @return
	 */
	public Date getEndDate();
	public void setEndDate(Date endDate);

	/**
	 * extraction command
	 * @return
	 */
	public String getSqlCommand();
	public void setSqlCommand(String sqlCommand);

	/**
	 * text of sql. A CLOB, as a sentence may be longer than a VARCHAR(255).
	 * @return text of sql
	 */
	@SQLType(Types.CLOB)
	public String getSqlText();
	public void setSqlText(String sqlText);

	/**
	 * result count
	 * @return result count
	 */
	public Integer getResultCnt();
	public void setResultCnt(Integer resultCnt);

	/**
	 * result status
	 * @return result status
	 */
	public ResultStatus getResultStatus();
	public void setResultStatus(ResultStatus resultStatus);
}
