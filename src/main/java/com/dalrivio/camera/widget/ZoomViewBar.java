/*
 * Draws a horizontal zoom scale and maps touch x to a zoom value across the stops 1, 2, 3, 5 and
 * 10. Each gap between stops gets ten tick intervals and an equal share of progress 0..mMax, so
 * the mapping is linear within each segment but not overall. A GestureDetector drives the seek:
 * onDown calls onSeekStart, onScroll calls onSeek, and a tap, fling or plain ACTION_UP calls
 * onSeekEnd once. The values sent out are rounded to one decimal. setValue runs the mapping in
 * reverse to place the marker. The marker snaps to the nearest tick and vibrates each time it
 * reaches a new tick during touch.
 */
package com.dalrivio.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lannovo.utils.Utils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.PaintUtils;
import com.dalrivio.camera.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * @des 缩放倍数刻度条
 */
public class ZoomViewBar extends View {

    private static final String TAG = "ZoomViewBar";

    private OnSeekListener mListener;
    private Paint mPaint;
    private int nColorN; /*未选择*/
    private int nColorP;
    private int nColorEd;
    private int nColorCircleBG;
    private int nItemHeight;
    private int nPaddingTop;
    /**
     * Progress spans 0..100, so with five stops each of the four segments covers 25.
     */
    private int mMax = 100;
    /**
     * Zoom stops, which must be in ascending order for calculateProgress and calculateSpeed. Their
     * count also sets the number of ticks, 10 per gap plus one.
     */
    private final ArrayList<Float> mValueList = new ArrayList<>();
    /**
     * Tick rectangles, rebuilt on every layout; index i*10 is the tick of stop i.
     */
    List<Rect> mRectFList = new ArrayList<>();
    private int nPadding = 0;
    /**
     * Centre x of the tick that last caused a vibration, so each new tick vibrates only once.
     */
    private int nLast;
    private float nCircleRadius = 10;
    private Path mPath = new Path();
    /**
     * True from onDown until onActionUp. Because a tap or fling clears it first, the ACTION_UP
     * check in onTouchEvent cannot send onSeekEnd a second time.
     */
    private boolean mIsForced = false;
    private float mProgress;
    /**
     * Negative until the first touch or setValue, and no marker is drawn while it stays negative.
     */
    private float mXPosition = -1;
    private final GestureDetector mGesDetector;
    private boolean touched = false;
    /**
     * Clears touched 100 ms after release, so the redraw caused by the release can still vibrate.
     */
    private Runnable mDelayUp = () -> touched = false;
    private TextPaint mTextPaint;

    public ZoomViewBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        nColorN = ContextCompat.getColor(context, R.color.transparent_white50);
        nColorP = ContextCompat.getColor(context, R.color.white);
        nColorEd = ContextCompat.getColor(context, R.color.camera_exposure_bg);

        nColorCircleBG = ContextCompat.getColor(context, R.color.transparent_black80);

        nItemHeight = CoreUtils.dpToPixel(15);
        nPadding = CoreUtils.dpToPixel(5);
        nPaddingTop = nItemHeight;
        mGesDetector = new GestureDetector(context, new pressGestureListener());
        mValueList.add(1f);
        mValueList.add(2f);
        mValueList.add(3f);
        mValueList.add(5f);
        mValueList.add(10f);

