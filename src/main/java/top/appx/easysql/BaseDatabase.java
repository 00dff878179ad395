/*
 * Wraps one lazily opened JDBC connection and builds every read and write on prepared statements.
 * createPst binds positional parameters, and execute, queryDataTable, queryScalar and queryBySql
 * run those statements and close the statement and result set in finally. The paging, counting,
 * insert and update helpers first build SQL text, mostly through DBUtil, and then call those
 * methods. Entities are mapped by reflection over public get and set methods. All calls on one
 * instance share the connection field, so beginTrans, commitTrans and rollback cover whatever runs
 * between them, and close releases the connection at the end.
 */
package top.appx.easysql;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import top.appx.easysql.data.DataRow;
import top.appx.easysql.data.DataTable;
import top.appx.easysql.data.PageInfo;
import top.appx.easysql.ex.EasySqlException;

public abstract class BaseDatabase {

	private static Logger Log = Logger.getLogger("easysql");

	/**
	 * Stays null until first use; close passes it on to closeConnection only when it is set.
	 */
	protected Connection connection;

	protected abstract Connection createConnection();

	protected abstract void closeConnection();

	/**
	 * Only the first name is used. add reads this query's scalar as the new row's id right after
	 * inserting.
	 */
	protected String AutoIncreSql(String... tablename) {
		return "select max(id) from " + tablename[0];
	}

	/**
	 * Opens the connection on the first call and reuses it afterwards, so every statement on one
	 * instance runs in the same session and transaction state.
	 */
	private Connection getConnection() {
		if (connection == null)
			connection = createConnection();
		return connection;
	}

	public void close() {
		if (connection != null)
			closeConnection();
	}

	/**
	 * Transaction start <br/>
	 * <p/>
	 * Setting autoCommit=false <br/>
	 * 相当于JDBC事务的begin
	 * */
	public void beginTrans() {
		try {
			getConnection().setAutoCommit(false);
		} catch (SQLException e) {
			throw new EasysqlException(e);
		}
	}

	/**
	 * Submit transaction <br/>
	 * <p/>
	 * 1.Commit <br/>
	 * 2.Restore autoCommit=true <br/>
	 * */
	public void commitTrans() {
		try {
			getConnection().commit();
			// Auto-commit is switched back on so that later calls on this instance commit on their
			// own again.
			getConnection().setAutoCommit(true);
		} catch (SQLException e) {
			throw new EasysqlException(e);
		}
	}

	/**
	 * Roll back transaction <br/>
	 * Restore autoCommit=true <br/>
	 * */
	public void rollback() {
		try {
			getConnection().rollback();
			getConnection().setAutoCommit(true);
		} catch (SQLException e) {
			throw new EasysqlException(e);
		}
	}

	public PreparedStatement createPst(String sql, Object... paramValues) {
		if (EasySqlConfig.showSql) {
			Log.debug("\u93b5\u0446\ue511:" + sql);
		}
		try {
			PreparedStatement pst = getConnection().prepareStatement(sql);
			// JDBC indices start at 1, so array index 0 fills the first ?. The number of values
			// must match the number of placeholders.
			for (int i = 0; i < paramValues.length; i++) {
				pst.setObject(i + 1, paramValues[i]);
			}
			return pst;
		} catch (SQLException ex) {
			throw new EasySqlException(ex);
		}
	}

