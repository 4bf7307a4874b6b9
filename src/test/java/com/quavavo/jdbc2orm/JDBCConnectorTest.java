/*
 * Integration tests that run the same checks against two live databases. Before each test the item
 * table is dropped and refilled with 25 known rows on both connections. The tests then cover URL
 * building, queries into ResultMap rows and beans, typed getters, inserts with generated keys,
 * batch transactions, a missing driver, LazyResult paging and connection retention. Every expected
 * number below follows from the seed rows.
 */
package com.quavavo.jdbc2orm;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs against MariaDB (the default keys of src/test/resources/config.properties, MySQL driver)
 * and PostgreSQL (key group "pg"); .ci/run starts both.
 */
public class JDBCConnectorTest {

    private JDBCConnector maria;
    private JDBCConnector pg;

    /**
     * Bean filled by getQueryToBean from the selected columns name and price.
     */
    public static class Item {
        private String name;
        private BigDecimal price;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public BigDecimal getPrice() { return price; }
        public void setPrice(BigDecimal price) { this.price = price; }
    }

    /** Item i (1 to 25): name itemNN, price i * 1.5, made 2026-01-i, flag y for odd i, active i % 2. */
    private static void seed(JDBCConnector c, String idColumn) throws SQLException {
        // Seeding uses DriverManager directly with the connector's URL and credentials, not the
        // connector's own query methods.
        Connection con = DriverManager.getConnection(c.getURLString(), c.getDbUser(), c.getDbPass());
        try {
            Statement st = con.createStatement();
            st.execute("DROP TABLE IF EXISTS item");
            // The id column type is given per database so that ids count up from 1 in the fresh
            // table, making item i have id i.
            st.execute("CREATE TABLE item (id " + idColumn + " PRIMARY KEY, name VARCHAR(50), price DECIMAL(10,2), made DATE, flag VARCHAR(1), active INT)");
            PreparedStatement ps = con.prepareStatement("INSERT INTO item (name, price, made, flag, active) VALUES (?, ?, ?, ?, ?)");
            for (int i = 1; i <= 25; i++) {
                ps.setString(1, String.format("item%02d", i));
                // i * 1.5 is always a multiple of 0.5, so the double converts exactly; for i = 3
                // the column stores 4.50.
                ps.setBigDecimal(2, new BigDecimal(i * 1.5));
                ps.setDate(3, java.sql.Date.valueOf(String.format("2026-01-%02d", i)));
                // Odd rows get flag y and active 1, so 13 of the 25 rows are active.
                ps.setString(4, i % 2 == 1 ? "y" : "n");
                ps.setInt(5, i % 2);
                ps.addBatch();
            }
            ps.executeBatch();
        } finally {
            con.close();
        }
    }

    @Before
    public void setUp() throws SQLException {
        maria = new JDBCConnector();
        pg = new JDBCConnector("pg");
        seed(maria, "BIGINT AUTO_INCREMENT");
        seed(pg, "SERIAL");
    }

    private static long count(JDBCConnector c, String where) throws SQLException {
        // Aliasing count(*) as n gives the single row a known key on both databases.
        return c.getSingleResult("SELECT count(*) AS n FROM item WHERE " + where).getLong("n");
    }

    @Test
    public void buildsTheUrlFromConfigurationOrConstructor() {
        assertEquals("jdbc:mysql://localhost:3306/backend_test", maria.getURLString());
        assertEquals("jdbc:postgresql://localhost:5432/backend_test", pg.getURLString());
        assertEquals("backend", pg.getDbUser());
        // Each driver class gets its own URL form. As the next asserts show, an empty or null port
        // is left out, and a database value that already starts with jdbc: is used as the URL
        // unchanged.
        assertEquals("jdbc:oracle:thin:@db:1521/orcl", new JDBCConnector("oracle.jdbc.OracleDriver", "db", "1521", "u", "p", "orcl").getURLString());
        assertEquals("jdbc:sqlserver://db;databaseName=sales;integratedSecurity=false;",
                new JDBCConnector("com.microsoft.sqlserver.jdbc.SQLServerDriver", "db", "", "u", "p", "sales").getURLString());
        assertEquals("jdbc:postgresql://db/x", new JDBCConnector("org.postgresql.Driver", "db", null, "u", "p", "x").getURLString());
        assertEquals("jdbc:h2:mem:x", new JDBCConnector("org.h2.Driver", "db", "1", "u", "p", "jdbc:h2:mem:x").getURLString());
    }

