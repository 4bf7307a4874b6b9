/*
 * Looks up servlet class name, id and URL patterns by servlet name, and lists all servlet names.
 */
package com.quavavo.util;

public interface IServletList {

    public java.lang.String getClassNameByServletName(java.lang.String servletName);

    public java.lang.String getIdByServletName(java.lang.String servletName);

    public java.util.List getServletNames();

    public java.util.List<String> getURLPatternByServletName(java.lang.String servletName);
}
