/*
 * Supplies rows for table views: getRows builds two in-memory rows of id and name, and getStored
 * fetches names through a JDBC query.
 */
package testapp.controller;

import com.quavavo.jdbc2orm.JDBCConnector;
import com.quavavo.mvc.ext.Controller;

import java.sql.SQLException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Request controller whose rows the table views show.
 */
public class Table extends Controller {

    public void init() {
    }

    public List<Map> getRows() {
        List<Map> rows = new ArrayList<Map>();
        String[] names = {"Ann", "<b>Bob</b>"};
        for (int i = 0; i < names.length; i++) {
            // LinkedHashMap keeps the keys in insertion order, so each row yields id before name.
            Map row = new LinkedHashMap();
            // Ids are one-based: index 0 gives id 1, index 1 gives id 2.
            row.put("id", i + 1);
            row.put("name", names[i]);
            rows.add(row);
        }
        return rows;
    }

    /** Rows of the database, as ResultMaps. */
    public List getStored() throws SQLException {
        return new JDBCConnector().getQuery("SELECT 'Ann' AS name UNION SELECT 'Bob'");
    }
}
