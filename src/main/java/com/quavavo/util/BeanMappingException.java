package com.quavavo.util;

/**
 * Thrown by BeansModelFactory when a map cannot be mapped onto a bean.
 * Unchecked, so mapBasicBeanAttribute throws it without a throws clause.
 */
public class BeanMappingException extends RuntimeException {

    public BeanMappingException(String message, Throwable cause) {
        super(message, cause);
    }

    public BeanMappingException(Throwable cause) {
        super(cause);
    }
}
