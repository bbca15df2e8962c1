/*
 * Draws a horizontal track with evenly spaced text labels and a bitmap thumb, and lets the user
 * drag the thumb along it. In snapping mode (correct true), the thumb sits on the tick given by
 * index; on release it snaps to the nearest tick and reports it through OnListSeekBarListener. In
 * free mode the thumb sits at the fraction progress, and release only updates that fraction.
 * onTouchEvent stores touchX and touching, and onDraw reads them with index or progress, so each
 * state change ends in invalidate. The track is inset 45 px on each side, which leaves getWidth()
 * - 90 px of travel.
 */
package com.dalrivio.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lannovo.R;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

public class SeekBarListView extends View {
    private final RectF trackRect = new RectF();
    private final RectF progressRect = new RectF();
    private final RectF thumbRect = new RectF();
    private final ArrayList<String> items = new ArrayList<>();
    private Paint trackPaint;
    private Paint textPaint;
    private Bitmap thumbBitmap;
    /**
     * Selected tick. It can hold an out-of-range value until onDraw clamps it in snapping mode.
     */
    private int index = 0;
    /**
     * Thumb position as a fraction of the track from 0 to 1, read only when correct is false.
     */
    private float progress = 0f;
    private float touchX;
    private int separation = 0;
    private int bgColor;
    private int progressColor = Color.WHITE;
    private int lineHeight = 10;
    private int cornerRadius = 5;
    private int textColor;
    private int thumbSize = 10;
    private OnListSeekBarListener listener;
    private boolean hideProgress = false;
    private float textOffset;
    /**
     * True snaps to ticks and reports changes; false allows free positions and makes no callback.
     */
    private boolean correct = true;
    private boolean touching = false;


