/*
 * Overlays a camera preview with touch controls and draws them. A one-finger tap inside the
 * margins calls focusAt, which resets exposure to the middle, places a vertical exposure track to
 * the right of the point, reports the point to the focus listener and animates a corner-bracket
 * frame that hides one second after release. A one-finger vertical drag then changes exposure
 * relative to its value at the press and turns on lock mode, while a second finger sends the
 * gesture to the zoom controller instead. A tap on the light-meter icon toggles lock mode on
 * release; when lock mode is already on at the press, the press also locks focus and auto exposure
 * through RecorderCore. An optional rule-of-thirds grid is drawn on top.
 */
package com.dalrivio.camera.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.recorder.api.ICameraZoomHandler;
import com.alvaza.recorder.api.RecorderCore;

import app.resids.ColorResIds;
import app.resids.DrawableResIds;
import e.h.a.listener.SizeListener;
import com.dalrivio.camera.zoom.CameraZoomController;
import app.media.GestureGeometry;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * describe：该类用来进行手势缩放、对焦，调整亮度
 */
public class GlTouchView extends View {
    /**
     * Receives the new focus point in view pixels from focusAt; may be null.
     */
    protected SizeListener focusListener;
    /**
     * Set only by bindZoomHandler; moves made while more than one finger is down are forwarded to
     * it.
     */
    private CameraZoomController cameraHandler;
    /**
     * Centre of the focus frame in view pixels; the exposure track and thumb are placed from it.
     */
    private int focusX, focusY;
    /**
     * True while the auto focus frame is shown; cleared by hideFocus after the one-second timer,
     * though lock mode still keeps the indicator drawn.
     */
    private boolean focusActive = false;
    private final Paint gridPaint = new Paint();
    /**
     * Set by the two-second lock timer; in lock mode it halves the indicator alpha to 125. focusAt
     * clears it.
     */
    private boolean focusLocked = false;
    /**
     * Half the side of the focus frame square; animated from thumbMargin - 20 up to thumbMargin.
     */
    private int indicatorOffset;
    /**
     * Last zoom ratio reported by the controller, rounded to one decimal.
     */
    private float zoomRatio = 1.0f;
    /**
     * Enables drawing of the light-meter icon and its hit test in handleFocusTap; nothing in this
     * class clears it once set.
     */
    private boolean lightMeterEnabled = false;
    /**
     * exposurePercent captured at the press, so each drag move is applied relative to it rather
     * than added up per event.
     */
    private int savedExposure;

    private final Paint strokePaint = new Paint();//画笔
    /**
     * Turned on by a one-finger exposure drag and toggled by a light-meter tap; focusAt turns it
     * off. While on, the indicator stays drawn after hideFocus and uses activeColor.
     */
    private boolean lockMode = false; //是否手动模式

    /**
     * Hides only the auto indicator; onDraw still draws the frame and track while lockMode is
     * true.
     */
    private void hideFocus() {
        focusActive = false;
        invalidate();
    }

    /**
     * Bounds of the 60 px light-meter icon, written in drawFocusFrame and read by handleFocusTap,
     * so the hit area follows the last drawn frame.
     */
    private final Rect focusRect = new Rect();
    /**
     * 曝光度
     */
    private int exposurePercent = 50;

    // 曝光百分比映射到相机曝光补偿范围，0对应最大补偿
    private void applyExposureCompensation() {
        int min = RecorderCore.getMinExposureCompensation();
        int max = RecorderCore.getMaxExposureCompensation();
        // With a range of -12 to 12, 0 percent gives 12, 25 gives 6, 50 gives 0 and 100 gives -12;
        // the int cast truncates toward zero.
        int value = (int) (max - (max - min) * exposurePercent * 1f / 100);
        RecorderCore.setExposureCompensation(value);
    }

    /**
     * Kept in a field so removeCallbacks can cancel the same instance that was posted.
     */
    private final Runnable lockRunnable = this::lockFocus;

    private void lockFocus() {
        focusLocked = true;
        invalidate();
    }

