package com.alvaza.recorder.api;

/**
 * Raw camera preview frames (NV21), with their size.
 */
public interface IRecorderPreivewCallBack {
    void onPreviewFrame(byte[] data, int width, int height);
}
