package com.quavavo.mvc;

import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class PropertyLoader {
    private static Properties configproperties;
    private static Properties mvcproperties;
    /**
     * You can set the mvc.properties
     * There you can set the request controller path
     * and website view location.
     *
     * Suppose you got a controller with in package
     * examples.lesson.mvc.simple
     * And suppose have a view location at root
     * You can set this property to this value
     * examples.lesson.mvc.simple
     * And you can call this in jsp
     * PageRequesterServlet/blablabla.jsp
     * And controller were loaded automatically
     * examples.lesson.mvc.simple.blablabla
     * You can access it in jsp pages
     * by
     * &lt;jsp:useBean id="controllerName" scope="request" type="examples.lesson.mvc.simple.blablabla"/&gt;
     *
     * Property entries in mvc.properties :
     *
     * <li>
     * requestController (package for request scope dispatcher)
     * </li>
     * <li>
     * sessionController (package for session scope dispatcher)
     * </li>
     * <li>
     * viewLocation (The path of all website view)
     * </li>
     * <li>
     * file.temp.location (The path of all temporary files)
     * </li>
     */
    public final static String REQUEST_CONTROLLER_PACKAGE = getMVCProperties().getProperty("requestController");
    public final static String SESSION_CONTROLLER_PACKAGE = getMVCProperties().getProperty("sessionController");
    public final static String VIEW_LOCATION = getMVCProperties().getProperty("viewLocation");

    public static synchronized Properties getConfigProperties() {
        if(configproperties==null) {
            try{
                PropertyLoader.configproperties = new Properties();
                try(InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("/config.properties")){
                    PropertyLoader.configproperties.load(in);
                }catch(Exception ex){
                    try(InputStream in = PropertyLoader.class.getResourceAsStream("/config.properties")){
                        PropertyLoader.configproperties.load(in);
                    }
                }
            }catch(Exception e) {
                Logger.getLogger(PropertyLoader.class.getName()).log(Level.SEVERE, null, e);
            }
        }
        return PropertyLoader.configproperties;
    }
    public static synchronized Properties getMVCProperties() {
        if(mvcproperties==null) {
            try{
                PropertyLoader.mvcproperties = new Properties();
                try(InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("/mvc.properties")){
                    PropertyLoader.mvcproperties.load(in);
                }catch(Exception e){
                    try(InputStream in = PropertyLoader.class.getResourceAsStream("/mvc.properties")){
                        PropertyLoader.mvcproperties.load(in);
                    }
                }
            }catch(Exception ex) {
                Logger.getLogger(PropertyLoader.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return PropertyLoader.mvcproperties;
    }
}
