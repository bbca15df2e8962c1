/*
 * Shows a row of labels from a string array as a pill-shaped selector with a highlighted current
 * cell. onDraw lays the cells out inside a padding and draws the highlight around the checked
 * cell, or at indicatorRect while indicatorShown is true. A drag moves a cell-wide indicator under
 * the finger and updates the checked index live; release picks the cell under the finger and
 * notifies the listener. For a tap that changes the cell, a ValueAnimator posts messages through a
 * Handler that slide indicatorRect from the old cell toward the new one until it is within 5 px,
 * when the resting highlight takes over.
 */
package com.dalrivio.camera.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.PaintUtils;

import app.resids.AttrResIds;
import app.resids.ColorResIds;

/**
 * describe：滚动居中的选择控件,选择不同速度
 * Text scrolling centered class, select different speeds
 */

public class SpeedView extends View {
    private final String[] labels;       // 文字
    private final Rect trackRect = new Rect();        // 控件背景区域
    private final Rect indicatorRect = new Rect();    // 一般选中状态下的区域
    /**
     * True while indicatorRect is drawn where a drag or animation left it; when false, onDraw
     * rebuilds it around the checked cell.
     */
    private boolean indicatorShown = false;


    /**
     * 控件半径
     */
    private int cornerRadius = 5;
    /**
     * Scratch float rect reused for every rounded rect in onDraw.
     */
    private final RectF drawRect = new RectF();
    /**
     * 控件轨道背景
     */
    private final Paint trackPaint;
    private final int trackColor;
    private final Paint textPaint;
    /**
     * 当前选中索引，默认为2
     */
    private int checkedIndex;

    /**
     * 文字颜色和指示器颜色
     */
    private final int unselectedTextColor;
    private final int selectedTextColor, indicatorColor;
    /**
     * 正常文字大小
     */
    private final int normalTextSize;
    /**
     * 选中状态下文字大小
     */
    private final int selectedTextSize;
    /**
     * 设置内边距为5dp
     */
    private final int padding;
    /**
     * 单个选项的宽度及其一半
     */
    private int cellWidth = 5, cellHalf = 2;
    /**
     * Called with the index on every release and every setCheckedId, even when the index is
     * unchanged.
     */
    private OnSpeedSelectedListener listener;
    /**
     * 指示器动画效果过渡
     */
    private Handler handler;
    /**
     * Set once a drag passes the threshold; on release it decides between hiding the indicator and
     * animating it.
     */
    private boolean moved = false;
    /**
     * Index at the start of the gesture; the tap animation runs from this cell.
     */
    private int lastCheckedIndex = 2;
    private int downX = 0;
    /**
     * Left edge the tap animation ends at; the Handler hides the sliding indicator once within 5
     * px of it.
     */
    private int indicatorX = 1;

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The labels fix the cell count; an empty array draws only the track.
        labels = getResources().getStringArray(AttrResIds.attrIdValue);
        // The Handler uses the Looper of the thread building the view, so animator updates are
        // handled there.
        initHandler();

        trackColor = ContextCompat.getColor(context, ColorResIds.trackColor);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        unselectedTextColor = ContextCompat.getColor(context, ColorResIds.textColor);
        selectedTextColor = ContextCompat.getColor(context, ColorResIds.textColor);
        indicatorColor = ContextCompat.getColor(context, ColorResIds.indicatorColor);

           trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        checkedIndex = 2;
        normalTextSize = CoreUtils.dip2px(context, 13);
        selectedTextSize = CoreUtils.dip2px(context, 14);
        padding = CoreUtils.dpToPixel(5);
    }

    /**
     * 返回当前选中索引
     * @return checkedIndex
     */
    public int getCheckedId() {
        return checkedIndex;
    }

    /**
     * Interpolates the indicator's left edge over 200 ms, accelerating.
     */
    private void animateIndicator(int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(SpeedView.this::onIndicatorAnimated);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(200);
        animator.start();
    }

    private void onIndicatorAnimated(ValueAnimator animator) {
        // arg1 carries the current left edge and arg2 the target; only arg1 is read, and both
        // sides match on the what code 56.
        handler.obtainMessage(56, (int) animator.getAnimatedValue(), indicatorX)
                .sendToTarget();
    }

    private void initHandler() {
        handler = new Handler(this::onIndicatorMessage);
    }

    /**
     * Returning false lets the base Handler's handleMessage run too.
     */
    private boolean onIndicatorMessage(Message msg) {
        if (msg.what == 56) {
            // With target 175, arg1 172 hides the indicator so onDraw falls back to the checked
            // cell, while arg1 150 draws a cellWidth-wide rect from 150.
            if (Math.abs(indicatorX - msg.arg1) < 5) {
                indicatorShown = false;
            } else {
                indicatorRect.set(msg.arg1, 0, msg.arg1 + cellWidth, getHeight());
            }
            invalidate();
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        trackPaint.setColor(trackColor);
        drawRect.set(trackRect);
        canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, trackPaint);
        int size = labels.length;
        if (size > 0) {
            // Cells share the width inside the padding: a 400 px view with 15 px padding and 5
            // labels gives 74 px cells starting at x 15.
            int w = (getWidth() - padding * 2) / size;
            // 一般的选中状态
            if (indicatorShown) {
                trackPaint.setColor(indicatorColor);
                drawRect.set(indicatorRect.left, indicatorRect.top + 0.1f, indicatorRect.right, indicatorRect.bottom - 0.1f);
                canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, trackPaint);
            }
            //选中与未选中的文字大小、颜色不一致
            for (int i = 0; i < size; i++) {
                int offset = i * w;
                offset += padding;
                if (checkedIndex == i) {
                    //指示器未显示时在选中项下绘制
                    if (!indicatorShown) {
                        // The resting highlight reaches padding past each side of the cell: in
                        // that example cell 2 spans 163 to 237 and its highlight 148 to 252.
                        indicatorRect.set(offset - padding, 0, offset + w + padding, getHeight());
                        trackPaint.setColor(indicatorColor);
                        drawRect.set(indicatorRect.left, indicatorRect.top + 0.1f, indicatorRect.right, indicatorRect.bottom - 0.1f);
                        canvas.drawRoundRect(drawRect, cornerRadius,
                                cornerRadius, trackPaint);
                    }
                    //选中项的文字属性
                    textPaint.setColor(selectedTextColor);
                    textPaint.setTextSize(selectedTextSize);
                    int textWidth = PaintUtils.getWidth(textPaint, labels[i]);
                    // Measured once per style and cached, since each style's text size never
                    // changes.
                    if (selectedTextMetrics == null) {
                        selectedTextMetrics = PaintUtils.getHeight(textPaint);
                    }
                    // Text is centred across the cell; the baseline comes from cornerRadius, about
                    // half the height after layout, and the two cached metric values.
                    canvas.drawText(labels[i], offset + w / 2f - textWidth / 2f,
                            cornerRadius + selectedTextMetrics[0] / 2f - selectedTextMetrics[1], textPaint);
                } else {
                    textPaint.setTextSize(normalTextSize);
                    textPaint.setColor(unselectedTextColor);
                    int textWidth = PaintUtils.getWidth(textPaint, labels[i]);
                    if (normalTextMetrics == null) {
                        normalTextMetrics = PaintUtils.getHeight(textPaint);
                    }
                    canvas.drawText(labels[i], offset + w / 2f - textWidth / 2f,
                            cornerRadius + normalTextMetrics[0] / 2f - normalTextMetrics[1], textPaint);
                }
            }
        }
    }

    /**
     * Filled lazily in onDraw, one array for selected text and one for normal text.
     */
    private int[] selectedTextMetrics;
    private int[] normalTextMetrics;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The track fills the view and the radius is just under half the height, giving rounded
        // ends: a 60 px view gets 29.
        if (changed) {
            trackRect.set(0, 0, getWidth(), getHeight());
            cornerRadius = getHeight() / 2 - 1;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                moved = false;
                // Cell width is recomputed per gesture from the full width, without the padding
                // onDraw uses; labels must be non-empty or the integer division throws
                // ArithmeticException.
                cellWidth = getWidth() / labels.length;
                cellHalf = cellWidth / 2;
                lastCheckedIndex = checkedIndex;
                break;
            case MotionEvent.ACTION_MOVE:
                int cl = (int) event.getX() - cellHalf;
                // A drag starts only after the finger moves more than one sixth of a cell from the
                // down point. It also needs a cell-wide indicator centred on the finger to start
                // after the left edge and end before the right edge. With 80 px cells the threshold is 13
                // px.
                if ((Math.abs((int) event.getX() - downX) > cellWidth / 6)
                        && cl > 0
                        && (int) event.getX() + cellHalf < getWidth()) {
                    moved = true;
                    // Picks the first padded cell containing x: with 80 px cells and 15 px
                    // padding, x 200 falls in cell 2 (175 to 255); outside every cell it stays 0.
                    int position = 0;
                    for (int i = 0; i < labels.length; i++) {
                        int offset = i * cellWidth + padding;
                        if (event.getX() >= offset && event.getX() <= offset + cellWidth) {
                            position = i;
                            break;
                        }
                    }
                    if (position != checkedIndex) {
                        checkedIndex = position;
                    }
                    // The drag indicator is centred on the finger rather than snapped to a cell.
                    indicatorRect.set(cl, 0, (int) event.getX() + cellHalf, getHeight());
                    indicatorShown = true;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 未命中任何选项时回到第一项
                int index = 0;
                // Release uses unpadded multiples of cellWidth with inclusive bounds, so x 160
                // with 80 px cells resolves to cell 1, the first match.
                for (int i = 0; i < labels.length; i++) {
                    int offset = i * cellWidth;
                    if (event.getX() >= offset && event.getX() <= offset + cellWidth) {
                        index = i;
                        break;
                    }
                }
                checkedIndex = index;
                if (listener != null) {
                    listener.onSpeedSelected(checkedIndex);
                }
                // After a drag the highlight snaps to the checked cell on the next draw.
                if (moved) {
                    indicatorShown = false;
                    invalidate();
                } else {
                    if (lastCheckedIndex != checkedIndex) {
                        indicatorShown = true;
                        indicatorX = checkedIndex * cellWidth + padding;
                        int from = lastCheckedIndex * cellWidth + padding;
                        animateIndicator(from, indicatorX);
                        // Places the indicator on the start cell at once, without waiting for the
                        // first animator update.
                        handler.obtainMessage(56, from, indicatorX).sendToTarget();
                    }
                }
                lastCheckedIndex = checkedIndex;
                break;
        }
        return true;
    }

    public void setListener(OnSpeedSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the index without a range check or animation and notifies the listener; an index
     * outside the labels matches no cell, so no resting highlight or selected text is drawn.
     */
    public void setCheckedId(int checkedId) {
        checkedIndex = checkedId;
        if (listener != null) {
            listener.onSpeedSelected(checkedId);
        }
        invalidate();
    }

    /**
     * Receives the index of the chosen cell.
     */
    public interface OnSpeedSelectedListener {
        void onSpeedSelected(int id);
    }
}
