/*
 * Checks the SQL text that DBUtil builds, with no database involved. It covers the where clause
 * and its bound values built from restrains, adding "where" only when it is missing, and the count
 * and limit wrappers used for paging.
 */
package top.appx.easysql;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DBUtilTest {

	@Test
	public void transSqlWhereBuildsEveryRestrainTypeWithItsValuesInOrder() {
		List<Object> values = new ArrayList<Object>();
		String sql = DBUtil.transSqlWhere(Book.class, values,
				new Restrain(RestrainType.orderDesc, "f"),
				new Restrain(RestrainType.eq, "a", 1),
				new Restrain(RestrainType.lt, "b", 2),
				new Restrain(RestrainType.gt, "c", 3),
				new Restrain(RestrainType.like, "d", "x%"),
				new Restrain(RestrainType.between, "e", 4, 5),
				new Restrain(RestrainType.add, "(g = ? or h = ?)", 6, 7),
				new Restrain(RestrainType.in, "i", 8, 9),
				new Restrain(RestrainType.notin, "j", 10),
				new Restrain(RestrainType.order, "k"),
				new Restrain(RestrainType.start, null, 20));
		// "where 1=1" lets every clause begin with "and". Order clauses go last, in the order
		// given: orderDesc f comes before order k. start adds nothing to this text.
		assertEquals("select * from easysql_book where 1=1  and a = ?  and b < ?  and c > ?  and d like ? "
				+ " and e between ? and ?  and (g = ? or h = ?)  and i  in  (?,?)  and j  not in  (?)  order by f desc ,k", sql);
		// Values follow clause order; in and notin add their values as strings ("8", "9", "10"),
		// while the rest keep their type.
		assertEquals(Arrays.<Object>asList(1, 2, 3, "x%", 4, 5, 6, 7, "8", "9", "10"), values);
	}

	@Test
	public void transSqlWhereAddsWhereOnlyToSqlWithoutOne() {
		StringBuilder plain = new StringBuilder("select * from t");
		// The first string has no "where", so one is added with 1=1. The second already has one,
		// so its clauses are just appended.
		StringBuilder filtered = new StringBuilder("select * from t where x = 1");
		DBUtil.transSqlWhere(plain, new ArrayList<Object>(), Restrain.eq("a", 1));
		DBUtil.transSqlWhere(filtered, new ArrayList<Object>(), Restrain.eq("a", 1));
		assertEquals("select * from t where 1=1  and a = ? ", plain.toString());
		assertEquals("select * from t where x = 1 and a = ? ", filtered.toString());
	}

	@Test
	public void countAndLimitWrapTheGivenSql() {
		assertEquals("select count(*) from (select * from t) as easysql_c", DBUtil.getCountSql("select * from t"));
		// Page 3 of size 10 skips (3 - 1) * 10 = 20 rows.
		assertEquals("select * from t limit 20,10", DBUtil.getLimitString("select * from t", 3, 10));
	}

}
