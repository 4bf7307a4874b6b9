/*
 * Defines a map holding one result row, with typed getters that convert a stored column value to
 * Integer, Long, Float, Double, Boolean, String, a formatted date string or Date.
 */
package com.quavavo.jdbc2orm;

import java.util.Date;
import java.util.Map;

public interface ResultMap <K,V> extends Map<K,V>{
    
    Integer getInt(K key) throws ClassCastException;
    
    Long getLong(K key) throws ClassCastException;
    
    Float getFloat(K key) throws ClassCastException;
    
    Double getDouble(K key) throws ClassCastException;
    
    Boolean getBoolean(K key) throws ClassCastException;
    
    String getString(K key) throws ClassCastException;
    
    String getDateString(K key, String format) throws ClassCastException;
    
    Date getDate(K key) throws ClassCastException;
}
