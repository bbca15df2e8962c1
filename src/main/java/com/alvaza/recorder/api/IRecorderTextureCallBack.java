package com.alvaza.recorder.api;

/**
 * Lets the caller draw on the camera texture of each frame; returns the texture to show.
 */
public interface IRecorderTextureCallBack {
    int onDrawFrame(int textureId, float[] matrix, int flags);
}
