/*
 * Draws a seek bar by hand: a rounded background track, a filled segment from a start position to
 * the current progress, the thumb drawable at the progress point, and a value bubble while the
 * user drags. init loads drawables, colors and paints once, and onDraw reads them together with
 * the base class's progress and max. onTouchEvent only toggles the dragging flag and leaves
 * progress changes to the base class. The setters change fields that the next onDraw reads.
 */
package com.lannovo.widget.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.lannovo.R;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.PaintUtils;

import java.util.Locale;

/**
 * 从开始值到当前进度绘制进度条，拖动时显示数值气泡
 */
public class ExtSeekBar3 extends AppCompatSeekBar {
    /**
     * Intrinsic pixel sizes of the bubble and thumb drawables, read once in init; thumbHeight also
     * sets the view height and the track's vertical centre.
     */
    private int popWidth;
    private int popHeight;
    private int thumbWidth;
    private int thumbHeight;

    private final Rect popBounds = new Rect();
    private final RectF progressRect = new RectF();
    private final RectF barRect = new RectF();

    private Paint progressPaint;
    private Paint bgPaint;
    private int progressColor;
    private int textColor;
    private int bgColor;

    //开始值
    private float leftValue;

    //两边间距
    private int horizontalPadding;

    private final Rect thumbBounds = new Rect();

    private Paint textPaint;
    private boolean showPrompt = true;
    private Drawable thumbDrawable;
    private Drawable popDrawable;
    /**
     * True only after an ACTION_MOVE, so a tap without dragging never shows the bubble.
     */
    private boolean isTouching = false;

    public ExtSeekBar3(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        popDrawable = ContextCompat.getDrawable(context, R.drawable.pecom_ic_bar_pop);
        thumbDrawable = ContextCompat.getDrawable(context, R.drawable.lannovo_config_sbar_thumb_n);

        popWidth = popDrawable.getIntrinsicWidth();
        popHeight = popDrawable.getIntrinsicHeight();

        if (null != thumbDrawable) {
            thumbWidth = thumbDrawable.getIntrinsicWidth();
            thumbHeight = thumbDrawable.getIntrinsicHeight();
        }
        horizontalPadding = CoreUtils.dpToPixel(40);

        progressColor = ContextCompat.getColor(getContext(), R.color.lannovo_main_color);
        textColor = ContextCompat.getColor(getContext(), R.color.white);
        bgColor = ContextCompat.getColor(getContext(), R.color.lannovo_config_titlebar_bg);


        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(CoreUtils.dpToPixel(14));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(progressColor);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(bgColor);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float left, top, right, bottom;
        // Colors are reapplied on every draw so values from the setters take effect without
        // rebuilding the paints.
        bgPaint.setColor(bgColor);
        progressPaint.setColor(progressColor);
        textPaint.setColor(textColor);

        // Track is 5px tall, centred at thumbHeight / 2, which is the middle of the measured
        // height.
        left = horizontalPadding / 2f;
        top = thumbHeight / 2f - 2.5f;
        right = getWidth() - horizontalPadding / 2f;
        bottom = thumbHeight / 2f + 2.5f;
        barRect.set(left, top, right, bottom);
        canvas.drawRoundRect(barRect, 5, 5, bgPaint);

        float percent = getProgress() * 1f / getMax();

        // Both ends map fractions onto the track: x = fraction × track width + track left.
        left = leftValue * barRect.width() + barRect.left;
        right = percent * barRect.width() + barRect.left;

        // Swapping the ends when progress is at or below the start keeps the rect's left no
        // greater than its right, so the fill grows in either direction from leftValue.
        if (percent > leftValue) {
            progressRect.set(left, barRect.top, right, barRect.bottom);
        } else {
            progressRect.set(right, barRect.top, left, barRect.bottom);
        }
        canvas.drawRoundRect(progressRect, 5, 5, progressPaint);


        left = right;

        // The thumb is centred on the progress end of the fill, at the track's vertical centre.
        int y = (int) progressRect.centerY();
        thumbBounds.set((int) (left - thumbWidth / 2f), y - thumbHeight / 2,
                (int) (left + thumbWidth / 2f), y + thumbHeight / 2);
        thumbDrawable.setBounds(thumbBounds);
        thumbDrawable.draw(canvas);


        if (showPrompt && null != popDrawable && isTouching) {
            left = percent * barRect.width() + barRect.left;
            // Raises the bubble so its bottom edge sits one third of the thumb height above the
            // track centre.
            y = y - thumbHeight / 3;
            popBounds.set((int) (left - popWidth / 2), y - popHeight,
                    (int) (left + popWidth / 2), y);
            popDrawable.setBounds(popBounds);
            popDrawable.draw(canvas);

            // 相对开始值的偏移，按两倍换算成百分数
            String text = String.format(Locale.CHINA, "%d", (int) ((percent - leftValue) * 2 * 100));
            // Shifts the text left by half its width so it is centred on the bubble.
            left = left - PaintUtils.getWidth(textPaint, text) / 2f;

            int[] height = PaintUtils.getHeight(textPaint);
            canvas.drawText(text, left, y - popHeight + (popHeight - 6) / 2f + height[1], textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored; the view is always exactly as tall as the thumb drawable.
        int height = thumbHeight;
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            isTouching = true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            isTouching = false;
        }
        // Progress tracking and listener callbacks stay with the base SeekBar.
        return super.onTouchEvent(event);
    }

    public void setBgColor(int bgColor) {
        // None of the setters call invalidate, so the change shows on the next redraw.
        this.bgColor = bgColor;
    }

    public void setLeftValue(float leftValue) {
        this.leftValue = leftValue;
    }

    public void setProColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public void setShowPrompt(boolean showPrompt) {
        this.showPrompt = showPrompt;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
