/*
 * Front-controller servlet that maps a path like /users.jsp/find/42 to the controller class users
 * and may call its method find with the trailing segments. It then forwards to the JSP view or
 * redirects, or it stops when the controller has written its own output. GET and POST both enter
 * processRequest, which first resolves the paths through the three helpers and publishes baseURL.
 * Controllers are kept as request attributes under their bean name, so a later dispatch in the
 * same request finds the same instance. A request with a tblData parameter skips dispatch and
 * returns one page of a session List as JSON.
 */
package com.quavavo.mvc;

import com.quavavo.logger.Level;
import com.quavavo.logger.Logger;
import com.quavavo.mvc.ext.Controller;
import com.quavavo.mvc.ext.IController;
import com.quavavo.util.BeansModelFactory;
import com.quavavo.util.CommonUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Provide a single FC for managing front-end request.
 * Base class is a servlet which redirect front-end request to back-end resource.
 */
public class PageRequester extends HttpServlet {

     /**
      * During an include, the include attribute holds the included resource's context path while
      * getContextPath still returns the outer one. During a forward, the forward attribute keeps
      * the original request's value. The include value wins, then the forward value, then the
      * container's own.
      */
     protected String getContextPath(HttpServletRequest request) {
        String contextPath =  (String) request.getAttribute("javax.servlet.include.context_path");
        contextPath = contextPath!=null ? contextPath : (String) request.getAttribute("javax.servlet.forward.context_path");
        contextPath = contextPath!=null ? contextPath : request.getContextPath();
        return contextPath;
    }
    /**
     * Same precedence as getContextPath: the include attribute, then the servlet path from before
     * a forward, then the current one.
     */
    protected String getServletPath(HttpServletRequest request) {
        String servletPath =  (String) request.getAttribute("javax.servlet.include.servlet_path");
        servletPath = servletPath!=null ? servletPath : (String) request.getAttribute("javax.servlet.forward.servlet_path");
        servletPath = servletPath!=null ? servletPath : request.getServletPath();
        return servletPath;
    }

    /**
     * Unlike the two helpers above, the current request's own path info comes before the forward
     * attribute. After a forward, the forwarded target's path is used, and the original only fills
     * in when the current request has none.
     */
    protected String getPathInfo(HttpServletRequest request) {
        String pathInfo =  (String) request.getAttribute("javax.servlet.include.path_info");
        pathInfo = pathInfo!=null ? pathInfo : request.getPathInfo();
        pathInfo = pathInfo!=null ? pathInfo : (String) request.getAttribute("javax.servlet.forward.path_info");
        return pathInfo;
    }

    protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            String contextPath = getContextPath(request);
            String servletPath = getServletPath(request);
            String pathInfo = getPathInfo(request);
            // Set before either branch so views can build links against this servlet, e.g. context
            // /app and servlet /page give baseURL /app/page.
            String baseURLPath = contextPath + servletPath;
            request.setAttribute("baseURL", baseURLPath);
            if(request.getParameter("tblData")==null) {
                Object controller = null;
                boolean redirected = false;
                boolean outputSend = false;
                try {
                    // Without path info there is nothing to map to a controller or view, so the
                    // request ends with 404 before any controller is created.
                    if(pathInfo==null) {
                        response.sendError(HttpServletResponse.SC_NOT_FOUND);
                        return;
                    }
                    // Paths without .jsp skip the controller entirely and fall through to be
                    // forwarded to the view location as they are.
                    if(pathInfo.lastIndexOf(".jsp")>=0) {
                        int jspIndex = pathInfo.lastIndexOf(".jsp");
                        // Example: for /admin/users.jsp/find/42, .jsp sits at index 12 and is
                        // followed by a slash, so 5 characters are skipped and signals becomes
                        // [find, 42]; pathInfo is cut to /admin/users.jsp and beanName is users.
                        // For a bare /users.jsp, the remainder is empty and split yields one empty
                        // string.
                        int extLength = pathInfo.lastIndexOf(".jsp/") > 0 ? ".jsp/".length() : ".jsp".length();
                        String[] signals = pathInfo.substring(jspIndex+extLength).split("/");
                        pathInfo = pathInfo.substring(0, pathInfo.lastIndexOf(".jsp")+".jsp".length());
                        String beanName = pathInfo.substring(pathInfo.lastIndexOf("/")+1,pathInfo.lastIndexOf(".jsp"));
                        request.setAttribute("currentController", beanName);
                        // The class is looked up inside the configured requestController package.
                        // An unknown name throws ClassNotFoundException, which the inner catch
                        // turns into 404.
                        Class bean = Class.forName(PropertyLoader.REQUEST_CONTROLLER_PACKAGE + "." + beanName);
                        // A controller already stored under this bean name in the request, e.g. by
                        // an earlier pass through processRequest, is reused. Otherwise a fresh one
                        // is built with the class's no-argument constructor.
                        if((controller=(request.getAttribute(beanName)))==null){
                            controller= bean.newInstance();
                        }
                        // Temporary files go to file.temp.location from mvc.properties, falling
                        // back to the web application's real root path.
                        FormRequests fr = new FormRequests(request,new File(PropertyLoader.getMVCProperties().getProperty("file.temp.location", getServletContext().getRealPath("/"))));
                        // Only IController implementations receive the request, response, session,
                        // context and form data. Any other class still goes through
                        // mapBasicBeanAttribute and can have methods invoked.
                        if(controller instanceof IController) {
                            ((IController)controller).setFormRequests(fr);
                            ((IController)controller).setRequest(request);
                            ((IController)controller).setResponse(response);
                            ((IController)controller).setSession(request.getSession());
                            ((IController)controller).setServletContext(getServletContext());
                        }
                        // as default
                        BeansModelFactory.mapBasicBeanAttribute(fr, controller);
                        //init session controller
                        SessionControllerHandler.initSessionController(PropertyLoader.SESSION_CONTROLLER_PACKAGE, request.getSession(), fr);
                        // The initialized flag lives on the controller, so a reused controller is
                        // not initialised twice. init runs after the form mapping and session
                        // controller setup above and before any action method.
                        if(controller instanceof IController && !((IController)controller).isInitialized()) {
                            ((IController)controller).init();
                            ((IController)controller).setInitialized(true);
                        }
                        //check remote call
                        if(signals.length>0) {
                            // The segments after the first become the arguments, each converted by
                            // CommonUtil.getNumberOrString, so [find, 42] gives a one-element
                            // array. A single empty signal gives an empty array and no call.
                            Object[] param = new Object[signals.length-1];
                            for(int i = 0; i < param.length; i++) {
                                param[i] = CommonUtil.getNumberOrString(signals[i+1], false);
                            }
                            // only the controller's own actions: no setter, nor a method of Controller or Object
                            if(!signals[0].isEmpty() && !signals[0].matches("set[A-Z].*") && Arrays.stream(Controller.class.getMethods()).noneMatch(m -> m.getName().equals(signals[0])))
                                try{
                                    // The guard above covers only this try, so a refused name
                                    // leaves the controller untouched and dispatch carries on to
                                    // the view.
                                    BeansModelFactory.invokeMethod(controller, signals[0], param);
                                }catch(Exception e) {
                                    // A RuntimeException goes straight to the 500 handler. Any
                                    // checked exception triggers one retry with the raw segment
                                    // strings, so /find/42 is retried with "42" as a String, and
                                    // an exception from the retry also ends in 500.
                                    if(e instanceof RuntimeException)
                                        throw e;
                                    else {
                                        for(int i = 0; i < param.length; i++) {
                                            param[i] = signals[i+1];
                                        }
                                        BeansModelFactory.invokeMethod(controller, signals[0], param);
                                    }
                                }
                        }
                        // A controller that reports it has written its own output gets its stream
                        // closed. No view or redirect follows, and it is not stored in the
                        // request.
                        if(controller instanceof IController && (outputSend = ((IController)controller).isOutputSend())) {
                            ((IController)controller).closeStream();
                        } else {
                            // Stored under the bean name so the JSP can fetch it with request
                            // scope, and so a later dispatch in this request reuses it.
                            request.setAttribute(beanName, controller);
                            if(controller instanceof IController && (((IController)controller).isRedirect() || ((IController)controller).isViewOverride())) {
                                // A view override wins when both flags are set. getView replaces
                                // the forward target, while getRedirect becomes the browser
                                // redirect target.
                                if(((IController)controller).isViewOverride()) {
                                    pathInfo = ((IController)controller).getView();
                                } else if(((IController)controller).isRedirect()) {
                                    pathInfo = ((IController)controller).getRedirect();
                                    redirected = true;
                                }
                            }
                        }
                    }
                    try{
                        if(!outputSend){
                            if(!redirected){
                                // Forward targets are resolved under the viewLocation prefix,
                                // while redirects are sent exactly as the controller returned
                                // them.
                                RequestDispatcher rd = request.getRequestDispatcher(PropertyLoader.VIEW_LOCATION+pathInfo);
                                try{
                                    // If forward fails for any reason, for example because the
                                    // response is already committed, the same view is included
                                    // instead. An IllegalStateException from include or
                                    // sendRedirect is answered by flushing whatever is buffered.
                                    rd.forward(request, response);
                                }catch(Exception e){
                                    rd.include(request, response);
                                }
                            }else {
                                response.sendRedirect(pathInfo);
                            }
                        }
                    }catch(IllegalStateException e) {
                        response.flushBuffer();
                    }
                } catch(ClassNotFoundException e) {
                    // A missing controller class answers 404 and every other dispatch failure
                    // answers 500. Both print the trace to standard error rather than through
                    // Logger.
                    e.printStackTrace();
                    response.sendError(HttpServletResponse.SC_NOT_FOUND);
                } catch(Exception e) {
                    e.printStackTrace();
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                }
            } else {
                // The tblData parameter names a session attribute holding a List. A missing
                // attribute gives total 0 and an empty rows list.
                @SuppressWarnings("unchecked")
                List tblData = (List)(request.getSession().getAttribute((request.getParameter("tblData"))));
                int page = 0;
                int rows = 10;
                // page is 1-based in the request and made 0-based here. A missing or non-numeric
                // page throws before the decrement and stays 0, and rows stays at 10.
                try{page = new Integer(request.getParameter("page"));page--;}catch(Exception e){}
                try{rows = new Integer(request.getParameter("rows"));}catch(Exception e){}
                JSONObject result = new JSONObject();
                result.put("total", tblData==null ? 0 : tblData.size());
                List resData = null;
                // Both ends are clamped to the list size, and a page below 1 is clamped to the
                // first. With 25 items and rows=10, page=3 gives subList(20, 25), while page=5
                // gives subList(25, 25), an empty page with total still 25.
                if(tblData!=null)
                    resData = tblData.subList(Math.min(Math.max(page, 0)*rows, tblData.size()), Math.min(Math.max(page, 0)*rows+rows, tblData.size()));
                else
                    resData = new ArrayList();
                result.put("rows", resData);
                // The writer is closed in finally, which ends the response body after the JSON.
                PrintWriter out = response.getWriter();
                try {
                    out.print(result);
                } finally {
                    out.close();
                }
            }
        }catch(Exception e) {
            // Failures outside the inner handler, such as in the paging branch, are logged at
            // ERROR with only the trace, since a null message adds no text. sendError is skipped
            // once the response is committed.
            Logger.getLogger(PageRequester.class).log(Level.ERROR, null, e);
            if(!response.isCommitted()) response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET and POST share one handler, so controller actions are reachable with either method.
        processRequest(request, response);
    }

    /**
     * Handles the HTTP <code>POST</code> method.
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Returns a short description of the servlet.
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "Short description";
    }
}
