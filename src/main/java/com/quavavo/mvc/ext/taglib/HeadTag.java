/*
 * Stores its rendered body as the template parameter named head, through InsertTag.
 */
package com.quavavo.mvc.ext.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspException;

public class HeadTag extends InsertTag {

  
      @Override
    public void doTag() throws JspException, IOException {
               setName("head");
              super.doTag();
    }
    
 

}
