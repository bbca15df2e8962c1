/*
 * Models one movable box in view coordinates with delete, zoom and copy handles centered on its
 * top-right, bottom-right and bottom-left corners. draw refreshes the hit areas in mRectInterim
 * before painting, and contain and the touch handlers test against those areas, so a box must be
 * drawn before it can be hit. A gesture runs onTouchDown, which fixes the mode and the starting
 * size, then onTouchPointerDown and onTouchMove as fingers land and move. onTouchUp resets the
 * mode and turns a quick tap on a handle into a delete or copy callback. The button bitmaps and
 * their half sizes are static and shared by every instance, so loadResources must run before any
 * draw or touch-up.
 */
package com.lannovo.uisdk.ui.home.erase.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.lannovo.uisdk.R;

/**
 * 文字控制框，用于控制框的移动、缩放，以及删除按钮的点击
 */
public class TextBlockRect {
    private static final String TAG = "TextBlockRect";

    private static final int TYPE_SCALE = 0;// 双指缩放

    private static final int TYPE_MOVE = 1;// 控制点之外区域拖动移动

    private static final int TYPE_RESIZE = 2;// 拖动右下角调整控制框大小

    private static Bitmap mBitmapDelete;//删除

    private static Bitmap mBitmapCopy;//复制

    private static Bitmap mBitmapZoom;//缩放

    /**
     * Half the delete bitmap size; it centers all three handle bitmaps and sizes every hit area.
     */
    private static int halfWidth = 0;

    private static int halfHeight = 0;

    private static final int colorFill = Color.argb(76, 255, 0, 0);
    private static final int colorBorder = Color.WHITE;

    /**
     * 蒙板绘制位置
     */
    final RectF mRectDraw;

    /**
     * Press position of the first finger, used at touch-up to tell a tap from a drag.
     */
    private final PointF mTouchDown;

    /**
     * Last one-finger position; each move applies only the delta since this point.
     */
    private final PointF mTouchMoved;

    /**
     * 控制框及删除、缩放、复制按钮的触摸区域
     */
    private final RectF[] mRectInterim;

    /**
     * 按下时控制框的宽度
     */
    private float mRectDrawWidthDown;

    /**
     * 按下时控制框的高度
     */
    private float mRectDrawHeightDown;

    /**
     * Finger spacing when the second finger landed; the pinch factor is the current spacing
     * divided by this.
     */
    private float mDistanceDown;

    /**
     * Current gesture mode: one of the TYPE constants, or -1 after touch-up.
     */
    private int type;

    /**
     * Press time in milliseconds, used for the 500 ms tap limit.
     */
    private long mTouchDownTime;

    private OnActionListener mListener;

    /**
     * Only selected boxes draw their handle bitmaps; hit areas are refreshed either way.
     */
    private boolean selected;

    /**
     * 大于0时不绘制
     */
    private int order;

    /**
     * 加载按钮图片资源
     *
     * @param res 资源对象
     */
    public static void loadResources(final Resources res) {
        // Must run before any draw or onTouchUp, which read these bitmaps and the half sizes
        // without null checks.
        mBitmapDelete = BitmapFactory.decodeResource(res, R.drawable.lannovo_layer_delete);
        mBitmapCopy = BitmapFactory.decodeResource(res, R.drawable.lannovo_layer_copy);
        mBitmapZoom = BitmapFactory.decodeResource(res, R.drawable.lannovo_layer_control);
        // The half sizes come from the delete bitmap alone and are applied to all three handles.
        halfWidth = mBitmapDelete.getWidth() >> 1;
        halfHeight = mBitmapDelete.getHeight() >> 1;
    }

    /**
     * Nulls the shared bitmaps, so no instance may draw or receive a touch-up afterwards until
     * loadResources runs again.
     */
    public static void releaseResources() {
        if (null != mBitmapDelete && !mBitmapDelete.isRecycled()) {
            mBitmapDelete.recycle();
            mBitmapDelete = null;
        }
        if (null != mBitmapCopy && !mBitmapCopy.isRecycled()) {
            mBitmapCopy.recycle();
            mBitmapCopy = null;
        }
        if (null != mBitmapZoom && !mBitmapZoom.isRecycled()) {
            mBitmapZoom.recycle();
            mBitmapZoom = null;
        }
    }

    /**
     * 构造方法
     *
     * @param rectReal 控制框绘制区域
     */
    public TextBlockRect(RectF rectReal) {
        mRectDraw = rectReal;
        // Slot 0 is the whole box padded by half a handle on every side; slots 1, 2 and 3 are the
        // delete, zoom and copy handles. All stay empty until the first draw.
        mRectInterim = new RectF[4];
        for (int i = 0; i < mRectInterim.length; i++) {
            mRectInterim[i] = new RectF();
        }
        mTouchDown = new PointF();
        mTouchMoved = new PointF();
        order = 0;
    }

