package com.alvaza.internal.render.params;

public class InterpolatorFactory {
    public static android.view.animation.Interpolator create(int p0, float p1, int p2, float p3) {
        return null;
    }
}
