/*
 * Draws a white arc from the top, sweeping clockwise in proportion to progress. The stroke width
 * is derived from the view's size on each draw.
 */
package com.lannovo.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download's progress (0..100) as an arc.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the smaller side, at least 2 px. Example: a 60 px view gives 6
        // px.
        float w = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        paint.setStrokeWidth(w);
        // The oval is inset by the full stroke width, more than the half needed, so the arc stays
        // inside the view.
        oval.set(w, w, getWidth() - w, getHeight() - w);
        // Starts at 12 o'clock (-90 degrees). Progress 50 sweeps 180 degrees and 100 a full
        // circle; values are not clamped.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
