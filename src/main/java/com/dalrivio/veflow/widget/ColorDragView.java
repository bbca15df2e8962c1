/*
 * Draws a horizontal strip of fixed-width colour cells, lets a touch pick one, and reports the
 * chosen colour and index to an OnColorListener. The palette in colorArr sets the measured width
 * and the size of mRectList. onLayout fills mRectList with adjacent cell bounds, and onDraw paints
 * the cells plus an enlarged highlight for mIndex. Touches go through a GestureDetector: onDown
 * centres mCurrentCheckedRect on the press x, then a tap, a fling or the final ACTION_UP hands
 * that rect to setIndex, which maps it back to a cell and snaps to it. mIsForced marks a gesture
 * not yet resolved, so ACTION_UP does not resolve it a second time.
 */
package com.dalrivio.veflow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.veflow.R;

public class ColorDragView extends View {
    protected int[] colorArr;// 定义色条里面颜色的组成
    private final Paint mPaint = new Paint();// 画笔，用来画色条的

    /**
     * Selected cell index, starting at 3. setSelectColor sets it to -1 when it finds no match;
     * getColor then returns black and onDraw skips the highlight until onLayout clamps the index.
     */
    private int mIndex = 3;
    private final Paint mSelectPaint = new Paint();// 选中项的画笔
    private final int mItemWidth = CoreUtils.dpToPixel(20);
    private PaintFlagsDrawFilter mFilter;// 去除锯齿
    /**
     * Holds one bounds rect per palette entry, in palette order. onLayout and onDraw index this
     * array and colorArr with the same i, so the two must keep the same length.
     */
    private Rect[] mRectList = null;
    /**
     * Cell-sized rect that follows the touch. setIndex reads its position, and setLocation
     * replaces it with a copy of the chosen cell.
     */
    private Rect mCurrentCheckedRect = new Rect();
    private final int mRoundRadius = CoreUtils.dpToPixel(3);
    private boolean mIsShowSelect = true;
    private final RectF mRectF = new RectF();
    private GestureDetector mGesDetector;
    private int mHalfItemWidth;
    //滑动状态
    private boolean mIsForced = false;
    private float mPositionX = -1;
    private boolean mIsMove = false;//依据是否在移动，判断是否在执行flying 和scroller
    /**
     * Time of the last accepted ACTION_DOWN, used to refuse a new press that comes within 400 ms
     * of it.
     */
    private long mDownTime = 0;
    // 回调
    private OnColorListener mColorListener;

    public ColorDragView(Context context) {
        this(context, null, 0);
    }

