/*
 * Collects named fragments for a template page. doStartTag pushes an empty map onto the
 * request-scoped stack, the included body lets nested InsertTags fill that map, and doEndTag
 * includes page and then pops the map. Nested templates stack their frames the same way.
 */
package com.quavavo.mvc.ext.taglib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class TemplateTag extends TagSupport {
	
	private String page;

	private List stack;

	public void setPage(String template) {
		page = template;
	}

	public int doStartTag() throws JspException {
		stack = getStack(); // get param stack
		stack.add(new HashMap()); // add a new param collecting hash
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		try {
			pageContext.include(page);
		} catch (Exception ex) {
                    throw new JspException(ex.getMessage());
                } finally {
		// Popping in finally keeps the stack balanced even when the include fails.
		stack.remove(stack.size() - 1); // pop this template's params
                }
		return EVAL_PAGE;
	}

	public void release() {
		page = null;
		stack = null;
	}

	public List getStack() {
		List existing = (List) pageContext.getAttribute("template-stack",
				PageContext.REQUEST_SCOPE);
		if (existing == null) {
			existing = new ArrayList();
			pageContext.setAttribute("template-stack", existing,
					PageContext.REQUEST_SCOPE);
		}
		return existing;
	}

}
