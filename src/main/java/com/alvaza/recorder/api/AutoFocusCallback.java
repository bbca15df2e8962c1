package com.alvaza.recorder.api;

/**
 * Callback with one flag telling whether an auto-focus attempt succeeded.
 */
public interface AutoFocusCallback {
    void onAutoFocus(boolean success);
}
