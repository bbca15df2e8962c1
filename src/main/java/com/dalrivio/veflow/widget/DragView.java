/*
 * Draws a rotatable selection frame and lets the user move, resize and rotate it with one or two
 * fingers, reporting every change to an OnDragListener. The frame's state is mShowRect plus mAngle
 * in degrees. onTouchEvent changes that state, limitArea and limitSize clamp it, and onDraw paints
 * the rotated outline, the corner handles and the optional overlays. Snapping to right angles or
 * to the listener's width or height sets correctAngle, and a handler message clears it 500 ms
 * later. A listener must be set and setControl(false) called before any touch is handled.
 */
package com.dalrivio.veflow.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.veflow.R;
import com.dalrivio.veflow.bean.info.AreaInfo;

import app.media.GestureGeometry;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Both constructors take an AttributeSet and run init, which builds the paints and matrices and
 * decodes every control bitmap once up front.
 */
public class DragView extends View {

    /**
     * Message code posted 500 ms after each snap; when handleAngleMessage receives it,
     * correctAngle is cleared and the snap hold ends.
     */
    private static final int MSG_ANGLE = 22;
    /**
     * Inset in pixels for limitArea mode 0, which keeps the frame's centre at least 20 px inside
     * the listener's left, right, top and bottom edges.
     */
    private static final float LIMIT_LR = 20f;
    private static final float LIMIT_TB = 20f;
    /**
     * Size bounds for limitSize, taken as multiples of the listener's width and height.
     */
    private static final float MIN_SCALE = 0.001f;
    private static final float MAX_SCALE = 30000f;
    /**
     * Used only when drawing: drawFrame enlarges a frame whose shorter side is under 30 px so the
     * outline stays visible. For example, a 10x100 rect is drawn at 30x300 while mShowRect itself
     * keeps its size.
     */
    private static final float LIMIT_MIN_SIDE = 30f;//较短边最小尺寸
    private static final float LIMIT_MAX_SIDE = 2560f;//较长边最大尺寸

    //角度吸附范围
    private static final int ANGLE_ENABLED = 30;
    /**
     * Built on the looper of the constructing thread, so the view has to be created on a thread
     * that has one, normally the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.myLooper(), this::handleAngleMessage);

    private DragView.OnDragListener mListener;
    //框
    private RectF mShowRect;
    //显示角度
    private boolean mShowAngle = false;
    /**
     * Rotation in degrees. Touch handling and setData bring it into [0, 360) with (angle + 360) %
     * 360, but setAngle stores its value unchanged.
     */
    private float mAngle = 0;
    private Paint mTextPain;
    /**
     * Cycles through 0, 1 and 2 to pick the left, mid or right align bitmap; it starts at 1 to
     * match the mid bitmap decoded in init.
     */
    private int mTextAlign = 1;

    //为true时不响应触摸
    private boolean mIsControl = true;
    //是否可旋转
    private boolean mIsRotation = false;
    private boolean mIsDelete = false;
    private boolean mIsAlign = false;
    private boolean mIsEdit = false;

    //Bitmap
    private Bitmap mRotationImgBtn = null;
    private Bitmap mDeleteBitmap = null;
    private Bitmap mAlignBitmap = null;
    private Bitmap mEditBitmap = null;
    //Bitmap显示框
    private final RectF mRotationRectF = new RectF();
    private final RectF mDelRectF = new RectF();
    private final RectF mAlignRectF = new RectF();
    private final RectF mEditRectF = new RectF();
    //旋转Rect
    private RectF mFrameRect;
    private Matrix mMatrix;
    //限制的Rect
    private final RectF mLimitRectF = new RectF();
    /**
     * When false, both gestures only scale: no rotation, no right-angle snapping, and no size
     * snapping in limitSize.
     */
    private boolean mEnabledAngle = true;
    //是否按尺寸变化
    private boolean mEnabledProportion = false;
    //是否显示其他对象
    private boolean mIsOtherShow = false;
    /**
     * Scratch rect reused for each overlay area, both when drawing in drawFrame and when hit
     * testing on release.
     */
    private final RectF mOtherAreaRectF = new RectF();
    /**
     * Areas whose rectF is measured relative to the frame, so 0 maps to the frame's left or top
     * edge and 1 to its right or bottom edge; each one also carries its own extra rotation.
     */
    private final ArrayList<AreaInfo> mAreaList = new ArrayList<>();
    //当前选中对象位置
    private int mOtherIndex = -1;
    /**
     * Layout rects for the suggestion icons. drawArea fills them only while mAvatarRectF still has
     * zero width, so they are computed once and then kept.
     */
    private final RectF mAvatarRectF = new RectF();
    private final RectF mLikeRectF = new RectF();
    private final RectF mCommentRectF = new RectF();
    private final RectF mShareRectF = new RectF();
    private final RectF mMusicRectF = new RectF();
    private final RectF mDescRectF = new RectF();
    private Bitmap mAvatarBitmap;
    private Bitmap mLikeBitmap;
    private Bitmap mCommentBitmap;
    private Bitmap mShareBitmap;
    private Bitmap mMusicBitmap;
    private Bitmap mInfoBitmap;
    private boolean mHideSuggestion = false;
    private boolean mDashed = false;
    private Paint mPaint;
    private Paint mDottedLinePaint;
    private DashPathEffect mEffect;

    /**
     * Turns the position clamping in limitArea on or off; mLimitAreaMode picks which rule is used.
     */
    private boolean mIsLimitArea = true;
    //限制区域的类型 0中心点区域 1全区域
    private int mLimitAreaMode = 0;
    //主色调
    private int mMainColor = Color.WHITE;
    //不显示三等分线
    private boolean mIsHideTrisectionLine = true;
    /**按下的坐标点**/
    private final PointF downPoint = new PointF();
    /**
     * Snapshot of mShowRect taken when a gesture starts. Scaling always maps from this snapshot,
     * so successive MOVE events do not compound; limitSize also reads it to see how far the
     * starting size was from the snap target.
     */
    private final RectF tempRectF = new RectF();
    //是否处于吸附状态
    private boolean correctAngle = false;
    /**
     * Finger-line angle in whole degrees from GestureGeometry at the start of a two-finger
     * gesture, re-based once the dead zone is crossed or after a snap.
     */
    private int startAngle = 0;
    //两点缩放
    private boolean twoPoint = false;
    private float tempAngle = 0;
    private float scale = 1;
    /**
     * Two-finger rotation starts only after the fingers have turned more than ANGLE_ENABLED (30)
     * degrees. startAngle is then re-based so the frame does not jump by those 30 degrees.
     */
    private boolean angleThreshold = false;

