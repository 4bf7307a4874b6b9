/*
 * A TemplateTag whose page is a template path with a default that setTemplate can change. Before
 * pushing its frame, it copies into page scope both the baseURL request attribute and the request
 * attribute named by currentController.
 */
package com.quavavo.mvc.ext.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class ViewTag extends TemplateTag {

     
	String 	template="/sfxbase.jsp";
	
	public void setTemplate(String template){
		this.template = template;
	}
	@Override
	public int doStartTag() throws JspException {
                pageContext.setAttribute("baseURL", pageContext.getAttribute("baseURL", PageContext.REQUEST_SCOPE));
		pageContext.setAttribute((String)pageContext.getAttribute("currentController", PageContext.REQUEST_SCOPE),
                        pageContext.getAttribute((String)pageContext.getAttribute("currentController", PageContext.REQUEST_SCOPE),PageContext.REQUEST_SCOPE));
		setPage(template);
		return super.doStartTag();
	}

}
