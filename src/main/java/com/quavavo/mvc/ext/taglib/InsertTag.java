/*
 * Captures its rendered body and stores it as a named PageParameter in the top map of the nearest
 * enclosing TemplateTag's stack; that template's page later reads it through DefineTag. It must
 * run inside a TemplateTag whose doStartTag has already pushed a map.
 */
package com.quavavo.mvc.ext.taglib;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.SimpleTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

public class InsertTag extends SimpleTagSupport {

    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public void doTag() throws JspException, IOException {
        TemplateTag parent = null;
        try {
            parent = (TemplateTag) findAncestorWithClass(this, Class.forName("com.quavavo.mvc.ext.taglib.TemplateTag"));
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(InsertTag.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (parent == null) {
            throw new JspException("PutTag.doStartTag(): No TemplateTag ancestor");
        }

        templateStack = parent.getStack();
        StringWriter sw = new StringWriter();
        // render the body into a buffer; it is stored as a parameter for the template
        try {
            // An IOException while rendering is ignored, so whatever was written before it is
            // still stored.
            getJspBody().invoke(sw);
        } catch (IOException e) {
        } finally {
            sw.flush();
            sw.close();
        }
        if (templateStack == null) {
            throw new JspException("PutTag: no template stack");
        }
        HashMap params = (HashMap) templateStack.get(templateStack.size() - 1);
        if (params == null) {
            throw new JspException("PutTag: no hashtable");
        }
        params.put(name, new PageParameter(sw.getBuffer()));
        // The fields are cleared after each use, and subclasses set name inside doTag before
        // delegating here.
        name = null;
        templateStack = null;

    }

    /**
     * Resolves the class by name and returns the closest ancestor of that class, or null; an
     * unknown class name becomes a JspException.
     */
    private TagSupport getAncestor(String className) throws JspException {
        Class klass = null;
        try {
            klass = Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new JspException(ex.getMessage());
        }
        return (TagSupport) findAncestorWithClass(this, klass);
    }
    List templateStack = null;
}
