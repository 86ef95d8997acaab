/*
 * Declares the ActiveObjects entity for a DBMS template; ConnectController loads every row into
 * the DBMS combo, where selecting one copies its driver class and builds the URL from subprotocol,
 * subname and urloption.
 */
package renvoro.connect;

import net.java.ao.Entity;
import net.java.ao.Preload;

/**
 * A DBMS template of the connect dialog. Config seeds and queries the rows by the column names
 * dbmsname, subprotocol, subname, driverclass and urloption: ActiveObjects 0.8.2 names a column
 * after its getter without "get", first letter lowered (getDbmsname -> dbmsname).
 */
@Preload
public interface ConfigDbms extends Entity {
	/**
	 * name shown in the DBMS combo box; "free format" leaves URL and driver class to be typed
	 */
	public String getDbmsname();
	public void setDbmsname(String dbmsname);

	/**
	 * the part of the URL after "jdbc:"
	 */
	public String getSubprotocol();
	public void setSubprotocol(String subprotocol);

	/**
	 * the part after the subprotocol, with %HostName%, %PortNumber%, %PortNumberRAW% and
	 * %DataBaseName% in it
	 */
	public String getSubname();
	public void setSubname(String subname);

	/**
	 * Copied into the driver class field when the template is selected; a saved connection's own
	 * value replaces it afterwards in fill.
	 */
	public String getDriverclass();
	public void setDriverclass(String driverclass);

	/**
	 * appended to the URL as it is
	 */
	public String getUrloption();
	public void setUrloption(String urloption);
}
