/*
 * A checked exception carrying an optional message but no cause.
 */
package com.alvaza.exception;

public class InvalidStateException extends Exception {
    public InvalidStateException() {
    }

    public InvalidStateException(String message) {
        super(message);
    }
}
