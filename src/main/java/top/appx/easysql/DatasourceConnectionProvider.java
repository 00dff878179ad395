/*
 * Connection source with a setup hook and paired get and close calls.
 */
package top.appx.easysql;

import java.sql.Connection;

public interface DatasourceConnectionProvider {
	public void init();
	
	public Connection getConnection();
	
	public void closeConnection(Connection connection);
}
