package com.quavavo.jdbc2orm;

/**
 * This Exception will be thrown when you
 * do not use ignoreRowCountGroup method
 * when you have unique row count identifier for group
 * but want to get row count without group.
 * Remember that row counted calculated per row
 * instead of count per expected result.
 * You can use this method to tell row count
 * from DATABASE table.
 *
 * @see ResultSetCollector
 */
public class RowCountIgnoreGroupException extends Exception {
    /**
     * Creates a new instance of <code>RowCountIgnoreGroupException</code>
     * without detail message.
     */
    public RowCountIgnoreGroupException() {
    }
    
    /**
     * Constructs an instance of <code>RowCountIgnoreGroupException</code>
     * with the specified detail message.
     * @param msg the detail message.
     */
    public RowCountIgnoreGroupException(String msg) {
        super(msg);
    }
    
    /**
     * Construct an exception with this string and the cause.
     * @param message The message to be displayed.
     * @param cause The cause of the exception.
     */
    public RowCountIgnoreGroupException(String message, Throwable cause) {
        super(message, cause);
    }
    
    /**
     * Construct an exception with the cause.
     * @param cause The cause of the exception.
     */
    public RowCountIgnoreGroupException(Throwable cause) {
        super(cause);
    }
}
