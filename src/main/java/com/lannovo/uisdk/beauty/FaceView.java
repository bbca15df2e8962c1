/*
 * Draws outlined face boxes over a displayed area held in mShowRect, and lets the user pan it with
 * one finger, pinch-zoom it with two, double-tap to request a refresh, and single-tap a face to
 * centre and zoom on it. Face boxes come from the listener's getFaceList as fractions of mShowRect
 * and are mapped to view pixels both when drawing and when hit-testing taps. Every pan or zoom
 * mutates mShowRect in place and reports it through onRectChange or onFace. Touch handling does
 * nothing until setListener is called, and setDrawFace(true) calls the listener directly, so a
 * listener must be set first.
 */
package com.lannovo.uisdk.beauty;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lannovo.uisdk.R;

import java.util.List;

public class FaceView extends View {
    private static final float PADDING = 0.5f;
    /**
     * These bound the pinch result relative to the view size: width at least 5% and at most 6
     * times the view width, and the same for height; MAX_SCALE also caps the tap-to-face zoom
     * factor.
     */
    private static final float MIN_SCALE = 0.05f;  //最小缩放比例
    private static final float MAX_SCALE = 6.f;  //最大缩放比例
    /**
     * Scratch rect reused by drawing and tap handling to hold one face box converted to view
     * pixels.
     */
    private final RectF mFaceRectF = new RectF();
    /**
     * Face fractions are scaled by this rect's size and offset by its origin; setData replaces it
     * and gestures modify it in place.
     */
    private RectF mShowRect;  //当前显示区域
    /**
     * When true, a one-finger drag keeps at least 1 px of the shown area inside the view.
     */
    private boolean mLimitArea = true;
    /**
     * Selected face, drawn in the accent colour; -1 means none, and an index past the list end
     * simply highlights nothing.
     */
    private int mIndex = -1;
    private Paint mPaint;
    private int mBackgroundColor;
    private boolean mDrawFace; //是否显示人脸区域
    private GestureDetector mGestureDetector;

