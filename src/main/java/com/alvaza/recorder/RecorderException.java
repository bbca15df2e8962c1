package com.alvaza.recorder;

/**
 * A recorder failure with its error code.
 */
public class RecorderException extends Exception {
    private final int errorCode;

    public RecorderException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
