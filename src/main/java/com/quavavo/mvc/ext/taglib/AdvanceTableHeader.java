/*
 * Registers one column on the enclosing AdvanceTableRenderer. When the tag runs inside that
 * table's buffered body, it appends a one-entry map of column name to header text to the table's
 * header list, and creates the list on first use. The table later reads these maps in order to
 * build the header cells and to decide which row key fills each column.
 */
package com.quavavo.mvc.ext.taglib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class AdvanceTableHeader  extends SimpleTagSupport{

    private String columnName;
    private String headerText;

    @Override
    public void doTag() throws JspException {
        JspTag parent = getParent();
        AdvanceTableRenderer table = null;
        if (parent instanceof AdvanceTableRenderer) {
            table = (AdvanceTableRenderer) parent;
            if (table != null) {
                List headerList = table.getHeaderList();
                if (headerList == null) {
                    headerList = new ArrayList();
                }
                Map header = new HashMap();
                // Header text falls back to the column name, so columnName="qty" with no
                // headerText adds {qty=qty}.
                header.put(this.columnName,this.headerText==null?this.columnName:this.headerText);
                headerList.add(header);
                table.setHeaderList(headerList);
            } else {
                throw new JspException("Tag exist without parent!");
            }
        } else {
            throw new JspException("Invalid parrent tag!");
        }

    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }
}