    public ColorDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (colorArr == null || colorArr.length == 0) {
            // Default palette, used when no colours are set. Its length fixes the cell count, the
            // measured width and the size of mRectList.
            colorArr = new int[]{
                    Color.parseColor("#999999"),
                    Color.parseColor("#666666"),
                    Color.parseColor("#000000"),
                    Color.BLUE,
                    Color.parseColor("#ffffff"),
                    Color.parseColor("#cccccc"),

                    Color.parseColor("#ffcdd2"),
                    Color.parseColor("#ff8a80"),
                    Color.parseColor("#fe5252"),
                    Color.parseColor("#fe0000"),
                    Color.parseColor("#ff1838"),
                    Color.parseColor("#b61c1c"),

                    Color.parseColor("#ffd9c6"),
                    Color.parseColor("#ffb18b"),
                    Color.parseColor("#fa864b"),
                    Color.parseColor("#ff7101"),
                    Color.parseColor("#ab4a37"),
                    Color.parseColor("#f9f3c3"),

                    Color.parseColor("#fff589"),
                    Color.parseColor("#ffde00"),
                    Color.parseColor("#ffbf17"),
                    Color.parseColor("#ab7433"),
                    Color.parseColor("#ffd9e8"),
                    Color.parseColor("#ffaac1"),

                    Color.parseColor("#ff619c"),
                    Color.parseColor("#fb00ff"),
                    Color.parseColor("#fe287e"),
                    Color.parseColor("#8f1e4a"),
                    Color.parseColor("#e7e2ff"),
                    Color.parseColor("#c5c4fe"),

                    Color.parseColor("#85808e"),
                    Color.parseColor("#9055ff"),
                    Color.parseColor("#42369a"),
                    Color.parseColor("#b7dcf6"),
                    Color.parseColor("#8fc2f4"),
                    Color.parseColor("#479df4"),

                    Color.parseColor("#047afe"),
                    Color.parseColor("#0024ff"),
                    Color.parseColor("#2d5094"),
                    Color.parseColor("#c0f1f5"),
                    Color.parseColor("#96e6ed"),
                    Color.parseColor("#61dce4"),

                    Color.parseColor("#00cce5"),
                    Color.parseColor("#016f88"),
                    Color.parseColor("#d3f1e9"),
                    Color.parseColor("#b6f5cb"),
                    Color.parseColor("#69f0ae"),
                    Color.parseColor("#00e676"),

                    Color.parseColor("#00ff55"),
                    Color.parseColor("#19893f"),
                    Color.parseColor("#e9eac8"),
                    Color.parseColor("#c3cf47"),
                    Color.parseColor("#899523"),
                    Color.parseColor("#517933"),

                    Color.parseColor("#3c5c37"),
                    Color.parseColor("#dad0ce"),
                    Color.parseColor("#b3a6a0"),
                    Color.parseColor("#88776d"),
                    Color.parseColor("#6b5a50"),
                    Color.parseColor("#4a4138"),

                    Color.parseColor("#efd2cc"),
                    Color.parseColor("#d37971"),
                    Color.parseColor("#a64f58"),
                    Color.parseColor("#f0c195"),
                    Color.parseColor("#dd9775"),
                    Color.parseColor("#bb7d56"),
                    Color.parseColor("#e9d8a4"),
                    Color.parseColor("#edc654"),
                    Color.parseColor("#c9a562"),
                    Color.parseColor("#c0c37e"),
                    Color.parseColor("#899b73"),
                    Color.parseColor("#4f6f58"),

                    Color.parseColor("#70a19d"),
                    Color.parseColor("#009488"),
                    Color.parseColor("#277f73"),
                    Color.parseColor("#90c2cd"),
                    Color.parseColor("#70bec2"),
                    Color.parseColor("#177e9d"),
                    Color.parseColor("#a4bdd3"),
                    Color.parseColor("#6b8fc1"),
                    Color.parseColor("#465773"),
                    Color.parseColor("#ceb7c9"),
                    Color.parseColor("#a9a3a8"),
                    Color.parseColor("#7e526d"),
            };
        }
        int len = colorArr.length;
        mRectList = new Rect[len];
        for (int i = 0; i < mRectList.length; i++) {
            mRectList[i] = new Rect();
        }
        mPaint.setAntiAlias(true);
        // Applied to the canvas in onDraw, adding anti-alias and bitmap-filter flags to every draw
        // call.
        mFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mSelectPaint.setAntiAlias(true);
        mSelectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mSelectPaint.setStrokeWidth(5);
        mSelectPaint.setColor(ContextCompat.getColor(context, R.color.flow_main));
        // Half the screen width in pixels. Only setSelectColor uses it, when computing its
        // returned offset.
        mWidth = CoreUtils.getMetrics().widthPixels / 2;
        mGesDetector = new GestureDetector(context, new OnPressGestureListener());
    }

    private void onActionUp() {
        mIsForced = false;
        setIndex();
    }

    /**
     * 判断在集合中的位置
     */
    private void setIndex() {
        // A cell matches when the checked rect's left is at most half a cell left of the cell's
        // left and its right stays under half a cell past the cell's right. Since the checked rect
        // is one cell wide and centred on x, this reduces to left <= x < right. With 20 px cells
        // starting at 8, x = 35 gives a checked rect of 25..45: cell 0 (8..28) fails because 45 >=
        // 38, and cell 1 (28..48) passes. If no cell matches, mIndex is kept and the rect snaps
        // back to it.
        for (int i = 0; i < mRectList.length; i++) {
            Rect rect = mRectList[i];
            if (mCurrentCheckedRect.left >= rect.left - mHalfItemWidth
                    && mCurrentCheckedRect.right < rect.right + mHalfItemWidth) {
                mIndex = i;
                break;
            }
        }
        setLocation();
    }

    private void setLocation() {
        //设定到合适位置
        Rect rect = mRectList[mIndex];
        // A fresh copy, so later offsetTo calls on the checked rect never move the cell bounds.
        mCurrentCheckedRect = new Rect(rect);
        // The listener hears only gestures in which onScroll has not fired. mIsMove is cleared
        // again at the next down and after ACTION_UP.
        if (null != mColorListener && !mIsMove) {
            mColorListener.onColor(colorArr[mIndex],mIndex);
        }
    }

    public int getColor() {
        if (colorArr != null && mIndex >= 0 && colorArr.length > mIndex) {
            return colorArr[mIndex];
        }
        return Color.BLACK;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mFilter); // 设置毛边过滤
        int i;
        // The first and last cells get rounded outer corners. drawRoundRect rounds all four
        // corners, then a radius-wide plain rect repaints the inner edge square so it meets the
        // neighbouring cell without a gap.
        mRectF.set(mRectList[0]);
        mPaint.setColor(colorArr[0]);
        canvas.drawRoundRect(mRectF, mRoundRadius, mRoundRadius, mPaint);
        canvas.drawRect(mRectF.right - mRoundRadius, mRectF.top, mRectF.right, mRectF.bottom, mPaint);
        int lastIndex = mRectList.length - 1;
        // Middle cells are plain rects. With a one-colour palette this loop is skipped and cell 0
        // is painted twice.
        for (i = 1; i < lastIndex; i++) {
            mPaint.setColor(colorArr[i]);
            canvas.drawRect(mRectList[i], mPaint);
        }
        mRectF.set(mRectList[lastIndex]);
        mPaint.setColor(colorArr[lastIndex]);
        canvas.drawRoundRect(mRectF, mRoundRadius, mRoundRadius, mPaint);
        canvas.drawRect(mRectF.left, mRectF.top, mRectF.left + mRoundRadius, mRectF.bottom, mPaint);
        //draw cur select
        if (mIsShowSelect&&mIndex>=0 && mIndex < mRectList.length) {
            mRectF.set(mRectList[mIndex]);
            // The highlight is the selected cell grown 4 px on each side and filled with that
            // cell's own colour. The paint's 5 px stroke widens it further, so it sits over its
            // neighbours.
            mRectF.set(
                    mRectF.left - 4,
                    mRectF.top - 4,
                    mRectF.right + 4,
                    mRectF.bottom + 4);

            mSelectPaint.setColor(colorArr[mIndex]);
            canvas.drawRoundRect(mRectF, mRoundRadius, mRoundRadius, mSelectPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mHalfItemWidth = mItemWidth / 2;
        int len = colorArr.length;
        // Cells start 8 px in from the left and top and stop 8 px above the bottom, each placed
        // directly after the previous one. For example, 20 px cells give 8..28, then 28..48, and
        // so on.
        int space = 8;
        int leftS = 1 * space;
        for (int i = 0; i < len; i++) {
            mRectList[i].set(leftS, space, leftS + mItemWidth, getHeight() - space);
            leftS = leftS + mItemWidth;
        }
        // Clamping here turns a stored index of -1, or one past the end from setSelectColor or
        // setSelectIndex, into a valid cell before the checked rect is copied from it.
        mIndex = Math.max(0, Math.min(mIndex, mRectList.length - 1));
        int index = mIndex;
        mCurrentCheckedRect.set(mRectList[index]);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is fixed by the palette size whatever the width spec says. Height takes the size
        // the parent offers.
        setMeasuredDimension(mItemWidth * colorArr.length, MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A second press within 400 ms is refused. Returning false on ACTION_DOWN means this
            // view does not receive the rest of that gesture.
            if (System.currentTimeMillis() - mDownTime < 400) {
                return false;
            }
            mDownTime = System.currentTimeMillis();
        }
        // The detector runs before the ACTION_UP check. A tap or fling that already resolved the
        // selection has cleared mIsForced, so the block below is skipped.
        mGesDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            if (mIsForced) {
                mPositionX = event.getX();
                // Handles a drag that ended without a tap or fling: the checked rect is centred on
                // the release x and resolved there.
                mCurrentCheckedRect.offsetTo((int) mPositionX - mItemWidth / 2, mCurrentCheckedRect.top);
                onActionUp();
            }
            mIsMove = false;
        }
        invalidate();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setChangedListener(OnColorListener listener) {
        mColorListener = listener;
    }

    /**
     * {@link OnColorListener} 回调接口
     */
    public interface OnColorListener {
        void onColor(int color,int index);
    }


    /**
     * Sets the index with no range check and no listener call. onDraw and getColor guard the
     * range, and the next onLayout clamps it.
     */
    public void setSelectIndex(int index) {
        this.mIndex = index;
        invalidate();
    }

    private int mWidth;

    /**
     * Selects the first palette entry equal to color and returns that cell's x (index times cell
     * width) minus half the screen width, floored at 0. With 60 px cells and mWidth 540, index 20
     * gives 660 and index 5 gives 0. With no match, mIndex stays -1 and the result is computed
     * from the previous index; the listener is not called.
     */
    public int setSelectColor(int color) {
        int old = mIndex;
        mIndex = -1;
        for (int i = 0; i < colorArr.length; i++) {
            if (colorArr[i] == color) {
                this.mIndex = i;
                break;
            }
        }
        invalidate();
        return Math.max(mIndex >= 0 ? mIndex * mItemWidth - mWidth :
                old * mItemWidth - mWidth, 0);
    }

    public void setShowSelect(boolean showSelect) {
        this.mIsShowSelect = showSelect;
    }

    private class OnPressGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Each gesture starts unresolved and unscrolled. The checked rect is centred on the
            // press x, so a tap or fling resolves at the press point.
            mIsMove = false;
            mIsForced = true;
            mPositionX = e.getX();
            mCurrentCheckedRect.offsetTo((int) mPositionX - mItemWidth / 2, mCurrentCheckedRect.top);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only marks the gesture as a drag. The checked rect is not moved here, so the release
            // position is applied later in onTouchEvent.
            mIsMove = true;
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Resolves at the position set in onDown, because onScroll does not update the checked
            // rect.
            onActionUp();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // mPositionX is stored here, but setIndex reads the checked rect, which still holds
            // the onDown position.
            mPositionX = e.getX();
            onActionUp();
            return false;
        }
    }

}