    public FaceView(Context context) {
        super(context, null);
        init(context);
    }

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mShowRect = new RectF();
        mMatrix = new Matrix();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(3f);
        mBackgroundColor = Color.parseColor("#9A000000");
        mGestureDetector = new GestureDetector(context, new MyGestureDetector());
    }

    /**
     * @param findRect 找脸得到的范围
     */
    public void setData(RectF findRect) {
        // A null rect keeps the previous area but still redraws.
        if (findRect != null) {
            mShowRect.set(findRect);
        }
        invalidate();
    }

    public void setLimitArea(boolean limit) {
        mLimitArea = limit;
    }

    public void setDrawFace(boolean drawFace) {
        mDrawFace = drawFace;
        // Turning face drawing on with no selection selects face 0 and reports it with a null
        // rect, since no zoom happened.
        if (drawFace) {
            if (mIndex < 0) {
                mIndex = 0;
            }
            mListener.onFace(null, mIndex);
        }
        invalidate();
    }

    public boolean isDrawFace() {
        return mDrawFace;
    }

    public void setIndex(int index) {
        mIndex = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawFace && mListener != null && mShowRect != null) {
            List<RectF> rectList = mListener.getFaceList();
            if (rectList != null && rectList.size() > 0) {
                mPaint.setStyle(Paint.Style.STROKE);
                for (int i = 0; i < rectList.size(); i++) {
                    RectF faceRect = rectList.get(i);
                    if (i == mIndex) {
                        mPaint.setColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        mPaint.setColor(getResources().getColor(R.color.white));
                    }
                    if (faceRect != null) {
                        // Example: face left 0.25, shown rect left 100 and width 400 gives
                        // 0.25*400+100 = 200 px.
                        mFaceRectF.set(faceRect.left * mShowRect.width() + mShowRect.left, faceRect.top *
                                mShowRect
                                        .height() + mShowRect.top, faceRect.right * mShowRect.width() + mShowRect
                                .left, faceRect.bottom * mShowRect.height() + mShowRect.top);
                        canvas.drawRect(mFaceRectF, mPaint);
                    }
                }
            }
        }
    }

    /**
     * Finger distance when the second finger landed; each pinch scale is measured against it.
     */
    private double mStartLen;
    /**
     * Set when a pinch starts and cleared only on the next ACTION_DOWN, so the remaining finger
     * cannot drag from a stale down point after a pinch.
     */
    private boolean mTwoPoint = false;
    private final PointF mDownPoint = new PointF();
    private final RectF mTemporaryRectF = new RectF(); //临时变量
    /**
     * Time of the previous ACTION_DOWN in milliseconds, used to detect double taps.
     */
    private long time = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) {
            return false;
        }
        // onMove is reported for every event, before any gesture handling.
        mListener.onMove();
        // The detector sees every event so single-tap confirmation works alongside the manual pan
        // and pinch code.
        mGestureDetector.onTouchEvent(event);
        int pointerCount = event.getPointerCount();
        int action = event.getAction();

        float width = getWidth();
        float height = getHeight();

        if (pointerCount == 2) {  //双指缩放
            // Masking strips the pointer index packed into the action of a second-finger down.
            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                mTwoPoint = true;
                // Each move scales this snapshot rather than the current rect, so scale factors
                // never compound.
                mTemporaryRectF.set(mShowRect);
                mStartLen = getDistance(event);
            } else if (action == MotionEvent.ACTION_MOVE) {
                // Example: start distance 200, current 300 gives scale 1.5 about the finger
                // midpoint.
                float scale = (float) (getDistance(event) / mStartLen);
                mMatrix.reset();
                float[] center = getCenter(event);
                mMatrix.postScale(scale, scale, center[0], center[1]);
                mMatrix.mapRect(mShowRect, mTemporaryRectF);
                float ratio = mShowRect.width() / mShowRect.height();

                // At most one clamp applies per move; it resizes about the rect centre and keeps
                // the aspect ratio. Example: view width 1000, rect 40x20 gives the minimum 50x25.
                if (mShowRect.width() < width * MIN_SCALE) {
                    float minWidth = width * MIN_SCALE;
                    mShowRect.set(mShowRect.centerX() - minWidth / 2,
                            mShowRect.centerY() - minWidth / ratio / 2,
                            mShowRect.centerX() + minWidth / 2,
                            mShowRect.centerY() + minWidth / ratio / 2);
                } else if (mShowRect.height() < height * MIN_SCALE) {
                    float minHeight = height * MIN_SCALE;
                    mShowRect.set(mShowRect.centerX() - minHeight * ratio / 2,
                            mShowRect.centerY() - minHeight / 2,
                            mShowRect.centerX() + minHeight * ratio / 2,
                            mShowRect.centerY() + minHeight / 2);
                } else if (mShowRect.width() > width * MAX_SCALE) {
                    float maxWidth = width * MAX_SCALE;
                    mShowRect.set(mShowRect.centerX() - maxWidth / 2,
                            mShowRect.centerY() - maxWidth / ratio / 2,
                            mShowRect.centerX() + maxWidth / 2,
                            mShowRect.centerY() + maxWidth / ratio / 2);
                } else if (mShowRect.height() > height * MAX_SCALE) {
                    float maxHeight = height * MAX_SCALE;
                    mShowRect.set(mShowRect.centerX() - maxHeight * ratio / 2,
                            mShowRect.centerY() - maxHeight / 2,
                            mShowRect.centerX() + maxHeight * ratio / 2,
                            mShowRect.centerY() + maxHeight / 2);
                }
                mListener.onRectChange(mShowRect);
            }
            // Every two-finger event is consumed and redrawn.
            invalidate();
            return true;
        } else if (pointerCount == 1) {
            switch (action) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (mTwoPoint) {
                        return false;
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Two downs 50 to 500 ms apart count as a double tap; downs closer than 50 ms
                    // are ignored but still reset the timer.
                    if ((System.currentTimeMillis() - time) > 50 &&
                            System.currentTimeMillis() - time <= 500) { //连续两次点击
                        mListener.onRefresh();
                    }
                    time = System.currentTimeMillis();

                    mDownPoint.set(event.getX(), event.getY());
                    // Drag origin: moves apply the total offset from the down point to this
                    // snapshot.
                    mTemporaryRectF.set(mShowRect);
                    mTwoPoint = false;
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mTwoPoint) {
                        return false;
                    }
                    float offsetX = event.getX() - mDownPoint.x;
                    float offsetY = event.getY() - mDownPoint.y;
                    mShowRect.set(mTemporaryRectF.left + offsetX, mTemporaryRectF.top + offsetY, mTemporaryRectF.right + offsetX, mTemporaryRectF.bottom + offsetY);

                    if (mLimitArea) {  //只能在屏幕里（上下左右四边限制）
                        // Only one side is corrected per move. Example: width 1000 and left 1005
                        // gives offsetF 6, pulling left back to 999.
                        if (mShowRect.left > width - 1.0f) {  //X轴
                            float offsetF = (mShowRect.left - width + 1.0f);
                            mShowRect.set(mShowRect.left - offsetF, mShowRect.top, mShowRect.right - offsetF,
                                    mShowRect.bottom);
                        } else if (mShowRect.right < 1.0f) {
                            float right = mShowRect.right;
                            mShowRect.set(mShowRect.left - right, mShowRect.top, mShowRect.right - right, mShowRect.bottom);
                        } else if (mShowRect.top > height - 1.0f) {  //Y轴
                            float offsetF = (mShowRect.top - height + 1.0f);
                            mShowRect.set(mShowRect.left, mShowRect.top - offsetF, mShowRect.right,
                                    mShowRect.bottom - offsetF);
                        } else if (mShowRect.bottom < 1.0f) {
                            float bottom = mShowRect.bottom;
                            mShowRect.set(mShowRect.left, mShowRect.top - bottom, mShowRect.right,
                                    mShowRect.bottom - bottom);
                        }
                    }

                    // The rect has already changed; the listener's return value only decides
                    // whether to redraw now.
                    if (mListener.onRectChange(mShowRect)) {
                        invalidate();
                    }
                    break;
            }
            return true;
        }
        // Three or more fingers are not handled.
        return false;
    }

    /**
     * Distance between the first two pointers, with coordinates truncated to whole pixels; the
     * fallback returns mStartLen, which yields a scale of 1.
     */
    private double getDistance(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        int pointerId1 = event.getPointerId(0);
        int pointerId2 = event.getPointerId(1);
        if (pointerId1 > pointerCount || pointerId2 > pointerCount) {
            return mStartLen;
        }
        int tempX = Math.abs((int) event.getX(0) - (int) event.getX(1));
        int tempY = Math.abs((int) event.getY(0) - (int) event.getY(1));
        return Math.sqrt(tempX * tempX + tempY * tempY);
    }

    /**
     * Midpoint of the first two pointers, the pivot for pinch scaling; the fallback pivots about
     * the snapshot's centre.
     */
    private float[] getCenter(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        int pointerId1 = event.getPointerId(0);
        int pointerId2 = event.getPointerId(1);
        if (pointerId1 > pointerCount || pointerId2 > pointerCount) {
            return new float[]{mTemporaryRectF.centerX(), mTemporaryRectF.centerY()};
        } else {
            float centerX = Math.abs(event.getX(0) + (int) event.getX(1)) /
                    2;
            float centerY = Math.abs(event.getY(0) + (int) event.getY(1)) /
                    2;
            return new float[]{centerX, centerY};
        }
    }


    /**
     * Only confirmed single taps are handled, so the first tap of a double tap does not zoom to a
     * face.
     */
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        private static final String TAG = "MyGestureDetector";

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mDrawFace && mListener != null && mShowRect != null) {
                List<RectF> rectList = mListener.getFaceList();
                if (rectList != null) {
                    // The tap is converted to fractions of the shown rect, the space face boxes
                    // use. Example: x 300, left 100, width 400 gives 0.5.
                    float x = (e.getX() - mShowRect.left) / mShowRect.width();
                    float y = (e.getY() - mShowRect.top) / mShowRect.height();
                    for (int i = 0; i < rectList.size(); i++) {
                        RectF faceRect = rectList.get(i);
                        if (faceRect != null) {
                            if (faceRect.contains(x, y)) {
                                mFaceRectF.set(faceRect.left * mShowRect.width() + mShowRect.left, faceRect.top *
                                        mShowRect
                                                .height() + mShowRect.top, faceRect.right * mShowRect.width() +
                                        mShowRect.left, faceRect.bottom * mShowRect.height() + mShowRect.top);

                                // Offsets that would move the face centre to the view centre.
                                float distanceX = getWidth() / 2.0f - mFaceRectF.centerX();
                                float distanceY = getHeight() / 2.0f - mFaceRectF.centerY();

                                float scale = 1.0f;
                                // Zoom so the face fills half the view along its limiting side.
                                // Example: view 1000x2000, face 100x100 takes the width branch,
                                // 500/100 = 5.
                                if (getWidth() * 1.0f / getHeight() > mFaceRectF.width() / mFaceRectF.height()) {
                                    scale = getHeight() * 0.5f / mFaceRectF.height();
                                } else {
                                    scale = getWidth() * 0.5f / mFaceRectF.width();
                                }
                                if (scale > MAX_SCALE) {
                                    scale = MAX_SCALE;
                                }

                                // Translate first, then scale about the view centre, so the face
                                // ends up centred at its new size.
                                mMatrix.reset();
                                mMatrix.postTranslate(distanceX, distanceY);
                                mMatrix.postScale(scale, scale, getWidth() / 2.0f, getHeight() / 2.0f);
                                mMatrix.mapRect(mShowRect, mShowRect);

                                // The first face in list order containing the tap wins.
                                setIndex(i);
                                mListener.onFace(mShowRect, i);
                                return true;
                            }
                        }
                    }
                    return true;
                }
            }
            // Taps are always reported as consumed, whether or not a face was hit.
            return true;
        }
    }


    /**
     * 控件拖拽监听
     */
    public interface OnDragListener {
        /**
         * Called with the updated area after each drag or pinch move; the result matters only for
         * dragging.
         */
        boolean onRectChange(RectF rectF);

        void onMove();

        /**
         * Called on a detected double tap.
         */
        void onRefresh();

        /**
         * Receives the zoomed area and chosen index, or null when face drawing is just switched
         * on.
         */
        void onFace(RectF rectF, int index);

        /**
         * Face boxes as fractions of the shown area, in selection index order.
         */
        List<RectF> getFaceList();
    }

    private OnDragListener mListener;

    public void setListener(OnDragListener listener) {
        this.mListener = listener;
    }

    /**
     * Shared by pinch and tap zoom; reset before each use.
     */
    private Matrix mMatrix;
}
