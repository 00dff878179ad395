/*
 * Runs the database class and the helper against a live MySQL server. setUp rebuilds easysql_book
 * with three rows and an empty Note table before every test, and tearDown drops both and closes
 * the connection. Most checks go through db, whose connection opens on first use. Some reads go
 * through helper instead, so a count there shows what another connection can see. The capped add
 * and modify tests rely on a rollback when a count passes the cap.
 */
package top.appx.easysql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import top.appx.easysql.data.DataRow;
import top.appx.easysql.data.DataTable;
import top.appx.easysql.data.PageInfo;
import top.appx.easysql.ex.EasySqlException;

/**
 * The jobs against the local server: easysql_book holds A (100 pages), B (200) and C (300), ids 1 to 3.
 */
public class MySqlDatabaseTest {

	/** A bean whose table is named by its class. */
	public static class Note {
		private int id;
		private String body;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getBody() {
			return body;
		}

		public void setBody(String body) {
			this.body = body;
		}
	}

	/**
	 * Rebuilt in setUp for every test and closed in tearDown, so each test starts with its own
	 * connection.
	 */
	private MySqlDatabase db;
	/**
	 * Built from the same settings as Example; its calls do not go through db's connection.
	 */
	private MySqlDBHelper helper = DBHelperFactory.createMySqlDBHelper(Example.URL, Example.USER, Example.PASSWORD);

	@Before
	public void setUp() throws Exception {
		db = DBFactory.createMySqlDatabase(Example.URL, Example.USER, Example.PASSWORD);
		Example.createBookTable(db);
		// Because the table was just recreated, one multi-row insert gives A, B and C the ids 1, 2
		// and 3, in that order.
		db.execute("insert into easysql_book(title, pages) values(?, ?), (?, ?), (?, ?)", "A", 100, "B", 200, "C", 300);
		db.execute("drop table if exists Note");
		// Recreated empty, so the add test can read back its note with get(0).
		db.execute("create table Note(id int primary key auto_increment, body varchar(50))");
	}

	@After
	public void tearDown() {
		// Drops come before close, since execute needs the open connection.
		db.execute("drop table easysql_book");
		db.execute("drop table Note");
		db.close();
	}

	private static String titles(List<Book> books) {
		// Concatenates the titles in list order, for example A then B gives "AB", so one assert
		// checks both content and order.
		StringBuilder titles = new StringBuilder();
		for (Book book : books) {
			titles.append(book.getTitle());
		}
		return titles.toString();
	}

	private int rowsSeenByAnotherConnection() {
		// Reads through helper, not db, so a change counts here only after db's connection has
		// made it visible to others.
		return helper.queryDataTable("select id from easysql_book").getRows().size();
	}

	@Test
	public void connectionOpensOnFirstUseAndCanBeOpenedAgainAfterClose() throws Exception {
		MySqlDatabase other = DBFactory.createMySqlDatabase(Example.URL, Example.USER, Example.PASSWORD);
		// No connection exists until the first statement; total opens one, close sets it back to
		// null, and the next total opens another.
		assertNull(other.connection);
		assertEquals(3, other.total("select count(*) from easysql_book"));
		assertNotNull(other.connection);
		other.close();
		assertNull(other.connection);
		assertEquals(3, other.total("select count(*) from easysql_book"));
		other.close();
	}

	@Test
	public void executeReturnsTheAffectedRowCount() {
		// Only B (200) and C (300) have more than 150 pages, so two rows change.
		assertEquals(2, db.execute("update easysql_book set pages = ? where pages > ?", 1, 150));
	}

	@Test
	public void queryDataTableMapsEachRowByColumnName() {
		DataTable table = db.queryDataTable("select title, pages from easysql_book where id = ?", 2);
		assertEquals(1, table.getRows().size());
		DataRow row = table.getRows().get(0);
		assertEquals("B", row.get("title"));
		assertEquals(200, row.get("pages"));
		// Each row points back to the table it came in.
		assertSame(table, row.getTable());
	}

	@Test
	public void queryScalarReadsTheFirstValueOrNull() {
		assertEquals("C", db.queryScalar("select title from easysql_book where pages > ?", 250));
		// No book has more than 999 pages, so the scalar is null rather than an error.
		assertNull(db.queryScalar("select title from easysql_book where pages > ?", 999));
		// B and C have at least 200 pages, giving 2.
		assertEquals(2, db.total("select count(*) from easysql_book where pages >= ?", 200));
	}

