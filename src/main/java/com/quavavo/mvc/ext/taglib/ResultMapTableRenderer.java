/*
 * Renders a list of row maps as a plain HTML table with one header row and HTML-escaped cell
 * values. Column keys come from headerList when it is set, and otherwise from the first row's
 * keys. Each key serves as both the th field and its text. A null or empty list writes nothing at
 * all.
 */
package com.quavavo.mvc.ext.taglib;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class ResultMapTableRenderer extends SimpleTagSupport {

    private List list;
    private List headerList;
    String styleClass;
    String id;
    String style;
    String rowStyle;
    String headerRowClass;

    public List getHeaderList() {
        return headerList;
    }

    public void setHeaderList(List headerList) {
        this.headerList = headerList;
    }

    public void setHeaderRowClass(String headerRowClass) {
        this.headerRowClass = headerRowClass;
        // An empty class is treated as unset, so the header row gets no class attribute.
        if (this.headerRowClass != null && this.headerRowClass.isEmpty()) {
            this.headerRowClass = null;
        }
    }

    public void setRowStyle(String rowStyle) {
        this.rowStyle = rowStyle;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStyleClass(String styleClass) {
        this.styleClass = styleClass;
    }

    @Override
    public void doTag() throws JspException {
        JspWriter out = this.getJspContext().getOut();

        try {
            if (list != null && !list.isEmpty()) {
                out.print("<table "
                        + (id == null ? ""
                                : "id=\"" + id + "\"") + " "
                        + (styleClass == null ? ""
                                : "class=\"" + styleClass + "\"") + " "
                        + (style == null ? ""
                                : "style=\"" + style + "\"") + ">");

                out.print("<thead>");
                out.print("<tr"+(headerRowClass==null?"":" class='"+headerRowClass+"'")+">");

                // headerList elements must be Strings, as the typed iterator casts them.
                Iterator<String> headers = (headerList == null ? ((Map) list.get(0)).keySet().iterator() : headerList.iterator());
                while (headers.hasNext()) {
                    String key = headers.next();
                    out.print("<th field=\"" + key + "\" width=\"100\">" + key + "</th>");
                }

                out.print("</tr>");
                out.print("</thead>");

                out.print("<tbody>");

              
                Iterator<Map> dataRow = list.iterator();
                while (dataRow.hasNext()) {
                    Map data = dataRow.next();

                    out.print("<tr " + (rowStyle == null ? "" : "style=\"" + rowStyle + "\"") + ">");

                    // Without a header list, each row uses its own key order, so cells line up
                    // with the header only when every row iterates its keys in the same order as
                    // row 0.
                    Iterator<String> dataCol = (headerList == null ? data.keySet().iterator() : headerList.iterator());
                    while (dataCol.hasNext()) {
                        String key = dataCol.next();

                        // String.valueOf turns a missing or null value into the text null before
                        // escaping.
                        out.print("<td>" + escapeHtml(String.valueOf(data.get(key))) + "</td>");
                    }
                    out.print("</tr>");
                }

                out.print("</tbody>");
                out.print("</table>");
            }
        } catch (IOException ex) {
            throw new JspException("Error in ResultMapTableRenderer tag", ex);
        }
    }

    public void setList(List list) {
        this.list = list;
    }

    /**
     * Replaces the five HTML-significant characters with entities and copies all other characters,
     * so a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null argument would fail on length, which
     * is why the caller passes String.valueOf output.
     */
    private static String escapeHtml(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
