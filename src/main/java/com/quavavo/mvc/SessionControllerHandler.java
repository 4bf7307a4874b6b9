/*
 * Finds the classes in a package and gives the HTTP session one controller per class, then fills
 * each from the form request. The simple class name is the session attribute key: an existing
 * attribute is reused, otherwise a new instance is created. IController instances get the session
 * and servlet context on every call, but init runs only once because the initialized flag guards
 * it. Scanning and creation errors are logged, not thrown.
 */
package com.quavavo.mvc;

import com.quavavo.mvc.ext.IController;
import com.quavavo.util.BeansModelFactory;
import com.quavavo.util.ClassScanner;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;

public class SessionControllerHandler {

    public static void initSessionController(String packageName, HttpSession session, FormRequests formRequest) {
        try {
            Class[] sessionScopeClass = ClassScanner.getClasses(packageName);
            for (int i = 0; i < sessionScopeClass.length; i++) {
                Object controller = null;
                Class bean = sessionScopeClass[i];
                // Keeps the text after the last dot, so com.app.session.Cart gives Cart; with no
                // dot, lastIndexOf is -1 and the whole name is kept.
                String beanName = bean.getName().substring(bean.getName().lastIndexOf(".") + 1, bean.getName().length());

                // A stored object is reused as is, so its state carries over from earlier
                // requests.
                if ((controller = session.getAttribute(beanName)) == null) {
                    try {
                        controller = bean.newInstance();
                    } catch (InstantiationException ex) {
                        Logger.getLogger(SessionControllerHandler.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IllegalAccessException ex) {
                        Logger.getLogger(SessionControllerHandler.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }

                if (controller instanceof IController) {
                    ((IController) controller).setSession(session);
                    ((IController) controller).setServletContext(session.getServletContext());
                    // The flag survives in the session object, so a reused controller skips init
                    // while a new one runs it once.
                    if (!((IController) controller).isInitialized()) {
                        ((IController) controller).init();
                        ((IController) controller).setInitialized(true);
                    }
                }

                // An object that is not an IController makes the cast throw, and the catch stores
                // it unconditionally; an IController is stored only while isKeepSessionAlive is
                // true, otherwise it lives only for this call.
                try {
                    if (((IController) controller).isKeepSessionAlive()) {
                        session.setAttribute(beanName, controller);
                    }
                } catch (Exception e) {
                    session.setAttribute(beanName, controller);
                }

                // Runs on every call, so stored controllers are refilled from the current form
                // request each time.
                BeansModelFactory.mapBasicBeanAttribute(formRequest, controller);

            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(SessionControllerHandler.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(SessionControllerHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
