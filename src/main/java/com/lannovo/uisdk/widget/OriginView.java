/*
 * Draws a filled circle across the view's smaller side, centred, in the colour given to setColor.
 * The Paint's default is opaque black, used until setColor is called.
 */
package com.lannovo.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A dot in one colour (e.g. a template group's colour). */
public class OriginView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OriginView(Context context) {
        this(context, null);
    }

    public OriginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