    /**
     * Separate width and height factors, used only in proportion mode while the rotation handle is
     * dragged.
     */
    private float scaleWidth = 1;
    private float scaleHeight = 1;

    /**
     * Hit-test results stored on ACTION_DOWN; on ACTION_UP they decide whether to delete, align,
     * edit or report a click.
     */
    private boolean isDeleteClick = false;
    private boolean isAlignClick = false;
    private boolean isEditClick = false;
    private boolean isRotationClick = false;
    private boolean isItemClick = false;

    private boolean isMove = false;
    private Context mContext;

    /**
     * Distance between the two fingers when the pinch started; the current distance divided by it
     * gives the scale.
     */
    private double startLen;
    /**
     * Set to the -1000 sentinel after a rotation-handle snap, so the next single-finger MOVE
     * re-bases downPoint, tempAngle and tempRectF. downPoint uses the same sentinel for two-finger
     * gestures.
     */
    private final PointF prePointF = new PointF(0f, 0f);
    /**
     * True only while a move is in progress; drawArea shows the suggestion icons only then.
     */
    private boolean isOnScreen = false;

    public DragView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Returning false lets Handler still run its own handleMessage, which does nothing here.
     */
    private boolean handleAngleMessage(Message message) {
        if (message.what == MSG_ANGLE) {
            correctAngle = false;
        }
        return false;
    }

    /**
     * Draws the suggestion icons only when they are not hidden, a move is in progress and the view
     * is 9:16 within 0.001. A 1080x1920 view gives 0.5625 and passes.
     */
    private void drawArea(Canvas canvas) {
        float ratio = getWidth() * 1f / getHeight();
        if (!mHideSuggestion && isOnScreen && !(Math.abs(ratio - 0.5625f) > 0.001f)) {
            // All sizes are fractions of the view height, except tHeight, which is a fraction of
            // the width. For a 1920 px tall view this gives margin 66, vMargin and hMargin 99, and
            // an icon height of 135.
            if (mAvatarRectF.width() == 0) {
                float margin = getHeight() * 0.034375f;
                float vMargin = getHeight() * 0.0515625f;
                float hMargin = getHeight() * 0.0515625f;
                float bHeight = getHeight() * 0.0703125f;
                float bWidth = getHeight() * 0.0776F;
                float tHeight = getWidth() * 0.7222F;
                float tWidth = getHeight() * 0.21875f;
                // The icon column sits 30 px in from the right edge. Its centre is hMargin/2 to
                // the left of that, and share, comment and like are each hMargin wide around it.
                float mRight = getWidth() - 30;

                float mCenter = mRight - hMargin / 2;
                float mLeft = mCenter - hMargin / 2;
                float mWRight = mCenter + hMargin / 2;

                mMusicRectF.set(mCenter - bHeight / 2, getHeight() - margin - bHeight, mCenter + bHeight / 2, getHeight() - margin);
                // Each icon is stacked above the previous one with a vMargin gap, working upward
                // from the music icon at the bottom.
                mShareRectF.set(mLeft, mMusicRectF.top - hMargin - vMargin, mWRight, mMusicRectF.top - vMargin);
                mCommentRectF.set(mLeft, mShareRectF.top - hMargin - vMargin, mWRight, mShareRectF.top - vMargin);
                mLikeRectF.set(mLeft, mCommentRectF.top - hMargin - vMargin, mWRight, mCommentRectF.top - vMargin);
                mAvatarRectF.set(mCenter - bWidth / 2, mLikeRectF.top - bWidth - vMargin, mCenter + bWidth / 2, mLikeRectF.top - vMargin);

                // The description block is anchored at the bottom-left and sized from the width
                // (tHeight) and the height (tWidth).
                mDescRectF.set(0, getHeight() - tWidth - margin, tHeight, getHeight() - margin);
            }
            canvas.drawBitmap(mAvatarBitmap, null, mAvatarRectF, null);
            canvas.drawBitmap(mLikeBitmap, null, mLikeRectF, null);
            canvas.drawBitmap(mCommentBitmap, null, mCommentRectF, null);
            canvas.drawBitmap(mShareBitmap, null, mShareRectF, null);
            canvas.drawBitmap(mMusicBitmap, null, mMusicRectF, null);
            canvas.drawBitmap(mInfoBitmap, null, mDescRectF, null);
        }
    }

