/*
 * The SAX callbacks work as a small state machine. startElement clears the shared text buffer and,
 * on servlet or servlet-mapping, starts a new record. characters collects text, and endElement
 * stores the trimmed text in the current record. When the enclosing element closes, endElement
 * files the record under its servlet-name. The getters give complete answers only after parsing
 * has ended.
 */
package com.quavavo.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that ServletList parses web.xml with. It collects every servlet with its id and
 * class, and the url-patterns of every servlet-mapping.
 */
public class ServletListHandle extends DefaultHandler {

    /**
     * Servlet names in document order; the three maps below are keyed by the same names.
     */
    private List<String> servletNames = new ArrayList<String>();
    private Map<String, String> classNames = new HashMap<String, String>();
    private Map<String, String> ids = new HashMap<String, String>();
    private Map<String, List<String>> urlPatterns = new HashMap<String, List<String>>();

    /**
     * Shared by all elements. A text node may arrive in several characters calls, so the chunks
     * are appended until the closing tag.
     */
    private StringBuilder text = new StringBuilder();
    private String servletName;
    private String servletClass;
    private String servletId;
    /**
     * The patterns of the servlet-mapping being read, null outside one.
     */
    private List<String> patterns;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Clearing here drops the whitespace between tags, so endElement sees only the element's
        // own text.
        text.setLength(0);
        if ("servlet".equals(qName)) {
            servletId = attributes.getValue("id");
            servletName = null;
            servletClass = null;
        } else if ("servlet-mapping".equals(qName)) {
            servletName = null;
            patterns = new ArrayList<String>();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String value = text.toString().trim();
        text.setLength(0);
        if ("servlet-name".equals(qName)) {
            servletName = value;
        } else if ("servlet-class".equals(qName)) {
            servletClass = value;
        } else if ("url-pattern".equals(qName) && patterns != null) {
            patterns.add(value);
        } else if ("servlet".equals(qName)) {
            // A servlet-name that appears twice is listed twice, and the maps keep the class and
            // id of the later one.
            servletNames.add(servletName);
            classNames.put(servletName, servletClass);
            ids.put(servletName, servletId);
        } else if ("servlet-mapping".equals(qName)) {
            // Mappings of the same servlet are merged: one mapping with /a and another with /b
            // give the list [/a, /b] under that name.
            if (urlPatterns.containsKey(servletName)) {
                urlPatterns.get(servletName).addAll(patterns);
            } else {
                urlPatterns.put(servletName, patterns);
            }
            patterns = null;
        }
    }

    public List<String> getServletNames() {
        return servletNames;
    }

    public String getClassNameByServletName(String servletName) {
        return classNames.get(servletName);
    }

    public String getIdByServletName(String servletName) {
        return ids.get(servletName);
    }

    public List<String> getURLPatternByServletName(String servletName) {
        return urlPatterns.get(servletName);
    }
}
