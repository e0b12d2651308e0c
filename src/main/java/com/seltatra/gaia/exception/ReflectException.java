/*
 * Unchecked exception that carries a reflective failure as its cause.
 */
package com.seltatra.gaia.exception;

public class ReflectException extends RuntimeException {
    public ReflectException(Throwable cause) {
        super(cause);
    }
}