    /**
     * Scales a copy of mShowRect into mFrameRect so it stays visible, then rotates the canvas by
     * mAngle about its centre. The overlays and handles are therefore drawn in unrotated frame
     * coordinates, which is what isContains relies on when it maps touches back.
     */
    private void drawFrame(Canvas canvas) {
        float scale = 1.0f;
        // The shorter side is raised to 30 px, or else the longer side is capped at 2560 px. A
        // 20x200 rect gets scale 1.5; a 3000x100 rect keeps its height and gets 2560/3000 ≈ 0.853.
        if (mShowRect.width() > mShowRect.height()) {
            if (mShowRect.height() < LIMIT_MIN_SIDE) {
                scale = LIMIT_MIN_SIDE / mShowRect.height();
            } else {
                if (mShowRect.width() > LIMIT_MAX_SIDE) {
                    scale = LIMIT_MAX_SIDE / mShowRect.width();
                }
            }
        } else {
            if (mShowRect.width() < LIMIT_MIN_SIDE) {
                scale = LIMIT_MIN_SIDE / mShowRect.width();
            } else {
                if (mShowRect.height() > LIMIT_MAX_SIDE) {
                    scale = LIMIT_MAX_SIDE / mShowRect.height();
                }
            }
        }
        // Scaling about mShowRect's centre leaves the centre in place, so the rotation pivot is
        // the same point that isContains rotates touches around.
        mMatrix.reset();
        mMatrix.postScale(scale, scale, mShowRect.centerX(), mShowRect.centerY());
        mMatrix.mapRect(mFrameRect, mShowRect);
        //绕中心旋转
        float centerX = mFrameRect.centerX();
        float centerY = mFrameRect.centerY();
        mMatrix.reset();
        mMatrix.postRotate(mAngle, centerX, centerY);
        canvas.save();
        canvas.concat(mMatrix);
        // The path effect is set on every draw because the trisection branch changes mPaint's
        // effect and then clears it.
        mPaint.setPathEffect(mDashed ? mEffect : null);
        canvas.drawRect(mFrameRect, mPaint);
        //绘制其他区域
        if (mIsOtherShow && mAreaList.size() > 0) {
            for (int i = 0; i < mAreaList.size(); i++) {
                AreaInfo item = mAreaList.get(i);
                // Each area is saved and restored on its own, so its extra rotation does not add
                // up with the next area's.
                int count = canvas.save();
                if (i == mOtherIndex) {
                    mDottedLinePaint.setColor(mMainColor);
                } else {
                    mDottedLinePaint.setColor(Color.WHITE);
                }
                // Maps the relative area onto mShowRect. For example, a frame with left 100 and
                // width 400 and an item left of 0.25 gives a left of 200.
                mOtherAreaRectF.set(
                        (mShowRect.left + item.getRectF().left * mShowRect.width()),
                        (mShowRect.top + item.getRectF().top * mShowRect.height()),
                        (mShowRect.left + item.getRectF().right * mShowRect.width()),
                        (mShowRect.top + item.getRectF().bottom * mShowRect.height()));
                // The item's own angle is applied about the frame centre, on top of the frame
                // rotation already on the canvas.
                mMatrix.reset();
                mMatrix.postRotate(item.getAngle(), mFrameRect.centerX(), mFrameRect.centerY());
                canvas.concat(mMatrix);
                mMatrix.reset();
                // The same visibility scale as the frame is applied, so each overlay stays aligned
                // with the drawn outline.
                mMatrix.postScale(scale, scale, mShowRect.centerX(), mShowRect.centerY());
                mMatrix.mapRect(mOtherAreaRectF, mOtherAreaRectF);
                canvas.drawRect(mOtherAreaRectF, mDottedLinePaint);
                canvas.restoreToCount(count);
            }
        } else {
            if (!mIsHideTrisectionLine) {
                mPaint.setPathEffect(mEffect);
                // Thirds of the drawn frame; two vertical and two horizontal dashed lines split it
                // into a 3x3 grid.
                float p1 = mFrameRect.width() / 3;
                float p2 = mFrameRect.height() / 3;
                //竖三等分
                canvas.drawLine(mFrameRect.left + p1, mFrameRect.top, mFrameRect.left + p1, mFrameRect.bottom, mPaint);
                canvas.drawLine(mFrameRect.left + p1 * 2, mFrameRect.top, mFrameRect.left + p1 * 2, mFrameRect.bottom, mPaint);
                //横三等分
                canvas.drawLine(mFrameRect.left, mFrameRect.top + p2, mFrameRect.right, mFrameRect.top + p2, mPaint);
                canvas.drawLine(mFrameRect.left, mFrameRect.top + p2 * 2, mFrameRect.right, mFrameRect.top + p2 * 2, mPaint);
                mPaint.setPathEffect(null);
            }
        }
        // Handles are centred on the frame's corners: rotation at bottom-right, delete at
        // top-left, align at bottom-left, edit at top-right. A disabled handle gets an empty rect,
        // which RectF.contains never matches, so touches cannot hit it.
        if (mIsRotation) {
            mRotationRectF.set(mFrameRect.right - mRotationImgBtn.getWidth() / 2f,
                    mFrameRect.bottom - mRotationImgBtn.getHeight() / 2f,
                    (mFrameRect.right + mRotationImgBtn.getWidth() / 2f),
                    (mFrameRect.bottom + mRotationImgBtn.getWidth() / 2f));
            canvas.drawBitmap(mRotationImgBtn, null, mRotationRectF, null);
        } else {
            mRotationRectF.set(0, 0, 0, 0);
        }
        if (mIsDelete) {
            mDelRectF.set(mFrameRect.left - mDeleteBitmap.getWidth() / 2f, mFrameRect.top - mDeleteBitmap.getHeight() / 2f,
                    mFrameRect.left + mDeleteBitmap.getWidth() / 2f,
                    mFrameRect.top + mDeleteBitmap.getWidth() / 2f);
            canvas.drawBitmap(mDeleteBitmap, null, mDelRectF, null);
        } else {
            mDelRectF.set(0, 0, 0, 0);
        }
        if (mIsAlign) {
            mAlignRectF.set(mFrameRect.left - mAlignBitmap.getWidth() / 2f, mFrameRect.bottom - mAlignBitmap.getHeight() / 2f,
                    mFrameRect.left + mAlignBitmap.getWidth() / 2f,
                    mFrameRect.bottom + mAlignBitmap.getWidth() / 2f);
            canvas.drawBitmap(mAlignBitmap, null, mAlignRectF, null);

        } else {
            mAlignRectF.set(0, 0, 0, 0);
        }
        if (mIsEdit) {
            mEditRectF.set(mFrameRect.right - mEditBitmap.getWidth() / 2f, mFrameRect.top - mEditBitmap.getHeight() / 2f,
                    mFrameRect.right + mEditBitmap.getWidth() / 2f,
                    mFrameRect.top + mEditBitmap.getWidth() / 2f);
            canvas.drawBitmap(mEditBitmap, null, mEditRectF, null);
        } else {
            mEditRectF.set(0, 0, 0, 0);
        }
        // Undoes the rotation applied by canvas.concat at the top of this method.
        canvas.restore();
    }

    /**
     * Sets up everything the draw and touch paths use later: the shared mMatrix, the outline
     * paint, the angle text paint, the overlay paint and all the bitmaps.
     */
    private void init(Context context) {
        this.mContext = context;
        mShowRect = new RectF();
        mFrameRect = new RectF();
        mMatrix = new Matrix();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3f);
        mPaint.setColor(Color.WHITE);
        mTextPain = new Paint();
        mTextPain.setAntiAlias(true);
        mTextPain.setColor(Color.WHITE);
        mTextPain.setTextAlign(Paint.Align.CENTER);
        // The angle readout is 16 dp, converted to pixels with CoreUtils.dip2px.
        mTextPain.setTextSize(CoreUtils.dip2px(mContext, 16f));
        mMainColor = ContextCompat.getColor(context, R.color.flow_main);

