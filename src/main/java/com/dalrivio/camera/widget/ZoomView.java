/*
 * Shows two zoom choices as circles in the left and right quarters of the view, and the user
 * switches between them by tapping. updateValue puts a zoom below 2 in the left slot, with the
 * right slot fixed at 2x. A zoom of 2 or more goes in the right slot, with the left slot fixed at
 * 1x. A tap on the unselected circle flips is1X, redraws and calls onZoomValue. A tap on the
 * selected circle, or a press held 800 ms, calls onRepeat and vibrates instead. onLayout sizes the
 * rectangles that both hit testing and drawing use.
 */
package com.dalrivio.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lannovo.utils.Utils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.PaintUtils;
import com.dalrivio.camera.R;

import java.util.ArrayList;

/**
 * @des 小功能：点击切换
 * 长按延时800 震动
 */
public class ZoomView extends View {
    private Callback mCallback;
    private int mSize;
    /**
     * True while the left circle is selected; it sets the circle sizes and text colours, and taps
     * are compared against it.
     */
    private boolean is1X = true;

    /**
     * Set by the long-press runnable so that the ACTION_UP ending that press is not also handled
     * as a tap.
     */
    private boolean isRepeatClick = false;
    /**
     * Posted 800 ms after ACTION_DOWN; it fires only if no UP or CANCEL removes it first.
     */
    private Runnable mRepeatRunnable = new Runnable() {  //长按设置
        @Override
        public void run() {
            isRepeatClick = true;
            mCallback.onRepeat();
            Utils.onVibrator(getContext());
        }
    };
    private Rect rect1 = new Rect();
    private Rect rect2 = new Rect();
    private Paint mPaintBG = new Paint();

    private final int padding;

    private TextPaint mTextPaint;
    /**
     * Labels for the left (index 0) and right (index 1) circles; the two seeded entries let
     * updateValue use set() on both indexes.
     */
    private ArrayList<Float> mFloats = new ArrayList<>();
    private int nTextColorN;
    private int nTextColorP;
    private int nOffset;

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //背景 paint设置默认
        mPaintBG.setAntiAlias(true);
        mPaintBG.setColor(ContextCompat.getColor(context, R.color.transparent_black50));
        //文字paint
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        //间距
        padding = CoreUtils.dpToPixel(2);
        // 普通的颜色
        nTextColorN = ContextCompat.getColor(context, R.color.vecamera_fu_menu_text_color);
        // 选中的颜色
        nTextColorP = ContextCompat.getColor(context, R.color.camera_exposure_bg);
        // 偏移量
        nOffset = CoreUtils.dpToPixel(1);
        //初始值 默认1X
        mFloats.add(1f);
        mFloats.add(2f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            initRect();
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Example: 3.5 gives labels 1x and 3.5x with the right circle selected, and 1.5 gives 1.5x and
     * 2x with the left selected. No callback is fired here.
     */
    public void updateValue(float value) {
        if (value >= 2) {
            mFloats.set(0, 1.f);
            mFloats.set(1, value);
            is1X = false;
        } else {
            is1X = true;
            mFloats.set(0, value);
            mFloats.set(1, 2.f);
        }
        invalidate();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isRepeatClick = false;
                // Removing before posting keeps a repeated down from leaving two pending
                // long-press runnables.
                removeCallbacks(mRepeatRunnable);
                postDelayed(mRepeatRunnable, 800);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mRepeatRunnable);
                // A cancelled gesture only drops the pending long press; it is never treated as a
                // tap.
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    return true;
                }
                if (isRepeatClick) {
                    return true;
                }
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Only rect1 is hit-tested, so a touch anywhere outside it, including the gaps,
                // counts as the right circle.
                boolean isIn1X = rect1.contains(x, y);
                if (isIn1X == is1X) { //如果点击自身不用通知回调
                    mCallback.onRepeat();
                    Utils.onVibrator(getContext());
                    return true;
                }
                is1X = isIn1X;
                invalidate();
                mCallback.onZoomValue(is1X);
                return true;
        }
        return super.onTouchEvent(event);
    }


    private void initRect() {
        // Each square takes the smaller of the height and half the width, less padding on both
        // sides. Example: a 200x60 view with 4 px padding gives mSize 52, with centres at x 50 and
        // 150.
        mSize = Math.min(getHeight(), getWidth() / 2) - padding * 2;
        //第一个
        int left = getWidth() / 4 - mSize / 2;
        int top = getHeight() / 2 - mSize / 2;
        rect1.set(left, top, left + mSize, top + mSize);
        //第2个
        left = getWidth() / 4 * 3 - mSize / 2;
        rect2.set(left, top, left + mSize, top + mSize);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The selected circle gets radius mSize/2 and the other mSize/2.5, so mSize 52 gives 26
        // and 20.8.
        int nSelect = 2;
        float nN = 2.5f; /*未选择*/
        canvas.drawCircle(rect1.centerX(), rect1.centerY(), mSize / (is1X ? nSelect + 0.f : nN + 0.f), mPaintBG);
        canvas.drawCircle(rect2.centerX(), rect2.centerY(), mSize / (is1X ? nN + 0.f : nSelect + 0.f), mPaintBG);

        drawText(canvas, is1X, getText(mFloats.get(0)), rect1);
        drawText(canvas, !is1X, getText(mFloats.get(1)), rect2);
    }

    private String getText(float value) {
        String text;
        // 整数 显示整数  小数 显示小数
        if (value % 1 == 0) {
            text = (int) value + "x";
        } else {
            text = "" + value + "x";
        }
        return text;
    }

    // 画文本
    private void drawText(Canvas canvas, boolean isSel, String text, Rect rect) {
        // One TextPaint serves both circles, so it is reset to clear the size and colour left by
        // the previous call.
        mTextPaint.reset();
        mTextPaint.setAntiAlias(true);
        int textSize;
        if (isSel) {
            // A two-character label such as "2x" gets the larger size, and longer ones such as
            // "2.5x" a smaller one to fit the circle.
            if (text.length() == 2)
                textSize = R.dimen.text_size_14;
            else
                textSize = R.dimen.text_size_13;
        } else {
            textSize = R.dimen.text_size_12;
        }
        mTextPaint.setTextSize(getResources().getDimensionPixelSize(textSize));
        mTextPaint.setColor(isSel ? nTextColorP : nTextColorN);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        final int[] height = PaintUtils.getHeight(mTextPaint);
        final int textWidth = PaintUtils.getWidth(mTextPaint, text);
        // Moves the baseline so the text is vertically centred on the rect; nOffset then nudges
        // the text left and up by 1 dp.
        int offset = (int) (height[0] / 2 - fm.bottom);
        canvas.drawText(text, rect.centerX() - textWidth / 2 - nOffset, rect.centerY() + offset - nOffset, mTextPaint);
    }

    public interface Callback {
        void onZoomValue(boolean is1X);

        void onRepeat();
    }
}
