package com.alvaza.recorder.api;

import android.graphics.Bitmap;

/**
 * The result of taking a still picture from the camera preview.
 */
public interface ShotPictureCallBack {
    void onShotPicture(Bitmap bitmap);

    void onShotFailed(int code, String message);
}
