/*
 * Draws a horizontal track with up to two round thumbs and lets the user drag whichever enabled
 * thumb is nearest the touch. The left value is placed as a fraction of mMaxValue measured from
 * the left padding edge, and the right value as the same fraction measured back from the right
 * edge, so both grow toward the middle. A gesture runs in order: ACTION_DOWN picks the thumb into
 * mDragging and sends onDown, each move goes through moveTo, which clamps, stores and reports the
 * value through onLeft or onRight, and up or cancel sends onUp. Setters clamp and redraw but
 * notify no listener.
 */
package com.dalrivio.veflow.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dalrivio.veflow.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 入场/出场动画时长条：左滑块是入场时长（从左端算起），右滑块是出场时长（从右端算起），
 * 取值在 min 与 max 之间（秒）。只画 setIsDrawLeft/Right 打开的滑块，也只能拖动它们。
 */
public class SeekBarDoubleView extends View {
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnDoubleDragListener> mListeners = new ArrayList<>();
    /**
     * Range used by clamp; setMinValue and setMaxValue leave values already stored as they are.
     */
    private float mMinValue = 0f;
    private float mMaxValue = 1f;
    private float mLeftProgress = 0f;
    private float mRightProgress = 0f;
    private boolean mDrawLeft = true;
    private boolean mDrawRight = true;
    /** 0 none, 1 left, 2 right */
    private int mDragging = 0;

    public SeekBarDoubleView(Context context) {
        this(context, null);
    }

    public SeekBarDoubleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(ContextCompat.getColor(context, R.color.flow_ruler_background));
        mTrackPaint.setStrokeWidth(6f);
        mThumbPaint.setColor(ContextCompat.getColor(context, R.color.flow_main));
        // Raw pixels, not scaled by density; the thumb radius in onDraw is capped at half the
        // height anyway.
        setMinimumHeight(48);
    }

    public void setMinValue(float min) {
        mMinValue = min;
        invalidate();
    }

    public void setMaxValue(float max) {
        mMaxValue = max;
        invalidate();
    }

    public float getLeftProgress() {
        return mLeftProgress;
    }

    public void setLeftProgress(float progress) {
        // clamp uses the range in force at this moment, so set min and max first:
        // setLeftProgress(3) while max is still the default 1 stores 1.
        mLeftProgress = clamp(progress);
        invalidate();
    }

    public float getRightProgress() {
        return mRightProgress;
    }

    public void setRightProgress(float progress) {
        mRightProgress = clamp(progress);
        invalidate();
    }

    public void setIsDrawLeft(boolean draw) {
        mDrawLeft = draw;
        invalidate();
    }

    public void setIsDrawRight(boolean draw) {
        mDrawRight = draw;
        invalidate();
    }

    public void addDoubleListener(OnDoubleDragListener listener) {
        mListeners.add(listener);
    }

    /**
     * Keeps a value inside min..max; with min 0.1 and max 5, a value of 7 becomes 5 and 0 becomes
     * 0.1.
     */
    private float clamp(float v) {
        return Math.max(mMinValue, Math.min(mMaxValue, v));
    }

    private float trackWidth() {
        // The floor of 1 keeps leftX, rightX and moveTo from dividing by zero before layout has
        // given the view a width.
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    /** x of the left thumb: the entry duration measured from the left end. */
    private float leftX() {
        // With no padding, width 200, max 5 and left value 1, x = 200 * 0.2 = 40.
        return getPaddingLeft() + trackWidth() * (mLeftProgress / mMaxValue);
    }

    /** x of the right thumb: the exit duration measured from the right end. */
    private float rightX() {
        // With the same numbers and right value 1, x = 200 * (1 - 0.2) = 160, which is 40 px in
        // from the right end.
        return getPaddingLeft() + trackWidth() * (1 - mRightProgress / mMaxValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        canvas.drawLine(getPaddingLeft(), cy, getWidth() - getPaddingRight(), cy, mTrackPaint);
        // At most 16 px, and never more than half the height, so the circle stays inside the view
        // vertically.
        float r = Math.min(cy, 16f);
        if (mDrawLeft) canvas.drawCircle(leftX(), cy, r, mThumbPaint);
        if (mDrawRight) canvas.drawCircle(rightX(), cy, r, mThumbPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A hidden thumb gets Float.MAX_VALUE so it cannot be picked; with both hidden,
                // returning false on down means the view receives no more events of this gesture.
                float dl = mDrawLeft ? Math.abs(x - leftX()) : Float.MAX_VALUE;
                float dr = mDrawRight ? Math.abs(x - rightX()) : Float.MAX_VALUE;
                if (dl == Float.MAX_VALUE && dr == Float.MAX_VALUE) return false;
                // A tie, such as both thumbs at the same x, goes to the left thumb.
                mDragging = dl <= dr ? 1 : 2;
                for (OnDoubleDragListener l : mListeners) l.onDown();
                // The chosen thumb jumps to the finger at once, so a tap alone changes the value
                // and is reported.
                moveTo(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onUp is sent only when a drag was started on down.
                if (mDragging != 0) {
                    mDragging = 0;
                    for (OnDoubleDragListener l : mListeners) l.onUp();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        // Clamped to 0..1 so a finger past either end pins the thumb. With no padding and width
        // 200, x = 150 gives 0.75; dragging the right thumb with max 5 gives (1 - 0.75) * 5 =
        // 1.25.
        float fraction = Math.max(0f, Math.min(1f, (x - getPaddingLeft()) / trackWidth()));
        if (mDragging == 1) {
            mLeftProgress = clamp(fraction * mMaxValue);
            for (OnDoubleDragListener l : mListeners) l.onLeft(mLeftProgress);
        } else if (mDragging == 2) {
            mRightProgress = clamp((1 - fraction) * mMaxValue);
            for (OnDoubleDragListener l : mListeners) l.onRight(mRightProgress);
        }
        invalidate();
    }

    /**
     * Receives the gesture from onTouchEvent; onLeft and onRight get the clamped value just
     * stored, and onUp has an empty default so implementers may leave it out.
     */
    public interface OnDoubleDragListener {
        void onDown();

        /** 拖动结束 */
        default void onUp() {
        }

        void onLeft(float time);

        void onRight(float time);
    }
}
