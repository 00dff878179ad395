/*
 * Supplies the MySQL parts of BaseDatabase: a JDBC connection from DriverManager, its closing, and
 * the limit clause used for paging. Each SQLException is rethrown as the unchecked
 * EasySqlException.
 */
package top.appx.easysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import top.appx.easysql.ex.EasySqlException;

public class MySqlDatabase extends BaseDatabase {

	private String url;
	private String user;
	private String password;

	public MySqlDatabase(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	@Override
	protected Connection createConnection() {
		try {
			return DriverManager.getConnection(url, user, password);
		} catch (SQLException ex) {
			throw new EasySqlException(ex);
		}
	}

	@Override
	protected void closeConnection() {
		try {
			connection.close();
		} catch (SQLException ex) {
			throw new EasySqlException(ex);
		} finally {
			// Clearing the field in finally, even when close throws, lets the next use open a
			// fresh connection, as the tests check.
			connection = null;
		}
	}

	/**
	 * 跳过start行, 最多返回max行; max为0时不限行数
	 */
	@Override
	protected String packMax(String sql, int start, int max) {
		// For example, start 20 and max 10 give " limit 20,10".
		return sql + " limit " + start + "," + (max == 0 ? Long.MAX_VALUE : max);
	}

}
