package com.quavavo.util;

/**
 * A column of a table bound by JTableHelper: the field it reads, its class, its title and
 * whether its cells are editable.
 */
public class TableHeader {

    private String fieldName;
    private Class columnClass;
    private String columnName;
    private boolean editable;
    /**
     * Preferred column width; -1 leaves the width alone.
     */
    private int headerSize = -1;

    public TableHeader(String fieldName, Class columnClass, String columnName, boolean editable) {
        this.fieldName = fieldName;
        this.columnClass = columnClass;
        this.columnName = columnName;
        this.editable = editable;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Class getColumnClass() {
        return columnClass;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean isEditable() {
        return editable;
    }

    public int getHeaderSize() {
        return headerSize;
    }

    public void setHeaderSize(int headerSize) {
        this.headerSize = headerSize;
    }

    /**
     * A header equals another header or a String with the same field name.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TableHeader) {
            obj = ((TableHeader) obj).fieldName;
        }
        return fieldName != null && fieldName.equals(obj);
    }

    @Override
    public int hashCode() {
        return fieldName == null ? 0 : fieldName.hashCode();
    }
}
