/*
 * mRect holds the layer's unrotated frame and mAngle its rotation about the frame's centre. onDraw
 * rotates the canvas by mAngle to draw the frame, and the touch handler maps the corner handle
 * into screen space the same way. A touch that starts on the handle turns and scales the frame
 * about its centre; any other touch moves it. After each move the listener receives a copy of the
 * frame and the angle, and setData replaces both from outside.
 */
package com.lannovo.uisdk.widget.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A frame around a layer (a sticker, a hair piece) over the preview: dragging it moves the layer,
 * dragging its corner handle (when rotation is on) turns and scales it; the listener gets the
 * layer's rect in pixels and its angle.
 */
public class EditDragView extends View {
    /**
     * The diameter of the drawn handle and the touch radius around its centre, in pixels.
     */
    private static final float HANDLE = 40f;
    private final RectF mRect = new RectF();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mAngle;
    private boolean mCtrRotation, mCtrDelete, mCtrCopy, mCtrEdit, mControl, mEnabledAngle, mEnabledProportion;
    private boolean mRotating;
    private float mLastX, mLastY;
    private OnDragListener mListener;

    public interface OnDragListener {
        boolean onRectChange(RectF rectF, float angle);

        float getWidth();

        float getHeight();

        void onTouchDown();

        void onTouchUp();

        void onDoubleClick();

        void onEdit();

        void onDelete();

        void onCopy();

        void onCheck(float x, float y);
    }

    public EditDragView(Context context) {
        this(context, null);
    }

    public EditDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3f);
        mPaint.setColor(Color.WHITE);
    }

    public void setListener(OnDragListener listener) {
        mListener = listener;
    }

    public void setData(RectF rectF, float angle) {
        mRect.set(rectF);
        mAngle = angle;
        invalidate();
    }

    public void setCtrRotation(boolean ctrRotation) {
        mCtrRotation = ctrRotation;
    }

    public void setCtrDelete(boolean ctrDelete) {
        mCtrDelete = ctrDelete;
    }

    public void setCtrCopy(boolean ctrCopy) {
        mCtrCopy = ctrCopy;
    }

    public void setCtrEdit(boolean ctrEdit) {
        mCtrEdit = ctrEdit;
    }

    public void setControl(boolean control) {
        mControl = control;
    }

    public void setEnabledAngle(boolean enabledAngle) {
        mEnabledAngle = enabledAngle;
    }

    public void setEnabledProportion(boolean enabledProportion) {
        mEnabledProportion = enabledProportion;
    }

    /** Shows the frame of a sticker-like layer. */
    public void onSticker() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Rotated about the frame's centre, so mRect stays axis-aligned and the angle is kept
        // apart from it.
        canvas.rotate(mAngle, mRect.centerX(), mRect.centerY());
        canvas.drawRect(mRect, mPaint);
        if (mCtrRotation) {
            canvas.drawCircle(mRect.right, mRect.bottom, HANDLE / 2, mPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                double rad = Math.toRadians(mAngle);
                float hdx = mRect.right - mRect.centerX(), hdy = mRect.bottom - mRect.centerY();
                // Turns the unrotated bottom-right corner by mAngle about the centre to find the
                // handle on screen; e.g. frame (0,0,200,100) at 90 degrees puts it at (50,150).
                float hx = mRect.centerX() + (float) (hdx * Math.cos(rad) - hdy * Math.sin(rad));
                float hy = mRect.centerY() + (float) (hdx * Math.sin(rad) + hdy * Math.cos(rad));
                // The handle counts as hit within HANDLE pixels of its centre, twice the drawn
                // radius.
                mRotating = mCtrRotation && Math.hypot(x - hx, y - hy) < HANDLE;
                mLastX = x;
                mLastY = y;
                mListener.onTouchDown();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mRotating) {
                    float cx = mRect.centerX(), cy = mRect.centerY();
                    if (mEnabledAngle) {
                        // Turns by the change in the finger's angle about the centre since the
                        // last event.
                        mAngle += (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(mLastY - cy, mLastX - cx));
                    }
                    // Scales by the ratio of the finger's distance from the centre now to before,
                    // e.g. 100 px to 120 px gives 1.2. The divisor is at least 1, so a finger on
                    // the centre can't divide by zero.
                    float scale = (float) (Math.hypot(x - cx, y - cy) / Math.max(1, Math.hypot(mLastX - cx, mLastY - cy)));
                    float halfW = mRect.width() * scale / 2, halfH = mRect.height() * scale / 2;
                    // Width and height scale by the same factor about a fixed centre, so the
                    // proportions are kept.
                    mRect.set(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
                } else {
                    mRect.offset(x - mLastX, y - mLastY);
                }
                mLastX = x;
                mLastY = y;
                // The listener gets a copy, so it can't change the frame held here.
                mListener.onRectChange(new RectF(mRect), mAngle);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mListener.onTouchUp();
                break;
        }
        // Every event is reported as handled while a listener is set, so the whole gesture stays
        // with this view.
        return true;
    }
}
