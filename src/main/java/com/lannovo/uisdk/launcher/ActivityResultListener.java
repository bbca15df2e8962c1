/*
 * Receives what ActivityLauncher forwards: one path for each of its two pick slots, plus one
 * callback per editing screen carrying that screen's parsed result.
 */
package com.lannovo.uisdk.launcher;

import android.graphics.RectF;

import com.lannovo.uisdk.bean.FilterInfo;
import com.alvaza.models.PEImageObject;

public interface ActivityResultListener {
    void onFirstImagePicked(String path);

    void onSecondImagePicked(String path);

    void onEditResult(RectF rect, int actionType);

    void onBeautyResult(boolean isAdd, FilterInfo filterInfo, String faceMedia);

    void onSegmentResult(String path);

    void onBlurResult(String blurFile, float intensity);

    void onEraseResult(PEImageObject image);
}
