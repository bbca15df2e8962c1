package com.lannovo.uisdk.fragment.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.alvaza.BaseVirtual;
import com.alvaza.models.MaskObject;
import com.lannovo.uisdk.R;

/**
 * Draws one mask shape over the picture (on a MaskView) and edits it by touch. The keyframe holds
 * the shape: center in -1..1 of the picture, size as a fraction of it, angle in degrees,
 * cornerRadius 0..1. imageRect is the overlay in pixels, normRect the picture in 0..1 of the
 * overlay, rotation the picture's angle. Drags: the corner icon (mode 1) sets the corner radius,
 * the top icon (2) the height, the right icon (3) the width, the bottom icon (4) turns and scales;
 * elsewhere (0) the shape moves; two fingers scale and turn it.
 */
public abstract class BaseMaskView {
    protected final Context context;
    protected final RectF imageRect = new RectF();
    protected final RectF normRect = new RectF(0, 0, 1, 1);
    protected float rotation;
    protected MaskObject.KeyFrame keyFrame;
    /** The keyframe as it was when the gesture began. */
    protected MaskObject.KeyFrame startFrame;
    /** The shape's center in the overlay, in pixels, as last drawn. */
    protected final PointF center = new PointF();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Bitmap topIcon, bottomIcon, rightIcon, cornerIcon;
    protected final RectF topIconRect = new RectF();
    protected final RectF bottomIconRect = new RectF();
    protected final RectF rightIconRect = new RectF();
    protected final RectF cornerIconRect = new RectF();
    protected int dragMode;
    /** The press point turned into the shape's frame (the frame its controls are drawn in). */
    protected final float[] touchPos = new float[2];
    protected float downX, downY;
    protected boolean pinching;
    protected double startDist;
    protected float startAngle;

