/*
 * Adds a computed column to the enclosing AdvanceTableRenderer. The tag body is rendered once per
 * row, with the row map exposed as the page attribute "column", and the text is stored back into
 * that row under columnName. The header entry is then appended to the table's header list, so the
 * table shows the new column in tag order. The table's list must already be set when this tag
 * runs, and its row maps must accept put.
 */
package com.quavavo.mvc.ext.taglib;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class CustomTableHeader extends SimpleTagSupport {



    private String columnName;
    private String headerText;
    /**
     * When true, rows that already hold a value are overwritten, and a body error leaves that row
     * unchanged while the loop continues.
     */
    private Boolean force = false;

    public void setForce(Boolean force) {
        this.force = force;
    }

    @Override
    public void doTag() throws JspException {
        JspTag parent = getParent();
        AdvanceTableRenderer table = null;
        if (parent instanceof AdvanceTableRenderer) {
            table = (AdvanceTableRenderer) parent;
            if (table != null) {
                try {
                    // With a null or empty list, the tag returns early and registers no header, so
                    // the column does not appear in the table.
                    if (table.getList() == null) {
                        return;
                    }

                    if (table.getList().isEmpty()) {
                        return;
                    }
                    Iterator itData = table.getList().iterator();

                    while (itData.hasNext()) {
                        Map data = (Map) itData.next();
                        getJspContext().setAttribute("column", data);
                        // Without force, the first row that already has a non-null value for the
                        // column ends the whole loop, not just that row. For example, if row 0
                        // already holds total, no row is filled, but the header is still added.
                        if (data.get(columnName) != null && !force) {
                            break;
                        }
                        outBuff = new StringWriter();
                        try {
                            getJspBody().invoke(outBuff);
                            data.put(columnName, outBuff.getBuffer().toString());
                        } catch (JspException je) {
                            if (!force) {
                                throw je;
                            }
                        } finally {
                            outBuff.flush();
                            outBuff.close();
                        }
                    }
                } catch (IOException ex) {
                    // An I/O error while rendering the body stops the tag before its header is
                    // registered.
                    throw new JspException("Body Content Is Empty");
                }

                List headerList = table.getHeaderList();
                if (headerList == null) {
                    headerList = new ArrayList();
                }
                Map header = new HashMap();
                header.put(this.columnName, this.headerText == null ? this.columnName : this.headerText);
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
    StringWriter outBuff;
}
