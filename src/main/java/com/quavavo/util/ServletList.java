/*
 * Reads a web.xml file once, at construction, by running a non-validating SAX parse that streams
 * its events into a ServletListHandle, and then answers every servlet lookup by delegating to that
 * handle. Each getter therefore sees only what that single parse collected.
 */
package com.quavavo.util;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/* 
 * This util is designed to fetch Servlet information from web.xml 
 */

public class ServletList implements IServletList {

	/**
	 * Set exactly once, by the constructor's parse, and read by every getter afterwards.
	 */
	ServletListHandle handler;

	public ServletList(File webxml) throws IOException, SAXException, ParserConfigurationException {
		SAXParserFactory factory = SAXParserFactory.newInstance();

		factory.setValidating(false);
		factory.setNamespaceAware(false);
		// Do not resolve external entities or fetch external DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// On a parser that does not recognise a feature, setFeature throws, and the constructor
		// passes that exception on to its caller.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		SAXParser parser = factory.newSAXParser();
		handler = new ServletListHandle();

		// Parsing finishes before the constructor returns, so the lookups never see a partly
		// filled handler.
		parser.parse(webxml, handler);
	}

	@Override
	public String getClassNameByServletName(String name) {
		return handler.getClassNameByServletName(name);
	}

	@Override
	public String getIdByServletName(String name) {
		return handler.getIdByServletName(name);
	}

	@Override
	public List getServletNames() {
		return handler.getServletNames();
	}
	@Override
	public List<String> getURLPatternByServletName(String name) {
		return handler.getURLPatternByServletName(name);
	}
}
