/*
 * Outlines the mask as a five-pointed star stretched to the shape's box, drawn on one path that is
 * reset on each draw.
 */
package com.lannovo.uisdk.fragment.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;

/** A five-pointed star in the shape's box. */
public class StarMaskRender extends BaseMaskView {
    private final Path path = new Path();

    public StarMaskRender(Context context) {
        super(context);
    }

    @Override
    protected void drawMask(Canvas canvas) {
        float w = width() / 2, h = height() / 2;
        path.reset();
        // Ten corners 36 degrees apart alternate point and inner corner; i = 0 sits at -90
        // degrees, straight up on screen because y grows downward.
        for (int i = 0; i < 10; i++) {
            // Points at full size, the inner corners at 0.4 of it.
            float r = i % 2 == 0 ? 1f : 0.4f;
            double a = Math.toRadians(-90 + i * 36);
            // Half-width and half-height scale x and y separately, so a box that isn't square
            // stretches the star.
            float x = center.x + (float) (r * w * Math.cos(a));
            float y = center.y + (float) (r * h * Math.sin(a));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
