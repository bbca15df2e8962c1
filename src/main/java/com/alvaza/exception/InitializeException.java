/*
 * A checked exception with an optional message and cause; the cause-only constructor takes an
 * Exception rather than any Throwable.
 */
package com.alvaza.exception;

public class InitializeException extends Exception {
    public InitializeException() {
    }

    public InitializeException(String message) {
        super(message);
    }

    public InitializeException(String message, Throwable cause) {
        super(message, cause);
    }

    public InitializeException(Exception cause) {
        super(cause);
    }
}
