/*
 * Lifecycle of a segmenter: init sets it up, process hands one mask to its callback, release frees
 * it.
 */
package com.lannovo.uisdk.manager.segmentation;

import android.graphics.Bitmap;

/**
 * 抠图处理器：由模型生成图片的遮罩
 */
public interface SegmentProcessor {

    void init(int type, String modelName, String assetsFolder);

    void process(Bitmap bitmap, MaskBitmapCallback callback);

    void release();
}
