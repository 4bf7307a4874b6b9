package com.quavavo.mvc.cron;

import javax.servlet.ServletContext;

/**
 * A cron bean that wants the web application's context. CronJob hands it over before the bean
 * is started on its own thread.
 */
public interface CronBeans {

    public void setServletContext(ServletContext context);
}
