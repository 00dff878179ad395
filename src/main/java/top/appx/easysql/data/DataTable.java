/*
 * Wraps one mutable list, created empty, that getRows returns itself, so rows are added through
 * it.
 */
package top.appx.easysql.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows that a query returns, in their order.
 */
public class DataTable {

    private List<DataRow> rows = new ArrayList<DataRow>();

    public List<DataRow> getRows() {
        return rows;
    }

}
