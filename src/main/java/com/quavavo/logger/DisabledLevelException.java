package com.quavavo.logger;

/**
 *
 * DisabledLevelException will be thrown every time the
 * Log being processed in Logging Unit is disabled.
 * You may also use this to passing a signal to stop
 * the logging writing. All Exceptions thrown
 * from this QUAVAVO-logger module are not
 * affecting the flow sequences of your program.
 *
 * See Logger system config properties file to enable proper level.
 */
public class DisabledLevelException  extends Exception{

    public DisabledLevelException() {
        super();
    }
    public DisabledLevelException(String str) {
        super(str);
    }
    public DisabledLevelException(Throwable cause) {
        super(cause);
    }
    public DisabledLevelException(String message, Throwable cause) {
        super(message, cause);
    }
}
