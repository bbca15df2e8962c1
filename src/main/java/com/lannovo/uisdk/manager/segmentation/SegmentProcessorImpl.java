/*
 * Adapts the app.matting selfie segmenter to SegmentProcessor. init builds a new segmenter in
 * bitmap mode, process forwards one bitmap and turns each of the segmenter's three outcomes into
 * exactly one MaskBitmapCallback call, and release closes it.
 */
package com.lannovo.uisdk.manager.segmentation;

import android.graphics.Bitmap;

import com.dalrivio.engine.bean.model.SelfieSegmenterConfig;

import java.nio.ByteBuffer;

import app.effect.listener.SegmentCallback;
import app.matting.ImageProcessor;
import app.matting.impl.SegmentationProcessor;

/**
 * Segments through the selfie segmenter (app.matting), which hands back the mask as a bitmap.
 */
public class SegmentProcessorImpl implements SegmentProcessor {
    /**
     * Any segmenter mode but 4 (raw pixels) gives a mask bitmap.
     */
    private static final int MODE_BITMAP = 1;
    private ImageProcessor imageProcessor;

    @Override
    public void init(int type, String modelName, String assetsFolder) {
        // Closing any earlier segmenter first means a second init does not leave the old one open.
        release();
        imageProcessor = new SegmentationProcessor(new SelfieSegmenterConfig(MODE_BITMAP));
        imageProcessor.init();
    }

    @Override
    public void process(Bitmap bitmap, MaskBitmapCallback callback) {
        // Without init, or after release, the caller still gets one onFail instead of no answer at
        // all.
        if (imageProcessor == null) {
            callback.onFail("uninitialized");
            return;
        }
        imageProcessor.process(bitmap, new SegmentCallback() {
            @Override
            public void onSuccess(Bitmap mask) {
                callback.onMaskBitmap(mask);
            }

            @Override
            public void onError(int errorInt, String errorStr) {
                callback.onFail(errorStr);
            }

            @Override
            public void onPixels(ByteBuffer pixels, int width, int height) {
                // Callers of this class only take bitmap masks, so raw pixels are reported as a
                // failure.
                callback.onFail("raw mask");
            }
        });
    }

    @Override
    public void release() {
        if (imageProcessor != null) {
            imageProcessor.close();
            imageProcessor = null;
        }
    }
}
