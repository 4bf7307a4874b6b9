package com.quavavo.mvc.cron;

import com.quavavo.mvc.PropertyLoader;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class CronContextListener implements ServletContextListener{

    CronJob t = null;
    @Override
    public void contextInitialized(ServletContextEvent sce) {
        // Interrupts any live cron thread carrying this application's thread name before starting
        // a new one, so only one scheduler runs.
        Thread[] tl = new Thread[CronJob.getRootThreadGroup().activeCount()];
        CronJob.getRootThreadGroup().enumerate(tl);
        for (int i = 0; i < tl.length; i++) {
            Thread th = tl[i];
            
            if (th != null && th.getName().equals(PropertyLoader.getMVCProperties().getProperty("ApplicationName","SimpleFxApp")+"Cron")) th.interrupt();
        }
        
        t = new CronJob(sce.getServletContext());
        t.start();
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        if (t!=null) t.interrupt();
    }
    
}
