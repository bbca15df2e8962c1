/*
 * Holds a crop rect and its bounds, both in view pixels. onDraw shades the parts of the bounds
 * outside the crop and, when enabled, draws the frame turned by angle around the crop's centre;
 * the turn affects drawing only, not hit testing or getCropF. On a down event, hit picks a corner
 * within touchSize or else the inside; each move then passes drag the distance since the previous
 * event. drag clamps every change so that the moved edges stay within the bounds and each side
 * stays at least twice touchSize long. The listener hears down, move and up.
 */
package com.lannovo.uisdk.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A rectangle over a view (the mosaic panel's region) that a drag inside moves and a drag at a
 * corner resizes, always within its bounds; outside it the bounds are shaded. getCropF gives it in
 * 0..1 of the bounds.
 */
public class CropView extends View {

    public interface TouchListener {
        void onTouchMove();

        void onTouchDown();

        void onTouchUp();
    }

    private final RectF crop = new RectF();
    private final RectF bounds = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint();
    /**
     * 24 dp in pixels, used both as the corner grab distance and, doubled, as the smallest side;
     * at density 2 that is 48 px and 96 px.
     */
    private final float touchSize;
    private boolean drawFrame = true;
    private int angle;
    private TouchListener listener;
    /** What a drag changes: -1 nothing, 0..3 a corner (clockwise from the top left), 4 the whole rectangle. */
    private int dragging = -1;
    private float lastX, lastY;

    public CropView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        touchSize = 24 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        shadowPaint.setColor(0x99000000);
    }

    public void setOverlayShadowColor(int color) {
        shadowPaint.setColor(color);
        invalidate();
    }

    public void setEnableDrawSelectionFrame(boolean enable) {
        drawFrame = enable;
        invalidate();
    }

    public void setTouchListener(TouchListener listener) {
        this.listener = listener;
    }

    /** The rectangle and the bounds it stays in, in pixels of this view; it is drawn turned by angle degrees. */
    public void setCropRect(RectF rect, RectF bounds, int angle) {
        // set copies the values, so later changes to the caller's rects do not move this one.
        crop.set(rect);
        this.bounds.set(bounds);
        this.angle = angle;
        invalidate();
    }

    /** The rectangle in 0..1 of the bounds; empty before setCropRect. */
    public RectF getCropF() {
        // Empty bounds would give a zero width or height to divide by.
        if (bounds.isEmpty()) {
            return new RectF();
        }
        // For example, bounds from 0 to 1000 px wide with the crop's left at 250 gives 0.25.
        return new RectF((crop.left - bounds.left) / bounds.width(), (crop.top - bounds.top) / bounds.height(),
                (crop.right - bounds.left) / bounds.width(), (crop.bottom - bounds.top) / bounds.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The top and bottom strips span the full width, while the side strips cover only the
        // crop's height, so the strips never overlap and the crop itself is left unshaded.
        canvas.drawRect(bounds.left, bounds.top, bounds.right, crop.top, shadowPaint);
        canvas.drawRect(bounds.left, crop.bottom, bounds.right, bounds.bottom, shadowPaint);
        canvas.drawRect(bounds.left, crop.top, crop.left, crop.bottom, shadowPaint);
        canvas.drawRect(crop.right, crop.top, bounds.right, crop.bottom, shadowPaint);
        if (drawFrame) {
            // save and restore limit the rotation to the frame alone.
            canvas.save();
            canvas.rotate(angle, crop.centerX(), crop.centerY());
            canvas.drawRect(crop, framePaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = hit(x, y);
                if (dragging < 0) {
                    // A touch that misses the crop is not consumed, so the rest of the gesture
                    // does not come here.
                    return false;
                }
                if (listener != null) {
                    listener.onTouchDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta runs from the previous event's position, which is stored at the end
                // for every consumed event, including the down.
                drag(x - lastX, y - lastY);
                invalidate();
                if (listener != null) {
                    listener.onTouchMove();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting makes the next down choose its target afresh.
                dragging = -1;
                if (listener != null) {
                    listener.onTouchUp();
                }
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private int hit(float x, float y) {
        // The corner order matches the dragging codes: 0 top left, 1 top right, 2 bottom right, 3
        // bottom left.
        float[] xs = {crop.left, crop.right, crop.right, crop.left};
        float[] ys = {crop.top, crop.top, crop.bottom, crop.bottom};
        for (int i = 0; i < 4; i++) {
            // Corners are tested before the inside, so a touch near a corner resizes even when it
            // lands inside the rect.
            if (Math.abs(x - xs[i]) < touchSize && Math.abs(y - ys[i]) < touchSize) {
                return i;
            }
        }
        return crop.contains(x, y) ? 4 : -1;
    }

    private void drag(float dx, float dy) {
        if (dragging == 4) {
            // Clamping the offset between the gaps to the bounds lets the rect slide up to an edge
            // without changing size. For example, crop left 10, bounds left 0 and dx of -30 gives
            // an offset of -10.
            crop.offset(clamp(dx, bounds.left - crop.left, bounds.right - crop.right),
                    clamp(dy, bounds.top - crop.top, bounds.bottom - crop.bottom));
            return;
        }
        float min = touchSize * 2;
        // Corners 0 and 3 sit on the left edge and corners 1 and 2 on the right; below, codes
        // under 2 are the top corners.
        if (dragging == 0 || dragging == 3) {
            // For example, with right at 500 and a 96 px minimum, left can go no further right
            // than 404 and no further left than the bounds' left edge.
            crop.left = clamp(crop.left + dx, bounds.left, crop.right - min);
        } else {
            crop.right = clamp(crop.right + dx, crop.left + min, bounds.right);
        }
        if (dragging < 2) {
            crop.top = clamp(crop.top + dy, bounds.top, crop.bottom - min);
        } else {
            crop.bottom = clamp(crop.bottom + dy, crop.top + min, bounds.bottom);
        }
    }

    private static float clamp(float value, float min, float max) {
        // When min exceeds max, the result is min.
        return Math.max(min, Math.min(max, value));
    }
}
