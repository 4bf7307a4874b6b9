/*
 * Runs user-defined jobs once a day at a configured time. The constructor reads crontime (HH:mm,
 * default 05:00) and croninterval (minutes, default 5), and sets nextRun to that clock time
 * tomorrow. run starts a Timer that checks every interval whether nextRun has passed. If it has,
 * processCron creates each class in the cronController package, starts each Runnable on its own
 * thread, and nextRun moves forward one day. interrupt cancels the timer as well as stopping this
 * thread.
 */
package com.quavavo.mvc.cron;

import com.quavavo.logger.Logger;
import com.quavavo.mvc.PropertyLoader;
import com.quavavo.mvc.SessionControllerHandler;
import com.quavavo.util.ClassScanner;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.servlet.ServletContext;

/** Should Setup and handle Cron Based Job 
 *  User Defined CronJobs will be run on it's own Thread
 */

public class CronJob extends Thread {
    
    Timer timer = null;
    String ctime;
    Long interval;
    SimpleDateFormat sdf;
    final Calendar runTime, nextRun; 
    
    private static ThreadGroup rootThreadGroup = null;
    
    ServletContext context;
    
    /**
     * Walks parent links from the current thread's group until it reaches the group that has no
     * parent.
     */
    public static ThreadGroup getRootThreadGroup() {
        if (rootThreadGroup != null) {
            return rootThreadGroup;
        }
        ThreadGroup tg = Thread.currentThread().getThreadGroup();
        ThreadGroup ptg;
        while ((ptg = tg.getParent()) != null) {
            tg = ptg;
        }
        return tg;
    }
    
    public CronJob() throws CronTimeParseException {
       this(null); 
    }
    
    public CronJob(ServletContext context) throws CronTimeParseException {
        // The root group and the ApplicationName plus "Cron" name let CronContextListener find
        // this thread by enumerating that group.
        super(getRootThreadGroup(), PropertyLoader.getMVCProperties().getProperty("ApplicationName","SimpleFxApp")+"Cron");
        this.context = context;
        
        ctime = PropertyLoader.getMVCProperties().getProperty("crontime","05:00");
        interval = new Long(PropertyLoader.getMVCProperties().getProperty("croninterval","5"));
        // Converts minutes to milliseconds: the default 5 gives 5*60*1000 = 300000 ms.
        interval = interval*60l*1000l;
        sdf = new SimpleDateFormat("HH:mm");
        runTime = Calendar.getInstance();
        try {
            // Only hour and minute are used: parsing 05:00 yields a date in 1970, and just those
            // two fields are copied into nextRun below.
            runTime.setTime(sdf.parse(ctime));
        } catch (ParseException ex) {
            Logger.getLogger().error("Error Parsing Cron Time!", ex);
            throw new CronTimeParseException("Error Parsing Cron Time!", ex);
        }
        nextRun = Calendar.getInstance();
        
        // The first run is always on the next day, even when today's time is still ahead: started
        // at 03:00 with crontime 05:00, the first run is at 05:00 the following day.
        nextRun.add(Calendar.DATE, 1);
        nextRun.set(Calendar.HOUR_OF_DAY, runTime.get(Calendar.HOUR_OF_DAY));
        nextRun.set(Calendar.MINUTE, runTime.get(Calendar.MINUTE));
        nextRun.set(Calendar.SECOND, 0);
    }
    
    public void processCron() {
       Class[] cronScopeClass = null;
       try {
            cronScopeClass = ClassScanner.getClasses(PropertyLoader.getMVCProperties().getProperty("cronController"));
            for (int i = 0; i < cronScopeClass.length; i++) {
                Object cronBean = null;
                Class bean = cronScopeClass[i];
                
                try {
                    // If creation fails, cronBean stays null, the instanceof test is false, and
                    // the class is skipped.
                    cronBean = bean.newInstance();
                } catch (InstantiationException ex) {
                    java.util.logging.Logger.getLogger(SessionControllerHandler.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IllegalAccessException ex) {
                    java.util.logging.Logger.getLogger(SessionControllerHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
                
                if (cronBean instanceof Runnable) {
                    // CronBeans get the servlet context, which is null when the no-argument
                    // constructor built this job.
                    if (cronBean instanceof CronBeans)
                        ((CronBeans)cronBean).setServletContext(context);
                    new Thread((Runnable) cronBean).start();
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(SessionControllerHandler.class.getName()).log(Level.SEVERE, null, ex);
            // A failed package scan stops the scheduler, so no further checks run.
            interrupt();
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(SessionControllerHandler.class.getName()).log(Level.SEVERE, null, ex);
            interrupt();
        }
    }
    
    @Override
    public void run() {
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Calendar now = Calendar.getInstance();
                System.out.println("["+now.getTime().toString()+"] Checking Scheduled Task");
                // A run starts at most one interval after the set time, because checks only happen
                // every interval; adding one day keeps the same clock time for the next run.
                if(now.after(nextRun)) {
                    processCron();
                    nextRun.add(Calendar.DATE, 1);
                }
                System.out.println("Next Execution: "+nextRun.getTime().toString());
            }
        };
        // The first check fires at once, then every interval ms on the Timer's own thread. This
        // thread stays alive, so CronContextListener can find it by name, until it is interrupted;
        // then the timer is cancelled.
        timer.scheduleAtFixedRate(task, 0, interval);
        try {
            Thread.sleep(Long.MAX_VALUE);
        } catch (InterruptedException ex) {
            timer.cancel();
        }
    } 
    
    @Override
    public void interrupt() {
        // Interrupting this thread alone would not stop the Timer's own thread, so the timer is
        // cancelled here too, and purge drops its cancelled tasks.
        super.interrupt();
        if (timer!=null) {
            timer.cancel();
            timer.purge();
        }
    }
}
