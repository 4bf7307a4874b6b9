/*
 * Stores one result row in a LinkedHashMap, keeping column order, and converts values on read. Map
 * methods pass straight to that map, and get, remove, containsKey and containsValue log and
 * swallow any exception it throws. The typed getters build on get and return null instead of
 * throwing when the value is missing or of the wrong type. getString is the exception, casting any
 * unrecognised type to String, and getBoolean defaults to false.
 */
package com.quavavo.jdbc2orm;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

class ResultMapImpl<K,V> implements ResultMap<K,V>, Serializable {

    @Override
    protected void finalize() throws Throwable {
        
        super.finalize();
        internalHashmap.clear();
        internalHashmap=null;
    }
    
    /**
     * instance of internal Hashmap which to store key-value pair
     */
    private Map<K,V> internalHashmap = new LinkedHashMap<K,V>();
    
    /**
     * Any Number is narrowed with intValue, so a BigDecimal 12.9 gives 12; a null or non-numeric
     * value ends in a swallowed exception and null. getLong, getFloat and getDouble work the same
     * way.
     */
    public Integer getInt(K key) throws ClassCastException, NullPointerException{
        Integer result = null;
        try{
            result = ((Number)get(key)).intValue();
        }catch(Exception e){
        
        }
        return result;
    }
    
    public Long getLong(K key) throws ClassCastException, NullPointerException{
        Long result = null;
        try{
            result = ((Number)get(key)).longValue();
        }catch(Exception e){
        
        }
        return result;
    }
    
    public Float getFloat(K key) throws ClassCastException, NullPointerException{
        Float result = null;
        try{
            result = ((Number)get(key)).floatValue();
        }catch(Exception e){
        
        }
        return result;
    }
    
    public Double getDouble(K key) throws ClassCastException, NullPointerException{
        Double result = null;
        try{
            result = ((Number)get(key)).doubleValue();
        }catch(Exception e){
        
        }
        return result;
    }
        
    @SuppressWarnings("empty-statement")
    public String getString(K key) throws ClassCastException, NullPointerException{
        Object o = get(key);
        String result = null;
        if(o instanceof byte[]) result = new String((byte[])o);
        else if(o instanceof Number){
            NumberFormat nf = NumberFormat.getInstance();
            nf.setGroupingUsed(false);
            nf.setMinimumFractionDigits(0);
            result = nf.format(o);
        }
        else if(o instanceof Date) result = String.format("%tF", o);
        else result = ((String)o);
        return result;
    }
    
    /**
     * Subclasses of Date such as java.sql.Timestamp pass the cast; other types give null.
     */
    public Date getDate(K key) throws ClassCastException, NullPointerException{
        Date result = null;
        try{
            result = ((Date)get(key));
        }catch(Exception e){
        
        }
        return result;
    }
    
    @Override
    public int size(){
        return this.internalHashmap.size();
    }
    
    @Override
    public boolean isEmpty(){
        return this.internalHashmap.isEmpty();
    }
    
    @Override
    public V put(K key, V value){
        return this.internalHashmap.put(key, value);
    }
    
    @Override
    public void putAll(Map<? extends K,? extends V> m){
    	this.internalHashmap.putAll(m);
    }
    
    @Override
    public void clear(){
    	this.internalHashmap.clear();
    }
    
    @Override
    public Set<K> keySet(){
        return this.internalHashmap.keySet();
    }
    
    @Override
    public Collection<V> values(){
        return this.internalHashmap.values();
    }
    
    @Override
    public Set<Map.Entry<K, V>> entrySet(){
        return this.internalHashmap.entrySet();
    }
    
    @Override
    public boolean containsKey(Object key){
        boolean result = false;
        try{
            result = this.internalHashmap.containsKey(key);
        }catch(Exception e){
            Logger.getLogger(ResultMapImpl.class.getName()).log(Level.INFO, "Key type mismatch!", e);
        }
        return result;
    }
    @Override
    public boolean containsValue(Object value){
        boolean result = false;
        try{
            result = this.internalHashmap.containsValue(value);
        }catch(Exception e){
            Logger.getLogger(ResultMapImpl.class.getName()).log(Level.INFO, "Value type mismatch!", e);
        }
        return result;
    }
    
    /**
     * Exceptions from the backing map are logged at INFO and give null.
     */
    @Override
    public V get(Object key){
        V result = null;
        try{
            result = this.internalHashmap.get(key);
        }catch(Exception e){
            Logger.getLogger(ResultMapImpl.class.getName()).log(Level.INFO, "Key type mismatch!", e);
        }
        return result;
    }
    
    @Override
    public V remove(Object key){
        V result = null;
        try{
            result = this.internalHashmap.remove(key);
        }catch(Exception e){
            Logger.getLogger(ResultMapImpl.class.getName()).log(Level.INFO, "Key type mismatch!", e);
        }
        return result;
    }
    
    /**
     * A null format falls back to year-month-day through %tF; a String value is returned as
     * stored, and any other type or an invalid pattern ends in a swallowed exception and null.
     */
    @SuppressWarnings("empty-statement")
    public String getDateString(K key, String format) throws ClassCastException{
        Object o = get(key);
        String result = null;
        try{
            if(o instanceof Date){
                if(format!=null){
                    SimpleDateFormat sdf = new SimpleDateFormat(format);
                    result = sdf.format((Date)o);
                }else result = String.format("%tF", o);
            }
            else result = ((String)o);
        }catch(Exception e){}
        return result;
    }
    
    /**
     * Compares the backing map with obj, so this row equals any Map with the same entries.
     */
    @Override
    public boolean equals(Object obj) {
        return this.internalHashmap.equals(obj);
    }
    @Override
    public int hashCode() {
        // The backing map's, as equals is its.
        return (this.internalHashmap != null ? this.internalHashmap.hashCode() : 0);
    }

    /**
     * Reads the backing map directly rather than through get. It is true only for Boolean.TRUE, a
     * number whose intValue is non-zero (so 0.5 counts as false), or the strings y, yes, true and
     * 1 in any case; everything else, null included, is false.
     */
    @Override
    public Boolean getBoolean(K key) throws ClassCastException {
        Object o = this.internalHashmap.get(key);
        if(o!=null){
            if(o instanceof Boolean) return (Boolean)o;
            else if(o instanceof Number){
                if(((Number)o).intValue()!=0) return Boolean.TRUE;
            }else if(o instanceof String){
                if(((String)o).equalsIgnoreCase("y") ||
                    ((String)o).equalsIgnoreCase("yes") ||
                    ((String)o).equalsIgnoreCase("true") ||
                    ((String)o).equalsIgnoreCase("1")   ) return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }
}