    /**
     * 缩放指定大小
     *
     * @param diffW 横向缩放比例
     * @param diffH 纵向缩放比例
     */
    public void scale(final float diffW, final float diffH) {
        // Scales the size captured at the first press, not the current size, about the current
        // center; a 200 by 100 box pinched from 100 to 150 px apart gives factor 1.5 and becomes
        // 300 by 150.
        final float modifyHalfWidth = mRectDrawWidthDown * diffW * .5f;
        final float modifyHalfHeight = mRectDrawHeightDown * diffH * .5f;
        mRectDraw.set(mRectDraw.centerX() - modifyHalfWidth, mRectDraw.centerY() - modifyHalfHeight,
                mRectDraw.centerX() + modifyHalfWidth, mRectDraw.centerY() + modifyHalfHeight);
    }

    /**
     * 移动指定距离
     *
     * @param dx 横坐标移动的距离
     * @param dy 纵坐标移动的距离
     */
    public void move(final float dx, final float dy) {
        mRectDraw.offset(dx, dy);
    }

    /**
     * 缩放
     *
     * @param dx 横坐标移动的距离
     * @param dy 纵坐标移动的距离
     */
    public void resize(final float dx, final float dy) {
        // Left and top stay fixed, so the bottom-right handle follows the finger.
        mRectDraw.right += dx;
        mRectDraw.bottom += dy;
    }

    /**
     * 隐藏控制框
     */
    public void hide() {
        // Raises order once, from 0 to 1; draw skips the box while order is above 0.
        if (0 == order) {
            order++;
        }
    }

    /**
     * 设置事件监听器
     *
     * @param listener 事件监听
     */
    public void setOnActionListener(OnActionListener listener) {
        mListener = listener;
    }

    /**
     * 设置触屏单指点击
     *
     * @param event 触屏事件
     */
    public void onTouchDown(final MotionEvent event) {
        final float x = event.getX(0);
        final float y = event.getY(0);
        // Both points start at the press, so the first move delta is measured from here.
        mTouchDown.set(x, y);
        mTouchMoved.set(x, y);
        // The size at press is the base that scale multiplies during a pinch.
        mRectDrawWidthDown = mRectDraw.width();
        mRectDrawHeightDown = mRectDraw.height();
        mTouchDownTime = System.currentTimeMillis();
        boolean onButton = false;
        // Handles are checked from index 1, skipping the body, and only the zoom handle sets a
        // mode. A press on delete or copy keeps the previous mode, -1 after any touch-up or 0
        // before the first, and neither moves the box with one finger.
        for (int i = 1; i < mRectInterim.length; i++) {
            if (mRectInterim[i].contains(x, y)) {
                if (2 == i) {
                    type = TYPE_RESIZE;
                }
                onButton = true;
            }
        }
        if (!onButton) {
            type = TYPE_MOVE;
        }
    }

    /**
     * 用于缩放
     *
     * @param event 触屏事件
     */
    public void onTouchPointerDown(final MotionEvent event) {
        final float x = event.getX(0);
        final float y = event.getY(0);
        // Scaling starts only with exactly two fingers and only when the second lands inside the
        // unpadded box; otherwise the mode from onTouchDown stays.
        if (2 == event.getPointerCount()) {
            final float x1 = event.getX(1);
            final float y1 = event.getY(1);
            if (mRectDraw.contains(x1, y1)) {
                mDistanceDown = distance(x, y, x1, y1);
                type = TYPE_SCALE;
            }
        }
    }

    /**
     * 接触屏幕移动
     *
     * @param event 触屏事件
     */
    public void onTouchMove(final MotionEvent event) {
        final int pointerCount = event.getPointerCount();
        final float x0 = event.getX(0);
        final float y0 = event.getY(0);
        // With one finger, moves or resizes by the delta since the previous one-finger event;
        // after a pinch the mode stays TYPE_SCALE, so a remaining finger no longer drags the box.
        if (1 == pointerCount) {
            if (TYPE_RESIZE == type) {
                resize(x0 - mTouchMoved.x, y0 - mTouchMoved.y);
            } else if (TYPE_MOVE == type) {
                move(x0 - mTouchMoved.x, y0 - mTouchMoved.y);
            }
            mTouchMoved.set(x0, y0);
        } else if (2 == pointerCount) {
            final float x1 = event.getX(1);
            final float y1 = event.getY(1);
            if (TYPE_SCALE == type) {
                final float currentDistance = distance(x0, y0, x1, y1);
                // The factor is relative to the spacing at pointer-down and applied to the size at
                // press, so it is absolute, not cumulative: spreading from 100 to 200 px always
                // gives twice the size at press.
                final float diff = currentDistance / mDistanceDown;
                scale(diff, diff);
            }
        }
    }