	/**
	 * The update operation is performed
	 * 
	 * @param sql
	 *            Execution of the SQL command
	 * @param paramValues
	 *            The value of the parameter SQL statement
	 * @throws EasySqlException
	 */
	public int execute(String sql, Object... paramValues) {
		PreparedStatement pst = null;
		try {
			pst = createPst(sql, paramValues);
			return pst.executeUpdate();
		} catch (SQLException ex) {
			throw new EasySqlException(ex);
		} finally {
			// The statement is closed even when the update throws. A failure while closing is
			// rethrown from finally and replaces any earlier exception.
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException e) {
					throw new EasySqlException(e);
				}
			}
		}
	}

	public DataTable queryDataTable(String sql, Object... paramValues) {
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			pst = createPst(sql, paramValues);
			rs = pst.executeQuery();
			DataTable dt = new DataTable();
			// Each row becomes a DataRow keyed by column name and is added in result order. An
			// empty result gives an empty table, never null.
			while (rs.next()) {
				int columnCount = rs.getMetaData().getColumnCount();
				DataRow dr = new DataRow(dt);
				for (int i = 0; i < columnCount; i++) {
					String key = rs.getMetaData().getColumnName(i + 1);
					Object value = rs.getObject(i + 1);
					dr.put(key, value);
				}
				dt.getRows().add(dr);
			}
			return dt;
		} catch (SQLException e) {
			throw new EasySqlException(e);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					throw new EasySqlException(e);
				}
			}
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException e) {
					throw new EasySqlException(e);
				}
			}
		}
	}

	/**
	 * 通过sql执行查询操作
	 * 
	 * @param sql
	 *            sql语句
	 * @param paramValues
	 *            sql所带参数值
	 * @return
	 */
	public <T> List<T> queryBySql(Class<T> entityClass, String sql,
			Object... paramValues) {
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			pst = createPst(sql, paramValues);
			rs = pst.executeQuery();
			// The list is built completely while the result set is still open, before finally
			// closes it.
			return DBUtil.resultToList(rs, entityClass);
		} catch (SQLException e) {
			throw new EasySqlException(e);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					throw new EasySqlException(e);
				}
			}
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException e) {
					throw new EasySqlException(e);
				}
			}
		}
	}

	/**
	 * Subclasses wrap sql so that it returns at most max rows starting at start. query calls this
	 * only when either value is non-zero.
	 */
	protected abstract String packMax(String sql, int start, int max);

	/**
	 * 查询数据
	 * 
	 * @param sql
	 *            根据该sql语句查询
	 * @param pageInfo
	 *            分页信息
	 * @param paramValues
	 *            sql语句参数
	 * @return 一页的数据
	 */
	public PageInfo<DataRow> queryPage( String sql,
			PageInfo pageInfo, Object... paramValues) {
		// Two queries run with the same parameters: a count over sql wrapped as a subquery, then
		// sql with a limit clause. For example, page 3 with size 10 appends limit 20,10. The
		// pageInfo passed in is filled in and returned itself.
		String sqlCount = DBUtil.getCountSql(sql);// 查询总数的sql
		String sqlPage = DBUtil.getLimitString(sql, pageInfo.getPage(),
				pageInfo.getPageSize());// 查询当前页的sql
		pageInfo.setTotal(total( sqlCount, paramValues));
		DataTable dt = queryDataTable(sqlPage, paramValues);
		pageInfo.setData(dt.getRows());
		return pageInfo;
	}

	/**
	 * 查询数据
	 * 
	 * @param sql
	 *            用?占位
	 * @param restrains
	 *            约束
	 * */
	public PageInfo<DataRow> queryPageBySqlRestrain(String sql,
			PageInfo pageInfo, Restrain... restrains) {
		// Restrain conditions are appended to the caller's sql, and their values are collected in
		// placeholder order.
		List paramValues = new ArrayList();
		StringBuilder sqlB = new StringBuilder(sql);
		DBUtil.transSqlWhere(sqlB, paramValues, restrains);
		return queryPage(sqlB.toString(), pageInfo,
				paramValues.toArray());
	}

	/**
	 * 返回第一列第一行的数据
	 * 
	 * @param sql
	 *            查询的sql语句
	 * @param paramValues
	 *            sql语句参数的值
	 * @return 返回第一列第一行的对象，返回null说明没有
	 */
	public Object queryScalar(String sql, Object... paramValues) {
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			pst = createPst(sql, paramValues);
			rs = pst.executeQuery();
			Object result = null;
			// Only column 1 of the first row is read. When there are no rows, the result is null.
			if (rs.next()) {
				result = rs.getObject(1);
			}
			return result;
		} catch (SQLException ex) {
			throw new EasySqlException(ex);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					throw new EasySqlException(e);
				}
			}
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException e) {
					throw new EasySqlException(e);
				}
			}
		}
	}

	/**
	 * 查询统计条数
	 * 
	 * @param sql
	 *            sql语句
	 * @param paramValues
	 *            sql语句参数的值
	 * @return 满足条件条数
	 */
	public int total(String sql, Object... paramValues) {
		// If the query yields no rows, queryScalar returns null and the toString call throws a
		// NullPointerException.
		return Integer.parseInt(queryScalar(sql, paramValues).toString());
	}

	/**
	 * 根据约束条件查询
	 * 
	 * @param entityClass
	 *            查询到的对象是该类的
	 * @param restrains
	 *            约束条件
	 * @return 查询到的对象包装在list中
	 */
	public <T> List<T> query(Class<T> entityClass,Restrain... restrains) {

		// start and max are read only here, because transSqlWhere has no case for them and adds no
		// condition for them. If either appears more than once, the last one wins. For example,
		// start 20 with max 10 calls packMax(sql, 20, 10).
		List paramValues = new ArrayList();
		String sql = DBUtil.transSqlWhere(entityClass, paramValues,
				restrains);
		int start = 0, max = 0;
		for (Restrain restrain : restrains) {
			switch (restrain.getRestrainType()) {
			case start:
				start = Integer.parseInt(restrain.getValues()[0].toString());
				break;
			case max:
				max = Integer.parseInt(restrain.getValues()[0].toString());
				break;
			}
		}
		if (start != 0 || max != 0) {
			sql = packMax(sql, start, max);
		}
		return queryBySql(entityClass, sql, paramValues.toArray());
	}

	/**
	 * 根据约束条件查询
	 * 
	 * @param entityClass
	 * @param restrains
	 *            约束条件
	 * @return
	 */
	public int total(Class<?> entityClass, Restrain... restrains) {

		List paramValues = new ArrayList();
		String sql = DBUtil.transSqlWhere(entityClass, paramValues,
				restrains);
		// The select that query would build is wrapped in count(*), so any order by stays inside
		// the subquery.
		sql = DBUtil.getCountSql(sql);
		return total(sql, paramValues.toArray());
	}

	/**
	 * 根据查询语句分页
	 * 
	 * @param sql
	 *            查询语句
	 * @param pageInfo
	 *            分页信息
	 * @param paramValues
	 *            sql语句参数的值
	 * @return 查询出来带分页信息的数据
	 */
	public <T> PageInfo<T> queryPageBySql(Class<T> entityClass,
			String sql, PageInfo<T> pageInfo, Object... paramValues) {
		// Uses the same count-then-limit scheme as the DataRow queryPage, but maps rows to
		// entityClass.
		String sqlCount = DBUtil.getCountSql(sql);// 查询总数的sql
		String sqlPage = DBUtil.getLimitString(sql, pageInfo.getPage(),
				pageInfo.getPageSize());// 查询当前页的sql
		pageInfo.setTotal(total(sqlCount, paramValues));
		List<T> data = queryBySql(entityClass, sqlPage, paramValues);
		pageInfo.setData(data);
		return pageInfo;
	}

	/**
	 * 根据约束条件分页
	 * 
	 * @param entityClass
	 *            查询到的对象是该类的
	 * @param pageInfo
	 *            分页信息
	 * @param restrains
	 *            约束条件
	 * @return 查询出来带分页信息的数据
	 */
	public <T> PageInfo<T> queryPage(Class<T> entityClass,
			PageInfo<T> pageInfo, Restrain... restrains) {
		List paramValues = new ArrayList();
		// start and max restrains are not applied here; paging comes only from pageInfo.
		String sql = DBUtil.transSqlWhere(entityClass, paramValues,
				restrains);
		return this.queryPageBySql(entityClass, sql, pageInfo,
				paramValues.toArray());
	}

	/**
	 * 根据Id查询
	 * 
	 * @param entityClass
	 *            查询数据的泛型
	 * @param id
	 *            id
	 * @return 成功返回查找到的对象，失败返回null
	 */
	public <T> T queryById(Class<T> entityClass, int id) {
		// If several rows have this id, the first row returned is used.
		List<T> list = query(entityClass, Restrain.eq("id", id));
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * 往数据表插入一条数据
	 * 
	 * @param entity
	 *            必须是一个javabean
	 * @param autoSetId
	 *            插入成功之后是否需要给entity里面的Id属性赋值
	 */
	public void add(Object entity, Boolean autoSetId) {
		String tableName = DBUtil.getTableName(entity.getClass());
		add(tableName, entity, autoSetId);
	}

	/**
	 * 往表里插入一条数据，会以javabean的所有带值的get开头的方法的属性名为列名和值来构造sql
	 * 
	 * @param tableName
	 *            表名
	 * @param entity
	 *            javabean对象
	 */
	public void add(String tableName, Object entity) {
		add(tableName, entity, false);
	}

	/**
	 * 往表里插入一条数据，会以javabean的所有带值的get开头的方法的属性名为列名和值来构造sql < br />
	 * 
	 * @param tableName
	 *            表名
	 * @param entity
	 *            javabean对象
	 * @param autoSetId
	 *            插入成功之后是否需要给model里面的Id属性赋值
	 */
	public void add(String tableName, Object entity, Boolean autoSetId) {
		// Every public no-argument getter except getId and getClass adds a column, named by the
		// getter without get, when its value is non-null. The id column is therefore never
		// written. Columns and values come from the same loop, so they stay aligned whatever order
		// getMethods gives. For example, getName returning a value and getAge returning null give
		// insert into T(Name) values(?). Primitive getters box to non-null, so they are always
		// included.
		try {
			StringBuilder sql1 = new StringBuilder();
			List<Object> paramValues = new ArrayList<Object>();
			Method[] methods = entity.getClass().getMethods();
			for (Method method : methods) {
				if (!method.getName().toLowerCase().equals("getid")
						&& !method.getName().toLowerCase().equals("getclass")
						&& method.getName().startsWith("get")
						&& method.getParameterTypes().length == 0) {

					Object obj = method.invoke(entity);
					if (obj != null) {
						if (sql1.length() > 0)
							sql1.append(",");
						sql1.append(method.getName().substring(3));
						paramValues.add(obj);
					}
				}
			}

			if (paramValues.size() == 0) {
				throw new EasySqlException("\u7035\u7845\u8584\u6d93\ue15d\u7b09\u9356\u546d\u60c8\u6d60\u8bb3\u7d8d\u93c1\u7248\u5d41");
			}

			// One placeholder is made per value, so three values give ?,?,?.
			StringBuilder sql2 = new StringBuilder("?");
			for (int i = 1; i < paramValues.size(); i++) {
				sql2.append(",?");
			}

			String sql = "insert into " + tableName + "(" + sql1 + ")"
					+ " values(" + sql2 + ")";
			if (autoSetId) {
				// After the insert, the id is read through AutoIncreSql on the same connection,
				// parsed as an int and passed to SetIdValue.
				try {
					this.execute(sql, paramValues.toArray());
					String sql_autoIncreSql = AutoIncreSql(tableName);
					Object id = Integer.parseInt(queryScalar(sql_autoIncreSql)
							.toString());
					SetIdValue(entity, id);
				} catch (Exception ex) {
					throw new EasySqlException(ex);
				}

			} else {
				this.execute(sql, paramValues.toArray());
			}
		} catch (Exception ex) {
			throw new EasySqlException(ex);
		}
	}

	/**
	 * Invokes the first public method named exactly setId with the value, which is an Integer when
	 * called from add. A null model, or a model without such a method, is left unchanged.
	 */
	private void SetIdValue(Object model, Object value) {
		if (model == null) {
			return;
		}
		Method[] methods = model.getClass().getMethods();
		for (Method method : methods) {
			if (method.getName().equals("setId")) {
				try {
					method.invoke(model, value);
				} catch (Exception e) {
					throw new EasysqlException(e);
				}
				break;
			}
		}
	}

	/**
	 * 往数据表模型里插入一条数据(不需要自动赋Id值的情况)
	 * 
	 * @param entity
	 *            javabean
	 */
	public void add(Object entity) {
		add(entity, false);
	}

	/**
	 * 往数据表模型里插入数据，自动赋值Id值
	 * 
	 * @param entity
	 *            必须是一个javabean
	 */
	public void add_autoSetId(Object entity) {
		add(entity, true);
	}

	/**
	 * Insert and count run in one transaction. If more than maxCount rows match restrains after
	 * the insert, it is rolled back and false is returned. For example, with maxCount 5 and five
	 * matching rows, a matching insert makes total 6, so the insert is undone.
	 */
	public <T> boolean add(T entity, int maxCount, Restrain... restrains) {
		try {
			beginTrans();
			add(entity);
			int total = total(entity.getClass(), restrains);
			if (total > maxCount) {
				rollback();
				return false;
			}
			commitTrans();
			return true;
		} catch (Exception ex) {
			// Rolling back also restores auto-commit before the exception is rethrown.
			rollback();
			throw new EasysqlException(ex);
		}
	}

	/**
	 * 修改根据Id修改数据
	 * 
	 * @param entity
	 */
	public <T> void modify(T entity) {
		// Updates the row whose id equals readId(entity), which is 0 when the entity has no getId.
		modifys(entity, Restrain.eq("id", DBUtil.readId(entity)));
	}

	/**
	 * 修改数据
	 * 
	 * @param entity
	 *            需要修改的对象
	 * @param maxCount
	 *            最大数量
	 * @param restrains
	 *            条件
	 * @return 是否修改成功
	 */
	public <T> boolean modify(T entity, int maxCount, Restrain[] restrains) {
		try {
			beginTrans();
			modify(entity);
			int total = total(entity.getClass(), restrains);
			if (total > maxCount) {
				rollback();
				return false;
			}
			commitTrans();
			return true;
		} catch (Exception ex) {
			rollback();
			throw new EasysqlException(ex);
		}
	}

	/**
	 * 修改
	 * 
	 * @param entity
	 *            实例对象
	 * @param restrains
	 *            约束
	 */
	public <T> int modifys(T entity, Restrain... restrains) {
		// Collects columns the same way as add, but also skips int getters returning 0, so this
		// method cannot set an int column to 0. The set values go into paramValues before the
		// restrain values, in the same order as the placeholders.
		try {
			String tableName = DBUtil.getTableName(entity.getClass());
			StringBuilder sql1 = new StringBuilder();
			List<Object> paramValues = new ArrayList<Object>();
			Method[] methods = entity.getClass().getMethods();
			for (Method method : methods) {
				if (!method.getName().toLowerCase().equals("getid")
						&& !method.getName().toLowerCase().equals("getclass")
						&& method.getName().startsWith("get")
						&& method.getParameterTypes().length == 0) {

					Object obj = method.invoke(entity);
					if (obj != null && (!method.getReturnType().equals(int.class) || (Integer)obj!= 0 )) {
						if (sql1.length() > 0)
							sql1.append(",");
						sql1.append(method.getName().substring(3) + "=?");
						paramValues.add(obj);
					}
				}
			}

			if (paramValues.size() == 0) {
				throw new EasySqlException("\u7035\u7845\u8584\u6d93\ue15d\u7b09\u9356\u546d\u60c8\u6d60\u8bb3\u7d8d\u93c1\u7248\u5d41");
			}

			// The where 1=1 lets transSqlWhere append conditions that start with and. With no
			// restrains, every row of the table is updated.
			StringBuilder sql = new StringBuilder("update " + tableName
					+ " set " + sql1 + " where 1=1 ");
			DBUtil.transSqlWhere(sql, paramValues, restrains);
			return this.execute(sql.toString(), paramValues.toArray());
		} catch (Exception ex) {
			throw new EasySqlException(ex);
		}
	}

	/**
	 * 根据Id删除数据
	 * 
	 * @param entityClass
	 *            数据表模型实体类
	 * @param id
	 *            删除的数据的id
	 */
	public int delById(Class<?> entityClass, int id) {
		String tableName = DBUtil.getTableName(entityClass);
		// The int id is joined straight into the text, so the statement runs without parameters.
		// The method returns the number of deleted rows.
		String sql = "delete from " + tableName + " where id=" + id + "";
		return this.execute(sql);
	}
}
