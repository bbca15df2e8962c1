/*
 * A checked exception with an optional message and cause, so callers must declare or catch it.
 */
package com.alvaza.exception;

public class InvalidArgumentException extends Exception {
    public InvalidArgumentException() {
    }

    public InvalidArgumentException(String message) {
        super(message);
    }

    public InvalidArgumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
