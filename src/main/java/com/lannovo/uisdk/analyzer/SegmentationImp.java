/*
 * Turns each incoming frame into a segmented output texture and shares width, height, preview size
 * and GL objects, all created once by init, across calls. init must run before onDrawFrame.
 * onDrawFrame copies the frame's texture into an offscreen RawTexture and gets a mask, either
 * decoded from the object's mask file or produced by a SegmentRunnable on a one-thread executor
 * while the calling thread waits. It then draws the frame with that mask into mRawTexture. Masks
 * and copied source textures are swapped and recycled as new ones arrive, and release holds this
 * object's monitor, as the final draw step does, so the two never overlap.
 */
package com.lannovo.uisdk.analyzer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lannovo.uisdk.analyzer.internal.Callback;
import com.lannovo.uisdk.analyzer.internal.ResultListener;
import com.lannovo.uisdk.analyzer.internal.SegmentRunnable;
import com.lannovo.uisdk.analyzer.internal.SegmentationEngine;
import com.lannovo.uisdk.analyzer.internal.Util;
import com.lannovo.uisdk.analyzer.internal.paddle.visual.Visualize;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.gles.BitmapTexture;
import com.alvaza.gles.ExtTexture;
import com.alvaza.gles.GLES20Canvas;
import com.alvaza.gles.RawTexture;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.ExtraDrawMaskFilterConfig;
import com.alvaza.models.ExtraDrawMaskFrame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SegmentationImp {
    /**
     * Static but overwritten by every constructor with the instance's toString, so all instances
     * log under the name of the most recently created one.
     */
    private static String TAG = "SegmentationImp";
    private final ExtraDrawMaskFilterConfig mConfig = new ExtraDrawMaskFilterConfig();//默认配置
    private int mWidth, mHeight;//此次检测的源图尺寸
    private ThreadPoolExecutor mExecutor;//线程池
    /**
     * Only used to number the executor's thread names.
     */
    private final AtomicInteger integer = new AtomicInteger();//线程编号
    private ExtTexture mExtTexture;//初始化的纹理
    /**
     * Sized once in init to width * height * 4 bytes, for example 1080 x 1920 gives 8,294,400
     * bytes.
     */
    private ByteBuffer mByteBuffer;//缓存
    private GLES20Canvas mGLES20Canvas;//绘制工具
    private Bitmap mMaskBitmap;//mask文件
    /**
     * Mask that was current before the latest segmentation started; kept so recycleLastMask can
     * free it after the new mask has been drawn.
     */
    private Bitmap mLastMask;
    private RawTexture mRawTexture;
    private SegmentRunnable runnable;//工作线程
    /**
     * Set after the first segmentation attempt, including a failed one, so a repeated frame skips
     * straight to drawing.
     */
    boolean isSegmented = false;
    /**
     * Copy of the input frame taken at segmentation time; the mask-filter branch of drawFrame
     * reads from it instead of the frame's own texture.
     */
    private RawTexture mOriginalTexture;//将外部的纹理转化为RawTexture纹理
    private int mZoomWidth = 0, mZoomHeight = 0;//缩放图的尺寸
    private Context mContext;
    /**
     * Timestamp of the previous frame; an equal timestamp marks the current frame as a repeat.
     */
    long mPts;

    public SegmentationImp(Context context) {
        TAG = toString();
        mContext = context;
        // One worker thread with at most 100 queued tasks; when the queue is full the oldest
        // queued task is dropped to admit the new one.
        mExecutor = new ThreadPoolExecutor(
                1, 1, 1, TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(100),
                r -> new Thread(r, "SegmentationImp thread pool-" + integer.getAndIncrement()),
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    /**
     * True only while the calling thread is inside a segmentation; outside export, a new frame
     * starts segmentation only when this is false.
     */
    private boolean mIsSegmentIng = false;
    private boolean mIsExport = false;

    private void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }


    public void init(ExtraDrawFrame frame) {

        // Sizes are fixed by the first frame; a 90 or 270 degree frame swaps them, so 1920 x 1080
        // at 270 degrees becomes mWidth 1080, mHeight 1920.
        if (mZoomWidth <= 0 || mZoomHeight <= 0) {
            if (frame.degress % 180 == 90) {
                setSize(frame.height, frame.width);
            } else
                setSize(frame.width, frame.height);
            int[] size = Util.initZoomSize(mWidth, mHeight);
            mZoomWidth = size[0];
            mZoomHeight = size[1];
        }

        // Canvas and output texture are created once at mWidth x mHeight and reused for every
        // frame.
        if (mGLES20Canvas == null) {
            mGLES20Canvas = new GLES20Canvas();
            mGLES20Canvas.setSize(mWidth, mHeight);
            mRawTexture = new RawTexture(mWidth, mHeight, false);
        }
        if (mByteBuffer == null) {
            mByteBuffer = ByteBuffer.allocateDirect(mWidth * 4 * mHeight).order(ByteOrder.LITTLE_ENDIAN);
        }
        // Rebuilt only when the source texture id changes; flags 1 selects an external OES
        // texture, anything else a plain 2D texture.
        if (mExtTexture == null || mExtTexture.getId() != frame.textureId) {
            mExtTexture = new ExtTexture(mGLES20Canvas, frame.flags == 1 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, frame.textureId);
            GLES20.glFinish();
            mExtTexture.setOpaque(false);
            mExtTexture.setFlipperVertically(false);
        }
    }

    private void setSize(int w, int h) {
        mWidth = w;
        mHeight = h;
    }


    /**
     * Returns 0 for a null frame, otherwise mRawTexture's id when a masked frame was drawn, or the
     * unmodified input texture id so the caller can show the frame as is.
     */
    public int onDrawFrame(boolean isExport, ExtraDrawFrame frame, long time, boolean codecRender, ImageOb ob, Callback callback, ResultListener resultListener) {
        if (frame == null) {
            return 0;
        }
        mIsExport = isExport;
        boolean ok = realTimeSegmentation(frame, mRawTexture, mPts == time, codecRender, ob, callback, resultListener);
        mPts = time;
        return ok ? mRawTexture.getId() : frame.textureId;
    }

    public void force() {
        // With -1 stored, the next frame compares unequal to mPts unless its own time is -1, so it
        // is segmented again.
        mPts = -1;
    }

    //带缓存
    private boolean realTimeSegmentation(ExtraDrawFrame frame, RawTexture texture, boolean same, boolean codecRender, ImageOb ob, Callback callback, ResultListener resultListener) {

        if (!ob.isSegment()) {
            return false;
        }
        // Allocated on every call at the zoomed size, even when the frame is a repeat.
        Bitmap previewBitmap = getBitmap(frame, mZoomWidth, mZoomHeight);
        if (same && isSegmented && mOriginalTexture != null) {
            //帧相同，直接绘制
        } else {
            // Export segments every new frame; preview skips new frames while a segmentation is
            // still running.
            if (mIsExport || !mIsSegmentIng) {
                if (mExtTexture != null) {
                    mIsSegmentIng = true;
                    // A fresh copy per segmentation; setOriginalTexture later recycles the copy it
                    // replaces.
                    RawTexture texture1 = new RawTexture(mWidth, mHeight, false);
                    mGLES20Canvas.beginRenderTarget(texture1);
                    //放置RawTexture纹理
                    Matrix.setIdentityM(frame.transforms, 0);
                    mGLES20Canvas.drawTexture(mExtTexture, frame.transforms, 0, 0, mWidth, mHeight);
                    mGLES20Canvas.endRenderTarget();
                    mGLES20Canvas.deleteRecycledResources();

                    // Remember the outgoing mask; it is recycled only after the next successful
                    // draw.
                    mLastMask = mMaskBitmap;

                    if (!TextUtils.isEmpty(ob.getMaskPath())) {
                        //已有mask文件，则直接使用
                        mMaskBitmap = BitmapFactory.decodeFile(ob.getMaskPath());
                        setOriginalTexture(texture1);
                        notifyComplete(ob.getSegmentType(), true);
                    } else {
                        // The callback accepts the mask only if it is non-null, an engine exists
                        // and Util.hasSegment finds that engine's segment type in it; otherwise it
                        // reports failure with type 0 when there is no engine.
                        runnable = new SegmentRunnable(texture1, previewBitmap, (firstTexture, mask) -> {
                                    setOriginalTexture(firstTexture);
                                    SegmentationEngine segmentationAlgorithm = callback.getEngine();

                                    if (mask != null && segmentationAlgorithm != null &&
                                            Util.hasSegment(mask, segmentationAlgorithm.getSegmentType())) {
                                        mMaskBitmap = mask;
                                        notifyComplete(segmentationAlgorithm.getSegmentType(),true);
                                        if (!codecRender) {
                                            ThreadPoolUtils.executeEx(() -> ExtraPreviewFrameListener.bindMask(mask, ob, segmentationAlgorithm.getSegmentType()));
                                            if (resultListener != null) {
                                                resultListener.onResult(true);
                                            }
                                        }
                                    } else {
                                        LogUtil.i(TAG, "realTimeSegmentation: mask: " + mask +" "+resultListener);
                                        notifyComplete(segmentationAlgorithm == null ? 0 : segmentationAlgorithm.getSegmentType(),false);
                                        // During codec rendering a failure stops here, before the
                                        // listener is told and before the object's segment setting
                                        // is cleared.
                                        if (codecRender) {
                                            return;
                                        }
                                        if (resultListener != null) {
                                            resultListener.onResult(false);
                                        }
                                        ob.setSegment(0);
                                    }
                                }
                                , callback.getEngine());
                        // The task is queued while this thread holds the lock, and wait releases
                        // it; this thread stays blocked until the lock is notified, which release
                        // also does with notifyAll. An interrupt is only printed.
                        synchronized (runnable.lock) {
                            execute(runnable);
                            try {
                                runnable.lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Reached after failure too, so isSegmented becomes true even when no new mask
                    // was accepted.
                    mIsSegmentIng = false;
                    isSegmented = true;
                }
            }
        }
        // Shares the monitor with release so drawing never uses textures or the canvas while they
        // are being recycled; after release this returns false.
        synchronized (this) {
            if (!bRelease && mGLES20Canvas != null)
                return drawFrame(frame, mGLES20Canvas, texture, mMaskBitmap, previewBitmap, ob.isPersonSegment());
        }
        return false;
    }

    private void notifyComplete(int type, boolean success) {
        // Export runs send no broadcast; preview runs publish the segment type and success flag
        // locally.
        if (!mIsExport) {
            Intent intent = new Intent("_action_segment_complete");
            intent.putExtra("_type", type);
            intent.putExtra("_result", success);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    private long nTime;

    private boolean drawFrame(ExtraDrawFrame frame, GLES20Canvas canvas, RawTexture rawTexture, Bitmap mMaskBitmap, Bitmap previewBitmap, boolean personSegment) {
        // Without a usable mask nothing is drawn, and onDrawFrame falls back to the input texture.
        if (mMaskBitmap == null || mMaskBitmap.isRecycled() || canvas == null) {
            return false;
        }
        // The mask-filter path is used unless this is a person segmentation whose preview bitmap
        // matches the mask's size exactly.
        if (previewBitmap == null || !personSegment || previewBitmap.getWidth() != mMaskBitmap.getWidth() || previewBitmap.getHeight() != mMaskBitmap.getHeight()) {
            mGLES20Canvas.beginRenderTarget(mRawTexture);
            //放置RawTexture纹理
            frame.textureId = mOriginalTexture.getId();//绑定纹理
            frame.flags = 0;
            frame.drawFrameWithMask(new ExtraDrawMaskFrame(mMaskBitmap), mConfig);//绘制
            mGLES20Canvas.endRenderTarget();
            mGLES20Canvas.deleteRecycledResources();
        } else {
            nTime = System.currentTimeMillis();
            // Person segmentation composites the preview and mask on the CPU and uploads the
            // result as a bitmap texture.
            Bitmap tmp = Visualize.synthetizeBitmap(previewBitmap, mMaskBitmap);
            LogUtil.i(TAG, "drawFrame: " + tmp + " tmp:" + tmp.getWidth() + "*" + tmp.getHeight() + " ," + (System.currentTimeMillis() - nTime) + " ms");

            GLES20Canvas.rotateTextureMatrix(frame.transforms, frame.degress);
            canvas.beginRenderTarget(rawTexture);
            BitmapTexture texture = new BitmapTexture(tmp);
            texture.setFlipperVertically(false);
            // Blends for premultiplied alpha, so transparent parts of the composite leave the
            // target untouched.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            canvas.drawTexture(texture, frame.transforms, 0, 0, mWidth, mHeight);
            canvas.endRenderTarget();
            canvas.deleteRecycledResources();
            texture.recycle();
            previewBitmap.recycle();
            tmp.recycle();
        }
        // Only a successful draw frees the previous mask.
        recycleLastMask();
        return true;
    }

    public synchronized void release() {
        bRelease = true;

        // Wakes a thread blocked in realTimeSegmentation so it can reach the draw step, which then
        // sees bRelease and returns false.
        if (runnable != null) {
            synchronized (runnable.lock) {
                runnable.lock.notifyAll();
            }
            runnable = null;
        }
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
        if (mExtTexture != null) {
            mExtTexture.recycle();
            mExtTexture = null;
        }
        if (mByteBuffer != null) {
            mByteBuffer.clear();
            mByteBuffer = null;
        }
        if (mRawTexture != null) {
            mRawTexture.recycle();
            mRawTexture = null;
        }
        if (mOriginalTexture != null) {
            mOriginalTexture.recycle();
            mOriginalTexture = null;
        }
        mGLES20Canvas = null;
        mIsSegmentIng = false;
        if (mMaskBitmap != null) {
            mMaskBitmap.recycle();
            mMaskBitmap = null;
        }
        isSegmented = false;
        recycleLastMask();
    }

    private void recycleLastMask() {
        // Frees the old mask only when it is a different, still-live bitmap; the reference is
        // cleared in every case.
        if (mLastMask != null && mLastMask != mMaskBitmap && !mLastMask.isRecycled()) {
            mLastMask.recycle();
        }
        mLastMask = null;
    }

    private void setOriginalTexture(RawTexture texture) {
        // Recycles the previous copy unless the same texture is being set again.
        if (mOriginalTexture != null && mOriginalTexture != texture) {
            mOriginalTexture.recycle();
        }
        mOriginalTexture = texture;
    }

    private boolean bRelease = false;

    private Bitmap getBitmap(ExtraDrawFrame frame, int zoomWidth, int zoomHeight) {
        // ARGB_8888 bitmap at the zoomed size that frame.asBitmap fills with the frame's pixels.
        Bitmap previewBitmap =
                Bitmap.createBitmap(zoomWidth, zoomHeight, Bitmap.Config.ARGB_8888);
        frame.asBitmap(previewBitmap);
        return previewBitmap;
    }
}
