/*
 * Editable four-point mask: four normalized points in keyFrame get a circle handle each, plus a
 * corner-radius icon and a bottom icon, and touch edits them; drawMask draws no body. A press runs
 * pickHandle to choose dragMode, then a one-finger move drags one point (modes 11–14), changes
 * corner radius (1), rotates and scales (4) or moves everything (0), while two fingers pinch to
 * rotate and scale. Each gesture works from startFrame, a copy of keyFrame taken at its start, so
 * a move is applied relative to that copy rather than added up. handleRects is filled by
 * drawControls and read by pickHandle, so point hit-testing uses the positions from the last draw.
 */
package com.lannovo.uisdk.fragment.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.alvaza.models.MaskObject;

import java.util.ArrayList;
import java.util.List;

public class PointMaskView extends BaseMaskView {
    /**
     * Pixel-space squares around points 0–3, refreshed on each drawControls; the constructor adds
     * exactly four so get(0..3) never fails.
     */
    protected final ArrayList<RectF> handleRects = new ArrayList<>();
    private final RectF rotateRect = new RectF();
    /**
     * Reused by applyRotationScale and reset on each call, so no transform carries over between
     * moves.
     */
    private final Matrix matrix = new Matrix();

    public PointMaskView(Context context) {
        super(context);
        handleRects.add(new RectF());
        handleRects.add(new RectF());
        handleRects.add(new RectF());
        handleRects.add(new RectF());
    }

    /**
     * Rotates by degree and scales by scale, both about the mask center, mapping each startFrame
     * point into the matching keyFrame point; because the source is always startFrame, the result
     * is absolute for the gesture, not cumulative.
     */
    private void applyRotationScale(float degree, float scale) {
        matrix.reset();
        PointF cp = startFrame.getCenter();
        // The center lives in -1..1, so (c+1)/2 brings it to 0..1 before the normRect-then-image
        // conversion; c = 0 gives the middle of normRect.
        float cx = ((cp.x + 1) / 2f * normRect.width() + normRect.left) * imageRect.width();
        float cy = ((cp.y + 1) / 2f * normRect.height() + normRect.top) * imageRect.height();
        matrix.postRotate(degree, cx, cy);
        matrix.postScale(scale, scale, cx, cy);
        List<PointF> startPointF = startFrame.getPointFList();
        List<PointF> currentPointF = keyFrame.getPointFList();

        float[] destPoint = new float[2];
        float[] srcPoint = new float[2];
        PointF sp;

        sp = startPointF.get(0);
        // Normalized point to pixels: fraction of normRect, offset by its left/top, then times the
        // image size.
        srcPoint[0] = (sp.x * normRect.width() + normRect.left) * imageRect.width();
        srcPoint[1] = (sp.y * normRect.height() + normRect.top) * imageRect.height();
        matrix.mapPoints(destPoint, srcPoint);
        // Inverse of the conversion above, turning the mapped pixel back into a fraction of
        // normRect.
        currentPointF.get(0).set((destPoint[0] / imageRect.width() - normRect.left) / normRect.width(), (destPoint[1] / imageRect.height() - normRect.top) / normRect.height());

        sp = startPointF.get(1);
        srcPoint[0] = (sp.x * normRect.width() + normRect.left) * imageRect.width();
        srcPoint[1] = (sp.y * normRect.height() + normRect.top) * imageRect.height();
        matrix.mapPoints(destPoint, srcPoint);
        currentPointF.get(1).set((destPoint[0] / imageRect.width() - normRect.left) / normRect.width(), (destPoint[1] / imageRect.height() - normRect.top) / normRect.height());

        sp = startPointF.get(2);
        srcPoint[0] = (sp.x * normRect.width() + normRect.left) * imageRect.width();
        srcPoint[1] = (sp.y * normRect.height() + normRect.top) * imageRect.height();
        matrix.mapPoints(destPoint, srcPoint);
        currentPointF.get(2).set((destPoint[0] / imageRect.width() - normRect.left) / normRect.width(), (destPoint[1] / imageRect.height() - normRect.top) / normRect.height());

        sp = startPointF.get(3);
        srcPoint[0] = (sp.x * normRect.width() + normRect.left) * imageRect.width();
        srcPoint[1] = (sp.y * normRect.height() + normRect.top) * imageRect.height();
        matrix.mapPoints(destPoint, srcPoint);
        currentPointF.get(3).set((destPoint[0] / imageRect.width() - normRect.left) / normRect.width(), (destPoint[1] / imageRect.height() - normRect.top) / normRect.height());

        keyFrame.setPointFList(currentPointF);
    }

