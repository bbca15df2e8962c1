/*
 * Lets the user place, drag, resize, copy and delete rectangular boxes over an image view, then
 * turns those boxes into a mask bitmap the size of the media. Each box is a TextBlockRect:
 * onTouchEvent routes a gesture to one box chosen at ACTION_DOWN, and onDraw draws the boxes and
 * makes this view their listener. The listener callbacks add copies or remove boxes, and report an
 * empty list through Callback. getMask builds a full-size source mask, either from text corner
 * polygons given to setTextBlockList and setParent or from a person mask given to setPersonMask
 * and optionally stroked by scaleMask, then copies only the parts under the boxes into the result.
 */
package com.lannovo.uisdk.ui.home.erase.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.google.mlkit.vision.text.Text;
import com.alvaza.VirtualImage;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MattingStrokeObject;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.PEScene;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字水印编辑控件
 */
public class MaskImageView extends View implements TextBlockRect.OnActionListener {
    private static final String TAG = "MaskImageView";

    /**
     * Index into mTextBlockRectList of the box that receives the current gesture; -1 means no box,
     * so second-finger, move and up events go to View's default handling.
     */
    private int mCurTextBlockIdx = -1;
    /**
     * Index of the last box hit at ACTION_DOWN; a later press that hits no box falls back to it,
     * so dragging anywhere keeps moving the last chosen box.
     */
    private int nLastIndex = -1;

    /**
     * Shared by onDraw for the boxes and by createSrcTextMask for the text polygons; drawTextBlock
     * changes its style and color on every call.
     */
    private final Paint mPaint;
    /**
     * Reused for each polygon; drawTextBlock resets it before adding points.
     */
    private final Path mBlockDrawPath;
    /**
     * Boxes in draw order: later entries are drawn on top and are tested first at ACTION_DOWN.
     */
    private final List<TextBlockRect> mTextBlockRectList;

    /**
     * Width and height of the image the text corner points refer to; drawTextBlock divides the
     * canvas size by these to scale the points.
     */
    private int[] parent = new int[]{1, 1};

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint = new Paint();
        mTextBlockRectList = new ArrayList<>();
        // The button bitmaps are static in TextBlockRect and must be loaded before any box draws
        // or handles a touch-up.
        TextBlockRect.loadResources(context.getResources());

