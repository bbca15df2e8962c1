package com.alvaza.recorder.api;

import android.graphics.SurfaceTexture;

/**
 * A recorder callback for an external source: on preparation it receives the texture to feed.
 */
public interface IRecorderExtSourceCallBack extends IRecorderCallBack {
    void onPrepared(int result, String info, SurfaceTexture texture);
}
