/*
 * A custom view that draws a horizontal progress bar. onSizeChanged records the view's size,
 * setProgress stores a percentage and requests a redraw, and onDraw fills a rectangle from the
 * left edge to that share of the width. The paint starts red, and setColor can change it.
 */
package com.rensavex.psimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ProgressView extends View {

    private int mWidth;
    private int mHeight;
    private Paint mPaint;
    private int progress;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(10);
        mPaint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width is worked out as mWidth * progress / 100f, so a 400-pixel view at 25 fills 100
        // pixels. Values above 100 reach past the right edge.
        canvas.drawRect(0f, 0f, mWidth * progress / 100f, mHeight, mPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * This does not call invalidate, so the new colour only appears on the next redraw, such as
     * after setProgress.
     */
    public void setColor(int mColor) {
        this.mPaint.setColor(mColor);
    }

    public void setProgress(int p) {
        // The value is not clamped to 0–100.
        progress = p;
        invalidate();
    }
}
