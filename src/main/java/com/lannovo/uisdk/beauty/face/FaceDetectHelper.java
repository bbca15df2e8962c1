package com.lannovo.uisdk.beauty.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.alibaba.android.mnnkit.actor.FaceDetector;
import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.alibaba.android.mnnkit.entity.MNNFlipType;
import com.lannovo.uisdk.beauty.analyzer.MNNKitFaceManager;

/**
 * Face detection on still pictures, through the face detector of MNNKitFaceManager: init before
 * a run of pictures, release after it.
 */
public class FaceDetectHelper {
    private static final FaceDetectHelper INSTANCE = new FaceDetectHelper();

    public static FaceDetectHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        MNNKitFaceManager.getInstance().createFaceAnalyzer(context);
    }

    /** The faces found, or null while the detector is not ready. */
    public FaceDetectionReport[] detect(Bitmap bitmap) {
        FaceDetector detector = MNNKitFaceManager.getInstance().getFaceDetector();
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
        MNNKitFaceManager.getInstance().release();
    }
}
