package com.quavavo.jdbc2orm;

/**
 *
 * This Interface will handle the fetched row
 * of result set whenever it's on a row per row basis.
 * The rowFetched method is a trigger for every row fetch.
 * The logic is that this event will return whether
 * the data will be appended on the result
 * or just discarded.
 *
 * e.g. Suppose a result set like this :
 *
 * &lt;pre&gt;
 * Data      address    name
 * ============================
 * 1. USA    New York   John
 * 2. USA    Chicago    Jared
 * 3. UK     London     Sue
 * &lt;/pre&gt;
 *
 * and that Result contain many aggregated
 * values, but you just want to determine
 * wheter a particular data exist
 * in result set, then you can use rowFetched
 * like this:
 *
 * &lt;pre&gt;
 * Result r = ResultSetCollector.fetch(rs, null, new RowHandler(){
 *     public boolean rowFetched(ResultMap row){
 *         return row.getString("Data").equals("JAPAN") ? APPEND_RESULT : DISCARD_RESULT;
 *     }
 * });
 * &lt;/pre&gt;
 *
 * Then the Result rows will just have 0 row because
 * the operation will be evaluated each row step.
 *
 * Please note that this trigger event just works on a row per row basis.
 * For any grouped result set, please use any mechanism that
 * you already know to get expected result.
 */
public interface RowHandler {
    public static final boolean DISCARD_RESULT = true;
    public static final boolean APPEND_RESULT = false;
    /**
     * This trigger is fired once every row fetched.
     * Return DISCARD_RESULT if you want nothing to do with this particular row.
     * Return APPEND_RESULT if you want to append this particular row to total result.
     *
     * @param row The current row of current result set.
     * @return boolean whether the row will be appended to result or not.
     */
    public boolean rowFetched(ResultMap row);
}
