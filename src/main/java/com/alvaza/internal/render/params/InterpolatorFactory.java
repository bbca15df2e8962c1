package com.alvaza.internal.render.params;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public class InterpolatorFactory {
    /** A cubic Bezier easing from (0, 0) to (1, 1) through the control points (x1, y1) and (x2, y2). */
    public static Interpolator create(float x1, float y1, float x2, float y2) {
        return new PathInterpolator(x1, y1, x2, y2);
    }
}
