package testapp.cron;

/**
 * Cron job without the context.
 */
public class Plain implements Runnable {

    public void run() {
        Tick.RUNS.add("plain");
    }
}
