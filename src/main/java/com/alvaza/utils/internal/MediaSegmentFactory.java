/*
 * Builds a Segment whose matrix first scales the made rectangle onto the scene rectangle,
 * stretched or centred with its aspect kept, then turns it about the scene centre by the media's
 * show angle.
 */
package com.alvaza.utils.internal;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.models.MediaObject;

/**
 * Places a media in its scene rectangle: the segment's matrix maps the media's made rectangle onto the scene.
 */
public class MediaSegmentFactory {

    public static class Segment {
        private final Matrix matrix = new Matrix();

        public Matrix getMatrix() {
            return matrix;
        }
    }

    public static Segment create(boolean isPreview, MediaObject media, ImageObject image, boolean fill,
                                 Rect madeRect, Rect sceneRect) {
        Segment segment = new Segment();
        // With a null or empty made rectangle, or a null scene rectangle, the matrix stays
        // identity.
        if (madeRect != null && sceneRect != null && !madeRect.isEmpty()) {
            // With CENTER, a 100x50 made rectangle in a 200x200 scene scales by 2 to 200x100 and
            // sits at y 50..150; with FILL it scales 2 across and 4 down.
            segment.matrix.setRectToRect(new RectF(madeRect), new RectF(sceneRect),
                    fill ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER);
        }
        // postRotate applies the turn after the scaling, so the placed picture turns about the
        // scene centre rather than the made rectangle's.
        if (media != null && media.getShowAngle() != 0 && sceneRect != null) {
            segment.matrix.postRotate(media.getShowAngle(), sceneRect.exactCenterX(), sceneRect.exactCenterY());
        }
        return segment;
    }
}