        nCircleRadius = CoreUtils.dpToPixel(20);

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(nColorP);
        mTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_15));
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        mRectFList.clear();
        // Five stops give 40 intervals and 41 ticks. Example: width 420 and padding 10 give move
        // 10, so the 2 px ticks start at x 10, 20 … 410. The integer division can leave the last
        // tick short of width minus padding.
        int unit = 10 * (mValueList.size() - 1);
        int move = (getWidth() - nPadding * 2) / unit;
        for (int i = 0; i < unit + 1; i++) {
            int x = move * i;
            mRectFList.add(new Rect(x + nPadding, nPaddingTop, x + nPadding + 2, nPaddingTop + nItemHeight));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < mRectFList.size(); i++) {
            Rect rectF = mRectFList.get(i);
            // Every tenth tick sits on a stop and is drawn in the bright colour.
            if (i % 10 == 0) {
                mPaint.setColor(nColorP);
            } else {
                mPaint.setColor(nColorN);
            }
            canvas.drawRect(rectF, mPaint);
        }

        if (mXPosition >= 0) {
            // The marker uses the nearest tick, not the raw x.
            Rect rectF = findRect(mXPosition);
            {
                mPath.reset();
                // Triangle 40% of the tick height, pointing down, with its tip half a size inside
                // the top of the tick.
                int size = (int) (nItemHeight * 0.4f);
                mPath.moveTo(rectF.left - size / 2, rectF.top - size);
                mPath.lineTo(rectF.centerX(), rectF.top + size * 0.5f);
                mPath.lineTo(rectF.left + size / 2, rectF.top - size);
                mPaint.setColor(nColorEd);
                canvas.drawPath(mPath, mPaint);
                if (touched) {
                    // Vibrates only when the marker lands on a different tick during a touch.
                    if (nLast != rectF.centerX()) {
                        nLast = rectF.centerX();
                        Utils.onVibrator(getContext());
                    }
                }
            }
        }
        {
            mPaint.setColor(nColorCircleBG);
            for (int i = 0; i < mValueList.size(); i++) {
                Rect rect = mRectFList.get(i * 10);
                float ctu = 2f;
                int x;
                // Label circles are shifted so the end ones stay inside the bar. Stops 0..2 sit at
                // tick left + r, + r/2 and + 0; stops 3 and 4 sit at tick right − r/2 and − r.
                if (i > 2) {
                    x = (int) ((int) (rect.right - nCircleRadius) + nCircleRadius / ctu * (mValueList.size() - 1 - i));
                } else {
                    x = (int) ((int) (rect.left + nCircleRadius) - nCircleRadius / ctu * i);
                }
                // Labels hang three tick heights below the bottom of the ticks.
                int y = rect.bottom + 3 * nItemHeight;

                canvas.drawCircle(x, y, nCircleRadius, mPaint);

                // The value is cast to int, so only the whole part of a stop is shown.
                drawText(canvas, (int) mValueList.get(i).floatValue(), x, y);
            }
        }
    }

    private void drawText(Canvas canvas, int value, int x, int y) {
        final Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        int[] height = PaintUtils.getHeight(mTextPaint);
        final String text = value + "x";
        int width = PaintUtils.getWidth(mTextPaint, text);
        // Moves the baseline so the text is vertically centred on y.
        int offset = (int) (height[0] / 2 - fontMetrics.bottom);
        int nPaddingText = 0;
        canvas.drawText(text, x - width / 2 - nPaddingText, y + offset - nPaddingText, mTextPaint);
    }


    /**
     * Linear scan for the tick centre closest to x; on a tie the earlier tick is kept because the
     * comparison is strict.
     */
    private Rect findRect(float xPosition) {
        int size = mRectFList.size();
        Rect rectF = mRectFList.get(0);
        for (int i = 1; i < size; i++) {
            Rect rectF2 = mRectFList.get(i);
            if (Math.abs(rectF.centerX() - xPosition) > Math.abs(rectF2.centerX() - xPosition)) {
                rectF = rectF2;
            }
        }
        return rectF;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGesDetector.onTouchEvent(event);
        // Also handles ACTION_UP, because a drag that ends without a fling or tap gets no up
        // callback from GestureDetector.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(mDelayUp);
            postDelayed(mDelayUp, 100);
            if (mIsForced) {
                mXPosition = event.getX();
                onActionUp();
            }
        }
        // Redraws on every event, and returning true keeps the rest of the gesture coming here.
        invalidate();
        return true;
    }

    private void onActionUp() {
        resetRect();
        mIsForced = false;
        if (mListener != null) {
            mListener.onSeekEnd(calculateSpeed(mProgress));
        }
    }


    /**
     * Clamps x to [nPadding, width − nPadding], then scales linearly to 0..mMax. Example: width
     * 420, padding 10 and x 210 give 100·200/400 = 50.
     */
    private void resetRect() {
        mXPosition = Math.min(mXPosition, getWidth() - nPadding);
        mXPosition = Math.max(mXPosition, nPadding);
        float progress = (getWidth() - nPadding * 2);
        mProgress = mMax * (mXPosition - nPadding) / progress;
    }

    //    计算进度
    private float calculateProgress(float value) {
        float progress;
        int size = mValueList.size() - 1;
        float unit = mMax * 1.f / size;
        int nSize = mValueList.size();
        Float last = mValueList.get(0);
        for (int i = 1; i < nSize; i++) {
            Float cur = mValueList.get(i);
            if (value <= cur) {
                float segment = cur - last;
                progress = (value - last) / segment * unit + (i - 1) * unit;
                return progress;
            }
            last = cur;
        }
        return mMax;
    }

    /**
     * Inverse of calculateProgress. Example: 62.5 first fits at i = 3 (≤ 75), so the zoom is
     * (62.5−50)/25·(5−3) + 3 = 4.0. The result is clamped to the first and last stops.
     */
    private float calculateSpeed(float progress) {
        float value = 1.0f;
        float unit = mMax * 1.f / (mValueList.size() - 1);

        int nSize = mValueList.size();
        for (int i = 1; i < nSize; i++) {
            if (progress <= unit * i) {
                Float last = mValueList.get(i - 1);
                float min = i - 1;
                float process = (progress - min * unit);
                value = process / unit * (mValueList.get(i) - last) + last;
                break;
            }
        }
        value = Math.max(mValueList.get(0), value);
        value = Math.min(value, mValueList.get(mValueList.size() - 1));

        // Rounds half up to one decimal, so 4.04 becomes 4.0 and 4.05 becomes 4.1.
        return new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }


    /**
     * 设置值
     */
    public void setValue(float value) {
        mProgress = calculateProgress(value);
        // Inverse of resetRect: progress is scaled to the usable width, then offset by the
        // padding.
        mXPosition = getWidth() - nPadding * 2;
        mXPosition = mXPosition * mProgress / mMax + nPadding;
        // Uses postInvalidate, so the call may come from a thread other than the UI thread.
        postInvalidate();
    }

    /**
     * 得到值
     */
    public float getValue() {
        // Derived from the last stored progress, with the same clamping and rounding as the
        // listener values.
        return calculateSpeed(mProgress);
    }


    public void setOnSeekListener(OnSeekListener listener) {
        mListener = listener;
    }

    public interface OnSeekListener {
        void onSeek(float speed);

        void onSeekStart(float speed);

        void onSeekEnd(float speed);

    }


    /**
     * Turns detector callbacks into the seek start, move and end events, and updates the position
     * used by onDraw.
     */
    private class pressGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            touched = true;
            removeCallbacks(mDelayUp);
            mIsForced = true;
            mXPosition = e.getX();
            resetRect();
            invalidate();
            if (mListener != null) {
                mListener.onSeekStart(calculateSpeed(mProgress));
            }

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Ends the seek at the last scrolled progress; the fling's own position and velocity
            // are ignored.
            onActionUp();
            return true;
        }


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            touched = true;
            // No invalidate is needed here, because onTouchEvent redraws after every event.
            mXPosition = e2.getX();
            resetRect();
            if (mListener != null) {
                mListener.onSeek(calculateSpeed(mProgress));
            }

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Schedules the touched reset itself, since the tap ends the seek here and the
            // ACTION_UP branch then skips it.
            removeCallbacks(mDelayUp);
            postDelayed(mDelayUp, 100);
            mXPosition = e.getX();
            onActionUp();
            return false;
        }
    }
}