    public BaseMaskView(Context context) {
        this.context = context;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        topIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.lannovo_mask_height);
        bottomIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.lannovo_mask_rotate);
        rightIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.lannovo_mask_width);
        cornerIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.lannovo_mask_corner);
    }

    /** Draws the shape, centred on center and turned with the canvas. */
    protected abstract void drawMask(Canvas canvas);

    /** The top, bottom and right handles around the shape. */
    protected void drawControls(Canvas canvas) {
        float w = width() / 2, h = height() / 2;
        float hw = topIcon.getWidth() / 2f;
        topIconRect.set(center.x - hw, center.y - h - 16 - topIcon.getHeight(), center.x + hw, center.y - h - 16);
        canvas.drawBitmap(topIcon, null, topIconRect, null);
        hw = bottomIcon.getWidth() / 2f;
        bottomIconRect.set(center.x - hw, center.y + h + 16, center.x + hw, center.y + h + 16 + bottomIcon.getHeight());
        canvas.drawBitmap(bottomIcon, null, bottomIconRect, null);
        hw = rightIcon.getHeight() / 2f;
        rightIconRect.set(center.x + w + 16, center.y - hw, center.x + w + 16 + rightIcon.getWidth(), center.y + hw);
        canvas.drawBitmap(rightIcon, null, rightIconRect, null);
    }

    protected boolean isResizable() {
        return true;
    }

    protected boolean isTouchable() {
        return true;
    }

    /** The shape's width and height in pixels. */
    protected float width() {
        return keyFrame.getSize().getWidth() * normRect.width() * imageRect.width();
    }

    protected float height() {
        return keyFrame.getSize().getHeight() * normRect.height() * imageRect.height();
    }

    /** showRect: the picture in 0..1 of the overlay; rect: the overlay in pixels; angle: the picture's. */
    public void initRect(RectF showRect, RectF rect, int angle) {
        rotation = angle;
        resetPoints(showRect, rect, 0);
    }

    /** Places the picture (srcRect) in the overlay (dstRect); the shape starts centred on it, unturned. */
    public void resetPoints(RectF srcRect, RectF dstRect, int duration) {
        normRect.set(srcRect);
        imageRect.set(dstRect);
        keyFrame = new MaskObject.KeyFrame();
    }

    public MaskObject.KeyFrame getKeyFrame() {
        return keyFrame;
    }

    public void setKeyFrame(MaskObject.KeyFrame keyFrame) {
        this.keyFrame = keyFrame;
    }

    public void draw(Canvas canvas) {
        if (keyFrame == null || imageRect.isEmpty()) {
            return;
        }
        PointF c = keyFrame.getCenter();
        center.set(((c.x + 1) / 2f * normRect.width() + normRect.left) * imageRect.width(),
                ((c.y + 1) / 2f * normRect.height() + normRect.top) * imageRect.height());
        canvas.save();
        canvas.rotate(rotation + keyFrame.getAngle(), center.x, center.y);
        drawMask(canvas);
        if (isResizable()) {
            drawControls(canvas);
        }
        canvas.restore();
    }

    /** The handle under the press point: 1..4 as in the class comment, 0 for none. */
    protected void pickHandle() {
        float[] p = rotatePoint(downX, downY, -(rotation + keyFrame.getAngle()));
        touchPos[0] = p[0];
        touchPos[1] = p[1];
        dragMode = 0;
        if (!isResizable()) {
            return;
        }
        if (cornerIconRect.contains(p[0], p[1])) {
            dragMode = 1;
        } else if (topIconRect.contains(p[0], p[1])) {
            dragMode = 2;
        } else if (rightIconRect.contains(p[0], p[1])) {
            dragMode = 3;
        } else if (bottomIconRect.contains(p[0], p[1])) {
            dragMode = 4;
        }
    }

    public boolean handleTouch(MotionEvent evt) {
        if (keyFrame == null) {
            return false;
        }
        int action = evt.getActionMasked();
        if (evt.getPointerCount() == 2) {
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                startFrame = keyFrame.copy();
                pinching = true;
                startDist = pinchDistance(evt);
                startAngle = pinchAngle(evt);
            } else if (action == MotionEvent.ACTION_POINTER_UP) {
                pinching = false;
                int rest = evt.getActionIndex() == 0 ? 1 : 0;
                downX = evt.getX(rest);
                downY = evt.getY(rest);
                dragMode = 0;
                startFrame = keyFrame.copy();
            } else if (action == MotionEvent.ACTION_MOVE && pinching && isResizable()) {
                scaleFrom(startFrame, (float) (pinchDistance(evt) / startDist), 1, 1);
                keyFrame.setAngle(startFrame.getAngle() + pinchAngle(evt) - startAngle);
            }
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            downX = evt.getX();
            downY = evt.getY();
            pickHandle();
            startFrame = keyFrame.copy();
            startDist = distanceToCenter(downX, downY);
            startAngle = (float) angleToCenter(downX, downY);
        } else if (action == MotionEvent.ACTION_MOVE && startFrame != null && !pinching) {
            float x = evt.getX(), y = evt.getY();
            if (dragMode == 1) {
                float radius = startFrame.getCornerRadius() - (float) (distanceToCenter(x, y) - startDist) / 30;
                keyFrame.setCornerRadius(Math.max(0, Math.min(1, radius)));
            } else if (dragMode == 2 || dragMode == 3) {
                float[] p = rotatePoint(x, y, -(rotation + startFrame.getAngle()));
                float[] d = rotatePoint(downX, downY, -(rotation + startFrame.getAngle()));
                float scale = dragMode == 2 ? Math.abs(p[1] - center.y) / Math.max(1, Math.abs(d[1] - center.y))
                        : Math.abs(p[0] - center.x) / Math.max(1, Math.abs(d[0] - center.x));
                scaleFrom(startFrame, 1, dragMode == 3 ? scale : 1, dragMode == 2 ? scale : 1);
            } else if (dragMode == 4) {
                scaleFrom(startFrame, (float) (distanceToCenter(x, y) / Math.max(1, startDist)), 1, 1);
                keyFrame.setAngle(startFrame.getAngle() + (float) angleToCenter(x, y) - startAngle);
            } else {
                float[] p = rotatePoint(x, y, -rotation);
                float[] d = rotatePoint(downX, downY, -rotation);
                PointF c = startFrame.getCenter();
                float cx = c.x + 2 * (p[0] - d[0]) / (normRect.width() * imageRect.width());
                float cy = c.y + 2 * (p[1] - d[1]) / (normRect.height() * imageRect.height());
                keyFrame.setCenter(Math.max(-1, Math.min(1, cx)), Math.max(-1, Math.min(1, cy)));
            }
        }
        return true;
    }

    /** The size of from, scaled by scale on both sides and by sx, sy on each. */
    private void scaleFrom(MaskObject.KeyFrame from, float scale, float sx, float sy) {
        BaseVirtual.SizeF size = from.getSize();
        keyFrame.setSize(new BaseVirtual.SizeF(Math.max(0.05f, Math.min(4, size.getWidth() * scale * sx)),
                Math.max(0.05f, Math.min(4, size.getHeight() * scale * sy))));
    }

    protected double pinchDistance(MotionEvent evt) {
        return Math.hypot(evt.getX(0) - evt.getX(1), evt.getY(0) - evt.getY(1));
    }

    protected float pinchAngle(MotionEvent evt) {
        return (float) Math.toDegrees(Math.atan2(evt.getY(1) - evt.getY(0), evt.getX(1) - evt.getX(0)));
    }

    protected double distanceToCenter(float x, float y) {
        return Math.hypot(x - center.x, y - center.y);
    }

    protected double angleToCenter(float x, float y) {
        return Math.toDegrees(Math.atan2(y - center.y, x - center.x));
    }

    /** The point turned by degrees around the shape's center. */
    protected float[] rotatePoint(float x, float y, float degrees) {
        double rad = Math.toRadians(degrees);
        float dx = x - center.x, dy = y - center.y;
        return new float[]{(float) (center.x + dx * Math.cos(rad) - dy * Math.sin(rad)),
                (float) (center.y + dx * Math.sin(rad) + dy * Math.cos(rad))};
    }
}
