package com.alvaza.recorder.api;

/**
 * A recorder callback that also hears screen shots.
 */
public interface IRecorderCallBackShot extends IRecorderCallBack {
    default void onScreenShot(int result, String path) {
    }
}