    /**
     * 接触屏幕抬起
     *
     * @param event 触屏事件
     */
    public void onTouchUp(final MotionEvent event) {
        final float x = event.getX(0);
        final float y = event.getY(0);
        final long touchUpTime = System.currentTimeMillis();
        final float distance = distance(mTouchDown.x, mTouchDown.y, x, y);
        // A tap is a lift within 500 ms of the press and no farther from it than the delete
        // bitmap's width; with a 60 px bitmap, 30 px of drift in 200 ms still counts.
        if (((touchUpTime - mTouchDownTime) <= 500) && (mBitmapDelete.getWidth() >= distance) && (null != mListener)) {
            // Delete is tested before copy, and both use the handle areas from the last draw even
            // when the box is not selected.
            if (mRectInterim[1].contains(x, y)) {
                mListener.onTextBlockDelete(TextBlockRect.this);
            } else if (mRectInterim[3].contains(x, y)) {
                // The copy is offset 10 px right and down and gets no listener until the host sets
                // one; this box deselects itself before the host selects the copy.
                RectF newRec = new RectF(mRectDraw);
                newRec.offset(10, 10);
                selected = false;
                mListener.onTextBlockCopy(new TextBlockRect(newRec));
            }
        }
        // Resets the mode so a following press on a delete or copy handle does not reuse it.
        type = -1;
    }

    /**
     * 检查坐标是否在控制框内
     *
     * @param x 横坐标
     * @param y 纵坐标
     */
    public boolean contain(final float x, final float y) {
        // Tests the padded body area from the last draw, which also covers the half of each handle
        // lying outside the box.
        return mRectInterim[0].contains(x, y);
    }

    /**
     * 设置是否选中
     *
     * @param selected true/false
     */
    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    /**
     * Paints only the filled body scaled by scaleX and scaleY, with no border or handles; zero
     * corner radii make it a plain rectangle.
     */
    public void save(final Canvas canvas, final Paint paint, final float scaleX, final float scaleY) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colorFill);
        RectF newRec = new RectF();
        newRec.set(mRectDraw.left * scaleX, mRectDraw.top * scaleY, mRectDraw.right * scaleX, mRectDraw.bottom * scaleY);
        // 填充蒙板
        canvas.drawRoundRect(newRec, 0, 0, paint);
    }

    /**
     * 绘制 文字蒙板
     * 1、绘制文字框
     * 2、绘制文字边框
     * 3、绘制删除按钮
     * 4、绘制缩放按钮
     * 5、绘制复制按钮
     *
     * @param canvas 绘图对象
     * @param paint  画笔
     */
    public void draw(final Canvas canvas, final Paint paint) {
        // Hidden boxes return before refreshing hit areas, so their last areas stay where they
        // were.
        if (0 < order) {
            return;
        }
        // Hit areas must follow the latest geometry so the next press is tested against what is
        // drawn.
        updateVertexInfo();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colorFill);
        // 填充蒙板
        canvas.drawRect(mRectDraw, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(colorBorder);
        paint.setStrokeWidth(5.f);
        // 蒙板外边框
        canvas.drawRect(mRectDraw, paint);
        // 删除按钮 & 缩放按钮 & 复制按钮
        if (selected) {
            // Each handle is centered on its corner by subtracting the half sizes.
            canvas.drawBitmap(mBitmapDelete, mRectDraw.right - halfWidth, mRectDraw.top - halfHeight, paint);
            canvas.drawBitmap(mBitmapZoom, mRectDraw.right - halfWidth, mRectDraw.bottom - halfHeight, paint);
            canvas.drawBitmap(mBitmapCopy, mRectDraw.left - halfWidth, mRectDraw.bottom - halfHeight, paint);
        }
    }

    /**
     * 刷新控制框及按钮的触摸区域
     */
    private void updateVertexInfo() {
        mRectInterim[0].set(mRectDraw.left - halfWidth, mRectDraw.top - halfHeight, mRectDraw.right + halfWidth, mRectDraw.bottom + halfHeight);
        mRectInterim[1].set(mRectDraw.right - halfWidth, mRectDraw.top - halfHeight, mRectDraw.right + halfWidth, mRectDraw.top + halfHeight);
        mRectInterim[2].set(mRectDraw.right - halfWidth, mRectDraw.bottom - halfHeight, mRectDraw.right + halfWidth, mRectDraw.bottom + halfHeight);
        mRectInterim[3].set(mRectDraw.left - halfWidth, mRectDraw.bottom - halfHeight, mRectDraw.left + halfWidth, mRectDraw.bottom + halfHeight);
    }

    /**
     * 计算距离
     *
     * @param x1 坐标1的x值
     * @param y1 坐标1的y值
     * @param x2 坐标2的x值
     * @param y2 坐标2的y值
     * @return 坐标距离
     */
    private float distance(final float x1, final float y1, final float x2, final float y2) {
        final float dx = x2 - x1;
        final float dy = y2 - y1;
        return ((float) Math.sqrt(dx * dx + dy * dy));
    }

    public interface OnActionListener {

        /**
         * 删除文字块
         *
         * @param block 文字块
         */
        void onTextBlockDelete(final TextBlockRect block);

        /**
         * 复制文字块
         *
         * @param block 文字块
         */
        void onTextBlockCopy(final TextBlockRect block);

    }
}
