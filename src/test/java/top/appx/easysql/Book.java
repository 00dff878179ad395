/*
 * Plain bean stored in easysql_book through its annotation. The library sets its fields through
 * the setters and reads them through the getters.
 */
package top.appx.easysql;

import top.appx.easysql.annotation.Table;

/**
 * A bean of the tests and the example, stored in the table its annotation names.
 */
@Table(name = "easysql_book")
public class Book {

	private int id;
	private String title;
	private int pages;

	public Book() {
	}

	/**
	 * Leaves id at 0; add_autoSetId writes the generated id back into it.
	 */
	public Book(String title, int pages) {
		this.title = title;
		this.pages = pages;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	/**
	 * Used in Example's printouts, for example Book(1, First, 120).
	 */
	public String toString() {
		return "Book(" + id + ", " + title + ", " + pages + ")";
	}

}
