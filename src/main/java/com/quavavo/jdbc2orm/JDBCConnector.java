/*
 * Opens a JDBC connection from settings given directly or read from a Properties source, runs
 * queries into lists of ResultMap rows or beans, and runs updates and batches under manual commit.
 * The connection, statement and result set live in fields shared by every method: each call gets
 * the connection through getConnection, which reuses a cached one, closes the statement left over
 * from a retained earlier call, and ends in closeAll, which closes all three unless
 * retainConnection is set. For MySQL drivers getQuery also records the total row count ignoring
 * LIMIT, read back through getRowCountIgnoreGroup.
 */
package com.quavavo.jdbc2orm;

import com.quavavo.logger.Level;
import com.quavavo.logger.Logger;
import com.quavavo.mvc.PropertyLoader;
import com.quavavo.util.BeanMappingException;
import com.quavavo.util.BeansModelFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class JDBCConnector {

    /**
     * Each pattern takes the host, then either ":port" or an empty string, then the database name,
     * filled in that order by getURLString.
     */
    public static final String MYSQLPROTOCOL = "jdbc:mysql://%s%s/%s";
    public static final String ORACLETHIN = "jdbc:oracle:thin:@%s%s/%s";
    public static final String POSTGRESQL = "jdbc:postgresql://%s%s/%s";
    public static final String MSSQL = "jdbc:sqlserver://%s%s;databaseName=%s;integratedSecurity=false;";

    public String getDriverString() {
        return dbDriver;
    }

    public String getURLString() {
        String URL = "";
        if (dbDriver.contains("mysql")) {
            URL = MYSQLPROTOCOL;
        } else if (dbDriver.contains("oracle")) {
            URL = ORACLETHIN;
        } else if (dbDriver.contains("postgresql")) {
            URL = POSTGRESQL;
        } else if (dbDriver.contains("sqlserver")) {
            URL = MSSQL;
        }
        if (!URL.isEmpty()) {
            URL = String.format(URL, dbLocation, (dbPort != null && !dbPort.isEmpty() ? ":" + dbPort : ""), dbName);
        } else {
            URL = dbName;
        }

        return URL;
    }
    /**
     * Starting values only: each constructor overwrites all six, and loadProperties sets null for
     * any key missing from the properties, so these survive only when reading the config fails
     * before that step.
     */
    private String dbPort = "3306";
    private String dbLocation = "localhost";
    private String dbName = "";
    private String dbUser = "";
    private String dbPass = "";
    private String dbDriver = "com.mysql.jdbc.Driver";

    public Connection getCon() {
        return con;
    }

    public void setCon(Connection con) {
        this.con = con;
    }

    public String getDbDriver() {
        return dbDriver;
    }

    public void setDbDriver(String dbDriver) {
        this.dbDriver = dbDriver;
    }

    public String getDbLocation() {
        return dbLocation;
    }

    public void setDbLocation(String dbLocation) {
        this.dbLocation = dbLocation;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getDbPass() {
        return dbPass;
    }

    public void setDbPass(String dbPass) {
        this.dbPass = dbPass;
    }

    public String getDbPort() {
        return dbPort;
    }

    public void setDbPort(String dbPort) {
        this.dbPort = dbPort;
    }

    public String getDbUser() {
        return dbUser;
    }

    public void setDbUser(String dbUser) {
        this.dbUser = dbUser;
    }
    Properties properties = null;

    public JDBCConnector() {
        loadProperties();
    }

    public JDBCConnector(String groupName) {
        loadProperties(groupName);
    }

    protected final void loadProperties() {
        loadProperties("");
    }

    /**
     * Reads the shared config through PropertyLoader; any failure is logged at INFO and swallowed,
     * so the constructor still completes with whatever field values were set.
     */
    protected final void loadProperties(String groupName) {
        try {
            properties = PropertyLoader.getConfigProperties();
            loadProperties(groupName, properties);
        } catch (Exception ex) {
            Logger.getLogger(JDBCConnector.class).log(Level.INFO, null, ex);
        }
    }

    /**
     * Keys are the group name plus a dot before each setting name: group "report" reads
     * "report.DBport", "report.DBlocation" and so on, while an empty group reads "DBport"
     * directly. groupName must be empty rather than null, since isEmpty is called on it.
     */
    protected final void loadProperties(String groupName, Properties properties) {
        this.properties = properties;
        dbPort = properties.getProperty((groupName.isEmpty() ? groupName : groupName + ".") + "DBport");
        dbLocation = properties.getProperty((groupName.isEmpty() ? groupName : groupName + ".") + "DBlocation");
        dbName = properties.getProperty((groupName.isEmpty() ? groupName : groupName + ".") + "DBname");
        dbUser = properties.getProperty((groupName.isEmpty() ? groupName : groupName + ".") + "DBuser");
        dbPass = properties.getProperty((groupName.isEmpty() ? groupName : groupName + ".") + "DBpass");
        dbDriver = properties.getProperty((groupName.isEmpty() ? groupName : groupName + ".") + "JDBCDriver");
    }

    public JDBCConnector(Properties properties) {
        this("", properties);
    }

    public JDBCConnector(String groupName, Properties properties) {
        loadProperties(groupName, properties);
    }

    /**
     * Settings are taken as given without reading any properties, so the properties field stays
     * null.
     */
    public JDBCConnector(String driver, String location, String port, String user, String password, String databaseName) {
        this.dbPort = port;
        this.dbLocation = location;
        this.dbName = databaseName;
        this.dbUser = user;
        this.dbPass = password;
        this.dbDriver = driver;
    }
    /**
     * One cached connection shared by every query and update method; it stays open across calls
     * until closeAll nulls it.
     */
    private Connection con = null;

    /**
     * Builds the URL from the current fields on each call, but the URL is used only when no cached
     * connection exists.
     */
    public Connection getConnection() throws SQLException {
        return getConnection(getDriverString(), getURLString(), getDbUser(), getDbPass());
    }

    /**
     * Only the first call after closeAll opens a connection: it instantiates the driver class by
     * name, connects through DriverManager and turns auto-commit off, so nothing is saved until
     * executeBatch or executeNonQuery commits. Any failure, including an unknown driver class, is
     * logged and rethrown as an SQLException, wrapping non-SQL exceptions.
     */
    private Connection getConnection(String driver, String url, String user, String password) throws SQLException {
        try {
            Logger.getLogger(JDBCConnector.class).log(Level.INFO, null, new Exception("Initializing database connection"));
            if (con != null) {
                Logger.getLogger(JDBCConnector.class).log(Level.INFO, null, new Exception("Using last database connection..."));
            }
            if (con == null) {
                Logger.getLogger(JDBCConnector.class).log(Level.INFO, null, new Exception("Creating database connection..."));
                Class.forName(driver).newInstance();
                Logger.getLogger(JDBCConnector.class).log(Level.INFO, null, new Exception("Opening connection..."));
                con = DriverManager.getConnection(url, user, password);
                con.setAutoCommit(false);
                Logger.getLogger(JDBCConnector.class).log(Level.INFO, null, new Exception("Connected to " + getDbLocation() + ":" + getDbPort() + "..."));
            }
            // Clearing the column labels on every connection request keeps getQuery's index-based
            // lookup aligned; without it, labels from earlier queries would stay ahead of the new
            // ones and keys.get(i) would return the wrong names.
            if (keys != null) {
                keys.clear();
            }
        } catch (Exception e) {
            Logger.getLogger(JDBCConnector.class).log(Level.INFO, null, new Exception("Error Connecting to " + getDbLocation() + ":" + getDbPort() + "...."));
            Logger.getLogger(JDBCConnector.class).log(Level.INFO, null, e);
            throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
        }
        return con;
    }
    /**
     * The statement and result set of the current call; they stay open after a call when
     * retainConnection is true.
     */
    private ResultSet rs = null;
    private Statement stat = null;

    /**
     * A retained connection keeps the last call's statement open until the next call, which
     * closes it here before creating its own.
     */
    private void closeRetainedStatement() throws SQLException {
        if (stat != null) stat.close();
    }

    /**
     * Returns the first row, or null when the query found no rows, since getQuery returns null
     * rather than an empty list in that case.
     */
    public ResultMap<String, Object> getSingleResult(String SQLStatement) throws SQLException {
        ResultMap<String, Object> result = null;
        List<ResultMap> res = getQuery(SQLStatement);
        if (res != null) {
            result = res.get(0);
        }
        res = null;
        return result;
    }

    public List getQuery(String SQLStatement) throws SQLException {
        return getQuery(SQLStatement, null);
    }

    public List getQuery(String SQLStatement, RowHandler rowHandler) throws SQLException {
        String sql = SQLStatement;
        // Only the first SELECT is rewritten, matched case-insensitively: "select id from t limit
        // 10" runs as "SELECT SQL_CALC_FOUND_ROWS  id from t limit 10", which lets FOUND_ROWS
        // below report the count without the LIMIT. The log shows the statement as passed in, not
        // the rewritten one.
        if (this.dbDriver.contains("mysql")) {
            sql = SQLStatement.replaceFirst("(?i)SELECT", "SELECT SQL_CALC_FOUND_ROWS ");
        }
        Logger.getLogger(JDBCConnector.class).log(Level.INFO, null, new Exception(SQLStatement));
        List result = null;
        try {
            if (getConnection() != null) {
                closeRetainedStatement();
                // getConnection is called again here but returns the same cached connection, since
                // the first call set con.
                stat = getConnection().createStatement();
                rs = stat.executeQuery(sql);

            }
            // result stays null when the first next() finds no row, so callers get null instead of
            // an empty list.
            boolean hasRow = rs.next();
            if (hasRow) {
                result = new ArrayList<ResultMap>();
                if (keys == null) {
                    keys = new ArrayList<String>();
                }
                // Column labels, which include SQL aliases, become the map keys in column order;
                // keys was just cleared by getConnection, so index i matches column i + 1.
                int colCount = rs.getMetaData().getColumnCount();
                for (int i = 0; i < colCount; i++) {
                    keys.add(rs.getMetaData().getColumnLabel(i + 1));
                }
                boolean discard = false;
                do {
                    ResultMap data = new ResultMapImpl<String, Object>();
                    for (int i = 0; i < colCount; i++) {
                        // A column whose value cannot be read is stored as null instead of failing
                        // the whole row.
                        try {
                            data.put(keys.get(i), rs.getObject(i + 1));
                        } catch (Exception e) {
                            data.put(keys.get(i), null);
                        }
                    }
                    // The handler sees each row map before it is kept; returning true drops that
                    // row from the result.
                    if (rowHandler != null) {
                        discard = rowHandler.rowFetched(data);
                    }
                    if (!discard) {
                        result.add(data);
                    }
                    hasRow = rs.next();
                } while (hasRow);
            }
            // Runs on the same statement, which closes the query's result set first; a failure
            // here is only logged and leaves the previous row count in place.
            if (this.dbDriver.contains("mysql")) {
                try {
                    rs = stat.executeQuery("select FOUND_ROWS()");
                    if (rs.next()) {
                        this.setRowCountIgnoreGroup(rs.getInt(1));
                    }
                } catch (Exception e) {
                    Logger.getLogger(JDBCConnector.class).log(Level.INFO, "Cannot fetch Row Count", e);
                }
            }

        } catch (Exception e) {
            Logger.getLogger(JDBCConnector.class).log(Level.INFO, "Cannot executing query:" + sql, e);
            // Any other failure, such as one of the rowHandler, comes as an SQLException too.
            if (e instanceof SQLException) {
                throw (SQLException) e;
            }
            throw new SQLException(e);
        } finally {
            // Runs on success and failure alike, so with retainConnection false every call ends
            // with a closed connection.
            closeAll();
        }
        return result;
    }

    public List getQueryToBean(String sql, Class bean) throws SQLException, BeanMappingException {
        return getQueryToBean(sql, null, bean);
    }

    /**
     * Each row map is turned into an instance of bean by BeansModelFactory; no rows gives null,
     * and the intermediate row maps are cleared once converted.
     */
    public List getQueryToBean(String sql, RowHandler rowHandler, Class bean) throws SQLException, BeanMappingException {
        List result = null;
        List<ResultMap> resMap = getQuery(sql, rowHandler);
        if (resMap == null) {
            return result;
        }
        Iterator<ResultMap> it = resMap.iterator();
        if (it.hasNext()) {
            result = new ArrayList<Object>();
            do {
                ResultMap o = it.next();
                result.add(BeansModelFactory.createObjectWithAttributeMaping(o, bean));
            } while (it.hasNext());
            resMap.clear();
        }

        return result;
    }
    /**
     * Total rows of the last MySQL query ignoring its LIMIT; -1 until such a query has read
     * FOUND_ROWS.
     */
    private int rowCountIgnoreGroup = -1;

    /**
     * Only MySQL drivers have this count; for other drivers the exception is thrown, which
     * LazyResultImpl catches to run its own count query instead.
     */
    public int getRowCountIgnoreGroup() throws RowCountIgnoreGroupException {
        if (this.dbDriver.contains("mysql")) {
            return rowCountIgnoreGroup;
        } else {
            throw new RowCountIgnoreGroupException("Non mysql JDBC Driver!");
        }
    }

    public void setRowCountIgnoreGroup(int rowCountIgnoreGroup) {
        this.rowCountIgnoreGroup = rowCountIgnoreGroup;
    }
    /**
     * When true, closeAll keeps the connection, statement and result set open, so later calls
     * reuse one connection and one transaction.
     */
    private boolean retainConnection = false;

    public boolean isRetainConnection() {
        return retainConnection;
    }

    public void setRetainConnection(boolean retainConnection) {
        this.retainConnection = retainConnection;
    }

    private void closeAll() {
        closeAll(retainConnection);
    }

    /**
     * Closes the result set, statement and connection in that order and nulls each field, so the
     * next getConnection opens a fresh connection. Close errors are logged at ERROR and not
     * thrown.
     */
    private void closeAll(boolean retainConnection) {
        try {
            if (retainConnection) {
                return;
            }
            if (rs != null) {
                rs.close();
                rs = null;
            }
            if (stat != null) {
                stat.close();
                stat = null;
            }

            if (con != null) {
                con.close();
                con = null;
            }
        } catch (Exception e) {
            Logger.getLogger(JDBCConnector.class).log(Level.ERROR, "Error closing connection!", e);
        }
    }

    /**
     * Runs every statement as one batch: commits unless an update count is
     * Statement.EXECUTE_FAILED, otherwise rolls back and throws. Statement.SUCCESS_NO_INFO (-2)
     * counts as success.
     */
    public int[] executeBatch(List<String> statement) throws SQLException {
        int[] result = null;
        List<Integer> errorIdx = new ArrayList<Integer>();
        try {
            if (getConnection() != null) {
                closeRetainedStatement();
                stat = getConnection().createStatement();
                for (Iterator<String> it = statement.iterator(); it.hasNext();) {
                    String sql = it.next();
                    stat.addBatch(sql);
                }
                // Marks a savepoint before running; the rollbacks below undo the whole uncommitted
                // transaction.
                stat.getConnection().setSavepoint();
                // Statement.EXECUTE_FAILED is -3; a driver that stops at the first error throws
                // BatchUpdateException instead, which reaches the catch with no indexes recorded.
                result = stat.executeBatch();
                boolean valid = true;
                for (int i = 0; i < result.length; i++) {
                    if (result[i] == Statement.EXECUTE_FAILED) {
                        errorIdx.add(i);
                        valid = false;
                    }
                }
                if (!valid) {
                    stat.getConnection().rollback();
                    // This SQLException carries no message; which statements failed appears only
                    // in the log written by the catch.
                    throw new SQLException();
                }
                stat.getConnection().commit();
            }
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            // Logs only the statements that failed, or every statement when none was recorded,
            // for example when executeBatch itself threw. Counts [1, -3, 1] log just "SQL[1]:...".
            int eIdx = errorIdx.isEmpty() ? statement.size() : errorIdx.size();
            for (int i = 0; i < eIdx; i++) {
                sb.append("SQL[").append(errorIdx.isEmpty() ? i : errorIdx.get(i)).append("]:").append(statement.get(errorIdx.isEmpty() ? i : errorIdx.get(i))).append("\n");
            }
            Logger.getLogger(JDBCConnector.class).log(Level.ERROR, "Cannot executing query:\n" + sb.toString(), e);
            // Only SQLExceptions are rethrown, after a rollback; any other exception is logged and
            // swallowed, and the method returns result as it stands, possibly null.
            if (e instanceof SQLException) {
                if (stat != null) {
                    stat.getConnection().rollback();
                }
                throw (SQLException) e;
            }
        } finally {
            closeAll();
        }
        return result;
    }
    private List<String> keys;
    /**
     * The raw first generated key of the last executeNonQuery that produced one; it is not reset
     * between calls.
     */
    Object lastKey;

    public List<String> getKeys() {
        return keys;
    }

    public Object getLastKey() {
        return lastKey;
    }

    /**
     * Returns the update count, or the generated key as an Integer when the statement produced
     * one: an INSERT adding one row with new id 42 returns 42, not 1. A failure to read keys is
     * only logged, and the commit still happens.
     */
    public int executeNonQuery(String SQLStatement) throws SQLException {
        int result = 0;
        try {
            if (getConnection() != null) {
                closeRetainedStatement();
                stat = getConnection().createStatement();
                stat.getConnection().setSavepoint();
                result = stat.executeUpdate(SQLStatement, Statement.RETURN_GENERATED_KEYS);
                try {
                    rs = stat.getGeneratedKeys();
                    if (rs.next()) {
                        result = (Integer) (lastKey = rs.getObject(1));
                    }
                } catch (Exception e) {
                    Logger.getLogger(JDBCConnector.class).log(Level.INFO, "Retrieve keys error", e);
                }
                stat.getConnection().commit();
            }
        } catch (Exception e) {
            if (stat != null) {
                stat.getConnection().rollback();
            }
            Logger.getLogger(JDBCConnector.class).log(Level.ERROR, "Cannot executing query:" + SQLStatement, e);
            if (e instanceof SQLException) {
                if (stat != null) {
                    stat.getConnection().rollback();
                }
                throw (SQLException) e;
            }
        } finally {
            closeAll();
        }
        return result;
    }
}
