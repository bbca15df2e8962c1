package com.alvaza.utils.internal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.models.Watermark;
import com.alvaza.utils.MiscUtils;

public class WatermarkUtils {
    /**
     * Places the watermark picture (imageWidth x imageHeight pixels) in a video of videoSize: in
     * its show rect when it has one, else at its own size (shrunk to fit the video) by its gravity
     * and offsets. A time range (end after start) limits when it shows.
     */
    public static void applyWatermark(Watermark watermark, BaseVirtual.Size videoSize, int imageWidth, int imageHeight, ImageObject image) {
        image.setRectangles(new Rect(0, 0, imageWidth, imageHeight), getShowRect(watermark, videoSize, imageWidth, imageHeight));
        if (watermark.getEndTime() > watermark.getStartTime()) {
            image.setTimeline(MiscUtils.s2ms(watermark.getStartTime()), MiscUtils.s2ms(watermark.getEndTime()));
        }
    }

    /** Where the watermark lies in the video, in pixels. */
    public static Rect getShowRect(Watermark watermark, BaseVirtual.Size videoSize, int imageWidth, int imageHeight) {
        RectF rect = watermark.getShowRect();
        if (rect != null && !rect.isEmpty()) {
            return new Rect(Math.round(rect.left * videoSize.width), Math.round(rect.top * videoSize.height),
                    Math.round(rect.right * videoSize.width), Math.round(rect.bottom * videoSize.height));
        }
        float scale = Math.min(1f, Math.min(videoSize.width / (float) imageWidth, videoSize.height / (float) imageHeight));
        Rect show = new Rect();
        Gravity.apply(watermark.getGravity(), Math.round(imageWidth * scale), Math.round(imageHeight * scale),
                new Rect(0, 0, videoSize.width, videoSize.height), watermark.getXAdj(), watermark.getYAdj(), show,
                View.LAYOUT_DIRECTION_LTR);
        return show;
    }
}
