/*
 * Draws a speed ruler: a thin bar with a long tick at each entry of a speed list, short ticks
 * between them, a label above each long tick and a round thumb the user drags. Progress runs from
 * 0 to mMax and is split into equal segments, one for each pair of adjacent speeds. calculateSpeed
 * and calculateProgress convert between progress and speed by linear interpolation within a
 * segment. Touches pass through a GestureDetector whose listener moves the thumb and reports
 * speeds to OnSeekListener as start, move and end events. onLayout builds the bar and tick
 * rectangles that drawing and the position-to-progress mapping rely on, so setValueList requests a
 * new layout.
 */
package com.dalrivio.veflow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.veflow.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SeekBarRulerView extends View {
    /**
     * Gaps per segment between two speeds, so 5 gives four short ticks between each pair of long
     * ticks.
     */
    private final int SCALE_COUNT = 5;  //每个区间间隔数

    private final int SCALE_WIDTH;      //刻度尺宽度
    private final int SCALE_SHORT_HEIGHT;   //短刻度尺高度
    private final int SCALE_LONG_HEIGHT;    //长刻度尺高度

    private final int THUMB_RADIUS;    //进度圆点半径

    /**
     * Rebuilt in onLayout, where entry i*SCALE_COUNT is the long tick of speed i and onDraw uses
     * it to place that label.
     */
    private final ArrayList<RectF> mRectFList = new ArrayList<>();
    private final RectF mBackRect = new RectF();
    private final RectF mLRect = new RectF();

    private final Paint mPaint = new Paint();
    private final Paint mThumbPaint = new Paint();
    private final TextPaint mTextPaint = new TextPaint();
    /**
     * Applied to the canvas in onDraw to switch on anti-aliasing and bitmap filtering.
     */
    private final PaintFlagsDrawFilter mDrawFilter;
    private final GestureDetector mGesDetector;

    /**
     * Speeds act as ascending breakpoints, and the default five give a ruler from 0.25x to 4x.
     */
    private final ArrayList<Float> mValueList = new ArrayList<>();
    private int mMax = 100;
    private float mProgress;
    /**
     * True from onDown until onActionUp, and it guards the ACTION_UP and ACTION_CANCEL handling in
     * onTouchEvent.
     */
    private boolean mIsForced = false;
    private float mPositionX = -1f;
    private final Rect mTextRect = new Rect();

    private OnSeekListener mListener;

    public SeekBarRulerView(Context context) {
        this(context, null);
    }

    public SeekBarRulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        SCALE_WIDTH = CoreUtils.dip2px(context, 1.5f);
        SCALE_SHORT_HEIGHT = CoreUtils.dip2px(context, 7);
        SCALE_LONG_HEIGHT = CoreUtils.dip2px(context, 14);
        THUMB_RADIUS = CoreUtils.dip2px(context, 8);

        mPaint.setAntiAlias(true);
        mPaint.setColor(ContextCompat.getColor(context, R.color.flow_ruler_background));

        mThumbPaint.setAntiAlias(true);
        mThumbPaint.setColor(ContextCompat.getColor(context, R.color.flow_ruler_text));

        mTextPaint.setColor(ContextCompat.getColor(context, R.color.flow_ruler_text));
        mTextPaint.setTextSize(CoreUtils.dip2px(context, 14));

        mGesDetector = new GestureDetector(context, new PressGestureListener());
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG);

        mValueList.add(0.25f);
        mValueList.add(0.5f);
        mValueList.add(1f);
        mValueList.add(2f);
        mValueList.add(4f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The bar runs from THUMB_RADIUS to width minus THUMB_RADIUS so the thumb circle fits at
        // both ends, and it is SCALE_WIDTH tall, centred vertically.
        mBackRect.set(THUMB_RADIUS, (getHeight() - SCALE_WIDTH) / 2f, getWidth() - THUMB_RADIUS, (getHeight() + SCALE_WIDTH) / 2f);

        mRectFList.clear();
        // The default five speeds give (5-1)*5+1 = 21 ticks.
        int scaleSum = (mValueList.size() - 1) * SCALE_COUNT + 1;   //刻度总数
        float lineX = THUMB_RADIUS;                                 //起始位置
        float lineY;
        // Splits the span between the first and last tick into scaleSum-1 gaps, e.g. width 400,
        // SCALE_WIDTH 3 and THUMB_RADIUS 16 give (400-3-32)/20 = 18.25.
        float dWidth = (getWidth() - SCALE_WIDTH - THUMB_RADIUS * 2f) / (scaleSum - 1);    //间隔宽度
        for (int i = 0; i < scaleSum; i++) {
            // Every SCALE_COUNT-th tick is long and marks one speed from mValueList.
            if (i % SCALE_COUNT == 0) {
                lineY = (getHeight() - SCALE_LONG_HEIGHT) / 2f;
                mRectFList.add(new RectF(lineX, lineY, lineX + SCALE_WIDTH, lineY + SCALE_LONG_HEIGHT));
            } else {
                lineY = (getHeight() - SCALE_SHORT_HEIGHT) / 2f;
                mRectFList.add(new RectF(lineX, lineY, lineX + SCALE_WIDTH, lineY + SCALE_SHORT_HEIGHT));
            }
            lineX += dWidth;
        }

        lineY = (getHeight() - SCALE_LONG_HEIGHT) / 2f + SCALE_SHORT_HEIGHT;
        mLRect.set(mBackRect.left, lineY, mBackRect.right, lineY);

        // -1 marks "never placed". The first layout centres the thumb, and later layouts place it
        // from the current progress.
        if (mPositionX == -1f) {
            mPositionX = getWidth() / 2f;
            resetRect();
        } else {
            // e.g. progress 50 of 100 on a bar from 16 to 384 puts the thumb at 200.
            mPositionX = mBackRect.left + mBackRect.width() * mProgress / mMax;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mDrawFilter);
        canvas.drawRect(mBackRect, mPaint);
        for (RectF rectF : mRectFList) {
            canvas.drawRect(rectF, mPaint);
        }
        int size = mValueList.size();
        String text;
        // Labels are read from mValueList. 0.25 and 0.5 show as fractions, other speeds as "Nx".
        for (int i = 0; i < size; i++) {
            float value = mValueList.get(i);
            if (value == 0.25f) {
                text = "1/4";
            } else if (value == 0.5f) {
                text = "1/2";
            } else {
                text = new BigDecimal(Float.toString(value)).stripTrailingZeros().toPlainString() + "x";
            }
            mTextPaint.getTextBounds(text, 0, text.length(), mTextRect);
            // Centres the label on its long tick by subtracting half the text bounds, and never
            // starts it left of 0.
            float startX = Math.max(mRectFList.get(i * SCALE_COUNT).centerX() - mTextRect.centerX(), 0);
            if (i == size - 1 && (startX + mTextRect.centerX()) > getWidth()) {
                startX = getWidth() - mTextRect.centerX();
            }
            // Text sits 25dp above the bar centre, and subtracting the bounds' centerY, which is
            // negative above the baseline, centres the text vertically on that line.
            canvas.drawText(text, startX, mBackRect.centerY() - CoreUtils.dip2px(getContext(), 25) - mTextRect.centerY(), mTextPaint);
        }

        canvas.drawCircle(mPositionX, mBackRect.centerY(), THUMB_RADIUS, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so onSingleTapUp or onFling may already have ended the drag and
        // cleared mIsForced, which keeps the branches below from reporting onSeekEnd a second
        // time.
        mGesDetector.onTouchEvent(event);

        // A release the detector did not treat as a tap or fling ends here, with the thumb snapped
        // to the finger x.
        if (event.getAction() == MotionEvent.ACTION_UP && mIsForced) {   //手指松开
            mPositionX = event.getX();
            onActionUp();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL && mIsForced) {
            // Cancel keeps the last thumb position instead of using the event's x.
            onActionUp();
        }

        invalidate();
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * 手指松开当前位置矫正
     */
    private void onActionUp() {
        resetRect();
        mIsForced = false;
        if (mListener != null) {
            // Reports the speed at the clamped position, rounded by calculateSpeed.
            mListener.onSeekEnd(calculateSpeed(mProgress));
        }
    }

    /**
     * 矩形区域重置
     */
    private void resetRect() {
        // Clamps the thumb to the bar ends, then maps x to progress, e.g. on a bar from 16 to 384
        // with mMax 100, x 200 gives 50.
        mPositionX = Math.max(Math.min(mPositionX, getWidth() - THUMB_RADIUS), THUMB_RADIUS);
        mProgress = mMax * (mPositionX - mBackRect.left) / mBackRect.width();
    }

    /**
     * 根据速度计算进度值
     */
    private float calculateProgress(float speed) {
        float progress = 0;
        // Each segment between two adjacent speeds covers an equal share of progress,
        // mMax/(size-1), which is 25 for the default list.
        float dProgress = mMax * 1f / (mValueList.size() - 1);
        Float speedLow, speedHigh;  //某段至某段速度值
        speedLow = mValueList.get(0);
        int size = mValueList.size();
        for (int i = 1; i < size; i++) {
            speedHigh = mValueList.get(i);
            // Finds the first breakpoint at or above the speed and interpolates inside that
            // segment, e.g. 1.4 lies between 1 and 2 and gives 50 + 0.4*25 = 60.
            if (speed <= speedHigh) {
                progress = (i - 1) * dProgress + (speed - speedLow) / (speedHigh - speedLow) * dProgress;
                break;
            }
            speedLow = speedHigh;
        }
        return progress;
    }

    /**
     * 根据进度计算速度
     */
    private float calculateSpeed(float progress) {
        float speed = 1;
        //每段位移值
        float dProgress = mMax * 1f / (mValueList.size() - 1);
        int size = mValueList.size();
        float speedLow;
        float speedHigh;
        for (int i = 1; i < size; i++) {
            // Inverse of calculateProgress: progress 60 falls in segment 3 (50 to 75), so speed =
            // 1 + 10/25 * (2-1) = 1.4.
            float dPos = i * dProgress;
            if (progress <= dPos) {
                speedLow = mValueList.get(i - 1);
                float dProcess = progress - (i - 1) * dProgress;
                speedHigh = mValueList.get(i);
                speed = speedLow + dProcess / dProgress * (speedHigh - speedLow);
                break;
            }
        }

        // Clamps the speed to the first and last entries of the list.
        speed = Math.max(mValueList.get(0), speed);
        speed = Math.min(speed, mValueList.get(mValueList.size() - 1));
        // new BigDecimal(float) holds the float's exact binary value, so the rounding below acts
        // on that value.
        BigDecimal decimal = new BigDecimal(speed);
        // Rounds to two decimals, half up, so the lowest default speed 0.25 is reported as 0.25.
        speed = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        return speed;
    }

    //======================外部方法======================

    /**
     * 设置变速列表
     */
    public void setValueList(ArrayList<Float> valueList) {
        // At least two speeds are needed because the segment size divides by size-1, so null or
        // shorter lists are ignored.
        if (valueList == null || valueList.size() <= 1) {
            return;
        }
        mValueList.clear();
        mValueList.addAll(valueList);
        // A new list changes the tick count, so onLayout must rebuild the ticks and reposition the
        // thumb.
        requestLayout();
    }

    /**
     * 设置滑动条最大进度
     */
    public void setMax(int max) {
        // Rescales mProgress so the speed and the thumb position stay the same.
        this.mProgress = mProgress * max / mMax;
        this.mMax = max;
    }

    /**
     * 设置当前速度
     */
    public void setValue(float speed) {
        // The speed is stored as progress, and layout and getValue work from mProgress afterwards.
        this.mProgress = calculateProgress(speed);
        // Before the first layout mBackRect is empty, so layout then places the thumb from
        // mProgress.
        this.mPositionX = mBackRect.left + mBackRect.width() * mProgress / mMax;
        invalidate();
    }

    /**
     * 获取当前速度
     */
    public float getValue() {
        // Goes through calculateSpeed, so the result is rounded to two decimals and may differ
        // slightly from the speed given to setValue.
        return calculateSpeed(mProgress);
    }

    public void setOnSeekListener(OnSeekListener listener) {
        mListener = listener;
    }

    //======================手势监听======================

    private class PressGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Marks a drag in progress and moves the thumb to the touch point at once.
            mIsForced = true;
            mPositionX = e.getX();
            resetRect();
            invalidate();
            if (mListener != null) {
                mListener.onSeekStart(calculateSpeed(mProgress));
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling ends the drag at the last scrolled position, not at the fling's end point.
            onActionUp();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap moves the thumb to the tap point and ends at once, since onSeekStart has
            // already fired in onDown.
            mPositionX = e.getX();
            onActionUp();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Follows the current finger x (e2), not the scroll distance.
            mPositionX = e2.getX();
            resetRect();
            if (mListener != null) {
                mListener.onSeek(calculateSpeed(mProgress));
            }
            return true;
        }
    }

    //======================内部接口======================

    public interface OnSeekListener {
        /**
         * 拖动滑动条开始
         */
        void onSeekStart(float value);

        /**
         * 拖动滑动条
         */
        void onSeek(float value);

        /**
         * 拖动滑动条结束
         */
        void onSeekEnd(float value);
    }
}
