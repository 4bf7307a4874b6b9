/*
 * Starts the cron scheduler thread when the web application starts and interrupts it when the
 * application is destroyed.
 */
package com.quavavo.mvc.cron;

import com.quavavo.mvc.PropertyLoader;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class CronContextListener implements ServletContextListener{

    CronJob cronJob = null;
    @Override
    public void contextInitialized(ServletContextEvent sce) {
        // Interrupts any thread in the root group that has the cron thread's name before starting
        // a new one, so two schedulers of the same name do not run at once; slots the enumeration
        // leaves empty are null, hence the null check.
        Thread[] threads = new Thread[CronJob.getRootThreadGroup().activeCount()];
        CronJob.getRootThreadGroup().enumerate(threads);
        for (int i = 0; i < threads.length; i++) {
            Thread thread = threads[i];
            
            if (thread != null && thread.getName().equals(PropertyLoader.getMVCProperties().getProperty("ApplicationName","SimpleFxApp")+"Cron")) thread.interrupt();
        }
        
        cronJob = new CronJob(sce.getServletContext());
        cronJob.start();
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        if (cronJob!=null) cronJob.interrupt();
    }
    
}
