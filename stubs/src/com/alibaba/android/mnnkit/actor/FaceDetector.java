// Stand-in for MNN-Kit face detection (com.alibaba.android.mnnkit, a native model not served here): a plain
// detector that the app can create, run and release; it finds no face (inference gives an empty report list).
package com.alibaba.android.mnnkit.actor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.alibaba.android.mnnkit.entity.MNNFlipType;
import com.alibaba.android.mnnkit.intf.InstanceCreatedListener;

public class FaceDetector {
    public enum FaceDetectMode {
        MOBILE_DETECT_MODE_IMAGE,
        MOBILE_DETECT_MODE_VIDEO
    }

    public static class FaceDetectorCreateConfig {
        public FaceDetectMode mode = FaceDetectMode.MOBILE_DETECT_MODE_VIDEO;
    }

    private final FaceDetectorCreateConfig config;
    private boolean released;

    private FaceDetector(FaceDetectorCreateConfig config) {
        this.config = config;
    }

    /** The instance is handed over on the main thread, as the real kit does once its model is loaded. */
    public static void createInstanceAsync(Context context, FaceDetectorCreateConfig config,
                                           InstanceCreatedListener<FaceDetector> listener) {
        FaceDetector detector = new FaceDetector(config);
        new Handler(Looper.getMainLooper()).post(() -> listener.onSucceeded(detector));
    }

    /** No model here: no face is found. Null after release. */
    public FaceDetectionReport[] inference(Bitmap bitmap, long detectConfig, int inAngle, int outAngle,
                                           MNNFlipType flipType) {
        return released ? null : new FaceDetectionReport[0];
    }

    public synchronized void release() {
        released = true;
    }
}
