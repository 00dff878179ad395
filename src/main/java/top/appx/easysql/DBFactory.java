/*
 * Builds a MySqlDatabase directly from connection settings, without a helper.
 */
package top.appx.easysql;

import java.sql.SQLException;

public class DBFactory {

	public static MySqlDatabase createMySqlDatabase(String url, String user,
			String password) throws SQLException {
		return new MySqlDatabase(url, user, password);
	}
}
