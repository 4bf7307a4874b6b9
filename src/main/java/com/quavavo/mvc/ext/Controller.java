/*
 * Base class for controllers. It holds the request, response, session, servlet context and form
 * values that callers inject, plus flags they read back: initialized, keep-alive, view override
 * and redirect target. Output goes through one response stream obtained lazily, so isOutputSend
 * turns true once the stream is first fetched. getController finds or creates another controller
 * by simple name in the request- or session-scoped package and stores it in that scope. If that
 * controller is not yet initialized, getController passes it this controller's request state and
 * runs its init.
 */
package com.quavavo.mvc.ext;

import com.quavavo.mvc.FormRequests;
import com.quavavo.mvc.PropertyLoader;
import com.quavavo.util.ControllerNotFoundException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public abstract class Controller implements IController, Serializable {
	
    ServletContext servletContext;
    private boolean initialized  = false;
    private boolean keepAlive = true;
    /**
     * Cached after the first getOutputStream call; while it is null, nothing has been written to
     * the response.
     */
    private OutputStream os = null;
    
    public boolean isOutputSend() {
        return (os!=null);
    }
    
    private OutputStream getOutputStream() throws IOException {
        if (os==null) os = getResponse().getOutputStream();
        return os;
    }
    
    /**
     * Fetches the stream if none was taken yet, so isOutputSend is true after this call even if
     * nothing was printed.
     */
    public void closeStream() {
        try {
            if (getOutputStream()!=null) {
                getOutputStream().flush();
                getOutputStream().close();
            }
        } catch (IOException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public void print(String s) throws IOException{
        print(s, null);
    }
    
    public void print(String s, String contentType) throws IOException{
        // A null content type means text/plain; a type containing "stream", such as
        // application/octet-stream, is refused with IOException, and responseBinary writes raw
        // bytes without setting any type.
        if (contentType == null) {
            getResponse().setContentType("text/plain");
        }else { 
            if(contentType.contains("stream")) throw new IOException("Printing text with stream data content!"); 
            getResponse().setContentType(contentType); 
        }
        // String.getBytes without a charset encodes with the platform default charset.
        getOutputStream().write(s.getBytes());
    }
    
    public void responseBinary (File f) throws FileNotFoundException, IOException {
            byte b[] = new byte[1024];
            FileInputStream fin = new FileInputStream(f);
            try {
                int read;
                // Copies the file in 1024-byte chunks; the file is closed in finally, but the
                // response stream stays open until closeStream.
                while ((read = fin.read(b))>0){
                    getOutputStream().write(b, 0, read);
                }
            } finally {
                fin.close();
            }
    }
    
    public void keepSessionAlive(boolean alive) {
        this.keepAlive = alive;
    }
    
    public boolean isKeepSessionAlive() {
        return this.keepAlive;
    }
    public void setInitialized(boolean init) {
        this.initialized = init;
    }
    
    public boolean isInitialized() {
        return this.initialized;
    }
    
    public Object getController(String beanName) throws ControllerNotFoundException {
        return getController(REQUEST_SCOPE, beanName);
    }

    public Object getController(int scope, String beanName) throws ControllerNotFoundException {
        // Requires a request, and also either a session or a completed init: a controller that has
        // a request but no session and is not initialized fails here.
        if ((!this.initialized && this.session==null) || this.request == null) throw new RuntimeException("function getController cannot be called before initialization or outside init method!");
        Object result = null;
        try {
            // An unknown scope keeps "/", so the lookup name starts with "/." and Class.forName
            // fails, which surfaces as ControllerNotFoundException.
            String packages = "/";
            switch (scope) {
                case REQUEST_SCOPE : packages = PropertyLoader.REQUEST_CONTROLLER_PACKAGE; break;
                case SESSION_SCOPE : packages = PropertyLoader.SESSION_CONTROLLER_PACKAGE; break;
            }
            
            // With a package com.app.request and beanName Cart, this loads com.app.request.Cart.
            Class bean = Class.forName(packages+"."+beanName);
            
            switch (scope) {
                case REQUEST_SCOPE : {
                    if((result = this.request.getAttribute(beanName))==null) {
                       result = bean.newInstance();
                    }
                    // Stores the object even when it was already present, so the scope always
                    // holds the returned instance.
                    this.request.setAttribute(beanName, result);
                } break;
                case SESSION_SCOPE : {
                    if((result = this.session.getAttribute(beanName))==null) {
                       result = bean.newInstance();
                    }
                    this.session.setAttribute(beanName, result);
                } break;
            }
                
            if (result instanceof IController) {
                // A controller that is already initialized keeps its earlier request, response and
                // session; only new ones receive this controller's state, and their session comes
                // from request.getSession, which creates a session if none exists.
                if (!((IController)result).isInitialized()) {
                    ((IController)result).setFormRequests(this.formRequests);
                    ((IController)result).setRequest(this.request);
                    ((IController)result).setResponse(this.response);
                    ((IController)result).setSession(this.request.getSession());
                    ((IController)result).setServletContext(this.getServletContext());
                    ((IController)result).init();
                    ((IController)result).setInitialized(true);
                }
            }
        }catch (Exception e) {
            // Every failure here, including an exception thrown by the other controller's init,
            // reaches the caller as ControllerNotFoundException.
            throw new ControllerNotFoundException(e);
        }
        
        return result;
    }
    
    public ServletContext getServletContext() {
        return servletContext;
    }

    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }
    
    private String redirecToPage = null;
    private String view = null;
    FormRequests formRequests;

    public String getView() {
        return this.view;
    }
    
    public void setView(String view) {
        this.view = view;
    }
    
    public boolean isViewOverride() {
        return (this.view!=null);
    }
    
    public void redirect(String view) {
        redirecToPage = view;
    }
    
    public boolean isRedirect() {
        return (redirecToPage != null);
    }
    
    public String getRedirect() {
        return redirecToPage;
    }
    
    public HttpSession getSession() {
        return session;
    }

    public void setSession(HttpSession session) {
        this.session = session;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public void setResponse(HttpServletResponse response) {
        this.response = response;
    }
    HttpSession session;
    HttpServletRequest request;
    HttpServletResponse response;
    
    public abstract void init();
    
    protected String getBaseURL() {
        // Returns null when no baseURL attribute has been set on the request.
        return (String) request.getAttribute("baseURL");
    }
    /**
     * @return the formRequests
     */
    public FormRequests getFormRequests() {
        return formRequests;
    }

    /**
     * @param formRequests the formRequests to set
     */
    public void setFormRequests(FormRequests formRequests) {
        this.formRequests = formRequests;
    }
    
}
