package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * Steers a visual's animation: moves its origin when its rectangles change, and gives the easing
 * and the data handed to the animation.
 */
public abstract class GeometryListener {
    public abstract void adjustOrigin(PointF origin, Rect inputRect, Rect outputRect);

    public abstract VisualM.Interpolator2 getInterpolator();

    public abstract Object getData();
}
