/*
 * init fits the picture in the view as mediaRect (in view pixels, with width and height swapped
 * when the angle is 90 or 270) and places the frame. Touches then move or resize the frame, always
 * kept inside mediaRect. onDraw shades everything outside the frame, and getCropRectF turns the
 * frame back into fractions of mediaRect. init must run after layout, with a non-zero size. Until
 * it succeeds, the frame is empty and nothing is drawn.
 */
package com.lannovo.uisdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.models.PEImageObject;

/**
 * A crop frame of a fixed aspect over a picture fitted in the view: drag inside to move it, drag
 * near a corner to resize it; the outside is shaded. getCropRectF()[1] is the frame as a fraction
 * of the picture (0..1); [0] stays null, the picture keeps its place in its slot.
 */
public class ProportionalCropView extends View {
    public interface OnProportionalListener {
        void onDown();

        void onClick();

        /** The picture's place in this view, 0..1. */
        void onChange(RectF rectF);

        int[] getMediaSize();

        int getAngle();
    }

    private final RectF mediaRect = new RectF();
    private final RectF frame = new RectF();
    private final Paint shadowPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Corner grab distance, and also the smallest half-width a resize may reach: 24 dp.
     */
    private final float handle;
    private OnProportionalListener listener;
    /**
     * Position of the previous event, stored after every event including DOWN, so the first MOVE
     * measures from the down point.
     */
    private float lastX, lastY;
    /**
     * Decided at DOWN and kept for the whole gesture.
     */
    private boolean resizing;

    public ProportionalCropView(Context context) {
        this(context, null);
    }

    public ProportionalCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handle = 24 * density;
        shadowPaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(0xFFFFFFFF);
    }

    public void setListener(OnProportionalListener listener) {
        this.listener = listener;
    }

    public void setShadowColor(int color) {
        shadowPaint.setColor(color);
        invalidate();
    }

    /**
     * Fits the picture in the view and places the frame: on clipRect (fractions of the picture)
     * if given, else the largest frame of aspect asp, centred. Returns the picture's place in the
     * view (0..1), or showRect when one is given.
     */
    public RectF init(float asp, RectF clipRect, RectF showRect, PEImageObject media) {
        // Without a listener the size comes from media, which must then be non-null.
        int[] size = listener != null ? listener.getMediaSize() : new int[]{media.getWidth(), media.getHeight()};
        float mw = size[0], mh = size[1];
        // Any angle not a multiple of 180 swaps the sides; -90 does so too, since -90 % 180 is
        // -90.
        if (listener != null && listener.getAngle() % 180 != 0) {
            float t = mw;
            mw = mh;
            mh = t;
        }
        // Returns an empty rect and leaves mediaRect and frame as they were.
        if (getWidth() <= 0 || getHeight() <= 0 || mw <= 0 || mh <= 0) return new RectF();
        // Example: a 1000x800 view and a 4000x2000 picture give scale min(0.25, 0.4) = 0.25. The
        // picture becomes 1000x500, and mediaRect is (0, 150, 1000, 650).
        float scale = Math.min(getWidth() / mw, getHeight() / mh);
        float w = mw * scale, h = mh * scale;
        mediaRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        if (clipRect != null && !clipRect.isEmpty()) {
            // clipRect is in fractions of the picture and is placed as given; asp is not applied
            // to it.
            frame.set(mediaRect.left + clipRect.left * w, mediaRect.top + clipRect.top * h,
                    mediaRect.left + clipRect.right * w, mediaRect.top + clipRect.bottom * h);
        } else {
            frame.set(mediaRect);
            // Continuing the example with asp 1: 1000/500 > 1, so each side is inset by (1000 -
            // 500) / 2 = 250, giving frame (250, 150, 750, 650). With asp <= 0 the frame covers
            // the whole picture.
            if (asp > 0 && w / h > asp) {
                frame.inset((w - h * asp) / 2, 0);
            } else if (asp > 0) {
                frame.inset(0, (h - w / asp) / 2);
            }
        }
        invalidate();
        // A given showRect is returned as is. Otherwise the example returns (0, 0.1875, 1,
        // 0.8125).
        if (showRect != null && !showRect.isEmpty()) return showRect;
        return new RectF(mediaRect.left / getWidth(), mediaRect.top / getHeight(),
                mediaRect.right / getWidth(), mediaRect.bottom / getHeight());
    }

    public RectF[] getCropRectF() {
        // Both entries are null until init has set mediaRect.
        if (mediaRect.isEmpty()) return new RectF[]{null, null};
        // The example frame gives (0.25, 0, 0.75, 1).
        return new RectF[]{null, new RectF((frame.left - mediaRect.left) / mediaRect.width(),
                (frame.top - mediaRect.top) / mediaRect.height(),
                (frame.right - mediaRect.left) / mediaRect.width(),
                (frame.bottom - mediaRect.top) / mediaRect.height())};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frame.isEmpty()) return;
        // Four strips: top and bottom span the full width, and left and right cover only the
        // frame's height. They never overlap, so the translucent shade is not doubled.
        canvas.drawRect(0, 0, getWidth(), frame.top, shadowPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadowPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadowPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadowPaint);
        canvas.drawRect(frame, framePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Resizing needs the finger near a vertical edge and a horizontal edge at once,
                // that is, inside a square of side 2 * handle around a corner.
                resizing = Math.abs(x - frame.left) < handle || Math.abs(x - frame.right) < handle;
                resizing &= Math.abs(y - frame.top) < handle || Math.abs(y - frame.bottom) < handle;
                if (listener != null) listener.onDown();
                break;
            case MotionEvent.ACTION_MOVE:
                if (resizing) {
                    // Keeps the aspect: scales about the centre by the change of distance to it.
                    float d0 = Math.max(1, Math.abs(lastX - frame.centerX()));
                    // Only the horizontal distance to the centre counts. Example: centre x 500,
                    // last x 700 and x 740 give k = 1.2, so a 500 px wide frame becomes 600. A
                    // purely vertical drag leaves k at 1.
                    float k = Math.abs(x - frame.centerX()) / d0;
                    float hw = frame.width() / 2 * k, hh = frame.height() / 2 * k;
                    // A step that would outgrow the picture, or shrink the half-width to handle or
                    // less, is skipped. The frame stays as it was, but lastX still moves on.
                    if (hw * 2 <= mediaRect.width() && hh * 2 <= mediaRect.height() && hw > handle) {
                        frame.set(frame.centerX() - hw, frame.centerY() - hh, frame.centerX() + hw, frame.centerY() + hh);
                    }
                } else {
                    // Moves the frame by the finger's change since the last event.
                    frame.offset(x - lastX, y - lastY);
                }
                // Kept inside the picture.
                frame.offset(Math.max(0, mediaRect.left - frame.left) + Math.min(0, mediaRect.right - frame.right),
                        Math.max(0, mediaRect.top - frame.top) + Math.min(0, mediaRect.bottom - frame.bottom));
                // Redraws after every MOVE, even when the resize step was skipped.
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A tap is an UP within 200 ms of DOWN, however far the finger moved.
                if (listener != null && event.getEventTime() - event.getDownTime() < 200) listener.onClick();
                break;
            default:
                break;
        }
        // Stored for every action, so the next MOVE measures from here.
        lastX = x;
        lastY = y;
        return true;
    }
}
