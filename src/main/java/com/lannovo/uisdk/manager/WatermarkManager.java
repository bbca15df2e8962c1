/*
 * Lazily creates one shared instance with double-checked locking on a volatile field. It builds a
 * watermark collage item from an image path, placed in the bottom-right of a normalized rect
 * scaled by the canvas ratio and given the passed alpha. An image that fails to load yields null.
 */
package com.lannovo.uisdk.manager;

import android.graphics.RectF;

import com.lannovo.uisdk.bean.model.CollageInfo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.PEImageObject;

public class WatermarkManager {
    public static final String DEFAULT_WATERMARK = "watermark1.png";
    private static volatile WatermarkManager sInstance;

    private WatermarkManager() {

    }

    public static WatermarkManager getInstance() {
        if (sInstance == null) {
            synchronized (WatermarkManager.class) {
                if (sInstance == null) {
                    sInstance = new WatermarkManager();
                }
            }
        }
        return sInstance;
    }


    /**
     * 获取水印
     */
    public CollageInfo getWatermark(String path, float ratio, float alpha) {
        PEImageObject watermark;
        try {
            watermark = new PEImageObject(path);
        } catch (InvalidArgumentException e) {
            return null;
        }
        float result = watermark.getWidth() * 1.0f / watermark.getHeight();
        RectF rectF;

        // Fits the image's aspect into a 0.3 box inset by 0.01. For example, ratio 2 with a square
        // image gives left 0.84, so 0.15 of the width equals 0.3 of the height.
        if (ratio > result) {
            rectF = new RectF(1 - ((result * .3f) / ratio) - .01f, .69f, .99f, .99f);
        } else {
            rectF = new RectF(.69f, 1 - ((ratio * .3f) / result) - .01f, .99f, .99f);
        }

        watermark.setShowRectF(rectF);
        CollageInfo collageInfo = new CollageInfo(watermark);
        collageInfo.setAlpha(alpha);

        return collageInfo;
    }


}
