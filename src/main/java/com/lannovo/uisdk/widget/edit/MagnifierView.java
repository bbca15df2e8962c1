/*
 * Lets the user edit two points and a scale-and-rotation value by touch, and reports each change
 * through a Callback that must be set before any touch arrives. A one-finger drag moves whichever
 * of the source or destination point is nearer at the first move, and reports the position as a
 * fraction of the view's width and height. Two fingers set isMoved, which blocks one-finger edits
 * until the next down. They also turn the change in finger spread and angle into a scale factor
 * and an angle. init seeds both points and the starting scale.
 */
package com.lannovo.uisdk.widget.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class MagnifierView extends View {
    private static final String TAG = "MagnifierView";
    private static final int MODE_SRC = 0;
    private static final int MODE_DST = 1;
    private static final int MODE_NONE = -1;
    //绘制
    private PointF src = new PointF();
    private PointF dst = new PointF();
    private Paint mPaint = new Paint();
    /**
     * Current rotation in degrees, kept in [0, 360) by the two-finger handler.
     */
    double mAngle;
    private Callback mCallback;
    /**
     * Which point a one-finger drag updates; MODE_NONE means none has been chosen yet, and every
     * ACTION_DOWN resets it to that.
     */
    private int touchMode = MODE_SRC;

    private PointF nLast = new PointF();

    private double mStartLen;
    private double mStartAngle = 0;
    private boolean mDown = false;
    private boolean mTwoPoint = false;
    private double mTempAngle = 0;
    private float mTempDisf = 1;
    private float mDisf = 1;
    /**
     * Set once a second finger is seen; until the next ACTION_DOWN it stops one-finger events from
     * moving either point.
     */
    private boolean isMoved = false;

    public MagnifierView(Context context, Rect rect) {
        super(context);
        mPaint.setColor(Color.WHITE);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }


    public void init(PointF mPoint, PointF point, float displayRatio) {
        src.set(mPoint);
        dst.set(point);
        mDisf = displayRatio;
        postInvalidate();
    }

    //编辑-拖动
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one or two pointers are handled; with three or more the event is consumed and
        // nothing changes.
        int x = event.getPointerCount();
        if (x == 2) {
            return touchPointTwo(event);
        } else if (x == 1) {
            return touchPointOne(event);
        }
        return true;
    }

    final PointF mDownPoint = new PointF();

    //编辑-拖动
    private boolean touchPointOne(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        //处理拖动的功能
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (!isMoved) {
                    // The first move after a down picks the nearer point; on a tie dst is chosen.
                    if (touchMode == MODE_NONE) {
                        //检测距离点哪里最近，哪里就为当前编辑点
                        PointF pX = new PointF(x, y);

                        double srcDistance = MotionEventHelper.getDistance(src, pX);
                        double dstDistance = MotionEventHelper.getDistance(dst, pX);
                        if (srcDistance < dstDistance) {
                            touchMode = MODE_SRC;
                            updateSrc(x, y);
                        } else {
                            touchMode = MODE_DST;
                            updateDst(x, y);
                        }
                        nLast.set(x, y);
                    } else {
                        PointF pX = new PointF(x, y);
                        double l = MotionEventHelper.getDistance(nLast, pX);
                        // A move shorter than 5 pixels from the last applied position is ignored,
                        // so nLast only advances on real steps.
                        if (l < 5) {
                            return true;
                        }
                        nLast.set(x, y);
                        if (touchMode == MODE_SRC) {
                            updateSrc(x, y);
                        } else {
                            updateDst(x, y);
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the chosen point snaps to the final position, even if the last move
                // was below the threshold; if no move happened, touchMode is still MODE_NONE and
                // dst is updated.
                if (!isMoved) {
                    if (touchMode == MODE_SRC) {
                        updateSrc(x, y);
                    } else {
                        updateDst(x, y);
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                isMoved = false;
                touchMode = MODE_NONE;
                break;
        }
        return true;
    }

    //编辑-缩放旋转
    private boolean touchPointTwo(MotionEvent event) {
        if (!isMoved) {
            isMoved = true;
        }

        int action = event.getAction();
        // Masking strips the pointer index, so POINTER_DOWN and POINTER_UP are recognised
        // whichever finger caused them.
        int actionCode = action & MotionEvent.ACTION_MASK;
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN) {
            mDown = true;
            mTwoPoint = true;
            // Snapshot scale and angle so the gesture changes them relative to their values when
            // the second finger lands.
            mTempDisf = mDisf;
            mTempAngle = mAngle;

            try {
                mStartLen = MotionEventHelper.getDistance(event);
                mStartAngle = MotionEventHelper.getDeg(event);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else if (actionCode == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            // Lifting either finger ends the gesture and clears the chosen point, while isMoved
            // stays set.
            mDown = false;
            touchMode = MODE_NONE;
            return false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            double l;
            try {
                l = MotionEventHelper.getDistance(event);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (mDown) {
                if (mDownPoint.x == -1000 && mDownPoint.y == -1000) {
                    mStartLen = l;
                    mStartAngle = MotionEventHelper.getDeg(event);
                    mTempAngle = mAngle;
                    mTempDisf = mDisf;
                    mDownPoint.set(0, 0);
                }
                //计算当前的缩放比例
                float disf = (float) (l / mStartLen);
                mDisf = mTempDisf * disf;

                //计算当前的角度
                double deg = MotionEventHelper.getDeg(event);
                deg += mTempAngle;
                deg -= mStartAngle;
                // Adding 360 before the modulo keeps the result non-negative: a start of 170, now
                // -170 and a snapshot of 0 give -340 + 360 = 20.
                deg += 360;
                deg = deg % 360;
                mAngle = deg;

                // The callback receives the negated angle, while mAngle keeps the positive value.
                float s = (float) -deg;
                mCallback.onSizeAngle(mDisf, s);
                invalidate();//绘制
            }
        }
        return true;
    }

    private void updateSrc(float nX, float nY) {
        src.set(nX, nY);
        postInvalidate();
        // Reported as a fraction of the view size: x 300 in a 600-pixel-wide view gives 0.5.
        mCallback.onCenter(new PointF(nX / getWidth(), nY / getHeight()));
    }

    private void updateDst(float nX, float nY) {
        dst.set(nX, nY);
        postInvalidate();
        mCallback.onMaskCenter(new PointF(nX / getWidth(), nY / getHeight()));
    }

    //编辑单接口区域
    public interface Callback {

        void onCenter(PointF mPoint);

        void onMaskCenter(PointF mPoint);

        void onSizeAngle(float disf, float deg);
    }
}
