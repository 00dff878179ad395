/*
 * Keeps three connection settings and, on each createDataBase call, builds a new MySqlDatabase
 * from them.
 */
package top.appx.easysql;

public class MySqlDBHelper extends BaseDBHelper {

	private String url;
	private String user;
	private String password;

	public MySqlDBHelper(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	@Override
	public BaseDatabase createDataBase() {
		return new MySqlDatabase(url, user, password);
	}

}
