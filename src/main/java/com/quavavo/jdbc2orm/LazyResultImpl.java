package com.quavavo.jdbc2orm;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Delegates every List call to the current page. Most calls return false, -1 or null instead of
 * throwing when the delegate fails.
 */
public class LazyResultImpl<E> implements LazyResult<E>  {
    
    private long totalRecord;
    private JDBCConnector con = null;
    private List internalList = new ArrayList();
    /**
     * Page size. It stays 0 until setNumberOfRowFetch is called, so "0" would replace #limit#.
     */
    private int numFetchRow;
    
    /**
     * Set number of rows fetched per load call
     * @param length length to be set
     */
    public void setNumberOfRowFetch(int length){
        numFetchRow = length;
    }
    
    private long currentIdx = 0;
    /**
     * load next set of data from storage
     * @throws SQLException 
     */
    public void load()throws SQLException{
        // With page size 10 and a total of 25, successive calls load offsets 0, 10 and 20. After
        // that 30 exceeds 25, so the next load starts at 15, or at 0 when the total is less than a
        // page. Each call re-reads the total.
        load(currentIdx);
        currentIdx+=numFetchRow;
        if(currentIdx>getTotalRecord()) currentIdx = Math.max(totalRecord - numFetchRow, 0);
    }
    
    /**
     * Load data from storage from offset
     * @param offset Start offset
     * @throws SQLException 
     */
    public void load(long offset)throws SQLException{
        if(internalList!=null) internalList.clear();
        internalList = null;
        currentIdx = offset;
        // Plain text substitution: "... LIMIT #offset#, #limit#" at offset 20 with page size 10
        // becomes "... LIMIT 20, 10". When no rows come back, getQuery yields null and the page
        // is empty.
        internalList = con.getQuery(sql.replace("#offset#", currentIdx + "").replace("#limit#", numFetchRow + ""));
        if(internalList==null) internalList = new ArrayList();
    }
    
    /**
     * Set SQL command list which to fetch object
     * @param SQL SQL command; #offset# and #limit# are replaced on load
     */
    public void setSQLCommand(String SQL){
        this.sql = SQL;
    }
    
    private String sql = null;
    /**
     * Get Execution SQL command
     * @return SQL command
     */
    public String getSQLCommand(){
        return sql;
    }

    @Override
    public int size() {
        return internalList.size();
    }

    @Override
    public boolean isEmpty() {
        return internalList.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        boolean result = false;
        try{
            result = internalList.contains(o);
        }catch(Exception e){
        }
        return result;
    }

    @Override
    public Iterator<E> iterator() {
        return (Iterator<E>)internalList.iterator();
    }

    @Override
    public Object[] toArray() {
        return internalList.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return (T[])internalList.toArray(a);
    }

    @Override
    public boolean add(E e) {
        return internalList.add(e);
    }

    @Override
    public boolean remove(Object o) {
        boolean result = false;
        try{
            result = internalList.remove(o);
        }catch(Exception e){
        }
        return result;
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        boolean result = false;
        try{
            result = internalList.containsAll(c);
        }catch(Exception e){
        }
        return result;
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        boolean result = false;
        try{
            result = internalList.addAll(c);
        }catch(Exception e){
        }
        return result;
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        boolean result = false;
        try{
            result = internalList.addAll(index, c);
        }catch(Exception e){
        }
        return result;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        boolean result = false;
        try{
            result = internalList.removeAll(c);
        }catch(Exception e){
        }
        return result;
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        boolean result = false;
        try{
            result = internalList.retainAll(c);
        }catch(Exception e){
        }
        return result;
    }

    @Override
    public void clear() {
        internalList.clear();
    }

    @Override
    public E get(int index) {
        E result = null;
        try{
            result = (E)internalList.get(index);
        }catch(Exception e){
        }
        return result;
    }

    @Override
    public E set(int index, E element) {
        E result = null;
        try{
            result = (E)internalList.set(index, element);
        }catch(Exception e){
        }
        return result;
    }

    @Override
    public void add(int index, E element) {
        internalList.add(index, element);
    }

    @Override
    public E remove(int index) {
        E result = null;
        try{
            result = (E)internalList.remove(index);
        }catch(Exception e){
        }
        return result;
    }

    @Override
    public int indexOf(Object o) {
        int result = -1;
        try{
            result = internalList.indexOf(o);
        }catch(Exception e){
        }
        return result;
    }

    @Override
    public int lastIndexOf(Object o) {
        int result = -1;
        try{
            result = internalList.lastIndexOf(o);
        }catch(Exception e){
        }
        return result;
    }

    @Override
    public ListIterator<E> listIterator() {
        ListIterator<E> result = null;
        try{
            result = internalList.listIterator();
        }catch(Exception e){
        }
        return result;
    }

    @Override
    public ListIterator<E> listIterator(int index) {
        ListIterator<E> result = null;
        try{
            result = internalList.listIterator(index);
        }catch(Exception e){
        }
        return result;
    }

    @Override
    public List<E> subList(int fromIndex, int toIndex) {
        List<E> result = null;
        try{
            result = internalList.subList(fromIndex, toIndex);
        }catch(Exception e){
        }
        return result;
    }

    @Override
    public void setJDBCConnector(JDBCConnector connection) {
        con = connection;
    }
    
    /**
     * Without a count query, the total is the connector's FOUND_ROWS value, which is -1 if none
     * has been read. A non-MySQL connector throws here and drops to the count query.
     */
    public long getTotalRecord()throws SQLException{
        try{
            // an explicit count query takes precedence over the driver row count
            if(recordCountSQL!=null) throw new Exception();
            totalRecord = con.getRowCountIgnoreGroup();
        }catch(Exception e){
            // Thrown only when both the count SQL and the field name are unset.
            if(recordCountSQL==null && fieldName==null) throw new SQLException("Record count SQL cannot be NULL");
            // fieldName names the column holding the count. A non-numeric value leaves getLong
            // returning null.
            totalRecord = con.getSingleResult(recordCountSQL).getLong(fieldName);
        }
        return totalRecord;
    }
    
    String recordCountSQL = null;
    String fieldName = null;

    @Override
    public void setRecordCountSQL(String SQL, String fieldName) {
        this.recordCountSQL = SQL;
        this.fieldName = fieldName;
    }
}