	@Test
	public void queryBySqlFillsBeansThroughTheirSetters() {
		// A (100) and B (200) are under 250 pages; ordering by id puts A first.
		List<Book> books = db.queryBySql(Book.class, "select * from easysql_book where pages < ? order by id", 250);
		assertEquals("AB", titles(books));
		assertEquals(2, books.get(1).getId());
		assertEquals(200, books.get(1).getPages());
		// setters without a column are skipped; a BIGINT column fills an int setter
		assertEquals("B", db.queryBySql(Book.class, "select title from easysql_book where id = ?", 2).get(0).getTitle());
		// B has 200 pages, so the computed column gives 400.
		assertEquals(400, db.queryBySql(Book.class, "select id, title, pages * 2 as pages from easysql_book where id = ?", 2)
				.get(0).getPages());
	}

	@Test
	public void queryAndTotalApplyTheRestrains() {
		Restrain[] restrains = { new Restrain(RestrainType.gt, "pages", 100), new Restrain(RestrainType.orderDesc, "pages") };
		// gt 100 keeps B and C, and orderDesc on pages puts C first; total counts the same two
		// rows.
		assertEquals("CB", titles(db.query(Book.class, restrains)));
		assertEquals(2, db.total(Book.class, restrains));
	}

	@Test
	public void queryLimitsWithStartOrMaxAlone() {
		Restrain byId = new Restrain(RestrainType.order, "id");
		// start 1 skips A, leaving BC.
		assertEquals("BC", titles(db.query(Book.class, byId, new Restrain(RestrainType.start, null, 1))));
		// max 2 keeps the first two, AB.
		assertEquals("AB", titles(db.query(Book.class, byId, new Restrain(RestrainType.max, null, 2))));
		// Skipping one and keeping one leaves only B.
		assertEquals("B", titles(db.query(Book.class, byId, new Restrain(RestrainType.start, null, 1),
				new Restrain(RestrainType.max, null, 1))));
	}

	@Test
	public void queryByIdFindsTheRowOrNull() {
		assertEquals("B", db.queryById(Book.class, 2).getTitle());
		// No row has id 99, so the result is null.
		assertNull(db.queryById(Book.class, 99));
	}

	@Test
	public void pagesCountAllRowsAndHoldOnePage() {
		// pages > 100 leaves B and C, so total is 2; page 2 of size 1 skips one row and holds C.
		PageInfo<DataRow> rows = db.queryPage("select * from easysql_book where pages > ? order by id",
				new PageInfo<DataRow>(2, 1), 100);
		assertEquals(2, rows.getTotal());
		assertEquals("C", rows.getData().get(0).get("title"));

		// lt 300 keeps A and B, and orderDesc on id puts B first; page 1 of size 2 holds both.
		rows = db.queryPageBySqlRestrain("select * from easysql_book", new PageInfo<DataRow>(1, 2),
				new Restrain(RestrainType.lt, "pages", 300), new Restrain(RestrainType.orderDesc, "id"));
		assertEquals(2, rows.getTotal());
		assertEquals("B", rows.getData().get(0).get("title"));
		assertEquals(2, rows.getData().size());

		// All three rows count; page 2 of size 2 skips two rows, leaving only C.
		PageInfo<Book> books = db.queryPageBySql(Book.class, "select * from easysql_book order by id", new PageInfo<Book>(2, 2));
		assertEquals(3, books.getTotal());
		assertEquals("C", titles(books.getData()));

		// gt 100 leaves B and C; page 1 of size 1, ordered by id, holds B.
		books = db.queryPage(Book.class, new PageInfo<Book>(1, 1), new Restrain(RestrainType.gt, "pages", 100),
				new Restrain(RestrainType.order, "id"));
		assertEquals(2, books.getTotal());
		assertEquals("B", titles(books.getData()));
	}

	@Test
	public void addInsertsTheBeanIntoItsTable() {
		Book book = new Book("D", 400);
		// The table already holds ids 1 to 3, so the new row gets 4, and it is written back into
		// the bean.
		db.add_autoSetId(book);
		assertEquals(4, book.getId());
		assertEquals(400, db.queryById(Book.class, 4).getPages());

		Note note = new Note();
		note.setBody("hello");
		// Note has no annotation, and setUp made its table empty, so the note read back is this
		// one.
		db.add(note);
		assertEquals("hello", db.query(Note.class).get(0).getBody());
		// A Note whose body was never set makes add throw EasySqlException.
		assertThrows(EasySqlException.class, () -> db.add(new Note()));
	}

