/*
 * Holds one captured template fragment as the same StringBuffer passed in, not a copy.
 */
package com.quavavo.mvc.ext.taglib;

public class PageParameter {
	  private StringBuffer content;
	  public void setContent( StringBuffer s) {
		    content = s;
	  }
	  public StringBuffer getContent() {
		    return content;
	  }
	  public PageParameter( StringBuffer content) {
	    this.content = content;
	  }
}
