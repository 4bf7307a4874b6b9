/*
 * Classic body-tag form of a computed table column. The body is evaluated once for each row of the
 * enclosing AdvanceTableRenderer's list, with that row exposed as the page attribute "column".
 * After each evaluation, the buffered body text is stored into that row under columnName and the
 * buffer is cleared. When the tag ends, a header entry mapping columnName to headerText, or to
 * columnName when no text is set, is appended to the table's header list. The fields itData and
 * data carry the iteration state between doStartTag, doAfterBody and each repeat.
 */
package com.quavavo.mvc.ext.taglib;

import com.quavavo.jdbc2orm.ResultMap;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class CustomTableHeaderOld2 extends BodyTagSupport {

// The body is evaluated once a row, with that row as "column".
private void otherDoStartTagOperations() {
    Tag parent = getParent();
    // When the table has no list, itData stays null and the body is skipped entirely, yet the end
    // tag still adds the header.
    itData = parent instanceof AdvanceTableRenderer && ((AdvanceTableRenderer) parent).getList() != null ? ((AdvanceTableRenderer) parent).getList().iterator() : null;
}

// Registers this column's header on the enclosing table.
private void otherDoEndTagOperations() throws JspException {
    Tag parent = getParent();
    AdvanceTableRenderer table = null;
    if (parent instanceof AdvanceTableRenderer) {
        table = (AdvanceTableRenderer) parent;
    }
    if (table != null) {
        List headerList = table.getHeaderList();
        if(headerList==null)headerList = new ArrayList();
        Map header = new HashMap();
        header.put(this.columnName,this.headerText==null?this.columnName:this.headerText);
        headerList.add(header);
        table.setHeaderList(headerList);
    } else {
        throw new JspException("Tag exist without parent!");
    }
}
private String columnName;
private String headerText;
public void setColumnName(String columnName) {
    this.columnName = columnName;
}
public void setHeaderText(String headerText) {
    this.headerText = headerText;
}
    StringWriter outBuff;
    Iterator itData;
    ResultMap data;

    private void writeTagBodyContent(JspWriter out, BodyContent bodyContent) throws JspException, IOException {
        
    Tag parent = getParent();
    AdvanceTableRenderer table = null;
    if (parent instanceof AdvanceTableRenderer) {
        table = (AdvanceTableRenderer) parent;
    }
    if (table != null) {
            try {
                    outBuff = new StringWriter();
                       
                    try{
                        // writeOut copies the text rendered for the current row, which
                        // theBodyShouldBeEvaluatedAgain stored in data just before this
                        // evaluation.
                        bodyContent.writeOut(outBuff);
                        data.put(columnName, outBuff.getBuffer().toString());     
                     }finally{
                         outBuff.flush();
                         outBuff.close();
                    }
                    
            } catch (IOException ex) {
                throw new IOException("Body Content Is Empty");
            }
            
            // Clearing is needed because the same buffer is reused on each repeat; without it, row
            // 2 would get row 1's text followed by its own.
            bodyContent.clearBody();
            return;
        
    } else {
        throw new JspException("Tag exist without parent!");
    }
}

public int doStartTag() throws javax.servlet.jsp.JspException {
    this.otherDoStartTagOperations();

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

    return theBodyShouldBeEvaluatedAgain()
            ? EVAL_BODY_AGAIN
            : SKIP_BODY;
}

private void handleBodyContentException(Exception ex) throws javax.servlet.jsp.JspException {
    throw new javax.servlet.jsp.JspException(
            "Error in CustomTableHeader tag",
            ex);
}

// Determines if the body of the tag should be evaluated.
private boolean theBodyShouldBeEvaluated() {
    // The first evaluation shares the row-advancing logic, so an empty list returns SKIP_BODY and
    // no row is touched.
    return theBodyShouldBeEvaluatedAgain();
}

// Determines if this body of the tag should be evaluated again: once more for each next row.
private boolean theBodyShouldBeEvaluatedAgain() {
    if (itData == null || !itData.hasNext()) return false;
    // Each row must be a ResultMap, as the cast requires. Advancing here keeps data pointing at
    // the row the next body evaluation sees.
    data = (ResultMap) itData.next();
    pageContext.setAttribute("column", data);
    return true;
}

// Determines if the rest the page should be evaluated after the end of the tag.
private boolean shouldEvaluateRestOfPageAfterEndTag() {
    return true;
}
}
