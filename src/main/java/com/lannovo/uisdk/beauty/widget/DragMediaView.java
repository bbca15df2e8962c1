/*
 * Keeps the picture's on-screen rect and gets the face list from its listener. When it is not
 * picking faces, a drag shifts the rect and reports each new position to the listener. While it is
 * picking faces, drags are ignored, each face's fractional rect is mapped into the picture rect
 * and outlined, and lifting a finger inside an outline ends picking and passes that face to the
 * listener. Without a listener, no faces are drawn and touches are not consumed.
 */
package com.lannovo.uisdk.beauty.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lannovo.uisdk.beauty.bean.BeautyFaceInfo;

import java.util.List;

/**
 * The picture's place on the beauty screen: it can be dragged; while faces are picked (drawFace)
 * it outlines the faces (rects as fractions of the picture) and a tap on one picks it.
 */
public class DragMediaView extends View {
    private final RectF mShowRect = new RectF();
    /**
     * A scratch rect that faceRect overwrites on every call, so a result must be used before the
     * next call.
     */
    private final RectF mFaceRect = new RectF();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mDrawFace;
    private OnDragListener mListener;
    /**
     * The previous touch position; each move offsets the picture rect by the distance from it.
     */
    private float mLastX, mLastY;

    public interface OnDragListener {
        List<BeautyFaceInfo> getFaceList();

        boolean onRectChange(RectF rectF);

        void onFace(BeautyFaceInfo faceInfo, RectF showRect);

        void onMove();
    }

    public DragMediaView(Context context) {
        this(context, null);
    }

    public DragMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3f);
        mPaint.setColor(Color.WHITE);
    }

    public void setListener(OnDragListener listener) {
        mListener = listener;
    }

    /** The picture's rect in this view's pixels. */
    public void setData(RectF showRect) {
        // A null rect keeps the previous picture rect but still redraws.
        if (showRect != null) {
            mShowRect.set(showRect);
        }
        invalidate();
    }

    public void setDrawFace(boolean drawFace) {
        mDrawFace = drawFace;
        invalidate();
    }

    public boolean isDrawFace() {
        return mDrawFace;
    }

    private RectF faceRect(BeautyFaceInfo face) {
        RectF rect = face.getFaceRect();
        // Fractions are scaled by the picture rect's size. For example, picture left 100 and width
        // 400 with a face left of 0.25 gives 100 + 0.25 × 400 = 200 px.
        mFaceRect.set(mShowRect.left + rect.left * mShowRect.width(), mShowRect.top + rect.top * mShowRect.height(),
                mShowRect.left + rect.right * mShowRect.width(), mShowRect.top + rect.bottom * mShowRect.height());
        return mFaceRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<BeautyFaceInfo> faces = mListener != null ? mListener.getFaceList() : null;
        if (mDrawFace && faces != null) {
            for (BeautyFaceInfo face : faces) {
                canvas.drawRect(faceRect(face), mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) {
            // Returning false on the down event means this view receives no further events of that
            // gesture.
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastX = event.getX();
            mLastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !mDrawFace) {
            mShowRect.offset(event.getX() - mLastX, event.getY() - mLastY);
            mLastX = event.getX();
            mLastY = event.getY();
            mListener.onRectChange(mShowRect);
            mListener.onMove();
        } else if (event.getAction() == MotionEvent.ACTION_UP && mDrawFace && mListener.getFaceList() != null) {
            for (BeautyFaceInfo face : mListener.getFaceList()) {
                // The first face in list order whose outline holds the lift point is picked; if no
                // outline holds it, picking stays on.
                if (faceRect(face).contains(event.getX(), event.getY())) {
                    mDrawFace = false;
                    // The listener gets a copy, so later drags do not change the rect it received.
                    mListener.onFace(face, new RectF(mShowRect));
                    invalidate();
                    break;
                }
            }
        }
        // Consuming the down event keeps the move and up events of the gesture coming to this
        // view.
        return true;
    }
}
