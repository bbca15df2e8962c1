package com.lannovo.uisdk.manager.segmentation;

import android.graphics.Bitmap;

/**
 * Result of one SegmentProcessor.process run: the mask, or why there is none.
 */
public interface MaskBitmapCallback {

    void onMaskBitmap(Bitmap maskBitmap);

    void onFail(String msg);
}
