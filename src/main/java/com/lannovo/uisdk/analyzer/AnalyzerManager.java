package com.lannovo.uisdk.analyzer;

import android.content.Context;

import com.lannovo.uisdk.beauty.listener.FaceResultListener;
import com.alvaza.models.PEImageObject;

/**
 * Puts the face analyzer and effect on the picture being edited; one at a time.
 */
public class AnalyzerManager {
    private static final AnalyzerManager INSTANCE = new AnalyzerManager();
    private ExtraPreviewFrameListener mListener;

    public static AnalyzerManager getInstance() {
        return INSTANCE;
    }

    /** Attaches a new analyzer to the picture; the listener is told the number of faces found. */
    public void extraMedia(Context context, PEImageObject imageObject, boolean isVideo, FaceResultListener listener) {
        release();
        mListener = new ExtraPreviewFrameListener(context, imageObject.getInternal(), listener);
        imageObject.getInternal().setExtraDrawListener(mListener);
    }

    public void release() {
        if (mListener != null) {
            mListener.release();
            mListener = null;
        }
    }
}
