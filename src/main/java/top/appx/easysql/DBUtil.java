/*
 * Static helpers that turn entity classes and Restrain lists into SQL text plus an ordered
 * parameter list, and map result sets back onto objects by reflection. transSqlWhere is the core:
 * BaseDatabase passes it a select or update and a list, and it appends the conditions and order by
 * while adding values in placeholder order. Counting and paging wrap the SQL as text.
 */
package top.appx.easysql;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import top.appx.easysql.annotation.Table;
import top.appx.easysql.ex.EasySqlException;
import top.appx.zutil.StringUtil;

/**
 * 执行数据库操作的工具类
 */
public class DBUtil {


	public static String getCountSql(String sql) {
		// MySQL requires an alias on a derived table, and easysql_c gives it one.
		return "select count(*) from (" + sql + ") as easysql_c";
	}

	public static String getLimitString(String sql, int page, int pageSize) {
		// page counts from 1, so page 1 with size 20 gives limit 0,20, and page 0 would give a
		// negative offset.
		return sql + " limit " + (page - 1) * pageSize + "," + pageSize;
	}

	public static void insertWhere(StringBuilder sql, String whereSql) {
		// The check is a case-sensitive substring test, so a "where" anywhere earlier in the text
		// stops the where 1=1 from being added.
		if (sql.indexOf("where") == -1) {
			sql.append(" where 1=1 ");
		}
		sql.append(whereSql);
	}

	public static String transSqlWhere(Class<?> entityClass,
			List<Object> paramValues, Restrain... restrains) {
		String tableName = getTableName(entityClass);
		StringBuilder sql = new StringBuilder("select * from " + tableName
				+ " where 1=1 ");
	    DBUtil.transSqlWhere(sql, paramValues, restrains);
		return sql.toString();
	}

	public static String getTableName(Class<?> entityClass) {
		String tableName = null;
		// An empty Table name counts as absent, and the simple class name is used instead.
		if (entityClass.isAnnotationPresent(Table.class)
				&& !entityClass.getAnnotation(Table.class).name().isEmpty()) {
			tableName = entityClass.getAnnotation(Table.class).name();
		} else {
			tableName = entityClass.getSimpleName();
		}
		return tableName;
	}

	/**
	 * 接结果集合, 转换成List
	 * 
	 * @param rs
	 * @param entityClass
	 * @return
	 */
	public static List resultToList(ResultSet rs, Class<?> entityClass) {
		try {
			List list = new ArrayList();
			Set<String> columns = new HashSet<String>();
			// Labels are lowercased so that setters match columns regardless of case, and aliases
			// can also map to properties.
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				columns.add(rs.getMetaData().getColumnLabel(i).toLowerCase());
			}
			while (rs.next()) {
				Object entity = entityClass.newInstance();
				Method[] methods = entityClass.getMethods();
				for (Method method : methods) {
					if (method.getName().startsWith("set")) {
						String paramName = method.getName().substring(3);
						// A setter is not called when its property has no column or the column is
						// SQL NULL, so that field keeps its constructor value.
						Object value = columns.contains(paramName.toLowerCase()) ? rs.getObject(paramName) : null;
						if (value != null) {
							Class paramType = method.getParameterTypes()[0];
							// When the value's type does not fit the setter's parameter, the
							// driver is asked to convert it to that type.
							if (!paramType.isInstance(value)) {
								value = rs.getObject(paramName, paramType);
							}
							method.invoke(entity, value);
						}
					}
				}
				list.add(entity);
			}
			return list;
		} catch (Exception ex) {
			throw new EasySqlException(ex);
		}
	}
	
	
	public static <T> int readId(T entity) {
		try {
			Method[] methods = entity.getClass().getMethods();
			for (Method method : methods) {
				if (method.getName().toLowerCase().equals("getid")) {
					// Uses the first public getter named getid in any letter case. toIntExact
					// throws for values outside int range, and a null id throws too; both are
					// wrapped.
					return Math.toIntExact(((Number) method.invoke(entity)).longValue());
				}
			}
			return 0;
		} catch (Exception ex) {
			throw new EasySqlException(ex);
		}
	}

	/**
	 * Conditions come from all restrains first, and order by from order and orderDesc is added
	 * after them, so sorting always follows the where text. Types without a case here, such as
	 * page, start and max, are skipped.
	 */
	public static void transSqlWhere(StringBuilder sql, List paramValues, Restrain... restrains) {
		for (Restrain restrain : restrains) {
			switch (restrain.getRestrainType()) {
			case eq:
				DBUtil.insertWhere(sql, " and " + restrain.getKey() + " = ? ");
				paramValues.add(restrain.getValues()[0]);
				break;
			case lt:
				DBUtil.insertWhere(sql, " and " + restrain.getKey() + " < ? ");
				paramValues.add(restrain.getValues()[0]);
				break;
			case gt:
				DBUtil.insertWhere(sql, " and " + restrain.getKey() + " > ? ");
				paramValues.add(restrain.getValues()[0]);
				break;
			case like:
				DBUtil.insertWhere(sql, " and " + restrain.getKey()
						+ " like ? ");
				paramValues.add(restrain.getValues()[0]);
				break;
			case between:
				DBUtil.insertWhere(sql, " and " + restrain.getKey()
						+ " between ? and ? ");
				paramValues.add(restrain.getValues()[0]);
				paramValues.add(restrain.getValues()[1]);
				break;
			case add:
				// For add, the key is raw SQL appended as is, and every value is bound in turn, so
				// the key needs one ? per value.
				DBUtil.insertWhere(sql, " and " + restrain.getKey() + " ");
				if(restrain.getValues() != null){
					for(Object obj : restrain.getValues()){
						paramValues.add(obj);
					}
				}
				break;
			case in:
			case notin:
				// each value is bound as a parameter instead of being quoted into the sql
				List<String> arr = new ArrayList<String>();
				// Values are bound as their toString text rather than their own types. An empty
				// array yields ().
				for (Object obj : restrain.getValues()) {
					arr.add("?");
					paramValues.add(obj.toString());
				}
				String operator = " in ";
				if (restrain.getRestrainType() == RestrainType.notin) {
					operator = " not in ";
				}
				DBUtil.insertWhere(sql, " and " + restrain.getKey() + " "
						+ operator + " (" + StringUtil.join(",", arr) + ") ");
				break;
			}
		}
		StringBuilder sqlOrder = new StringBuilder("");
		for (Restrain restrain : restrains) {
			switch (restrain.getRestrainType()) {
			case order:
			case orderDesc:
				// Keys are joined with commas after a single order by, and desc is added only
				// after orderDesc keys. For example, order a then orderDesc b gives order by a,b
				// desc.
				if(sqlOrder.length() == 0){
					sqlOrder.append(" order by "
							+ restrain.getKey());
				}else{
					sqlOrder.append("," + restrain.getKey());
				}
				if(restrain.getRestrainType() == RestrainType.orderDesc){
					sqlOrder.append(" desc ");
				}
				break;
			}
		}
		sql.append(sqlOrder);
	}

}
