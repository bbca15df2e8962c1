/*
 * Maps a recorder status code to a fixed message and returns a new code and message pair on each
 * call.
 */
package com.alvaza.recorder;

/**
 * The text of a recorder status code.
 */
public class RecorderErrorInfo {
    public final int code;
    public final String message;

    private RecorderErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static RecorderErrorInfo getInfo(int code) {
        String message;
        switch (code) {
            case -401:
                message = "Auth failed";
                break;
            case -6:
                message = "No preview texture";
                break;
            default:
                // Any other negative code gets a generic text with its number, so -3 gives "Error
                // -3". Zero and positive codes give "OK".
                message = code < 0 ? "Error " + code : "OK";
                break;
        }
        return new RecorderErrorInfo(code, message);
    }
}
