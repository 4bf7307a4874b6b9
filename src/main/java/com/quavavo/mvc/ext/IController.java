/*
 * Contract that Controller implements and that SessionControllerHandler and
 * Controller.getController use to drive a controller. Callers inject the request, response,
 * session, servlet context and form values, then run init once, guarded by isInitialized and
 * setInitialized. Redirect, view, keep-alive and output methods carry the handler's results back
 * to whoever reads them. getController lets one controller reach another in request or session
 * scope.
 */
package com.quavavo.mvc.ext;

import com.quavavo.mvc.FormRequests;
import com.quavavo.util.ControllerNotFoundException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public interface IController {
    /**
     * Scope codes for getController: REQUEST_SCOPE keeps the instance among request attributes,
     * SESSION_SCOPE among session attributes; Controller's one-argument getController uses
     * REQUEST_SCOPE.
     */
    public static final int REQUEST_SCOPE = 1;
    public static final int SESSION_SCOPE = 2;
    
    public HttpServletRequest getRequest();
    public HttpServletResponse getResponse();
    public HttpSession getSession();
    public void setRequest(HttpServletRequest req);
    public void setResponse(HttpServletResponse res);
    public void setSession(HttpSession session);
    public String getRedirect();
    public void redirect(String controllerPage);
    public boolean isRedirect();
    public void init();
    public void setFormRequests(FormRequests formRequests);
    public FormRequests getFormRequests();
    public Object getController(String controllerPage) throws ControllerNotFoundException;
    public Object getController(int scope, String controllerPage) throws ControllerNotFoundException;
    public ServletContext getServletContext();
    public void setServletContext(ServletContext context);
    public String getView();
    public void setView(String view);
    public boolean isViewOverride();
    /**
     * When this is set to false, SessionControllerHandler does not store the controller in the
     * session, so a new instance is created on the next call.
     */
    public void keepSessionAlive(boolean alive);
    public boolean isKeepSessionAlive();
    public void setInitialized(boolean init);
    public boolean isInitialized();
    public boolean isOutputSend();
    public void print(String s) throws IOException;
    public void print(String s, String contentType) throws IOException;
    public void responseBinary(File f) throws FileNotFoundException, IOException;
    public void closeStream();
}
