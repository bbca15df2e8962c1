/*
 * Draws either a custom object or a fragment timeline onto a canvas. Each draw runs inside a layer
 * bounded by a valid area and restored afterwards. The child's progress is computed from the
 * timeline position relative to the child's own start and duration.
 */
package com.alvaza.utils.internal;

import android.graphics.Rect;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.models.CanvasObject;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.internal.AEFragmentTimeLine;
import com.alvaza.models.internal.FragmentTimeLine;
import com.alvaza.utils.internal.playback.VideoPlaybackManager;

public class CanvasDrawHelper {
    public static void drawCustomObject(Canvas canvas, VideoPlaybackManager videoManager, CustomDrawObject customDrawObject, float timelinePos, Rect validArea, Paint paint) {
        CanvasObject internalCanvas = customDrawObject.getCanvasObject();
        // An existing canvas object is cast to CanvasObjectWrapper and only gets the new canvas
        // swapped in. A fresh wrapper is built only when none exists.
        if (internalCanvas == null) {
            internalCanvas = new CanvasObjectWrapper(canvas);
        } else {
            ((CanvasObjectWrapper) internalCanvas).setCanvas(canvas);
        }
        customDrawObject.bindCanvasObjectInternal(internalCanvas, videoManager);
        int saveCount = canvas.saveLayer(validArea.left, validArea.top, validArea.right, validArea.bottom, paint);
        // Progress is relative to the object's own span: from 2, duration 4 and position 3 give
        // 0.25. A zero duration gives a non-finite float rather than an exception.
        float per = (timelinePos - customDrawObject.getTimelineFrom()) / customDrawObject.getDuration();
        customDrawObject.draw(internalCanvas, per);
        canvas.restoreToCount(saveCount);
    }

    public static void centerTimeline(Canvas canvas, FragmentTimeLine timeLine) {
        if (timeLine instanceof AEFragmentTimeLine) {
            AEFragmentTimeLine aeFragmentTimeLine = (AEFragmentTimeLine) timeLine;
            int w = aeFragmentTimeLine.getInfo().getWidth();
            int h = aeFragmentTimeLine.getInfo().getHeight();
            // Fit scale: a 1920x1080 timeline on a 1080x1920 canvas gives min(0.5625, 1.78) =
            // 0.5625, so w = 1080 and h = 607 after int truncation. The offset is then (0, 656).
            // Only a translation is applied; the canvas itself is not scaled.
            float scale = Math.min((canvas.getWidth() + 0f) / w, (canvas.getHeight() + 0f) / h);
            w *= scale;
            h *= scale;
            float x = (canvas.getWidth() + 0f - w) / 2.0f;
            int cx = (int) x;
            float y = (canvas.getHeight() + 0f - h) / 2.0f;
            int cy = (int) y;
            canvas.translate(cx, cy);
        }
    }

    public static void drawTimeline(Canvas canvas, FragmentTimeLine timeLine, float timelinePos, Rect validArea, Paint paint) {
        // The layer is saved before centering, so restoreToCount also undoes the translation.
        int saveCount = canvas.saveLayer(validArea.left, validArea.top, validArea.right, validArea.bottom, paint);
        centerTimeline(canvas, timeLine);
        float per = (timelinePos - timeLine.getStartTime()) / timeLine.getDuration();
        LogUtil.i("CustomDrawTimelineHandl", "drawCustomTimeline: " + canvas + " " + timelinePos + " childProgress:" + per + " timeline:" + timeLine);
        timeLine.draw(canvas, per);
        canvas.restoreToCount(saveCount);
    }
}