        mDottedLinePaint = new Paint();
        mDottedLinePaint.setAntiAlias(true);
        mDottedLinePaint.setStyle(Paint.Style.STROKE);
        mDottedLinePaint.setColor(Color.WHITE);
        mDottedLinePaint.setStrokeWidth(2f);
        // Overlay areas use their own dash pattern of 10 on and 5 off with a grey shadow; their
        // colour is switched per area in drawFrame.
        mDottedLinePaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
        mDottedLinePaint.setShadowLayer(1, 1, 1, 0xff888888);

        // Control bitmaps are decoded once here. Only the align bitmap is decoded again, when the
        // alignment changes.
        mRotationImgBtn = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_drag_controller);
        mDeleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_drag_delete);
        mAlignBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_drag_mid);
        mEditBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_drag_edit);
        // Dash pattern of 13 on and 6 off, shared by the dashed frame outline and the trisection
        // lines.
        mEffect = new DashPathEffect(new float[]{13, 6}, 0);
        mAvatarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_area_avatar);
        mLikeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_area_like);
        mCommentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_area_comment);
        mShareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_area_share);
        mMusicBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_area_music);
        mInfoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_area_desc);
    }

    /**
     * Rotates the touch point by -mAngle about mShowRect's centre into the frame's unrotated space
     * and then does a plain contains test. With centre (0,0) and angle 90, touch (0,10) maps to
     * (10,0). It overwrites the shared mMatrix, which drawFrame resets before use.
     */
    private boolean isContains(float mAngle, RectF rectF, float x, float y) {
        float[] dpoint = new float[]{x, y};
        mMatrix.reset();
        mMatrix.postRotate(-mAngle, mShowRect.centerX(), mShowRect.centerY());
        mMatrix.mapPoints(dpoint, dpoint);
        return rectF.contains(dpoint[0], dpoint[1]);
    }

    /**
     * Mode 1 only stops the frame from leaving the view entirely. For example, right = -50 shifts
     * it 50 px so its right edge sits at 0. Any other mode clamps the frame's centre into
     * mLimitRectF.
     */
    private void limitArea(float w, float h) {
        //限制显示区域
        if (mIsLimitArea) {
            if (mLimitAreaMode == 1) {
                if (mShowRect.right < 0) {
                    mShowRect.offset(-mShowRect.right, 0);
                } else if (mShowRect.left > w) {
                    mShowRect.offset(w - mShowRect.left, 0);
                }
                if (mShowRect.bottom < 0) {
                    mShowRect.offset(0, -mShowRect.bottom);
                } else if (mShowRect.top > h) {
                    mShowRect.offset(0, h - mShowRect.top);
                }
            } else {
                // mLimitRectF is built from w and h on the first call only; later calls reuse it
                // unchanged.
                if (mLimitRectF.width() == 0) {
                    mLimitRectF.set(LIMIT_LR, LIMIT_TB, (w - LIMIT_LR), (h - LIMIT_TB));
                }
                if (mShowRect.centerX() < mLimitRectF.left) {
                    mShowRect.offset(mLimitRectF.left - mShowRect.centerX(), 0);
                } else if (mShowRect.centerX() > mLimitRectF.right) {
                    mShowRect.offset(mLimitRectF.right - mShowRect.centerX(), 0);
                }
                if (mShowRect.centerY() < mLimitRectF.top) {
                    mShowRect.offset(0, mLimitRectF.top - mShowRect.centerY());
                } else if (mShowRect.centerY() > mLimitRectF.bottom) {
                    mShowRect.offset(0, mLimitRectF.bottom - mShowRect.centerY());
                }
            }
        }
    }

    /**
     * With changScale true (pinch) the size is corrected about the centre; with false (handle drag
     * or setData) the top-left stays fixed. It then snaps the size to the listener's width or
     * height when the frame sits at a right angle.
     */
    private void limitSize(boolean changScale) {
        float w = mListener.getWidth();
        float h = mListener.getHeight();
        //边界值15
        boolean mWCorrect = Math.abs(tempRectF.width() - w) > 15;
        boolean mHCorrect = Math.abs(tempRectF.height() - h) > 15;
        boolean mW2hCorrect = Math.abs(tempRectF.width() - h) > 15;
        boolean mH2wCorrect = Math.abs(tempRectF.height() - w) > 15;
        // Aspect ratio of the rect before correction, used to rebuild the other side whenever one
        // side is forced.
        float ratio = mShowRect.width() / mShowRect.height();
        //尺寸限制
        if (mShowRect.width() < w * MIN_SCALE) {
            float h1 = h * MIN_SCALE;
            float w1 = h1 / ratio;
            if (changScale) {
                mShowRect.set(mShowRect.centerX() - h1 / 2f, mShowRect.centerY() - w1 / 2f,
                        mShowRect.centerX() + h1 / 2f, mShowRect.centerY() + w1 / 2f);
            } else {
                mShowRect.set(mShowRect.left, mShowRect.top, mShowRect.left + h1, mShowRect.top + h1 / ratio);
            }
        } else if (mShowRect.height() < h * MIN_SCALE) {
            float h2 = h * MIN_SCALE;
            float w2 = h2 * ratio;
            if (changScale) {
                mShowRect.set(mShowRect.centerX() - w2 / 2f, mShowRect.centerY() - h2 / 2f,
                        mShowRect.centerX() + w2 / 2f, mShowRect.centerY() + h2 / 2f);
            } else {
                mShowRect.set(mShowRect.left, mShowRect.top, mShowRect.left + w2, mShowRect.top + h2);
            }
        } else if (mShowRect.width() > w * MAX_SCALE) {
            float w2 = h * MAX_SCALE;
            float h2 = w2 / ratio;
            if (changScale) {
                mShowRect.set(mShowRect.centerX() - w2 / 2f, mShowRect.centerY() - h2 / 2f,
                        mShowRect.centerX() + w2 / 2f, mShowRect.centerY() + h2 / 2f);
            } else {
                mShowRect.set(mShowRect.left, mShowRect.top, mShowRect.left + w2, mShowRect.top + w2 / ratio);
            }
        } else if (mShowRect.height() > h * MAX_SCALE) {
            float h1 = h * MAX_SCALE;
            float w1 = h1 * ratio;
            if (changScale) {
                mShowRect.set(mShowRect.centerX() - w1 / 2f, mShowRect.centerY() - h1 / 2f,
                        mShowRect.centerX() + w1 / 2f, mShowRect.centerY() + h1 / 2f);
            } else {
                mShowRect.set(mShowRect.left, mShowRect.top, mShowRect.left + w1, mShowRect.top + h1);
            }
        }
        //角度吸附
        if (mEnabledAngle) {
            // Size snapping works only at exact 0, 180, 90 or 270 degrees, values that the angle
            // snapping in onTouchEvent produces exactly.
            if (Math.abs(mAngle) == 0 || Math.abs(mAngle) == 180) {
                // If the width is within 15 px (ANGLE_ENABLED / 2 in int maths) of w, both sides
                // move equally. For w 1080 and a 1070x535 rect, centerX is -5, so the width
                // becomes 1080; centerY is -2.5, so the height becomes 540 and keeps the ratio.
                if (mWCorrect && Math.abs(mShowRect.width() - w) < ANGLE_ENABLED / 2) {
                    float centerX = (mShowRect.width() - w) / 2;
                    float centerY = (mShowRect.height() - w / (mShowRect.width() / mShowRect.height())) / 2;
                    mShowRect.left += centerX;
                    mShowRect.right -= centerX;
                    mShowRect.top += centerY;
                    mShowRect.bottom -= centerY;
                    vibration();
                    correctAngle = true;
                    // After a snap it vibrates and holds correctAngle for 500 ms. The downPoint
                    // sentinel makes the next two-finger MOVE re-base startLen and tempRectF on
                    // the snapped rect.
                    mHandler.sendEmptyMessageDelayed(MSG_ANGLE, 500);
                    downPoint.set(-1000f, -1000f);
                } else if (mHCorrect && Math.abs(mShowRect.height() - h) < ANGLE_ENABLED / 2) {
                    float centerX = (mShowRect.width() - h * (mShowRect.width() / mShowRect.height())) / 2;
                    float centerY = (mShowRect.height() - h) / 2;
                    mShowRect.left += centerX;
                    mShowRect.right -= centerX;
                    mShowRect.top += centerY;
                    mShowRect.bottom -= centerY;
                    vibration();
                    correctAngle = true;
                    mHandler.sendEmptyMessageDelayed(MSG_ANGLE, 500);
                    downPoint.set(-1000f, -1000f);
                }
            } else if (Math.abs(mAngle) == 90 || Math.abs(mAngle) == 270) {
                // At 90 or 270 degrees the rect is turned on screen, so its width is compared with
                // h and its height with w.
                if (mW2hCorrect && Math.abs(mShowRect.width() - h) < ANGLE_ENABLED / 2) {
                    float centerX = (mShowRect.width() - h) / 2;
                    float centerY = (mShowRect.height() - h / (mShowRect.width() / mShowRect.height())) / 2;
                    mShowRect.left += centerX;
                    mShowRect.right -= centerX;
                    mShowRect.top += centerY;
                    mShowRect.bottom -= centerY;
                    vibration();
                    correctAngle = true;
                    mHandler.sendEmptyMessageDelayed(MSG_ANGLE, 500);
                    downPoint.set(-1000f, -1000f);
                } else if (mH2wCorrect && Math.abs(mShowRect.height() - w) < ANGLE_ENABLED / 2) {
                    float centerX = (mShowRect.width() - w * (mShowRect.width() / mShowRect.height())) / 2;
                    float centerY = (mShowRect.height() - w) / 2;
                    mShowRect.left += centerX;
                    mShowRect.right -= centerX;
                    mShowRect.top += centerY;
                    mShowRect.bottom -= centerY;
                    vibration();
                    correctAngle = true;
                    mHandler.sendEmptyMessageDelayed(MSG_ANGLE, 500);
                    downPoint.set(-1000f, -1000f);
                }
            }
        }
    }

    /**
     * Vibrates for 40 ms, using VibrationEffect on API 26 and up and the older vibrate(long) below
     * that; returns quietly if there is no vibrator service.
     */
    private void vibration() {
        //获取系统振动服务
        Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        //震动40ms
        if (vib == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            vib.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vib.vibrate(40);
        }
    }

    public float getAngle() {
        return mAngle;
    }

    /**
     * Returns a new PointF each time, so changing it does not move the frame.
     */
    public PointF getCenter() {
        return new PointF(mShowRect.centerX(), mShowRect.centerY());
    }

    /**
     * Returns the live rect; changing it directly moves the frame without going through limitArea
     * or limitSize.
     */
    public RectF getShowRect() {
        return mShowRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero-width rect, as left by reset, draws nothing, not even the suggestion icons.
        if (mShowRect.width() <= 0) {
            return;
        }
        drawArea(canvas);
        drawFrame(canvas);
        if (mShowAngle) {
            // The angle is drawn rounded to whole degrees, centred horizontally at y = 130.
            canvas.drawText(String.format(Locale.CHINA, "%.0f°", mAngle), getWidth() / 2f, 130, mTextPain);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch reach views below when there is no listener or control is
        // locked.
        if (null == mListener || mIsControl) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        int dealtPoint = event.getPointerCount();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mListener.onTouchDown();
        }
        // The clamping bounds come from the listener, not from this view's own size.
        float w = mListener.getWidth();
        float h = mListener.getHeight();
        // The two-finger path masks the action to pick up pointer events; the single-finger path
        // compares the raw action, which matches only events for pointer 0.
        if (dealtPoint == 2) {
            switch (action & MotionEvent.ACTION_MASK) {
                // When the second finger lands, any snap hold is dropped and the starting spacing,
                // angle, rect and rotation dead zone are recorded.
                case MotionEvent.ACTION_POINTER_DOWN:
                    correctAngle = false;
                    twoPoint = true;
                    tempAngle = mAngle;
                    tempRectF.set(mShowRect);
                    startLen = GestureGeometry.INSTANCE.getSpacing(event, 1.0);
                    startAngle = GestureGeometry.INSTANCE.getRotationAngle(event, 0);
                    angleThreshold = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    //计算双指之间的距离
                    double movelen = GestureGeometry.INSTANCE.getSpacing(event, 1.0);
                    // After a snap, downPoint holds the -1000 sentinel, so this first MOVE
                    // re-bases everything on the snapped rect and clears the sentinel to (0,0).
                    if (downPoint.x == -1000f && downPoint.y == -1000f) {
                        startLen = movelen;
                        startAngle = GestureGeometry.INSTANCE.getRotationAngle(event, 0);
                        tempAngle = mAngle;
                        tempRectF.set(mShowRect);
                        downPoint.set(0, 0);
                    }
                    // During a snap hold the scale stays at 1 unless the pinch changes by more
                    // than 30%. Going from 200 px to 280 px apart gives 1.4, which ends the hold
                    // and applies the scale.
                    float currentScale = (float) (movelen / startLen);
                    if (correctAngle && (currentScale < 0.7 || currentScale > 1.3)) {
                        mHandler.removeMessages(MSG_ANGLE);
                        correctAngle = false;
                        scale = currentScale;
                    } else if (!correctAngle) {
                        scale = currentScale;
                    } else {
                        scale = 1;
                    }
                    float angle = tempAngle;
                    if (mEnabledAngle) {
                        int movedangle = GestureGeometry.INSTANCE.getRotationAngle(event, 0) - startAngle;
                        // Inside the 30 degree dead zone the angle stays at tempAngle. Crossing it
                        // re-bases startAngle, so rotation then follows the fingers from zero.
                        if (!angleThreshold && Math.abs(movedangle) > ANGLE_ENABLED) {
                            //跨度大于阈值后才开始旋转
                            angleThreshold = true;
                            startAngle = GestureGeometry.INSTANCE.getRotationAngle(event, 0);
                            movedangle = 0;
                        }
                        angle = tempAngle + (angleThreshold ? movedangle : 0);
                        //旋转角度大于 角度吸附 取消角度磁吸
                        if (correctAngle && Math.abs(GestureGeometry.INSTANCE.getRotationAngle(event, 0) - startAngle) > 15) {
                            mHandler.removeMessages(MSG_ANGLE);
                            correctAngle = false;
                        }
                        if (!correctAngle) {
                            // A snap fires only on moving from a free angle (5 to 85 past a right
                            // angle) to within 5 of one, so it fires once on entry, not on every
                            // MOVE.
                            boolean canCorrectBegin = Math.abs(mAngle % 90) >= 5 && Math.abs(mAngle % 90) <= 85;
                            boolean canCorrectEnd = Math.abs(angle % 90) < 5 || Math.abs(angle % 90) > 85;
                            //角度吸附判定
                            if (canCorrectBegin && canCorrectEnd) {
                                // Rounds to the nearest right angle using int maths that truncates
                                // toward zero. 87.4 becomes 87 and then 90; 3.2 becomes 0; -88
                                // becomes -90, which is stored as 270.
                                int sign = (int) angle;
                                if (sign > 0) {
                                    if (sign % 90 >= 5) {
                                        if (sign % 90 > 85) {
                                            sign = (sign / 90) * 90 + 90;
                                        }
                                    } else {
                                        sign = (sign / 90) * 90;
                                    }
                                } else {
                                    if (sign % 90 <= -5) {
                                        if (sign % 90 < -85) {
                                            sign = (sign / 90) * 90 - 90;
                                        }
                                    } else {
                                        sign = (sign / 90) * 90;
                                    }
                                }
                                vibration();
                                correctAngle = true;
                                mHandler.sendEmptyMessageDelayed(MSG_ANGLE, 500);
                                downPoint.set(-1000f, -1000f);
                                // The snapped rect is scaled from tempRectF and passed to the
                                // listener here without going through limitSize.
                                mAngle = (sign + 360) % 360;
                                mMatrix.reset();
                                mMatrix.postScale(scale, scale, tempRectF.centerX(), tempRectF.centerY());
                                mMatrix.mapRect(mShowRect, tempRectF);
                                mListener.onRectChange(mShowRect, mAngle);
                            }
                        }
                    }
                    //更新角度与缩放
                    if (!correctAngle) {
                        // Without a snap, the angle and scale are both taken from the
                        // gesture-start snapshot, and limitSize keeps the pinch centred.
                        mAngle = (angle + 360) % 360;
                        mMatrix.reset();
                        mMatrix.postScale(scale, scale, tempRectF.centerX(), tempRectF.centerY());
                        mMatrix.mapRect(mShowRect, tempRectF);
                        limitSize(true);
                        mListener.onRectChange(mShowRect, mAngle);
                    }
                    isOnScreen = true;
                    break;
                // Lifting either finger ends the two-finger gesture. twoPoint stays true, so the
                // remaining finger's MOVE and UP are refused until the next ACTION_DOWN.
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    correctAngle = false;
                    mHandler.removeMessages(MSG_ANGLE);
                    mListener.onTouchUp();
                    isOnScreen = false;
                    return false;
                default:
                    break;
            }
            invalidate();
            return true;
        } else if (dealtPoint == 1) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    float showX = event.getX();
                    float showY = event.getY();
                    downPoint.set(showX, showY);
                    tempRectF.set(mShowRect);
                    twoPoint = false;
                    tempAngle = mAngle;
                    prePointF.set(x, y);
                    isMove = false;
                    // Hit tests run against the rects from the last draw, with the touch rotated
                    // into frame space.
                    isItemClick = isContains(mAngle, mShowRect, downPoint.x, downPoint.y);
                    isDeleteClick = isContains(mAngle, mDelRectF, downPoint.x, downPoint.y);
                    isAlignClick = isContains(mAngle, mAlignRectF, downPoint.x, downPoint.y);
                    isEditClick = isContains(mAngle, mEditRectF, downPoint.x, downPoint.y);
                    isRotationClick = isContains(mAngle, mRotationRectF, downPoint.x, downPoint.y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (twoPoint) {
                        return false;
                    }
                    // A drag that starts on the delete, align or edit handle is consumed without
                    // moving the frame.
                    if (isDeleteClick || isAlignClick || isEditClick) {
                        return true;
                    }
                    if (!isRotationClick) {
                        float curX = event.getX();
                        float curY = event.getY();
                        // Translates the start snapshot by the total movement since ACTION_DOWN,
                        // rather than by each step, so clamping in limitArea does not build up
                        // drift.
                        float movedX = curX - downPoint.x;
                        float movedY = curY - downPoint.y;
                        mShowRect.set(tempRectF.left + movedX,
                                tempRectF.top + movedY,
                                tempRectF.right + movedX,
                                tempRectF.bottom + movedY);
                        limitArea(w, h);
                        if (mListener.onRectChange(mShowRect, mAngle)) {
                            invalidate();
                        }
                    } else {
                        // The sentinel set after a rotation snap makes this MOVE the new starting
                        // point for the handle drag.
                        if (prePointF.x == -1000f && prePointF.y == -1000f) {
                            downPoint.set(x, y);
                            tempAngle = mAngle;
                            tempRectF.set(mShowRect);
                            prePointF.set(0f, 0f);
                        }
                        if (mEnabledProportion) {
                            // Width and height are scaled by how far the finger is from
                            // tempRectF's top-left now compared with at touch-down. With left at
                            // 100, down x at 300 and current x at 400, scaleWidth is 300/200 =
                            // 1.5.
                            float downDistX = Math.abs(downPoint.x - tempRectF.left);
                            float moveDistX = Math.abs(x - tempRectF.left);
                            float downDistY = Math.abs(downPoint.y - tempRectF.top);
                            float moveDistY = Math.abs(y - tempRectF.top);
                            scaleWidth = moveDistX / downDistX;
                            scaleHeight = moveDistY / downDistY;
                        } else {
                            // Uniform scale is the finger's current distance from the frame centre
                            // divided by the touch-down point's distance from it, under the same
                            // 0.7 to 1.3 snap hold as the pinch.
                            double movelen = Math.sqrt(Math.pow(x - mShowRect.centerX(), 2) + Math.pow(y - mShowRect.centerY(), 2));
                            float currentScale = (float) (movelen / Math.sqrt(Math.pow(downPoint.x - mShowRect.centerX(), 2) + Math.pow(downPoint.y - mShowRect.centerY(), 2)));
                            if (correctAngle && (currentScale < 0.7 || currentScale > 1.3)) {
                                mHandler.removeMessages(MSG_ANGLE);
                                correctAngle = false;
                                scale = currentScale;
                            } else if (!correctAngle) {
                                scale = currentScale;
                            } else {
                                scale = 1;
                            }
                        }
                        float angle = tempAngle;
                        if (mEnabledAngle) {
                            // Angle swept by the finger around the frame centre since touch-down,
                            // converted from radians to degrees.
                            float movedangle = (float) ((float) (Math.atan2(y - mShowRect.centerY(), x - mShowRect.centerX())
                                    - Math.atan2(downPoint.y - mShowRect.centerY(), downPoint.x - mShowRect.centerX())) * 180 / Math.PI);
                            if (correctAngle && Math.abs(movedangle) > 15) {
                                mHandler.removeMessages(MSG_ANGLE);
                                correctAngle = false;
                            }
                            angle = movedangle + tempAngle;
                            boolean canCorrectBegin = Math.abs(mAngle % 90) >= 5 && Math.abs(mAngle % 90) <= 85;
                            // Unlike the two-finger check, the 5 and 85 edges count as near a
                            // right angle here, and the rounding below treats those edges the same
                            // way.
                            boolean canCorrectEnd = Math.abs(angle % 90) <= 5 || Math.abs(angle % 90) >= 85;
                            //角度吸附判定
                            if (!correctAngle && canCorrectBegin && canCorrectEnd) {
                                //旋转磁吸
                                int sign = (int) angle;
                                if (sign > 0) {
                                    if (sign % 90 > 5) {
                                        if (sign % 90 >= 85) {
                                            sign = (sign / 90) * 90 + 90;
                                        }
                                    } else {
                                        sign = (sign / 90) * 90;
                                    }
                                } else {
                                    if (sign % 90 < -5) {
                                        if (sign % 90 <= -85) {
                                            sign = (sign / 90) * 90 - 90;
                                        }
                                    } else {
                                        sign = (sign / 90) * 90;
                                    }
                                }
                                sign += 360;
                                angle = sign % 360;
                                vibration();
                                mAngle = angle;
                                mMatrix.reset();
                                mMatrix.postScale(scale, scale, tempRectF.centerX(), tempRectF.centerY());
                                mMatrix.mapRect(mShowRect, tempRectF);
                                if (mListener != null) {
                                    // isItemClick is cleared on any rotation or resize change.
                                    isItemClick = false;
                                    mListener.onRectChange(mShowRect, mAngle);
                                }
                                correctAngle = true;
                                // The sentinel makes the next MOVE re-base on the snapped frame,
                                // and the handler clears correctAngle after 500 ms.
                                prePointF.set(-1000f, -1000f);
                                mHandler.sendEmptyMessageDelayed(MSG_ANGLE, 500);
                            }
                        }
                        if (!correctAngle) {
                            mAngle = (angle + 360) % 360;
                            mMatrix.reset();
                            if (mEnabledProportion) {
                                mMatrix.postScale(scaleWidth, scaleHeight, tempRectF.left, tempRectF.top);
                            } else {
                                mMatrix.postScale(scale, scale, tempRectF.centerX(), tempRectF.centerY());
                            }
                            mMatrix.mapRect(mShowRect, tempRectF);
                            //限制大小
                            limitSize(false);
                            if (mListener != null) {
                                isItemClick = false;
                                mListener.onRectChange(mShowRect, mAngle);
                            }
                        }
                    }
                    isMove = true;
                    isOnScreen = true;
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isOnScreen = false;
                    // A release left over from a two-finger gesture only redraws; it reports
                    // neither a click nor onTouchUp.
                    if (twoPoint) {
                        invalidate();
                        return false;
                    }
                    if (isDeleteClick) {
                        mListener.onDelete();
                    } else if (isAlignClick) {
                        // Cycles 1 → 2 → 0 → 1, and decodes the matching bitmap again before
                        // telling the listener.
                        mTextAlign = mTextAlign + 1;
                        if (mTextAlign >= 3) {
                            mTextAlign = 0;
                        }
                        if (mTextAlign == 0) {
                            mAlignBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_drag_left);
                        } else if (mTextAlign == 1) {
                            mAlignBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_drag_mid);
                        } else {
                            mAlignBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_drag_right);
                        }
                        mListener.onAlign(mTextAlign);
                    } else if (isEditClick) {
                        mListener.onEdit();
                    } else if (!isMove) {
                        //查找是否点中了其他区域
                        boolean isOtherArea = false;
                        // Looks for another overlay area only on a tap inside the frame while
                        // overlays are shown and one is selected. The current index is skipped and
                        // the first area that contains the tap wins.
                        if (mOtherIndex >= 0 && mIsOtherShow && isItemClick) {
                            for (int i = 0; i < mAreaList.size(); i++) {
                                if (i != mOtherIndex) {
                                    AreaInfo item = mAreaList.get(i);
                                    // The test uses the drawn mFrameRect and the frame angle plus
                                    // the item's angle, so it matches what drawFrame paints.
                                    mOtherAreaRectF.set(
                                            (mFrameRect.left + item.getRectF().left * mFrameRect.width()),
                                            (mFrameRect.top + item.getRectF().top * mFrameRect.height()),
                                            (mFrameRect.left + item.getRectF().right * mFrameRect.width()),
                                            (mFrameRect.top + item.getRectF().bottom * mFrameRect.height()));
                                    float currentAngle = mAngle + item.getAngle();
                                    if (isContains(currentAngle, mOtherAreaRectF, downPoint.x, downPoint.y)) {
                                        mOtherIndex = i;
                                        isOtherArea = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (isOtherArea) {
                            mListener.onClickOther(mOtherIndex);
                        } else {
                            // A tap that hits no other area is reported with whether it landed
                            // inside the frame.
                            mListener.onClick(isItemClick, event.getX(), event.getY());
                        }
                    }
                    // Every single-finger release reaches here except one left over from a
                    // two-finger gesture.
                    mListener.onTouchUp();
                    invalidate();
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Drops any pending snap-hold message; call it when the view is discarded so the handler does
     * not keep posting to it.
     */
    public void recycler() {
        //移除所有消息
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * A zero-width rect makes onDraw skip all drawing until a new rect is set.
     */
    public void reset() {
        mShowRect.set(0, 0, 0, 0);
        invalidate();
    }

    public void setAlign(int align) {
        // Values of 3 and above wrap, so 4 selects mid; the listener is not notified here.
        mTextAlign = align % 3;
        if (mTextAlign == 0) {
            mAlignBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_drag_left);
        } else if (mTextAlign == 1) {
            mAlignBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_drag_mid);
        } else {
            mAlignBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_drag_right);
        }
        invalidate();
    }

    /**
     * Stores the angle as given, without bringing it into [0, 360).
     */
    public void setAngle(float angle) {
        this.mAngle = angle;
        invalidate();
    }

    /**
     * Passing true makes onTouchEvent ignore all touches.
     */
    public void setControl(boolean control) {
        this.mIsControl = control;
    }

    /**
     * The handle setters do not redraw. A handle's hit rect changes only on the next draw, so it
     * cannot be tapped until then.
     */
    public void setCtrAlign(boolean mIsAlign) {
        this.mIsAlign = mIsAlign;
    }

    public void setCtrDelete(boolean mIsDelete) {
        this.mIsDelete = mIsDelete;
    }

    public void setCtrEdit(boolean mIsEdit) {
        this.mIsEdit = mIsEdit;
    }

    public void setCtrRotation(boolean mIsRotation) {
        this.mIsRotation = mIsRotation;
    }

    public void setDashed(boolean mDashed) {
        this.mDashed = mDashed;
        invalidate();
    }

    /**
     * Accepts a rect only if it differs from the current one and has no zero side. tempRectF is
     * refreshed before limitSize so the size checks measure from the current rect. A non-null rect
     * calls the listener's getWidth and getHeight, so the listener must already be set.
     */
    public void setData(RectF rectF, float angle) {
        boolean changeScale = false;
        if (rectF != null) {
            //判断矩形是否变化
            changeScale = !(mShowRect.centerX() == rectF.centerX() && mShowRect.centerY() == rectF.centerY() &&
                    mShowRect.width() == rectF.width() && mShowRect.height() == rectF.height());
            if (changeScale && rectF.width() != 0 && rectF.height() != 0) {
                mShowRect.set(rectF);
            }
            tempRectF.set(mShowRect);
            limitSize(false);
        }
        // The angle is always normalised, but the view redraws only if the rect changed, so an
        // angle-only change waits for the next draw.
        mAngle = (angle + 360) % 360;
        if (changeScale) {
            invalidate();
        }
    }

    public void setEnabledAngle(boolean mEnabledAngle) {
        this.mEnabledAngle = mEnabledAngle;
    }

    public void setEnabledProportion(boolean mEnabledProportion) {
        this.mEnabledProportion = mEnabledProportion;
    }

    public void setHideSuggestion(boolean hideSuggestion) {
        this.mHideSuggestion = hideSuggestion;
    }

    public void setHideTrisectionLine(boolean isHide) {
        this.mIsHideTrisectionLine = isHide;
    }

    /**
     * mode 1 only keeps the frame from leaving the view; any other value clamps its centre inside
     * a 20 px inset.
     */
    public void setLimitArea(boolean limitArea, int mode) {
        this.mIsLimitArea = limitArea;
        this.mLimitAreaMode = mode;
    }

    public void setListener(DragView.OnDragListener mListener) {
        this.mListener = mListener;
    }

    /**
     * 设置位置
     *
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void setMoveShowRect(float left, float top, float right, float bottom) {
        // Places the frame exactly, with no area or size limits applied.
        mShowRect.set(left, top, right, bottom);
        invalidate();
    }

    /**
     * 设置当前可见的其他区域
     *
     * @param otherAreaList 其他可见区域
     */
    public void setOtherAreaList(ArrayList<AreaInfo> otherAreaList) {
        // Copies the entries into the view's own list; null just clears it. The view does not
        // redraw until something else invalidates it.
        this.mAreaList.clear();
        if (otherAreaList != null) {
            this.mAreaList.addAll(otherAreaList);
        }
    }

    /**
     * 设置当前激活对象的位置
     *
     * @param other
     */
    public void setOtherIndex(int other) {
        this.mOtherIndex = other;
        invalidate();
    }

    /**
     * 设置是否显示其他对象位置
     */
    public void setOtherShow(boolean mIsOtherShow) {
        this.mIsOtherShow = mIsOtherShow;
    }

    public void setShowAngle(boolean showAngle) {
        this.mShowAngle = showAngle;
    }

    /**
     * 绘制位置
     *
     * @param rectF
     */
    public void setShowRect(RectF rectF) {
        // A null rect keeps the current frame but still redraws.
        if (rectF != null) {
            mShowRect.set(rectF);
        }
        invalidate();
    }

    /**
     * getWidth and getHeight give the reference size for clamping and snapping. onRectChange
     * receives the live mShowRect, and its return value matters only for plain drags.
     */
    public interface OnDragListener {
        float getHeight();

        float getWidth();

        void onAlign(int align);

        void onClick(boolean isItemClick, float x, float y);

        void onClickOther(int index);

        void onDelete();

        void onEdit();

        boolean onRectChange(RectF showRect, float angle);

        /**
         * 纯触摸屏幕点事件
         */
        void onTouchDown();

        /**
         * 触摸屏幕抬起事件
         */
        void onTouchUp();
    }


}
