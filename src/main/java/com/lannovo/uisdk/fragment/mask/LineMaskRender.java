package com.lannovo.uisdk.fragment.mask;

import android.content.Context;
import android.graphics.Canvas;

/** One line through the center across the overlay; the picture on one side of it is kept. */
public class LineMaskRender extends BaseMaskView {

    public LineMaskRender(Context context) {
        super(context);
    }

    @Override
    protected void drawMask(Canvas canvas) {
        float far = imageRect.width() + imageRect.height();
        canvas.drawLine(center.x - far, center.y, center.x + far, center.y, paint);
    }
}
