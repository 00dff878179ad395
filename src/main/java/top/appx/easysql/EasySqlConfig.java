/*
 * Global switches; showSql decides whether createPst logs each statement.
 */
package top.appx.easysql;

public class EasySqlConfig {
	
	/**
	 * 是否打印出sql语句
	 */
	public static boolean showSql = true;

}
