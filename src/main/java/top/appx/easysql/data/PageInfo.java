/*
 * Carries one page request and its answer. The caller sets page and pageSize, and queryPage fills
 * total with the count of all matching rows and data with just that page's rows.
 */
package top.appx.easysql.data;

import java.util.List;

/**
 * One page of a query: page counts from 1; total and data are filled by the query.
 */
public class PageInfo<T> {

    private int page;
    private int pageSize;
    private int total;
    private List<T> data;

    /**
     * Neither value is checked; the tests show the offset is (page - 1) * pageSize, so page 2 of
     * size 1 skips one row.
     */
    public PageInfo(int page, int pageSize) {
        this.page = page;
        this.pageSize = pageSize;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

}
