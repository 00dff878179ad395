/*
 * Builds a MySqlDBHelper from URL, user and password.
 */
package top.appx.easysql;

public class DBHelperFactory {
	
	public static MySqlDBHelper createMySqlDBHelper(String url, String user,
			String password){
		return new MySqlDBHelper(url, user, password);
	}

}
