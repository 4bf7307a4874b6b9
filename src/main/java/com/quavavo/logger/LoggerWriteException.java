package com.quavavo.logger;

/*
 * <p>Quavavo-Logger is a thread-safe module logger</p>
 * 
 * <p>This system will create sub-difference log level between file and console output</p>
 * 
 * Please note that this system cannot handle infinite loop output
 * especially in environments where Standard Output is being log underlying logger system.
 */
public class LoggerWriteException extends Exception{

    public LoggerWriteException() {
        super();
    }

     public LoggerWriteException(String str) {
        super(str);
    }

     public LoggerWriteException(Throwable cause) {
        super(cause);
    }

     public LoggerWriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
