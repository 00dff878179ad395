/*
 * Column-name-to-value map that also keeps a reference to the table it came from.
 */
package top.appx.easysql.data;

import java.util.HashMap;

public class DataRow extends HashMap<String, Object> {

    /**
     * Assigned only in the constructor and never changed afterwards.
     */
    private DataTable table;

    public DataRow(DataTable dataTable) {
        this.table = dataTable;
    }


    public DataTable getTable() {
        return table;
    }

}