    @Test
    public void queriesGiveRowsInColumnOrder() throws Exception {
        for (JDBCConnector c : Arrays.asList(maria, pg)) {
            List<ResultMap> rows = c.getQuery("SELECT name, id AS code, price FROM item WHERE id <= 3 ORDER BY id");
            assertEquals(3, rows.size());
            // Row keys keep the select order and aliases, so id AS code shows up as code, and
            // getKeys reports the last query's columns.
            assertEquals(Arrays.asList("name", "code", "price"), new ArrayList<Object>(rows.get(0).keySet()));
            assertEquals("item02", rows.get(1).getString("name"));
            assertEquals(Arrays.asList("name", "code", "price"), c.getKeys());

            List<ResultMap> odd = c.getQuery("SELECT id, active FROM item ORDER BY id", new RowHandler() {
                public boolean rowFetched(ResultMap row) {
                    // The handler decides row by row whether a row is kept. Only odd ids have
                    // active 1, so 13 rows remain.
                    return row.getBoolean("active") ? APPEND_RESULT : DISCARD_RESULT;
                }
            });
            assertEquals(13, odd.size());
            // An empty result gives null, not an empty list, from getQuery, getSingleResult and
            // getQueryToBean alike.
            assertNull(c.getQuery("SELECT id FROM item WHERE id > 100"));
            assertNull(c.getSingleResult("SELECT id FROM item WHERE id > 100"));
            // getSingleResult returns the first row, which is item25 when ordered by id
            // descending.
            assertEquals("item25", c.getSingleResult("SELECT name FROM item ORDER BY id DESC").getString("name"));

            List<Item> items = c.getQueryToBean("SELECT name, price FROM item WHERE id IN (1, 2) ORDER BY id", Item.class);
            assertEquals("item02", items.get(1).getName());
            // Item 2 costs 2 * 1.5 = 3. compareTo ignores scale, so the DECIMAL(10,2) value 3.00
            // counts as equal.
            assertEquals(0, new BigDecimal("3").compareTo(items.get(1).getPrice()));
            assertNull(c.getQueryToBean("SELECT name, price FROM item WHERE id > 100", Item.class));
            try {
                // An unknown column surfaces as SQLException.
                c.getQuery("SELECT nothing FROM item");
                fail();
            } catch (SQLException expected) {
            }
        }
    }

    @Test
    public void resultMapGettersConvertServerValues() throws Exception {
        // Row 3 holds price 4.50, made 2026-01-03, flag y and active 1.
        ResultMap<String, Object> row = maria.getSingleResult("SELECT id, price, made, flag, active FROM item WHERE id = 3");
        assertEquals(Integer.valueOf(3), row.getInt("id"));
        assertEquals(Long.valueOf(3), row.getLong("id"));
        assertEquals(Double.valueOf(4.5), row.getDouble("price"));
        // getString gives 4.5 for the stored 4.50, so the text form drops the trailing zero of the
        // scale.
        assertEquals("4.5", row.getString("price"));
        Calendar made = Calendar.getInstance();
        made.setTime(row.getDate("made"));
        assertEquals(3, made.get(Calendar.DAY_OF_MONTH));
        // A null format gives yyyy-MM-dd.
        assertEquals("2026-01-03", row.getDateString("made", null));
        assertEquals("03/01/2026", row.getDateString("made", "dd/MM/yyyy"));
        // ADDTIME turns the date into a datetime at 14:30, which checks that getDate keeps the
        // time of day.
        ResultMap<String, Object> stamp = maria.getSingleResult("SELECT ADDTIME(CAST(made AS DATETIME), '14:30:00') AS at FROM item WHERE id = 3");
        made.setTime(stamp.getDate("at"));
        assertEquals(14, made.get(Calendar.HOUR_OF_DAY));
        assertEquals("2026-01-03 14:30", stamp.getDateString("at", "yyyy-MM-dd HH:mm"));
        // getBoolean reads both the text y and the number 1 as true.
        assertTrue(row.getBoolean("flag"));
        assertTrue(row.getBoolean("active"));
        assertNull(row.getInt("missing"));
        assertNull(row.getString("missing"));
        assertFalse(row.getBoolean("missing"));
        // A key that is absent or a value that cannot convert, such as y, gives null from getInt
        // and false from getBoolean, with no exception.
        assertNull(row.getInt("flag"));
        // Row 2 has active 0, which reads as false on PostgreSQL.
        assertFalse(pg.getSingleResult("SELECT flag, active FROM item WHERE id = 2").getBoolean("active"));
    }

    @Test
    public void updatesAreCommittedWithTheGeneratedKey() throws Exception {
        // On PostgreSQL executeNonQuery returns the generated key of the insert, 26 after the 25
        // seed rows. On MariaDB below it returns the update count 1, and the key comes from
        // getLastKey.
        assertEquals(26, pg.executeNonQuery("INSERT INTO item (name) VALUES ('new')"));
        assertEquals(1, count(pg, "name = 'new'"));

        assertEquals(1, maria.executeNonQuery("INSERT INTO item (name) VALUES ('new')"));
        assertEquals(26, ((Number) maria.getLastKey()).intValue());
        assertEquals(1, count(maria, "name = 'new'"));
    }

