package com.alvaza.recorder.api;

/**
 * Informational messages from the recorder.
 */
public interface IRecorderInfoCallBack {
    void onInfo(int what, int extra, Object obj);
}
