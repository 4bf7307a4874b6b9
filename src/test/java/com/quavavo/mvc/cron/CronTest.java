/*
 * Checks the cron runner from three sides: processCron must start each job found in the configured
 * package once, and cron beans must receive the servlet context; the no-argument constructor must
 * place the first run at the configured crontime on the next day and reject text it cannot parse;
 * and the context listener must start a named job and cancel its timer on shutdown. The tests
 * share Tick.RUNS, a static blocking queue the jobs push to, and the mvc properties, which one
 * test changes and then restores.
 */
package com.quavavo.mvc.cron;

import static org.junit.Assert.*;

import com.quavavo.mvc.PropertyLoader;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.junit.Test;

import testapp.cron.Tick;

/**
 * src/test/resources/mvc.properties names testapp.cron as the cron package.
 */
public class CronTest {

    /**
     * A dynamic proxy that answers every ServletContext call with null, so the tests have a
     * context they can compare by identity without a servlet container.
     */
    private final ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[]{ServletContext.class}, (proxy, method, args) -> null);

    @Test
    public void processCronRunsEveryRunnableAndHandsCronBeansTheContext() throws Exception {
        // The queue is static, so anything a run from another test left in it is cleared first.
        Tick.RUNS.clear();
        new CronJob(context).processCron();
        List<Object> runs = new ArrayList<Object>();
        // Jobs may run on other threads, so each poll waits up to five seconds; the two results
        // can come in either order, which is why the asserts below check both slots.
        runs.add(Tick.RUNS.poll(5, TimeUnit.SECONDS));
        runs.add(Tick.RUNS.poll(5, TimeUnit.SECONDS));
        assertTrue(runs.contains("plain"));
        assertTrue(runs.get(0) == context || runs.get(1) == context);
        // A short poll that must come back empty shows that no job ran a second time and that no
        // third job exists.
        assertNull(Tick.RUNS.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void firstRunIsTomorrowAtCronTime() {
        // This changes the shared properties for the rest of the JVM, so the finally block resets
        // crontime to 05:00.
        PropertyLoader.getMVCProperties().setProperty("crontime", "12:30");
        try {
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            CronJob job = new CronJob();
            // The test expects 12:30 on the next day, even when the test runs before 12:30.
            assertEquals(12, job.nextRun.get(Calendar.HOUR_OF_DAY));
            assertEquals(30, job.nextRun.get(Calendar.MINUTE));
            assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), job.nextRun.get(Calendar.DAY_OF_YEAR));
            // A value that is not hours and minutes must make the constructor throw
            // CronTimeParseException.
            PropertyLoader.getMVCProperties().setProperty("crontime", "noon");
            try {
                new CronJob();
                fail();
            } catch (CronTimeParseException expected) {
            }
        } finally {
            PropertyLoader.getMVCProperties().setProperty("crontime", "05:00");
        }
    }

    @Test
    public void listenerStartsTheJobAndStopsItWithTheContext() throws Exception {
        CronContextListener listener = new CronContextListener();
        listener.contextInitialized(new ServletContextEvent(context));
        CronJob job = listener.cronJob;
        assertSame(context, job.context);
        assertEquals("BackendTestCron", job.getName());
        // The timer appears asynchronously, so this polls every 100 ms for up to five seconds
        // before asserting that it exists.
        for (int i = 0; i < 50 && job.timer == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(job.timer);

        listener.contextDestroyed(new ServletContextEvent(context));
        try {
            // java.util.Timer rejects new tasks with IllegalStateException once it is cancelled,
            // so this proves contextDestroyed cancelled the job's timer.
            job.timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 1000);
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
