package testapp.cron;

import com.quavavo.mvc.cron.CronBeans;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.servlet.ServletContext;

/**
 * Cron job that reports the context it was given when it runs.
 */
public class Tick implements Runnable, CronBeans {

    public static final BlockingQueue<Object> RUNS = new ArrayBlockingQueue<Object>(10);
    private ServletContext context;

    public void setServletContext(ServletContext context) {
        this.context = context;
    }

    public void run() {
        RUNS.add(context);
    }
}
