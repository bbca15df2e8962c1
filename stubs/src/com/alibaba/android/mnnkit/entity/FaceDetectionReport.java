// Stand-in for MNN-Kit (not served here): one detected face (bounds, 106 key points as x,y pairs, id).
package com.alibaba.android.mnnkit.entity;

import android.graphics.Rect;

public class FaceDetectionReport {
    public Rect rect = new Rect();
    public float[] keyPoints;
    public int faceID;
}
