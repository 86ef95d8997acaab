/*
 * Declares the ActiveObjects entity for one saved connection; ConnectController reads every row
 * into its connect-name map when the dialog opens and writes all fields back to the row for the
 * typed name before each connect attempt.
 */
package renvoro.connect;

import net.java.ao.Entity;
import net.java.ao.Preload;

/**
 * A saved connection: every field of the connect dialog under its connect name. Column names
 * follow the getters (getConnectname -> connectname, the name Config queries by).
 */
@Preload
public interface ConfigConnect extends Entity {
	public String getConnectname();
	public void setConnectname(String connectname);

	public String getDbmsname();
	public void setDbmsname(String dbmsname);

	public String getHostname();
	public void setHostname(String hostname);

	/**
	 * Kept as text, so an empty port is valid; buildUrl then drops the colon that %PortNumber%
	 * would add.
	 */
	public String getPortnumber();
	public void setPortnumber(String portnumber);

	public String getDatabasename();
	public void setDatabasename(String databasename);

	/**
	 * Not "user": that is a reserved word of the config database (Derby).
	 */
	public String getConnectuser();
	public void setConnectuser(String connectuser);

	public String getPassword();
	public void setPassword(String password);

	public String getDriverclass();
	public void setDriverclass(String driverclass);

	/**
	 * driver jars joined with the platform path separator; empty means the class path
	 */
	public String getDriverpath();
	public void setDriverpath(String driverpath);

	/**
	 * Holds the URL as the field showed it, so fill restores it exactly even where the template
	 * would build a different one.
	 */
	public String getUrl();
	public void setUrl(String url);
}
