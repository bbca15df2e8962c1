/*
 * Draws a horizontal strip of text labels with the selected one centred above a dot, and lets the
 * user change the selection by swiping or tapping. setItems loads the labels and one hit box per
 * label. onDraw paints the selected label and then its neighbours outward, recording where each
 * one landed. Touch handling uses those boxes for taps and calls setSelectedIndex for swipes;
 * setSelectedIndex clamps the index, starts a slide animation and notifies the listener.
 * updateScroll reads rects, which only setItems creates.
 */
package com.dalrivio.camera.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;

import app.resids.ColorResIds;

import java.util.ArrayList;

public class CustomMenuView extends View {
    private final ArrayList<String> labels = new ArrayList<>();
    private int selectedIndex = 0;
    private int previousIndex = 0;

    private Context context;
    private Paint paint;
    private final Rect textBounds = new Rect();
    /**
     * Zero means not yet measured; onDraw computes it once from the first height it sees and keeps
     * it.
     */
    private int textBaseline = 0;
    /**
     * Replaced in init by 20dp; it is the horizontal gap between neighbouring labels.
     */
    private int itemSpacing = 30;

    private ValueAnimator animator;
    /**
     * Pixels by which the selected label is drawn left of the centre; negative values push it
     * right.
     */
    private float scrollOffset = 0;
    private OnItemSelectListener listener;
    private float downX, downY;
    private boolean moved;
    private long pressTime;
    /**
     * One hit box per label at the same index, filled during onDraw; a zero-width box marks a
     * label not laid out in that frame, and taps ignore it.
     */
    private RectF[] rects;
    private long lastScrollTime = 0;

