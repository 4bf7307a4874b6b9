/*
 * Prints a stored template parameter. It looks up name in a parameter map on the request-scoped
 * template stack and writes that PageParameter's content, trimmed, to the page. A name with no
 * entry prints nothing, and the tag never evaluates its body.
 */
package com.quavavo.mvc.ext.taglib;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class DefineTag extends TagSupport {

    private String name;

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int doStartTag() throws JspException {
        List stack = (List) pageContext.getAttribute("template-stack", PageContext.REQUEST_SCOPE);
        TemplateTag parent = null;
        try {
            parent = (TemplateTag) findAncestorWithClass(this, Class.forName("com.quavavo.mvc.ext.taglib.TemplateTag"));
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(InsertTag.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (stack == null) {
            throw new JspException("GetTag.doStartTag(): NO STACK");
        }
        HashMap params = null;
        // Inside a TemplateTag, that tag has already pushed its own map on top, so the parameters
        // for this page sit in the frame just below. This case needs at least two frames on the
        // stack.
        if (parent != null) {
            params = (HashMap) stack.get(stack.size() - 2);
        } else {
            params = (HashMap) stack.get(stack.size() - 1);
        }
        if (params == null) {
            throw new JspException("GetTag.doStartTag(): NO HASHTABLE");
        }
        PageParameter param = (PageParameter) params.get(name);
        if (param != null) {
            StringBuffer content = param.getContent();
            try {
                pageContext.getOut().print(content.toString().trim());
            } catch (IOException ex) {
                throw new JspException(ex.getMessage());
            }
        }
        return SKIP_BODY;
    }

    @Override
    public void release() {
        name = null;
    }
}
