/*
 * Runs each database call on a fresh BaseDatabase from createDataBase and always closes it in
 * finally, even when the call throws. No connection is held between calls, so no transaction can
 * span two helper calls.
 */
package top.appx.easysql;

import java.util.List;

import top.appx.easysql.data.DataTable;

public abstract class BaseDBHelper {
	
	/**
	 * Called once per helper method, and the result is closed when that method returns, so it must
	 * not be shared between calls.
	 */
	public abstract BaseDatabase createDataBase();
	
	public int execute(String sql, Object... paramValues){
		BaseDatabase db = null;
		try{
			db = createDataBase();
			return db.execute(sql, paramValues);
		}finally{
			if(db != null){
				db.close();
			}
		}
		
	}
	
	public DataTable queryDataTable(String sql, Object... paramValues){
		BaseDatabase db = null;
		try{
			db = createDataBase();
			return db.queryDataTable(sql, paramValues);
		}finally{
			if(db != null){
				db.close();
			}
		}
	}
	
	public <T> List<T> query(Class<T> entityClass,Restrain... restrains){
		BaseDatabase db = null;
		try{
			db = createDataBase();
			return db.query(entityClass, restrains);
		}finally{
			if(db != null){
				db.close();
			}
		}
	}
	
	public <T> List<T> queryBySql(Class<T> entityClass,String sql, Object... paramValues) throws Exception{
		BaseDatabase db = null;
		try{
			db = createDataBase();
			return db.queryBySql(entityClass, sql, paramValues);
		}finally{
			if(db != null){
				db.close();
			}
		}
	}
	
}
