package com.lannovo.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

/**
 * The editors' seek bar: its track, progress and value text take the colours set here, and while it
 * is dragged the value shows above the thumb.
 */
public class ExtSeekBar extends AppCompatSeekBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showPrompt = true;

    public ExtSeekBar(Context context) {
        this(context, null);
    }

    public ExtSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(0xFFFFFFFF);
    }

    public void setBgColor(int color) {
        setProgressBackgroundTintList(ColorStateList.valueOf(color));
    }

    public void setProgressColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /** The shadow under the value text, so that it reads on any picture. */
    public void setShadowColor(int color) {
        textPaint.setShadowLayer(2 * getResources().getDisplayMetrics().density, 0, 0, color);
        invalidate();
    }

    public void setThumb(int drawableRes) {
        setThumb(ContextCompat.getDrawable(getContext(), drawableRes));
    }

    /** Whether the value shows above the thumb while the bar is dragged. */
    public void setIsShowPrompt(boolean showPrompt) {
        this.showPrompt = showPrompt;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showPrompt && isPressed() && getThumb() != null) {
            float x = getPaddingLeft() + getThumb().getBounds().exactCenterX() - getThumbOffset();
            canvas.drawText(String.valueOf(getProgress()), x, getPaddingTop() - textPaint.descent(), textPaint);
        }
    }
}