        mBlockDrawPath = new Path();
    }

    //检测到文字
    private List<Text.TextBlock> mTextBlockList;

    /**
     * Replaces the detected text blocks used by createSrcTextMask; boxes on screen are not
     * changed, and null leaves the text mask empty.
     */
    public void setTextBlockList(List<Text.TextBlock> list) {
        this.mTextBlockList = list;
        invalidate();
    }

    /**
     * Draws every detected text polygon in white, filled and outlined, on a transparent w by h
     * bitmap; with no text list the result stays fully transparent.
     */
    private Bitmap createSrcTextMask(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(bitmap);
        maskCanvas.drawColor(Color.TRANSPARENT);
        if (mTextBlockList != null) {
            for (Text.TextBlock textBlock : mTextBlockList) {
                drawTextBlock(maskCanvas, textBlock, mPaint, true);
            }
        }
        return bitmap;
    }

    private void saveTest() {
    }

    private Bitmap personMask;

    /**
     * Keeps the reference only; getMask works on a copy, so the recycle at the end of getMask
     * leaves this bitmap usable.
     */
    public void setPersonMask(Bitmap personMask) {
        this.personMask = personMask;
        Log.e(TAG, "setPersonMask: " + (personMask != null ? (personMask.getWidth() + "*" + personMask.getHeight()) : "null"));
    }


    /**
     * 获取一张全图的Mask图
     * 对齐PiP 要对齐视图大小【绿框的大小】
     *
     * @param textMedia 背景媒体
     * @param isText    文字 or 人物
     * @param bitmap    带滤镜背景
     * @param effects   滤镜ID
     */
    public Bitmap getMask(PEImageObject textMedia, boolean isText, Bitmap bitmap, int effects) {
        // The shown rect is where the media sits in view coordinates and may have negative left or
        // top when the image extends past the view; w and h are the media pixel size.
        RectF showRectF = textMedia.getShowRectF();
        int w = textMedia.getWidth();
        int h = textMedia.getHeight();
        Rect rectFMedia = new Rect();
        float viewImgW = showRectF.width();
        float viewImgH = showRectF.height();
        //越界的部分移动到 0 0 坐标
        rectFMedia.left = (int) (Math.abs(showRectF.left) / viewImgW * w);
        rectFMedia.top = (int) (Math.abs(showRectF.top) / viewImgH * h);
        rectFMedia.right = (int) (rectFMedia.left + w * 1.0f / viewImgW);
        rectFMedia.bottom = (int) (rectFMedia.top + h * 1.0f / viewImgH);
        Log.e(TAG, "doMask: " + showRectF + " " + rectFMedia + " " + w + "*" + h);

        // With no boxes nothing is built and null is returned, so callers must handle null.
        if (mTextBlockRectList != null && mTextBlockRectList.size() > 0) {
            // The result is media-sized and transparent except where box regions of the source
            // mask get copied in.
            Bitmap dstTextBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            //Mask图
            Canvas maskCanvas = new Canvas(dstTextBitmap);
            maskCanvas.drawColor(Color.TRANSPARENT);

            float viewRectW = getWidth();
            float viewRectH = getHeight();
            int dstMediaW = rectFMedia.width();
            int dstMediaH = rectFMedia.height();
            Bitmap maskBitmap = null;
            // Text mode rasterizes the detected polygons at media size. Person mode copies the
            // person mask so it can be recycled below without touching the stored bitmap, and runs
            // the stroke pass only when a background bitmap is passed.
            if (isText) {
                maskBitmap = createSrcTextMask(w, h);
            } else {
                if (personMask != null) {
                    maskBitmap = personMask.copy(Bitmap.Config.ARGB_8888, true);
                }
                if (null != maskBitmap && null != bitmap) {
                    Bitmap scaledMask = scaleMask(getContext(), effects, maskBitmap);
                    if (scaledMask != null) {
                        // scaleMask returns its input when effects is 0 or the snapshot fails, so
                        // the copy is recycled here only when a new bitmap replaced it.
                        if (scaledMask != maskBitmap) {
                            maskBitmap.recycle();
                        }
                        maskBitmap = scaledMask;
                    }
                }
            }
            Log.e(TAG, "getMask: " + dstTextBitmap.getWidth() + "*" + dstTextBitmap.getHeight() + " media:" + textMedia.getWidth() + "*" + textMedia.getHeight());
            RectF srcRectF = new RectF();
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.RED);
            paint.setStrokeWidth(10);
            // For each box: normalize it to the view size, map those fractions into the
            // media-space rect, cut the matching region from the source mask and stretch it onto
            // the result.
            for (TextBlockRect rect : mTextBlockRectList) {
                //将绿框的top、left从图的左上角开始
                //大于0 显示在图片内的
                srcRectF.set(Math.max(0, rect.mRectDraw.left / viewRectW),
                        Math.max(0, rect.mRectDraw.top / viewRectH),
                        Math.min(1, rect.mRectDraw.right / viewRectW),
                        Math.min(1, rect.mRectDraw.bottom / viewRectH));
                Log.e(TAG, "getMask: clipF:" + srcRectF + " >" + rect.mRectDraw.width() * 1.0f / rect.mRectDraw.height());
                // Without a source mask, for example when no person mask was set, every box is
                // skipped and the result stays transparent.
                if (maskBitmap != null) {
                    Rect textDst = new Rect();
                    // textDst is where the box lands in media pixels: the rectFMedia origin plus
                    // the box fractions of dstMediaW and dstMediaH, with sizes rounded up so any
                    // nonzero fraction covers at least one pixel.
                    int textDstLeft = (int) (rectFMedia.left + srcRectF.left * dstMediaW);
                    int textDstTop = (int) (rectFMedia.top + srcRectF.top * dstMediaH);
                    int textDstRight = (int) (textDstLeft + Math.ceil(dstMediaW * srcRectF.width()));
                    int textDstBottom = (int) (textDstTop + Math.ceil(dstMediaH * srcRectF.height()));
                    textDst.set(textDstLeft, textDstTop, textDstRight, textDstBottom);
                    Log.e(TAG, "getMask: " + dstMediaW + "*" + dstMediaH + " " + textDst + "  asp:" + textDst.width() * 1.0f / textDst.height());

                    //bitmap 图的宽高
                    Rect src = new Rect();
                    // The source region is measured in the mask's own pixels, so the mask may
                    // differ in size from the media.
                    int maskW = maskBitmap.getWidth();
                    int maskH = maskBitmap.getHeight();

                    // contentClip starts as rectFMedia in 0..1 units of the media, then narrows to
                    // the box fractions inside it; for example rectFMedia spanning 0.2..0.6
                    // horizontally and a box at 0.5..1.0 gives 0.4..0.6.
                    RectF contentClip = new RectF(rectFMedia.left * 1.0f / w,
                            rectFMedia.top * 1.0f / h,
                            rectFMedia.right * 1.0f / w,
                            rectFMedia.bottom * 1.0f / h);
                    Log.e(TAG, "getMask: " + rectFMedia + " contentClip:" + contentClip + " clip:" + srcRectF);
                    float itemW = contentClip.width();
                    float itemH = contentClip.height();
                    contentClip.left = contentClip.left + srcRectF.left * itemW;
                    contentClip.top = contentClip.top + srcRectF.top * itemH;
                    contentClip.right = contentClip.left + srcRectF.width() * itemW;
                    contentClip.bottom = contentClip.top + srcRectF.height() * itemH;
                    Log.e(TAG, "getMask: " + maskW + "*" + maskH + " " + contentClip);
                    //取像素对应区域，得到更精确的区域
                    src.set((int) (contentClip.left * maskW),
                            (int) (contentClip.top * maskH),
                            (int) Math.min(maskW, contentClip.right * maskW),
                            (int) Math.min(maskH, contentClip.bottom * maskH));
                    // The right and bottom of src are clamped to the mask size, so a box touching
                    // the view edge never reads past the mask.
                    Log.e(TAG, "getMask: " + src + ", contentClip:" + contentClip);
                    Rect dst = new Rect(0, 0, maskCanvas.getWidth(), maskCanvas.getHeight());
                    Log.e(TAG, "getMask:clip: " + src + " " + src.width() + "*" + src.height() + "\n" + textDst + " " + textDst.width() + "*" + textDst.height() + " >" + maskBitmap.getWidth() + "*" + maskBitmap.getHeight() + " " + dst);
                    Log.e(TAG, "getMask: " + src.width() * 1.0f / src.height() + " >" + textDst.width() * 1.0f / textDst.height() + " contentClip:" + contentClip);
                    // Stretches the mask region onto textDst; overlapping boxes draw over one
                    // another in list order.
                    maskCanvas.drawBitmap(maskBitmap, src, textDst, paint);
                }
            }
            // Recycled in both modes: it is the fresh text mask, the person-mask copy or the
            // stroked snapshot, all created within this call.
            if (maskBitmap != null) {
                maskBitmap.recycle();
            }
            return dstTextBitmap;
        }
        return null;
    }

    /**
     * Returns a stroked version of the mask rendered through the image engine, or the input itself
     * when effects is 0, when the snapshot reports failure or when an InvalidArgumentException is
     * thrown; callers compare the result with the input to decide whether to recycle the input.
     */
    private Bitmap scaleMask(Context context, int effects, Bitmap maskBitmap) {
        if (effects == 0) {
            Log.e(TAG, "scaleMask2: maskEffectId is 0");
            return maskBitmap;
        }

        //给蒙板加描边后截图
        try {
            PEImageObject imageObject = new PEImageObject(maskBitmap);
            MattingStrokeObject stroke = new MattingStrokeObject(effects);
            stroke.setLine(0.2f);
            imageObject.setMattingStrokeObject(stroke);
            VirtualImage virtualImage = new VirtualImage();
            PEScene scene = new PEScene();
            scene.setPEImage(imageObject);
            virtualImage.setPEScene(scene);
            // The snapshot target matches the mask size, so the result can replace the mask one
            // for one.
            Bitmap dst = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            boolean ret = virtualImage.getSnapshot(context, 0.5f, dst, true, 0);
            if (ret) {
                // The engine state is reset on both outcomes; on failure the unused target is
                // recycled before falling back to the input.
                virtualImage.reset();
                return dst;
            }
            virtualImage.reset();
            dst.recycle();
            return maskBitmap;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return maskBitmap;
    }

    /**
     * 添加<br>
     * 设置 {@link TextBlockRect#setSelected(boolean)}
     */
    public void addBlockRect() {
        //先将其他的设为未选中；
        for (TextBlockRect rc : mTextBlockRectList) {
            rc.setSelected(false);
        }
        RectF rect = new RectF();
        //取一半长度
        int mTextSize = (int) (Math.min(getWidth(), getHeight()) * 0.5f);
        rect.left = getWidth() * 0.25f;
        rect.top = getHeight() * 0.25f;
        rect.right = rect.left + mTextSize;
        rect.bottom = rect.top + mTextSize / 2;
        final TextBlockRect block = new TextBlockRect(rect);
        block.setSelected(true);
        // Appended last, so it draws on top and wins hit tests where boxes overlap; its hit areas
        // are set on the next draw.
        mTextBlockRectList.add(block);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        if (MotionEvent.ACTION_DOWN == action) {
            mCurTextBlockIdx = -1;
            boolean blockHit = false;
            /*
             * 1. 获取当前被选中的文字块标号
             * 2. 设置除该文字块之外的文字块控制器未被选中状态
             */
            for (int i = mTextBlockRectList.size() - 1; i >= 0; i--) {
                // Scanning from the end gives the topmost box priority, and the first hit stops
                // further boxes from being selected.
                final TextBlockRect rc = mTextBlockRectList.get(i);
                if (!blockHit && rc.contain(event.getX(0), event.getY(0))) {
                    blockHit = true;
                    mCurTextBlockIdx = i;
                    nLastIndex = mCurTextBlockIdx;
                    rc.setSelected(true);
                } else {
                    rc.setSelected(false);
                }
                // Every box records the press, so each one's onTouchDown also sets its mode from
                // where the finger landed.
                rc.onTouchDown(event);
            }

            // A press outside every box reselects the last hit box and makes it the gesture
            // target; nLastIndex is range-checked because boxes may have been deleted since.
            if (!blockHit && 0 <= nLastIndex && nLastIndex < mTextBlockRectList.size()) {
                mCurTextBlockIdx = nLastIndex;
                final TextBlockRect block = mTextBlockRectList.get(mCurTextBlockIdx);
                block.setSelected(true);
                block.onTouchDown(event);
            }
            invalidate();
            // ACTION_DOWN must be consumed for the later move and up events of the gesture to
            // reach this view.
            return true;
        } else if (MotionEvent.ACTION_POINTER_DOWN == action) {
            //双指
            if (0 <= mCurTextBlockIdx) {
                // The second finger is forwarded so the box can switch to pinch scaling if that
                // finger lands inside it.
                final TextBlockRect rc = mTextBlockRectList.get(mCurTextBlockIdx);
                rc.onTouchPointerDown(event);
                invalidate();
                return true;
            } else {
                //没有识别到内容，点别处
                return super.onTouchEvent(event);
            }
        } else if (MotionEvent.ACTION_MOVE == action) {
            if (0 <= mCurTextBlockIdx) {
                final TextBlockRect rc = mTextBlockRectList.get(mCurTextBlockIdx);
                rc.onTouchMove(event);
                invalidate();
                return true;
            } else {
                //没有识别到内容，点别处
                return super.onTouchEvent(event);
            }
        } else if (MotionEvent.ACTION_UP == action) {
            if (0 <= mCurTextBlockIdx) {
                final TextBlockRect rc = mTextBlockRectList.get(mCurTextBlockIdx);
                // On lift the box checks for a quick tap on its delete or copy handle, which may
                // call onTextBlockDelete or onTextBlockCopy while this event is still being
                // handled.
                rc.onTouchUp(event);
                invalidate();
                return true;
            } else {
                //没有识别到内容，点别处
                return super.onTouchEvent(event);
            }
        }
        // Pointer-up, cancel and any other action fall through to View's default handling.
        return super.onTouchEvent(event);
    }

    /**
     * 识别返回的参考
     *
     * @param parent 宽高
     */
    public void setParent(int[] parent) {
        // Stores the array reference; both entries must be set before text masks are built, since
        // drawTextBlock divides the canvas size by them, e.g. parent 1000 by 500 on a 2000 by 1000
        // canvas doubles every corner coordinate.
        this.parent = parent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != mTextBlockRectList) {
            for (TextBlockRect tbRc : mTextBlockRectList) {
                // The listener is set on every draw so a box added by copy, which is created
                // without one, gets it before its first tap.
                tbRc.setOnActionListener(this);
                // Drawing also refreshes each box's hit areas, so hit tests use the positions from
                // the last draw.
                tbRc.draw(canvas, mPaint);
            }
        }
    }

    private void drawTextBlock(Canvas canvas, Text.TextBlock textBlock, Paint paint, boolean isText) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        mBlockDrawPath.reset();
        // Scale from recognition coordinates to canvas pixels; the default parent of 1 by 1
        // multiplies points by the full canvas size.
        float vertexW = 1.f * w / parent[0];
        float vertexH = 1.f * h / parent[1];
        float offsetX = 0;
        float offsetY = 0;
        // The corner points are joined in order and closed into one polygon.
        for (int i = 0; i < textBlock.getCornerPoints().length; i++) {
            final Point point = textBlock.getCornerPoints()[i];
            float x = point.x * vertexW + offsetX;
            float y = point.y * vertexH + offsetY;
            if (0 == i) {
                mBlockDrawPath.moveTo(x, y);
            } else {
                mBlockDrawPath.lineTo(x, y);
            }
        }
        mBlockDrawPath.close();
        paint.setStyle(Paint.Style.FILL);
        // Mask mode paints the polygon solid white inside and along its 8-pixel outline, which
        // reaches a few pixels past the polygon; the other mode uses a translucent green fill with
        // a red outline.
        if (isText) {
            paint.setColor(Color.WHITE);
        } else {
            paint.setColor(Color.argb(100, 0, 255, 0));
        }
        canvas.drawPath(mBlockDrawPath, paint);

        paint.setStyle(Paint.Style.STROKE);
        if (isText) {
            paint.setColor(Color.WHITE);
        } else {
            paint.setColor(Color.RED);
        }
        paint.setStrokeWidth(8.0f);
        canvas.drawPath(mBlockDrawPath, paint);
    }

    /**
     * Receives onNone when the last box is deleted.
     */
    public void setCallback(Callback mCallback) {
        this.mCallback = mCallback;
    }

    private Callback mCallback;


    @Override
    public void onTextBlockDelete(TextBlockRect block) {
        // Called from the box's own touch-up while this view is still dispatching the event; the
        // box is removed by identity.
        mTextBlockRectList.remove(block);
        invalidate();
        // Only the change to an empty list is reported; adding boxes again produces no callback.
        if (mCallback != null && mTextBlockRectList.size() == 0) {
            mCallback.onNone();
        }
    }

    @Override
    public void onTextBlockCopy(TextBlockRect block) {
        // The block is the new copy built by the source box, which has already deselected itself,
        // so selection moves to the copy.
        block.setSelected(true);
        mTextBlockRectList.add(block);
        invalidate();
    }

    /**
     * Notifies the host that no boxes remain.
     */
    public interface Callback {
        void onNone();
    }
}