    @Override
    protected void drawMask(Canvas canvas) {

    }

    @Override
    protected void drawControls(Canvas canvas) {

        // Nothing can be placed without an image area and a frame, and fewer than four points
        // would overflow the fixed get(0..3) below.
        if (imageRect.isEmpty() || keyFrame == null) {
            return;
        }

        List<PointF> pointFList = keyFrame.getPointFList();
        if (pointFList == null || pointFList.size() < 4) {
            return;
        }

        float px = 0, py = 0;
        PointF pointF;
        // Half-size of each handle square and the circle radius, in pixels.
        int size = 15;

        pointF = pointFList.get(0);
        px = (pointF.x * normRect.width() + normRect.left) * imageRect.width();
        py = (pointF.y * normRect.height() + normRect.top) * imageRect.height();
        handleRects.get(0).set(px - size, py - size, px + size, py + size);

        pointF = pointFList.get(1);
        px = (pointF.x * normRect.width() + normRect.left) * imageRect.width();
        py = (pointF.y * normRect.height() + normRect.top) * imageRect.height();
        handleRects.get(1).set(px - size, py - size, px + size, py + size);

        pointF = pointFList.get(2);
        px = (pointF.x * normRect.width() + normRect.left) * imageRect.width();
        py = (pointF.y * normRect.height() + normRect.top) * imageRect.height();
        handleRects.get(2).set(px - size, py - size, px + size, py + size);

        pointF = pointFList.get(3);
        px = (pointF.x * normRect.width() + normRect.left) * imageRect.width();
        py = (pointF.y * normRect.height() + normRect.top) * imageRect.height();
        handleRects.get(3).set(px - size, py - size, px + size, py + size);

        RectF r1 = handleRects.get(0);
        RectF r2 = handleRects.get(1);
        RectF r3 = handleRects.get(2);
        RectF r4 = handleRects.get(3);

        canvas.drawCircle(r1.centerX(), r1.centerY(), size, paint);
        canvas.drawCircle(r2.centerX(), r2.centerY(), size, paint);
        canvas.drawCircle(r3.centerX(), r3.centerY(), size, paint);
        canvas.drawCircle(r4.centerX(), r4.centerY(), size, paint);

        rotateRect.set(r1);
        // Pushes the corner icon up-left of point 0 by more as the radius shrinks: cornerRadius 1
        // gives 8 px, 0 gives 38 px.
        float offset = 8 + (1 - keyFrame.getCornerRadius()) * 30;
        cornerIconRect.set(rotateRect.centerX() - offset - cornerIcon.getWidth(),
                rotateRect.centerY() - offset - cornerIcon.getHeight(),
                rotateRect.centerX() - offset,
                rotateRect.centerY() - offset);
        canvas.drawBitmap(cornerIcon, null, cornerIconRect, null);


        rotateRect.set(r3);
        float indicatorX = (r3.centerX() + r4.centerX()) / 2f;
        float indicatorY = (r3.centerY() + r4.centerY()) / 2f;

        // The icon is centred on the midpoint of points 2 and 3 and starts half its width below
        // it; its rect is a square sized by the icon width.
        float bottomOffset = bottomIcon.getWidth() / 2f;
        bottomIconRect.set(
                indicatorX - bottomOffset,
                indicatorY + bottomOffset,
                indicatorX + bottomOffset,
                indicatorY + bottomOffset * 3
        );

        canvas.drawBitmap(bottomIcon, null, bottomIconRect, null);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected boolean isTouchable() {
        return true;
    }

    /**
     * After the base reset, points become a square from 0.3 to 0.7 of normRect, clockwise from
     * top-left, with angle zero.
     */
    @Override
    public void resetPoints(RectF srcRect, RectF dstRect, int duration) {
        super.resetPoints(srcRect, dstRect, duration);
        ArrayList<PointF> pointFList = new ArrayList<>();
        pointFList.add(new PointF(0.3f, 0.3f));
        pointFList.add(new PointF(0.7f, 0.3f));
        pointFList.add(new PointF(0.7f, 0.7f));
        pointFList.add(new PointF(0.3f, 0.7f));
        keyFrame.setPointFList(pointFList);
        keyFrame.setAngle(0);
    }

    @Override
    protected void pickHandle() {
        super.pickHandle();
        // while moving the whole mask, a touch near a point selects that point (modes 11..14)
        if (dragMode == 0) {
            // Pixel half-width of the hit box around each point centre; the test is strict and
            // point 0 wins when boxes overlap.
            int touch_settings = 40;
            if (Math.abs(handleRects.get(0).centerX() - touchPos[0]) < touch_settings && Math.abs(handleRects.get(0).centerY() - touchPos[1]) < touch_settings) {
                dragMode = 11;
            } else if (Math.abs(handleRects.get(1).centerX() - touchPos[0]) < touch_settings && Math.abs(handleRects.get(1).centerY() - touchPos[1]) < touch_settings) {
                dragMode = 12;
            } else if (Math.abs(handleRects.get(2).centerX() - touchPos[0]) < touch_settings && Math.abs(handleRects.get(2).centerY() - touchPos[1]) < touch_settings) {
                dragMode = 13;
            } else if (Math.abs(handleRects.get(3).centerX() - touchPos[0]) < touch_settings && Math.abs(handleRects.get(3).centerY() - touchPos[1]) < touch_settings) {
                dragMode = 14;
            }
        }
    }

    @Override
    public boolean handleTouch(MotionEvent evt) {
        // Returns false so the event is not consumed when the frame lacks four points.
        if (keyFrame == null || keyFrame.getPointFList() == null || keyFrame.getPointFList().size() < 4) {
            return false;
        }
        int count = evt.getPointerCount();
        if (count == 2) {
            int action = evt.getAction();
            int maskedAction = action & MotionEvent.ACTION_MASK;
            // A second finger snapshots the frame and records the finger gap and angle that later
            // moves are measured against.
            if (maskedAction == MotionEvent.ACTION_POINTER_DOWN) {
                startFrame = keyFrame.copy();
                pinching = true;
                startDist = pinchDistance(evt);
                startAngle = pinchAngle(evt);
            } else if (maskedAction == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                pinching = false;
                // The remaining finger continues from the current frame and position.
                int keep = evt.getActionIndex() == 0 ? 1 : 0;
                downX = evt.getX(keep);
                downY = evt.getY(keep);
                startFrame = keyFrame.copy();
                // Rebasing startDist on the remaining finger lets a following one-finger move
                // measure from here instead of jumping.
                startDist = distanceToCenter(downX, downY);
            } else if (action == MotionEvent.ACTION_MOVE && pinching) {
                final double distance = pinchDistance(evt);
                double scale = distance / startDist;

                float currentAngle = pinchAngle(evt);
                // With frame angle 0 and fingers turned from 10° to 40°, degree is -30 and
                // applyRotationScale receives 30.
                float degree = startFrame.getAngle() - (currentAngle - startAngle);
                applyRotationScale(-degree, (float) scale);
            }

        } else if (evt.getPointerCount() == 1) {
            switch (evt.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = evt.getX();
                    downY = evt.getY();
                    // pickHandle must run before the snapshot so the chosen mode and startFrame
                    // both belong to this press.
                    pickHandle();
                    startFrame = keyFrame.copy();
                    startDist = distanceToCenter(downX, downY);
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (dragMode == 1) {
                        // corner radius handle
                        float scale = (float) (distanceToCenter(evt.getX(), evt.getY()) - startDist);
                        // Every 30 px farther from the center than at press lowers the radius by
                        // 1: start 0.5, moved 15 px out, gives 0; result is clamped to 0..1.
                        float radius = startFrame.getCornerRadius() - scale / 30;
                        if (radius > 1) {
                            radius = 1;
                        } else if (radius < 0) {
                            radius = 0;
                        }
                        keyFrame.setCornerRadius(radius);

                    } else if (dragMode == 4) {
                        // rotate and scale handle
                        final double distance = distanceToCenter(evt.getX(), evt.getY());
                        // Ratio of current to press distance from the center: 100 px at press and
                        // 150 px now gives 1.5.
                        double scale = distance / startDist;
                        // The change in angle to the center since the press is passed on.
                        float degree = (float) (angleToCenter(evt.getX(), evt.getY()) - angleToCenter(downX, downY));
                        applyRotationScale(degree, (float) scale);
                    } else if (dragMode != 0) {
                        // Undoes the view rotation so the touch lands in the unrotated image space
                        // the points are stored in.
                        float[] xy = rotatePoint(evt.getX(), evt.getY(), -rotation);
                        float x = (xy[0] / imageRect.width() - normRect.left) / normRect.width();
                        float y = (xy[1] / imageRect.height() - normRect.top) / normRect.height();
                        List<PointF> pointF = keyFrame.getPointFList();
                        // Any other nonzero mode also reaches here but matches no branch, leaving
                        // the points unchanged.
                        if (dragMode == 11) {
                            pointF.get(0).set(x, y);
                        } else if (dragMode == 12) {
                            pointF.get(1).set(x, y);
                        } else if (dragMode == 13) {
                            pointF.get(2).set(x, y);
                        } else if (dragMode == 14) {
                            pointF.get(3).set(x, y);
                        }
                        keyFrame.setPointFList(pointF);

                    } else {
                        float[] xy1 = rotatePoint(evt.getX(), evt.getY(), -rotation);
                        float[] xy2 = rotatePoint(downX, downY, -rotation);
                        // Pixel drag as a fraction of normRect: 50 px on a 1000 px image with
                        // normRect width 0.5 gives 0.1.
                        float offsetX = (xy1[0] - xy2[0]) / imageRect.width() / normRect.width();
                        float offsetY = (xy1[1] - xy2[1]) / imageRect.height() / normRect.height();
                        PointF center = startFrame.getCenter();
                        boolean outside = false;
                        PointF moveCenter = new PointF();
                        // Doubled because the center spans -1..1, twice the 0..1 range of the
                        // points, so both move the same distance on screen.
                        moveCenter.x = center.x + 2 * offsetX;
                        moveCenter.y = center.y + 2 * offsetY;
                        if (moveCenter.x < -1) {
                            moveCenter.x = -1;
                            outside = true;
                        } else if (moveCenter.x > 1) {
                            moveCenter.x = 1;
                            outside = true;
                        }
                        if (moveCenter.y < -1) {
                            moveCenter.y = -1;
                            outside = true;
                        } else if (moveCenter.y > 1) {
                            moveCenter.y = 1;
                            outside = true;
                        }

                        // When the center would leave -1..1 the move is dropped and the gesture
                        // rebased to here, so the mask stops at its last position and later moves
                        // start from this touch.
                        if (outside) {
                            downX = evt.getX();
                            downY = evt.getY();
                            startFrame = keyFrame.copy();
                            return true;
                        }
                        keyFrame.setCenter(moveCenter);
                        List<PointF> startPointF = startFrame.getPointFList();
                        List<PointF> currentPointF = keyFrame.getPointFList();
                        PointF pointF0 = startPointF.get(0);
                        // Each point is shifted from its startFrame position by the same offset,
                        // keeping the shape intact.
                        currentPointF.get(0).set(pointF0.x + offsetX, pointF0.y + offsetY);
                        PointF pointF1 = startPointF.get(1);
                        currentPointF.get(1).set(pointF1.x + offsetX, pointF1.y + offsetY);
                        PointF pointF2 = startPointF.get(2);
                        currentPointF.get(2).set(pointF2.x + offsetX, pointF2.y + offsetY);
                        PointF pointF3 = startPointF.get(3);
                        currentPointF.get(3).set(pointF3.x + offsetX, pointF3.y + offsetY);
                        keyFrame.setPointFList(currentPointF);
                    }
                    break;
            }
        }
        // Returns true for any event once four points exist, so the view keeps receiving the
        // gesture.
        return true;
    }


}
