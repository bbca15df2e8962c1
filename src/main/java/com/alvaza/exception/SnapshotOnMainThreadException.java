/*
 * An unchecked exception with an optional message; callers need not declare or catch it.
 */
package com.alvaza.exception;

public class SnapshotOnMainThreadException extends RuntimeException {
    public SnapshotOnMainThreadException() {
    }

    public SnapshotOnMainThreadException(String message) {
        super(message);
    }
}
