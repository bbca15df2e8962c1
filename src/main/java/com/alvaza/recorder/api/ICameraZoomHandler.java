package com.alvaza.recorder.api;

import android.hardware.Camera;

/**
 * Drives the camera zoom: given the opened camera, it sets up and reports the zoom value.
 */
public abstract class ICameraZoomHandler {
    public abstract void setMainCamera(Camera camera);

    public abstract void initializeZoom();

    public abstract int getZoomValue();
}