    public CustomMenuView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        itemSpacing = CoreUtils.dip2px(context, 20);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(CoreUtils.dpToPixel(14));
        paint.setStrokeWidth(4);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);

        // 初始化动画
        animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(300); // 动画时长
        animator.addUpdateListener(animation -> updateScroll(animation));
    }

    private void updateScroll(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        // The offset is the distance between the two labels' last drawn centres, signed by the
        // index change and scaled by the animated value. For example, going from 2 to 3 with centres 100px
        // apart starts at -100. The new label then begins 100px right of centre and slides in.
        float step = Math.abs(rects[previousIndex].centerX() - rects[selectedIndex].centerX());
        scrollOffset = Math.signum(previousIndex - selectedIndex) * step * value;
        invalidate();
    }

    /**
     * The default index is not clamped here; onDraw resets an out-of-range one to 0. Null or empty
     * items leave no labels and a zero-length rects array.
     */
    public void setItems(ArrayList<String> items, int defaultSelectedIndex) {
        this.labels.clear();
        this.selectedIndex = defaultSelectedIndex;
        if (items != null && items.size() > 0)
            labels.addAll(items);
        this.rects = new RectF[labels.size()];
        for (int i = 0; i < rects.length; i++) {
            rects[i] = new RectF();
        }
        invalidate();
    }

    /**
     * Clamps to 0..size-1, so with 5 labels a request for 7 becomes 4. With no labels the clamp
     * gives -1, no animation starts and the listener still receives -1. The listener is called on
     * every call, whether or not the index changed.
     */
    public void setSelectedIndex(int mSelectedIndex) {
        int selectedIndex1 = this.selectedIndex;
        this.selectedIndex = mSelectedIndex;
        this.selectedIndex = Math.min(labels.size() - 1, Math.max(0, this.selectedIndex));
        if (selectedIndex1 != mSelectedIndex && this.selectedIndex >= 0) {
            previousIndex = selectedIndex1;
            // Ending a running slide snaps it to its end and clears the offset before the next
            // slide starts.
            if (animator.isRunning()) {
                animator.end();
                scrollOffset = 0;
            }
            animator.start();
            invalidate();
        }
        if (listener != null) {
            listener.onItemSelected(this.selectedIndex);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (labels.size() <= 0)
            return;
        if (selectedIndex < 0 || selectedIndex >= labels.size()) {
            selectedIndex = 0;
        }
        int centerX = (int) (getWidth() / 2f);

        paint.setColor(ContextCompat.getColor(context, ColorResIds.menuSelected));
        // Indicator dot with an 8px radius, 20px above the bottom, in the selected colour.
        canvas.drawCircle(centerX, getHeight() - 20, 8, paint);

        if (textBaseline == 0)
            textBaseline = (int) (getHeight() - (paint.getFontMetrics().bottom - paint.getFontMetrics().top));

        float baseX = centerX - scrollOffset;
        String label = labels.get(selectedIndex);
        canvas.drawText(label, baseX, textBaseline, paint);
        // 保存选中项的位置信息
        paint.getTextBounds(label, 0, label.length(), textBounds);
        rects[selectedIndex].set(baseX - textBounds.width() / 2f, 0, textBounds.width() / 2f + baseX, getHeight());
        paint.setColor(ContextCompat.getColor(context, ColorResIds.menuUnselected));
        // Neighbours start half the selected label's width from its centre and use the unselected
        // colour set just above.
        drawLabelsLeft(canvas, baseX, textBounds.width() / 2);
        drawLabelsRight(canvas, baseX, textBounds.width() / 2);
    }

    /**
     * gap is the distance from the selected centre to the left edge already used. With gap 30,
     * itemSpacing 40 and a 50px label, the label is centred 95px left, gap grows to 120 and its
     * box spans -120 to -70. Once gap exceeds centerX, the label just drawn keeps its box and all
     * further ones are zeroed.
     */
    private void drawLabelsLeft(Canvas canvas, float centerX, int gap) {
        for (int i = selectedIndex - 1; i >= 0; i--) {
            String label = labels.get(i);
            paint.getTextBounds(label, 0, label.length(), textBounds);
            float leftX = centerX - gap - itemSpacing - textBounds.width() / 2f;
            canvas.drawText(label, leftX, textBaseline, paint);
            gap += itemSpacing + textBounds.width();
            // 保存其他项的位置信息
            rects[i].set(centerX - gap, 0, centerX - gap + textBounds.width(), getHeight());
            if (gap > centerX) {
                for (i--; i >= 0; i--) {
                    rects[i].set(0, 0, 0, 0);
                }
                break;
            }
        }
    }

    /**
     * centerX moves to the selected label's right edge and then tracks the right edge of each
     * label drawn; after the first label whose right edge passes the view width, the rest get zero
     * boxes.
     */
    private void drawLabelsRight(Canvas canvas, float centerX, int gap) {
        centerX += gap;
        for (int i = selectedIndex + 1; i < labels.size(); i++) {
            String label = labels.get(i);
            paint.getTextBounds(label, 0, label.length(), textBounds);
            float rightX = centerX + itemSpacing + textBounds.width() / 2f;
            canvas.drawText(label, rightX, textBaseline, paint);
            centerX += itemSpacing + textBounds.width();
            // 保存其他项的位置信息
            rects[i].set(centerX - textBounds.width(), 0, centerX, getHeight());
            if (centerX > getWidth()) {
                for (i++; i < labels.size(); i++) {
                    rects[i].set(0, 0, 0, 0);
                }
                break;
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() != 1)
            return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                lastScrollTime = 0;
                pressTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Beyond 10px on either axis the gesture stops counting as a tap.
                if (!moved && (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10))
                    moved = true;
                // 800ms 内只切换一次，除非滑动距离超过 200
                if (System.currentTimeMillis() - lastScrollTime > 800 || Math.abs(event.getX() - downX) > 200) {
                    lastScrollTime = System.currentTimeMillis();
                    // A step needs more than 20px of horizontal travel; resetting downX makes the
                    // next step measure from here.
                    if (event.getX() - downX > 20) {
                        // 向右滑动
                        setSelectedIndex(selectedIndex - 1);
                        downX = event.getX();
                    } else if (event.getX() - downX < -20) {
                        // 向左滑动
                        setSelectedIndex(selectedIndex + 1);
                        downX = event.getX();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On up or cancel, a gesture that never moved and lasted under 1000ms counts as a
                // tap; it selects the first non-empty box that contains the press point.
                if (rects != null && !moved && System.currentTimeMillis() - pressTime < 1000) {
                    for (int i = 0; i < rects.length; i++) {
                        RectF rect = rects[i];
                        if (rect != null && rect.width() != 0) {
                            if (rect.contains((int) downX, (int) downY)) {
                                setSelectedIndex(i);
                                break;
                            }
                        }
                    }
                }
        }
        return true;
    }

    /**
     * Notified from setSelectedIndex, so swipes, taps and direct calls all report; setItems does
     * not.
     */
    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }
}
