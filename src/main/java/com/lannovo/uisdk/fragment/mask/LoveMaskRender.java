/*
 * Outlines the mask as a heart in the shape's box, drawn on one path that is reused and reset on
 * each draw.
 */
package com.lannovo.uisdk.fragment.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;

/** A heart in the shape's box. */
public class LoveMaskRender extends BaseMaskView {
    private final Path path = new Path();

    public LoveMaskRender(Context context) {
        super(context);
    }

    @Override
    protected void drawMask(Canvas canvas) {
        float w = width(), h = height();
        float left = center.x - w / 2, top = center.y - h / 2;
        path.reset();
        path.moveTo(left + w / 2, top + h);
        // From the tip at the bottom middle, the left lobe overshoots the box's left and top edges
        // and ends at the dip a quarter down; the next curve mirrors it back to the tip.
        path.cubicTo(left - 0.2f * w, top + 0.55f * h, left + 0.1f * w, top - 0.1f * h, left + w / 2, top + 0.25f * h);
        path.cubicTo(left + 0.9f * w, top - 0.1f * h, left + 1.2f * w, top + 0.55f * h, left + w / 2, top + h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