    /**
     * Removing first restarts the two-second delay on each tap instead of stacking several runs.
     */
    private void scheduleLock() {
        removeCallbacks(lockRunnable);
        postDelayed(lockRunnable, 2000);
    }
    /**
     * Rule-of-thirds grid flag, set through setEnableLine.
     */
    private boolean gridEnabled;
    private final Paint fillPaint = new Paint();
    private final RectF trackRect = new RectF();
    private final Rect thumbRect = new Rect();
    private final int normalColor;
    private final int activeColor;
    /**
     * 35 dp in pixels; it is the frame's final half-size, part of the gap between frame and track,
     * and the edge border in which taps are ignored.
     */
    private final int thumbMargin;
    private final Bitmap thumbBitmap;
    private final Bitmap thumbActiveBitmap;
    private final Bitmap lightMeterBitmap;
    private final Bitmap lightMeterActiveBitmap;
    /**
     * Decodes the four icon bitmaps once; onDraw reuses them, and the thumb width also fixes the
     * track's x position.
     */
    public GlTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalColor = ContextCompat.getColor(context, ColorResIds.textColor);
        activeColor = ContextCompat.getColor(context, ColorResIds.activeColor);
        thumbMargin = CoreUtils.dpToPixel(35);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), DrawableResIds.thumb);
        thumbActiveBitmap = BitmapFactory.decodeResource(getResources(), DrawableResIds.thumbActive);
        lightMeterBitmap = BitmapFactory.decodeResource(getResources(), DrawableResIds.lightMeter);
        lightMeterActiveBitmap = BitmapFactory.decodeResource(getResources(), DrawableResIds.lightMeterActive);
        strokePaint.setStrokeWidth(2.0f); //设置线条宽
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);//设置笔的类型

        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        gridPaint.setAntiAlias(true);
        gridPaint.setColor(0xffffffff);
    }

    /**
     * Draws the track as two rounded bars above and below the thumb, leaving a gap for the thumb
     * bitmap. The max and min keep each bar at least 1 px tall when the thumb sits past an end, so
     * at 0 percent the upper bar shrinks to one pixel.
     */
    private void drawThumb(Canvas canvas) {
        tempRect.set(trackRect);
        tempRect.bottom = Math.max(trackRect.top + 1, thumbRect.top);
        canvas.drawRoundRect(tempRect, 2f, 2f, fillPaint);
        tempRect.set(trackRect);
        tempRect.top = Math.min(thumbRect.bottom, trackRect.bottom - 1);
        canvas.drawRoundRect(tempRect, 2f, 2f, fillPaint);
        canvas.drawBitmap(lockMode ? thumbActiveBitmap : thumbBitmap, null, thumbRect, null);
    }

    private void drawFocusFrame(Canvas canvas) {
        tempRect.left = focusX - indicatorOffset;
        tempRect.top = focusY - indicatorOffset;
        tempRect.right = tempRect.left + indicatorOffset * 2;
        tempRect.bottom = tempRect.top + indicatorOffset * 2;
        // Each bracket arm is one sixth of the side; with indicatorOffset 105 the side is 210 and
        // each arm 35 px.
        int w = (int) (tempRect.width() / 6);
        canvas.drawLine(tempRect.left, tempRect.top, tempRect.left + w, tempRect.top, strokePaint);
        canvas.drawLine(tempRect.left, tempRect.top, tempRect.left, tempRect.top + w, strokePaint);
        canvas.drawLine(tempRect.right - w, tempRect.top, tempRect.right, tempRect.top, strokePaint);
        canvas.drawLine(tempRect.right, tempRect.top, tempRect.right, tempRect.top + w, strokePaint);
        canvas.drawLine(tempRect.left, tempRect.bottom, tempRect.left + w, tempRect.bottom, strokePaint);
        canvas.drawLine(tempRect.left, tempRect.bottom, tempRect.left, tempRect.bottom - w, strokePaint);
        canvas.drawLine(tempRect.right - w, tempRect.bottom, tempRect.right, tempRect.bottom, strokePaint);
        canvas.drawLine(tempRect.right, tempRect.bottom, tempRect.right, tempRect.bottom - w, strokePaint);
        // The icon is a fixed 60 px square centred on the focus point and does not scale with the
        // animated frame.
        if (lightMeterEnabled) {
            focusRect.left = this.focusX - 30;
            focusRect.top = focusY - 30;
            focusRect.right = focusRect.left + 60;
            focusRect.bottom = focusRect.top + 60;
            canvas.drawBitmap(lockMode ? lightMeterActiveBitmap : lightMeterBitmap, null, focusRect, null);
        }
    }
    private final Runnable hideRunnable = this::hideFocus;

    /**
     * Runs on each press. Only while the indicator is visible is the press tested against the
     * light-meter icon; a hit marks the gesture as tapped for onTouchUp and restarts the lock
     * timer.
     */
    private void handleFocusTap() {
        if (!focusActive && !lockMode)
            return;
        tempRect.set(focusRect);
        // Width and height are re-read after left and top move, so a 60 px icon becomes a 135 px
        // target reaching 30 px left and up and 45 px right and down.
        tempRect.left -= tempRect.width() / 2;
        tempRect.top -= tempRect.height() / 2;
        tempRect.right += tempRect.width() / 2;
        tempRect.bottom += tempRect.height() / 2;
        if (lightMeterEnabled && tempRect.contains(downPoint.x, downPoint.y)) {
            tapped = true;
            invalidate();
            scheduleLock();
            // Focus and exposure are locked only if lock mode is already on at the press;
            // onTouchUp then toggles lock mode.
            if (lockMode) {
                // Focus lock is skipped whenever RecorderCore.isFaceFront() returns true.
                if (!RecorderCore.isFaceFront()) {
                    RecorderCore.cameraFocusLock((int) downPoint.x, (int) downPoint.y);
                }

                if (RecorderCore.isAutoExposureLockSupported() && !RecorderCore.getAutoExposureLock()) {
                    RecorderCore.setAutoExposureLock(true);
                }
                animateIndicator();
            }
        }
    }

    public boolean isGridEnabled() {
        return gridEnabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paints are shared with drawThumb and may still hold alpha 125 from an earlier
        // lock-mode frame, so alpha is reset before the colour is chosen.
        if (focusActive || lockMode) {
            strokePaint.setAlpha(255);
            fillPaint.setAlpha(255);
            if (lockMode) {
                strokePaint.setColor(activeColor);
                fillPaint.setColor(activeColor);
                if (focusLocked) {
                    strokePaint.setAlpha(125);
                    fillPaint.setAlpha(125);
                }
            } else {
                strokePaint.setColor(normalColor);
                fillPaint.setColor(normalColor);
            }
            drawFocusFrame(canvas);
            drawThumb(canvas);
        }
        if (gridEnabled) {
            // Integer thirds: a 1080 x 1920 view gets lines at x 360 and 720 and at y 640 and
            // 1280.
            int thirdWidth = getWidth() / 3;
            int thirdHeight = getHeight() / 3;
            canvas.drawLine(thirdWidth, 0, thirdWidth, getHeight(), gridPaint);
            canvas.drawLine(2 * thirdWidth, 0, 2 * thirdWidth, getHeight(), gridPaint);
            canvas.drawLine(0, thirdHeight, getWidth(), thirdHeight, gridPaint);
            canvas.drawLine(0, thirdHeight * 2, getWidth(), 2 * thirdHeight, gridPaint);
        }
    }
    private final PointF downPoint = new PointF();
    private final PointF movePoint = new PointF();

    private boolean tapped = false;
    private boolean singleTouch = false;
    private boolean dragging = false;

    /**
     * The track sits thumbMargin plus 20 px plus half the thumb width to the right of focusX,
     * clear of the fully grown frame.
     */
    private int getThumbCenterX() {
        return focusX + thumbMargin + 20 + thumbBitmap.getWidth() / 2;
    }

    /**
     * updateTrackRect must run before updateThumbRect, which places the thumb from trackRect and
     * applies exposure. Any auto exposure lock is released, and the listener is told last.
     */
    private void focusAt(int x, int y) {
        focusLocked = false;
        lockMode = false;
        focusActive = true;
        focusX = x;
        focusY = y;
        updateTrackRect();
        if (RecorderCore.isAutoExposureLockSupported() && RecorderCore.getAutoExposureLock()) {
            RecorderCore.setAutoExposureLock(false);
        }

        updateThumbRect();
        scheduleFocusHide();
        animateIndicator();
        invalidate();
        if (focusListener != null) {
            focusListener.onChanged(x, y);
        }
    }

    private void updateTrackRect() {
        int centerX = getThumbCenterX();
        // The track is 4 px wide, centred on focusY, and 60 percent of the view height capped at
        // 150 dp: a 1920 px view with a 450 px cap gets 450 px.
        int trackHeight = (int) Math.min(getHeight() * 0.6, CoreUtils.dpToPixel(150));
        trackRect.left = centerX - 2;
        trackRect.top = focusY - trackHeight / 2f;

        trackRect.right = centerX + 2;
        trackRect.bottom = focusY + trackHeight / 2f;
    }

    private void updateThumbRect() {
        // The thumb centre moves down the track as the percent rises: 0 at the top, 50 in the
        // middle, 100 at the bottom.
        int cornerY = (int) (trackRect.top + exposurePercent * trackRect.height() / 100);
        int w = thumbBitmap.getWidth();
        int h = thumbBitmap.getHeight();
        int centerX = getThumbCenterX();
        thumbRect.left = centerX - w / 2;
        thumbRect.top = cornerY - h / 2;
        thumbRect.right = thumbRect.left + w;
        thumbRect.bottom = thumbRect.top + h;
        // Every thumb move also pushes the matching compensation to the camera.
        applyExposureCompensation();
    }

    /**
     * Restarts the one-second hide timer; onTouchMove cancels it during a one-finger drag so the
     * indicator stays up.
     */
    private void scheduleFocusHide() {
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 1000);
    }

    private final RectF tempRect = new RectF();

    /**
     * Each call starts a new 200 ms animator that grows the frame by 20 px to thumbMargin, for
     * example from 85 to 105 px half-size with a 105 px margin.
     */
    private void animateIndicator() {
        indicatorOffset = thumbMargin - 20;
        ValueAnimator animator = ValueAnimator.ofInt(indicatorOffset, thumbMargin);
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(GlTouchView.this::onOffsetAnimated);
        animator.start();
    }

    private void onOffsetAnimated(ValueAnimator animator) {
        indicatorOffset = (int) animator.getAnimatedValue();
        postInvalidate();
    }

    private static final int MINIMUM_DRAG_DISTANCE = 10;

    /**
     * ACTION_POINTER_DOWN also lands here: a second finger before a drag starts sets singleTouch
     * false, and once dragging every new press is ignored so the gesture keeps its mode.
     */
    private void onTouchDown(MotionEvent event) {
        if (dragging)
            return;
        // 按下时的坐标
        downPoint.set(event.getX(), event.getY());
        savedExposure = exposurePercent;
        tapped = false;
        singleTouch = event.getPointerCount() <= 1;
        handleFocusTap();
    }

    private void onTouchMove(MotionEvent event) {
        if (dragging) {
            if (singleTouch) {
                if (focusActive) {
                    lockMode = true;
                }
                if (trackRect.height() > 0) {
                    // Moving down raises the percent: on a 300 px track a 60 px downward move adds
                    // 20, so 50 becomes 70, clamped to 0..100.
                    float normalizedY = (movePoint.y - downPoint.y) * 100f / trackRect.height();
                    exposurePercent = (int) Math.min(100, Math.max(0, savedExposure + normalizedY));
                    updateThumbRect();
                }
                removeCallbacks(hideRunnable);
            } else {
                // Multi-finger moves go to the zoom controller and hide the auto indicator.
                if (cameraHandler != null)
                    cameraHandler.onTouch(event);
                hideFocus();
            }
        } else {
            // The move that starts a drag is not itself applied. Two fingers start a drag at once;
            // one finger must get more than MINIMUM_DRAG_DISTANCE px from the press.
            dragging = !singleTouch || GestureGeometry.INSTANCE.isDistanceGreater(downPoint, movePoint, MINIMUM_DRAG_DISTANCE);
        }
    }

    private void onTouchUp(MotionEvent event) {
        // Only a one-finger release without a drag counts as a tap. Taps within thumbMargin of any
        // edge are ignored, and a new focus starts exposure again at 50.
        if (singleTouch && !dragging) {
            if (tapped) {
                lockMode = !lockMode;
            } else {
                int x = (int) event.getX();
                int y = (int) event.getY();
                int height = getHeight();
                int width = getWidth();
                if (thumbMargin < x && x < width - thumbMargin) {
                    if (y > thumbMargin && y < height - thumbMargin) {
                        exposurePercent = 50;
                        focusAt(x, y);
                    }
                }
            }
        }
        // Resets gesture state for the next press; ACTION_POINTER_UP is not handled, so a
        // two-finger drag lasts until the last finger lifts.
        scheduleFocusHide();
        dragging = false;
        singleTouch = true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index so any finger's ACTION_POINTER_DOWN matches; movePoint
        // is set before dispatch because onTouchMove reads it.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        movePoint.set(event.getX(), event.getY());
        switch(action) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUp(event);
                break;
        }

        invalidate();
        // Consumes every event so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Hides the auto indicator, re-sends the current exposure and turns on the light meter;
     * lockMode is left unchanged.
     */
    public void resetFocus() {
        focusActive = false;
        applyExposureCompensation();
        enableLightMeter();
    }

    /**
     * 设置三等分线
     * @param enableLine boolean true显示
     */
    public void setEnableLine(boolean enableLine) {
        gridEnabled = enableLine;
        invalidate();
    }

    public void setViewHandler(SizeListener listener) {
        this.focusListener = listener;
    }

    public void bindZoomHandler(ICameraZoomHandler handler, CameraZoomController.ZoomListener listener) {
        // The handler must be a CameraZoomController or the cast throws ClassCastException; null
        // skips listener setup.
        this.cameraHandler = (CameraZoomController) handler;
        if (cameraHandler != null) {
            cameraHandler.setZoomListener(ratio -> applyZoomRatio(listener, ratio));
        }
    }

    private void applyZoomRatio(CameraZoomController.ZoomListener listener, float ratio) {
        // Rounds half-up to one decimal before the caller's listener sees it: 1.25f becomes 1.3
        // and 2.04f becomes 2.0.
        zoomRatio = new BigDecimal(ratio).setScale(1, RoundingMode.HALF_UP).floatValue();
        if (listener != null) {
            listener.onZoomChanged(zoomRatio);
        }
    }

    /**
     * Only enables the icon; it can be hit once the indicator is shown.
     */
    public void enableLightMeter() {
        this.lightMeterEnabled = true;
        invalidate();
    }
}