    @Test
    public void batchesCommitWholeOrRollBack() throws Exception {
        for (JDBCConnector c : Arrays.asList(maria, pg)) {
            int[] counts = c.executeBatch(Arrays.asList("INSERT INTO item (name) VALUES ('b')", "UPDATE item SET name = 'b' WHERE id <= 2"));
            // The insert adds 1 row and the update changes ids 1 and 2, so 3 rows end up named b.
            assertArrayEquals(new int[]{1, 2}, counts);
            assertEquals(3, count(c, "name = 'b'"));
            try {
                c.executeBatch(Arrays.asList("INSERT INTO item (name) VALUES ('x')", "INSERT INTO nosuch VALUES (1)"));
                fail();
            } catch (SQLException expected) {
            }
            // The second statement fails on a missing table. The whole batch is rolled back, so
            // the first insert leaves no row named x.
            assertEquals(0, count(c, "name = 'x'"));
        }
    }

    @Test
    public void missingDriverClassGivesSqlException() throws Exception {
        // No Oracle driver is present, so query, update and batch calls each report the failed
        // driver load as SQLException.
        JDBCConnector oracle = new JDBCConnector("oracle.jdbc.OracleDriver", "localhost", "1521", "u", "p", "x");
        try {
            oracle.getQuery("SELECT 1 FROM dual");
            fail();
        } catch (SQLException expected) {
        }
        try {
            oracle.executeNonQuery("DELETE FROM item");
            fail();
        } catch (SQLException expected) {
        }
        try {
            oracle.executeBatch(Arrays.asList("DELETE FROM item"));
            fail();
        } catch (SQLException expected) {
        }
    }

    /** Pages of 10 rows of the query. */
    private static LazyResult<ResultMap> pages(JDBCConnector c, String sql) {
        // The connector, page size and SQL are set before the first load. #offset# and #limit# in
        // the SQL are filled in for each page.
        LazyResult<ResultMap> page = new LazyResultImpl<ResultMap>();
        page.setJDBCConnector(c);
        page.setNumberOfRowFetch(10);
        page.setSQLCommand(sql);
        return page;
    }

    @Test
    public void lazyResultPagesWithFoundRowsOnMariaDb() throws Exception {
        LazyResult<ResultMap> page = pages(maria, "SELECT id FROM item ORDER BY id LIMIT #offset#, #limit#");
        // Successive loads are expected to start at ids 1, 11 and 21, then at 16, the last full
        // page of the 25 rows. The load after that is empty.
        int[] firstIds = {1, 11, 21, 16};
        int[] sizes = {10, 10, 5, 10};
        for (int i = 0; i < firstIds.length; i++) {
            page.load();
            assertEquals(sizes[i], page.size());
            assertEquals(Integer.valueOf(firstIds[i]), page.get(0).getInt("id"));
            // On MariaDB the total of 25 is known without any record-count SQL being set.
            assertEquals(25, page.getTotalRecord());
        }
        page.load();
        assertEquals(0, page.size());
        // load(0) jumps straight back to the first row.
        page.load(0);
        assertEquals(Integer.valueOf(1), page.get(0).getInt("id"));

        // With fewer rows than one page, a second load still shows the same 3 rows rather than an
        // empty page.
        LazyResult<ResultMap> few = pages(maria, "SELECT id FROM item WHERE id <= 3 ORDER BY id LIMIT #offset#, #limit#");
        few.load();
        few.load();
        assertEquals(3, few.size());
    }

    @Test
    public void lazyResultCountsWithItsCountSqlOnPostgreSql() throws Exception {
        // PostgreSQL writes OFFSET before LIMIT, so the placeholders work in either order.
        LazyResult<ResultMap> page = pages(pg, "SELECT id FROM item ORDER BY id OFFSET #offset# LIMIT #limit#");
        try {
            // Without setRecordCountSQL the PostgreSQL total cannot be found, so SQLException is
            // expected.
            page.getTotalRecord();
            fail();
        } catch (SQLException expected) {
        }
        page.setRecordCountSQL("SELECT count(*) AS total FROM item", "total");
        // Offset 20 of 25 rows leaves 5 rows, starting at id 21.
        page.load(20);
        assertEquals(5, page.size());
        assertEquals(Integer.valueOf(21), page.get(0).getInt("id"));
        assertEquals(25, page.getTotalRecord());
    }

    @Test
    public void retainedConnectionServesSeveralCalls() throws Exception {
        // With retention on, one connection serves both the query and the update and stays open,
        // so the test closes it itself.
        maria.setRetainConnection(true);
        maria.getQuery("SELECT id FROM item");
        Connection first = maria.getCon();
        maria.executeNonQuery("UPDATE item SET name = 'kept' WHERE id = 1");
        assertSame(first, maria.getCon());
        assertFalse(first.isClosed());
        first.close();

        pg.getQuery("SELECT id FROM item");
        // Retention is never enabled on pg, so no connection is held after the call.
        assertNull(pg.getCon());
    }
}
