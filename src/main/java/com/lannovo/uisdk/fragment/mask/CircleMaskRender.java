/*
 * Outlines the mask as an ellipse filling the shape's box around center.
 */
package com.lannovo.uisdk.fragment.mask;

import android.content.Context;
import android.graphics.Canvas;

/** An ellipse in the shape's box. */
public class CircleMaskRender extends BaseMaskView {

    public CircleMaskRender(Context context) {
        super(context);
    }

    @Override
    protected void drawMask(Canvas canvas) {
        // Half-axes: a box 200 by 100 pixels gives an oval reaching 100 and 50 pixels each way.
        float w = width() / 2, h = height() / 2;
        canvas.drawOval(center.x - w, center.y - h, center.x + w, center.y + h, paint);
    }
}