    public SeekBarListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SeekBarListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.common_ic_bar_thumb);
        // The thumb is drawn at 70% of the bitmap height, and setLineHeight later replaces this
        // size.
        thumbSize = (int) (thumbBitmap.getHeight() * 0.7);
        textColor = ContextCompat.getColor(context, R.color.common_main);
        bgColor = Color.parseColor("#353535");
        textPaint = new Paint(); // 设置画笔
        textPaint.setAntiAlias(true); // 抗锯齿
        textPaint.setColor(textColor); // 颜色
        textPaint.setTextAlign(Paint.Align.CENTER);  // 设置文字居中
        textPaint.setTextSize(CoreUtils.dpToPixel(10));  // 设置文字大小
        // 计算文字高度
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        // 计算文字baseline
        textOffset = fontHeight / 2 - fontMetrics.bottom;
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.FILL);
    }

    public int getIndex() {
        return index;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        trackPaint.setColor(bgColor);
        // The track is centered vertically within the thumb's height; for example, thumbSize 25
        // and lineHeight 10 give a top of 7.5 and a bottom of 17.5.
        trackRect.set(45,
                (thumbSize - lineHeight) / 2f,
                getWidth() - 45,
                (thumbSize + lineHeight) / 2f);
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius,
                trackPaint);
        if (items.size() <= 0) {
            return;
        }
        progressRect.set(trackRect);
        float thumb_x;
        if (touching) {
            // While the finger is down, the thumb follows it in both modes, clamped to the track
            // ends.
            thumb_x = Math.max(45, Math.min(touchX, getWidth() - 45));
        } else {
            float thumbPercent;
            if (correct) {//校正
                // Clamping writes back into index, so an out-of-range value from setIndex or
                // setData is corrected here. With 4 items and index 2, thumbPercent is 2/3.
                index = Math.max(0, Math.min(index, items.size() - 1));
                thumbPercent = items.size() > 1 ? index * 1.0f / (items.size() - 1) : 0f;
            } else {
                thumbPercent = progress;
            }
            thumb_x = trackRect.left + trackRect.width() * thumbPercent;
        }
        progressRect.right = thumb_x;

        trackPaint.setColor(progressColor);
        // 绘制进度
        if (!hideProgress) {
            canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, trackPaint);
        }
        // 绘制滑块
        thumbRect.set(thumb_x - thumbSize / 2f, 0, thumb_x + thumbSize / 2f, thumbSize);
        canvas.drawBitmap(thumbBitmap, null, thumbRect, null);
        // 绘制文字
        int i = 0;
        while (i < items.size()) {
            drawLabel(canvas, i, items.get(i));
            i++;
        }
    }

    private void drawLabel(Canvas canvas, int index, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // 为了避免和滑块重叠，文字的x轴坐标需要做调整
        float x = (items.size() > 1 ? index * 1f / (items.size() - 1) : 0f) * (getWidth() - 90) + 45;
        // Labels are centered vertically on a line separation px below the bottom of the thumb.
        float y = thumbSize + textOffset + separation;
        textPaint.setColor(textColor);
        canvas.drawText(text, x, y, textPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only single-pointer events are handled; multi-touch returns false and leaves touchX and
        // touching unchanged.
        if (event.getPointerCount() == 1) {
            touchX = event.getX();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touching = true;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {

                touching = false;
                if (correct) {
                    // 找到离触摸点最近的刻度
                    int min = 0;
                    float temp = 0;
                    // Walks the ticks from left to right, remembering the last tick left of the
                    // finger and its distance in temp. At the first tick at or past the finger, it
                    // switches to that tick only if it is strictly closer. With ticks at 45, 145,
                    // 245 and 345 and touchX 200, tick 1 is 55 away and tick 2 is 45 away, so min
                    // becomes 2.
                    for (int i = 0; i < items.size(); i++) {
                        float offset = i * 1f / (items.size() - 1) * (getWidth() - 90) + 45;
                        if (offset < touchX) {
                            temp = touchX - offset;
                            min = i;
                        } else {
                            if (temp - (offset - touchX) > 0) {
                                min = i;
                                break;
                            }
                            break;
                        }
                    }
                    index = min; // 将最近的刻度赋值给index
                    // The callback fires only on release in snapping mode, never during a drag or
                    // in free mode.
                    if (listener != null && index < items.size()) {
                        listener.onChange(index, items.get(index));
                    }
                } else {
                    touchX = Math.max(45, Math.min(touchX, getWidth() - 45));
                    // For example, width 390 and a release at 200 give (200 - 45) / 300, about
                    // 0.52.
                    progress = (touchX - 45) / (getWidth() - 90);
                }
            }
            invalidate(); // 重绘
            return true;
        }
        return false;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public void setData(ArrayList<String> items, int index) {
        this.items.clear();
        // Items are copied into the view's own list. For a null or empty list, progress keeps its
        // old value, but index is still stored.
        if (items != null && items.size() > 0) {
            this.items.addAll(items);//保证外部数据不变
            progress = this.items.size() > 1 ? index * 1.0f / (this.items.size() - 1) : 0f;
        }
        this.index = index;
        invalidate();
    }

    public void setHideProgress() {
        hideProgress = true;
    }

    public void setIndex(int index) {
        this.index = index;
        invalidate();
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
        // Radius and thumb size are derived from the height; for example, 10 gives a radius of 5
        // and a 25 px thumb. Without an invalidate here, the change appears on the next redraw.
        cornerRadius = lineHeight / 2;
        thumbSize = (int) (lineHeight * 2.5f);
    }

    public void setListener(SeekBarListView.OnListSeekBarListener listener) {
        this.listener = listener;
    }

    public void setProColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setSeparation(int separation) {
        this.separation = separation;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setTextSize(int textSizes) {
        // Text metrics are recomputed so that label baselines stay centered at the new size.
        textPaint.setTextSize(textSizes);
        // 计算文字高度
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        // 计算文字baseline
        textOffset = fontHeight / 2 - fontMetrics.bottom;
        invalidate();
    }

    public interface OnListSeekBarListener {
        void onChange(int i, String text);
    }
}
