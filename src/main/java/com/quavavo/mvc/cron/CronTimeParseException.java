/*
 * Unchecked exception that CronJob throws when the crontime property cannot be parsed as HH:mm.
 */
package com.quavavo.mvc.cron;

public class CronTimeParseException extends RuntimeException {

    public CronTimeParseException() {
    }
    
    public CronTimeParseException(Throwable cause) {
        super(cause);
    }

    public CronTimeParseException(String message) {
        super(message);
    }

    public CronTimeParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
