package com.quavavo.jdbc2orm;

import java.sql.SQLException;
import java.util.List;

/**
 * A List view over one page of query rows. Each load replaces the contents, so size and indexes
 * refer only to the current page.
 */
public interface LazyResult<E> extends List<E> {
    
    /**
     * get Total table/view/joined table record
     * @return Total record count
     */
    long getTotalRecord()throws SQLException;
    
    /**
     * Set number of rows fetched per load call
     * @param length length to be set
     */
    void setNumberOfRowFetch(int length);
    
    /**
     * load next set of data from storage
     * @throws SQLException 
     */
    void load()throws SQLException;
    
    /**
     * Load data from storage from offset
     * @param offset Start offset
     * @throws SQLException 
     */
    void load(long offset)throws SQLException;
    
    /**
     * Set Database connector
     * @param connection jdbc2orm database connector
     * @see JDBCConnector
     */
    void setJDBCConnector(JDBCConnector connection);
    
    /**
     * Set SQL command list which to fetch object
     * @param SQL SQL command; #offset# and #limit# are replaced on load
     */
    void setSQLCommand(String SQL);
    
    /**
     * Set SQL command which to fetch how many record exists
     * @param SQL SQL command returning the record count
     * @param fieldName column name
     */
    void setRecordCountSQL(String SQL, String fieldName);
    
    /**
     * Get Execution SQL command
     * @return SQL command
     */
    String getSQLCommand();
}
