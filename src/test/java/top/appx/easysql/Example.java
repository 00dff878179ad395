/*
 * Demo main that rebuilds the book table and then adds two books, getting their generated ids
 * back. It queries by a restrain, reads one page, modifies a book and deletes another. The
 * database is closed in finally even if a step fails.
 */
package top.appx.easysql;

import java.util.List;

import top.appx.easysql.data.DataRow;
import top.appx.easysql.data.PageInfo;

/**
 * Shows the library on the local server: run with mvn -B -q test-compile exec:java
 */
public class Example {

	/**
	 * MySqlDatabaseTest connects with these same three settings.
	 */
	public static final String URL = "jdbc:mysql://localhost:3306/test";
	public static final String USER = "root";
	public static final String PASSWORD = "";

	public static void main(String[] args) throws Exception {
		MySqlDatabase db = DBFactory.createMySqlDatabase(URL, USER, PASSWORD);
		try {
			createBookTable(db);
			Book first = new Book("First", 120);
			Book second = new Book("Second", 300);
			// On the freshly made table the two books get ids 1 and 2.
			db.add_autoSetId(first);
			db.add_autoSetId(second);
			System.out.println("added ids: " + first.getId() + ", " + second.getId());

			// Only Second, at 300 pages, passes the gt 200 restrain.
			List<Book> thick = db.query(Book.class, new Restrain(RestrainType.gt, "pages", 200));
			System.out.println("books over 200 pages: " + thick);

			// Page 2 of size 1, ordered by id, holds the Second row; total counts both rows.
			PageInfo<DataRow> page = db.queryPage("select * from easysql_book order by id", new PageInfo<DataRow>(2, 1));
			System.out.println("page 2 of " + page.getTotal() + " rows: " + page.getData());

			first.setTitle("First, revised");
			db.modify(first);
			System.out.println("after modify: " + db.queryById(Book.class, first.getId()));

			// Afterwards only the First row, with its revised title, remains.
			db.delById(Book.class, second.getId());
			System.out.println("after delById: " + db.queryDataTable("select * from easysql_book").getRows());
		} finally {
			db.close();
		}
	}

	/**
	 * Dropping before creating restarts the auto ids at 1, which the tests' setUp relies on.
	 */
	static void createBookTable(BaseDatabase db) {
		db.execute("drop table if exists easysql_book");
		db.execute("create table easysql_book(id int primary key auto_increment, title varchar(50), pages int)");
	}

}
