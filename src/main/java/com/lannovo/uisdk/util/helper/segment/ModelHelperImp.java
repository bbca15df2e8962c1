package com.lannovo.uisdk.util.helper.segment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

/**
 * Checks that the person segmentation model (the one AutoSegmenter runs) can be had, before a
 * panel asks it for masks; the answer comes on the main thread.
 */
public class ModelHelperImp {

    public interface Callback2 {
        void failed();

        void inited();
    }

    public static void checkAnalyzer(Context context, Callback2 callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Segmenter segmenter;
            try {
                segmenter = Segmentation.getClient(new SelfieSegmenterOptions.Builder()
                        .setDetectorMode(SelfieSegmenterOptions.SINGLE_IMAGE_MODE).build());
            } catch (RuntimeException e) {
                callback.failed();
                return;
            }
            segmenter.close();
            callback.inited();
        });
    }
}