	@Test
	public void addWithinACapRollsBackWhenOverIt() throws Exception {
		// B and C already pass this restrain, so the count is 2 before any insert.
		Restrain thick = new Restrain(RestrainType.gt, "pages", 150);
		// With D the count would be 3, over the cap of 2, so add returns false and the row is
		// rolled back.
		assertFalse(db.add(new Book("D", 400), 2, thick));
		assertEquals(3, db.total(Book.class));
		// 3 is within a cap of 3, so the row stays. The other connection's count of 4 shows it was
		// committed.
		assertTrue(db.add(new Book("D", 400), 3, thick));
		assertEquals(4, rowsSeenByAnotherConnection());
		assertThrows(EasysqlException.class, () -> db.add(new Note(), 9));
		// After the capped adds, including the one that threw, the connection is back in
		// auto-commit mode.
		assertTrue(db.connection.getAutoCommit());
	}

	@Test
	public void modifyLeavesNullAndZeroOut() {
		Book pagesOnly = new Book(null, 250);
		pagesOnly.setId(2);
		// The null title is left out of the update, so id 2 keeps title B and gets 250 pages.
		db.modify(pagesOnly);
		Book titleOnly = new Book("Z", 0);
		// pages > 200 now matches B (250) and C (300). The zero pages are left out, so only their
		// titles become Z.
		assertEquals(2, db.modifys(titleOnly, new Restrain(RestrainType.gt, "pages", 200)));
		assertEquals("AZZ", titles(db.query(Book.class, new Restrain(RestrainType.order, "id"))));
		assertEquals(250, db.queryById(Book.class, 2).getPages());
	}

	@Test
	public void modifyWithinACapRollsBackWhenOverIt() {
		Book book = db.queryById(Book.class, 1);
		book.setPages(500);
		// Only C passes gt 250 before the change; with A at 500 the count becomes 2.
		Restrain[] thick = { new Restrain(RestrainType.gt, "pages", 250) };
		// 2 is over a cap of 1, so the change is rolled back and A keeps 100 pages.
		assertFalse(db.modify(book, 1, thick));
		assertEquals(100, db.queryById(Book.class, 1).getPages());
		// 2 is within a cap of 2, so the change stays.
		assertTrue(db.modify(book, 2, thick));
		assertEquals(500, db.queryById(Book.class, 1).getPages());
	}

	@Test
	public void delByIdRemovesTheRow() {
		// The returned 1 is the number of rows deleted.
		assertEquals(1, db.delById(Book.class, 2));
		assertNull(db.queryById(Book.class, 2));
	}

	@Test
	public void transactionsRollBackOrCommit() {
		db.beginTrans();
		db.execute("delete from easysql_book");
		// The rollback undoes the delete, so all three rows are back.
		db.rollback();
		assertEquals(3, db.total(Book.class));
		db.beginTrans();
		db.execute("delete from easysql_book where id = ?", 1);
		db.commitTrans();
		// The committed delete of id 1 is seen by another connection, leaving two rows.
		assertEquals(2, rowsSeenByAnotherConnection());
	}

	@Test
	public void helperRunsEachCallOnItsOwnDatabase() throws Exception {
		// Each helper call runs on its own; the update of id 1 to 150 pages is read back by the
		// next call.
		assertEquals(1, helper.execute("update easysql_book set pages = ? where id = ?", 150, 1));
		assertEquals(150, helper.queryDataTable("select pages from easysql_book where id = ?", 1).getRows().get(0).get("pages"));
		// After the update, only B (200) and C (300) have more than 150 pages.
		assertEquals("BC", titles(helper.query(Book.class, new Restrain(RestrainType.gt, "pages", 150))));
		assertEquals("C", titles(helper.queryBySql(Book.class, "select * from easysql_book where pages > ?", 200)));
	}

	@Test
	public void showSqlLogsEachStatementAtDebugOnTheEasysqlLogger() {
		StringWriter log = new StringWriter();
		// Captures messages on the easysql logger as level, logger name and message.
		WriterAppender appender = new WriterAppender(new PatternLayout("%p %c %m%n"), log);
		Logger.getLogger("easysql").addAppender(appender);
		try {
			db.queryScalar("select 1");
			EasySqlConfig.showSql = false;
			// With showSql off this statement is not logged, so the captured text ends with the
			// first statement.
			db.queryScalar("select 2");
		} finally {
			// The flag is shared static state and the appender stays on the logger, so both are
			// undone in finally for the other tests.
			EasySqlConfig.showSql = true;
			Logger.getLogger("easysql").removeAppender(appender);
		}
		String out = log.toString();
		assertTrue(out, out.startsWith("DEBUG easysql ") && out.endsWith(":select 1" + System.lineSeparator()));
	}

	@Test
	public void failuresComeOutAsEasySqlException() {
		// A missing table surfaces as EasySqlException from both execute and queryBySql.
		assertThrows(EasySqlException.class, () -> db.execute("delete from no_such_table"));
		assertThrows(EasySqlException.class, () -> db.queryBySql(Book.class, "select * from no_such_table"));
	}

}
