/*
 * Renders a list of row maps as an HTML table after its body has run, so nested header tags can
 * first register columns through setHeaderList. doStartTag asks for a buffered body, the child
 * tags append header maps, and doAfterBody writes the finished table to the enclosing writer once
 * and discards the body text. With ajax and pagination both on, only the table shell with a data
 * url is written and the rows are put in the session. Otherwise the header and body rows are
 * written inline.
 */
package com.quavavo.mvc.ext.taglib;

import com.quavavo.util.MD5;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class AdvanceTableRenderer extends BodyTagSupport {

    private String id;
    private String styleClass;
    private List list;
    private List headerList;
   private String rowStyle;
    private String style;

    /**
     * Both default to false, and singleSelect stays non-null unless set to null, so a singleSelect
     * attribute is written on each render by default.
     */
    private Boolean ajax = false;
    private Boolean singleSelect = false;

    public void setSingleSelect(Boolean singleSelect) {
        this.singleSelect = singleSelect;
    }


    public List getList() {
        return list;
    }

    public void setAjax(Boolean ajax) {
        this.ajax = ajax;
    }

private void otherDoStartTagOperations() {
}

private void otherDoEndTagOperations() {
}

/**
 * Defaults for the opening table tag; showRowNumber and pagination add their attributes only when
 * true.
 */
String iconClass = "icon-save";
Boolean showRowNumber = true;
Boolean pagination = true;

public void setTitle(String title) {
    this.title = title;
}
String title;

public void setIconClass(String iconCls) {
    this.iconClass = iconCls;
}

public void setPagination(Boolean pagination) {
    this.pagination = pagination;
}

public void setShowRowNumber(Boolean showRowNumber) {
    this.showRowNumber = showRowNumber;
}

private void writeTagBodyContent(JspWriter out, BodyContent bodyContent) throws IOException {
    // When both the rows and the registered headers are null, nothing is written, not even an
    // empty table.
    if (list != null || headerList != null) {
        if (ajax && pagination) {
            // the rows are kept in the session and fetched by the datagrid through the tblData key
            pageContext.getSession().setAttribute(MD5.encrypt(pageContext.getRequest().getAttribute("currentController") + id), list);
            // The url repeats the exact key expression used for the session attribute above, so
            // changing one without the other breaks the data lookup.
            out.print("<table "
                    + (id == null ? ""
                            : "id=\"" + id + "\"") + " "
                    + "class=\"easyui-datagrid "
                    + (styleClass == null ? ""
                            : styleClass)  + "\" "
                    + (style == null ? ""
                            : ("style=\"" + style) + "\"")
                   + "url=\""+pageContext.getRequest().getAttribute("baseURL")+"?tblData="+MD5.encrypt(pageContext.getRequest().getAttribute("currentController") + id)+"\""
                    + " "
                    + (title == null ? ""
                            : "title=\"" + title + "\"")
                    + (singleSelect == null ? ""
                            : "singleSelect=\"" + singleSelect + "\"") + " "
                    + (iconClass == null ? ""
                            : "iconCls=\"" + iconClass + "\"") + " "
                    + (showRowNumber==false?"":"rownumbers=\"" + showRowNumber + "\"") + " "
                   + (pagination==false?"":"pagination=\"" + pagination + "\"") + ">");
        } else {
            out.print("<table "
                    + (id == null ? ""
                            : "id=\"" + id + "\"") + " "
                    + (styleClass == null ? ""
                            : "class=\"" + styleClass + "\"") + " "
                    + (style == null ? ""
                            : "style=\"" + style + "\"")
                    + (title == null ? ""
                            : "title=\"" + title + "\"")
                    + (singleSelect == null ? ""
                            : "singleSelect=\"" + singleSelect + "\"") + " "
                    + (iconClass == null ? ""
                            : "iconCls=\"" + iconClass + "\"") + ">");
        }
        out.print("<thead>");
        out.print("<tr>");

        // Column order comes from the header list when child tags registered any, and otherwise
        // from the first row's key set; an empty row list gives no header cells. The guard above
        // ensures list is non-null whenever headerList is null.
        Iterator headers = (headerList == null ? (list.isEmpty() ? Collections.emptyIterator() : ((Map) list.get(0)).keySet().iterator()) : headerList.iterator());
        while (headers.hasNext()) {
            Object oKey = headers.next();
            String headerField = null;
            String header = null;

            // Header-list entries are one-entry maps from column name to header text, and if a map
            // has several entries the last one iterated wins. A plain string acts as both field
            // and text, so {name=Full Name} renders <th field="name" width="100">Full Name</th>.
            if (oKey instanceof Map) {
                Iterator it = ((Map) oKey).keySet().iterator();
                while (it.hasNext()) {
                    headerField = (String) it.next();

                    header = (String) ((Map) oKey).get(headerField);
                }
            } else if (oKey instanceof String) {
                header = headerField = (String) oKey;
            }

            out.print("<th field=\"" + headerField + "\" width=\"100\">" + header + "</th>");
        }

        out.print("</tr>");
        out.print("</thead>");
        // In the ajax paginated mode the rows come through the url, so no tbody is written.
        if (!(ajax && pagination)) {
            out.print("<tbody>");
            if (list != null) {
                if (!list.isEmpty()) {
                    Iterator<Map> dataRow = list.iterator();

                    while (dataRow.hasNext()) {
                        Map data = dataRow.next();

                        out.print("<tr " + (rowStyle == null ? "" : "style=\"" + rowStyle + "\"") + ">");

                        // Cell keys come from the same source as the header cells, so the two line
                        // up. Without a header list, each row uses its own key order.
                        Iterator dataCol = (headerList == null ? data.keySet().iterator() : headerList.iterator());

                        while (dataCol.hasNext()) {
                            Object column = dataCol.next();

                            String key = null;
                            if (column instanceof Map) {
                                Iterator it = ((Map) column).keySet().iterator();
                                while (it.hasNext()) {
                                    key = (String) it.next();
                                }
                            } else if (column instanceof String) {
                                key = (String) column;
                            }
                            // A missing or null value renders as an empty cell.
                            out.print("<td>" + (data.get(key) == null ? "" : data.get(key)) + "</td>");
                        }

                        out.print("</tr>");
                    }
                } else {
                    // The colspan matches the registered header count, or is 1 when the columns
                    // would have come from the empty row list.
                    out.print("<tr><td colspan=" + (headerList == null ? 1 : headerList.size()) + ">No Data</td></tr>");
                }
            } else {
                out.print("<tr><td colspan=" + headerList.size() + ">No Data</td></tr>");
            }
            out.print("</tbody>");

        }

        out.print("</table>");
    }
    // The fields are reset after each render because child tags append to headerList, and a reused
    // handler would otherwise render the previous columns again. Clearing the body drops the child
    // tags' own text, which is never printed.
    this.headerList = null;
    this.list = null;
    bodyContent.clearBody();
}

public int doStartTag() throws javax.servlet.jsp.JspException {
    this.otherDoStartTagOperations();

    // The body must be buffered so the child header tags run before doAfterBody builds the table.
    return theBodyShouldBeEvaluated()
            ? EVAL_BODY_BUFFERED
            : SKIP_BODY;
}

public int doEndTag() throws javax.servlet.jsp.JspException {
    this.otherDoEndTagOperations();

    return shouldEvaluateRestOfPageAfterEndTag()
            ? EVAL_PAGE
            : SKIP_PAGE;
}

public int doAfterBody() throws javax.servlet.jsp.JspException {
    try {
        javax.servlet.jsp.tagext.BodyContent bodyCont = getBodyContent();
        javax.servlet.jsp.JspWriter out = bodyCont.getEnclosingWriter();
        this.writeTagBodyContent(out, bodyCont);
    } catch (Exception ex) {
        this.handleBodyContentException(ex);
    }

    // The body runs once, so the table is written by this single doAfterBody call.
    return theBodyShouldBeEvaluatedAgain()
            ? EVAL_BODY_AGAIN
            : SKIP_BODY;
}

private void handleBodyContentException(Exception ex) throws javax.servlet.jsp.JspException {
    throw new javax.servlet.jsp.JspException(
            "Error in AdvanceTableRenderer tag",
            ex);
}

// Determines if the body of the tag should be evaluated.
private boolean theBodyShouldBeEvaluated() {
    return true;
}

// Determines if this body of the tag should be evaluated again.
private boolean theBodyShouldBeEvaluatedAgain() {
    return false;
}

// Determines if the rest the page should be evaluated after the end of the tag.
private boolean shouldEvaluateRestOfPageAfterEndTag() {
    return true;
}

public void setId(String id) {
    this.id = id;
}

public void setStyleClass(String styleClass) {
    this.styleClass = styleClass;
}

public void setList(List list) {
    this.list = list;
}

public void setHeaderList(List headerList) {
    this.headerList = headerList;
}

public List getHeaderList() {
    return headerList;
}

public void setRowStyle(String rowStyle) {
    this.rowStyle = rowStyle;
}

public void setStyle(String style) {
    this.style = style;
}
}
