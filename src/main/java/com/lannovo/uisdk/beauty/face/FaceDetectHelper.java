package com.lannovo.uisdk.beauty.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.alibaba.android.mnnkit.actor.FaceDetector;
import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.alibaba.android.mnnkit.entity.MNNFlipType;
import com.alibaba.android.mnnkit.intf.InstanceCreatedListener;

/**
 * Face detection on still pictures: init before a run of pictures (the detector arrives on the
 * main thread), release after it.
 */
public class FaceDetectHelper {
    private static final FaceDetectHelper INSTANCE = new FaceDetectHelper();
    private FaceDetector detector;

    public static FaceDetectHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        FaceDetector.FaceDetectorCreateConfig config = new FaceDetector.FaceDetectorCreateConfig();
        config.mode = FaceDetector.FaceDetectMode.MOBILE_DETECT_MODE_IMAGE;
        FaceDetector.createInstanceAsync(context, config, new InstanceCreatedListener<FaceDetector>() {
            @Override
            public void onSucceeded(FaceDetector faceDetector) {
                detector = faceDetector;
            }

            @Override
            public void onFailed(int errorCode, Error error) {
                detector = null;
            }
        });
    }

    /** The faces found, or null while the detector is not ready. */
    public FaceDetectionReport[] detect(Bitmap bitmap) {
        if (detector == null || bitmap == null) return null;
        return detector.inference(bitmap, 0, 0, 0, MNNFlipType.FLIP_NONE);
    }

    /** The face's key points in 0..1 of the picture, null when it has none. */
    public PointF[] getLandmarks(FaceDetectionReport face, int width, int height) {
        if (face.keyPoints == null || face.keyPoints.length < 2) return null;
        PointF[] points = new PointF[face.keyPoints.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(face.keyPoints[2 * i] / width, face.keyPoints[2 * i + 1] / height);
        }
        return points;
    }

    public void release() {
        if (detector != null) {
            detector.release();
            detector = null;
        }
    }
}
