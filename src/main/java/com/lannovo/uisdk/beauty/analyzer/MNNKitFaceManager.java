/*
 * Holds one shared MNN face detector in still-image mode for the whole process. createFaceAnalyzer
 * starts the detector's creation asynchronously, and the field is filled only in the success
 * callback, so getFaceDetector returns null until then, after a failure, and after release.
 * release frees the detector and clears the field so that a later createFaceAnalyzer builds a new
 * one.
 */
package com.lannovo.uisdk.beauty.analyzer;

import android.content.Context;

import com.alibaba.android.mnnkit.actor.FaceDetector;
import com.alibaba.android.mnnkit.intf.InstanceCreatedListener;

/**
 * Holds the face detector of the beauty screen, from its start to its end.
 */
public class MNNKitFaceManager {
    private static final MNNKitFaceManager INSTANCE = new MNNKitFaceManager();
    private FaceDetector mFaceDetector;

    public static MNNKitFaceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns without doing anything once a detector is held; otherwise this method returns before
     * the detector exists.
     */
    public void createFaceAnalyzer(Context context) {
        if (mFaceDetector != null) {
            return;
        }
        FaceDetector.FaceDetectorCreateConfig config = new FaceDetector.FaceDetectorCreateConfig();
        config.mode = FaceDetector.FaceDetectMode.MOBILE_DETECT_MODE_IMAGE;
        FaceDetector.createInstanceAsync(context, config, new InstanceCreatedListener<FaceDetector>() {
            @Override
            public void onSucceeded(FaceDetector faceDetector) {
                mFaceDetector = faceDetector;
            }

            @Override
            public void onFailed(int errorCode, Error error) {
                // Leaving the field null lets a later createFaceAnalyzer call try again.
                mFaceDetector = null;
            }
        });
    }

    public FaceDetector getFaceDetector() {
        return mFaceDetector;
    }

    public void release() {
        if (mFaceDetector != null) {
            mFaceDetector.release();
            mFaceDetector = null;
        }
    }
}
