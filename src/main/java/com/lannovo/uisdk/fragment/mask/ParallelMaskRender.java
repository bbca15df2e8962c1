package com.lannovo.uisdk.fragment.mask;

import android.content.Context;
import android.graphics.Canvas;

/** Two parallel lines the shape's height apart; the band between them is kept. */
public class ParallelMaskRender extends BaseMaskView {

    public ParallelMaskRender(Context context) {
        super(context);
    }

    @Override
    protected void drawMask(Canvas canvas) {
        float far = imageRect.width() + imageRect.height();
        float h = height() / 2;
        canvas.drawLine(center.x - far, center.y - h, center.x + far, center.y - h, paint);
        canvas.drawLine(center.x - far, center.y + h, center.x + far, center.y + h, paint);
    }
}
