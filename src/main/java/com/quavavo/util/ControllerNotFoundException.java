package com.quavavo.util;

/**
 * Thrown by Controller.getController when the named controller cannot be loaded, created or
 * initialized; the cause tells why.
 */
public class ControllerNotFoundException extends Exception {

    public ControllerNotFoundException(Throwable cause) {
        super(cause);
    }
}
