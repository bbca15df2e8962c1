/*
 * Renders segmented frames on the GL thread. prepare sizes the canvas, output texture and input
 * wrapper from the first frame. drawFrame then either reuses the cached mask or runs a
 * segmentation pass. A pass draws the rotated frame into a new texture, then gets a mask either by
 * decoding a saved file or by running a SegmentTask on a pool thread and blocking until it
 * finishes. drawMaskedFrame multiplies that frame texture by the mask bitmap into outputTexture,
 * and drawFrame returns the output id, or the input id when nothing was composited.
 */
package com.lannovo.uisdk.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.manager.segmentation.MaskProvider;
import com.lannovo.uisdk.manager.segmentation.MaskValidator;
import com.lannovo.uisdk.manager.segmentation.SegmentCallback;
import com.lannovo.uisdk.manager.segmentation.SegmentTask;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.gles.BitmapTexture;
import com.alvaza.gles.ExtTexture;
import com.alvaza.gles.GLES20Canvas;
import com.alvaza.gles.RawTexture;
import com.alvaza.models.ExtraDrawFrame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SegmentRenderer {

    /**
     * Static, so every instance overwrites it in its constructor and all renderers log with the
     * tag of the one created last.
     */
    private static String tag = "SegmentationImp";

    private int scaledWidth;
    private int scaledHeight;

    private RawTexture maskTexture;


    private RawTexture outputTexture;
    private ExtTexture inputTexture;
    private GLES20Canvas canvas;

    boolean hasMask = false;
    private int rotation;

    private int width;
    private int height;


    /**
     * Sized width*height*4 bytes, so a 1080x1920 frame takes 8,294,400 bytes.
     */
    private ByteBuffer pixelBuffer;
    private Bitmap maskBitmap;
    /**
     * Holds the mask bitmap being replaced, so it can be recycled only after the new mask has been
     * drawn.
     */
    private Bitmap previousMask;
    long lastTimestamp;
    private boolean segmenting = false;
    private boolean forceSync = false;

    public SegmentRenderer() {
        tag = this.toString();
    }

    private void recycleLastMask() {//先回收再置空
        // The identity check skips recycling when the mask was not replaced, for example when
        // segmentation returned an invalid mask and the old bitmap is still current.
        if (previousMask != null && previousMask != maskBitmap && !previousMask.isRecycled()) {
            previousMask.recycle();
        }
        previousMask = null;
    }


    private void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }


    public void resetTimestamp() {
        lastTimestamp = -1;
    }

    public void prepare(ExtraDrawFrame drawFrame) {
        // Sizes are computed only once, because release() does not clear scaledWidth or
        // scaledHeight.
        if (scaledWidth <= 0 || scaledHeight <= 0) {
            // Example: a 1920x1080 frame at 90° gives width 1080, height 1920 and rotation 270.
            // The shorter side becomes 640 and scaledHeight becomes (int)(1920*640/1080) = 1137.
            if (drawFrame.degress % 180 == 90) {
                setSize(drawFrame.height, drawFrame.width);
                rotation = (drawFrame.degress + 180) % 360;
            } else {
                setSize(drawFrame.width, drawFrame.height);
                rotation = drawFrame.degress;
            }

            if (this.width > this.height) {
                scaledHeight = 640;
                scaledWidth = (int) (width * 640 * 1.0f / height);
            } else {
                scaledWidth = 640;
                scaledHeight = (int) (height * 640 * 1.0f / width);
            }

            // This prevents upscaling: for a 480x320 frame the scale gives 960x640, but 480 < 960,
            // so the native 480x320 is kept.
            if (this.width < scaledWidth) {
                this.scaledWidth = this.width;
                this.scaledHeight = this.height;
            }
        }

        if (canvas == null) {
            canvas = new GLES20Canvas();
            canvas.setSize(width, height);
            outputTexture = new RawTexture(width, height, false);
        }

        if (pixelBuffer == null) {
            pixelBuffer = ByteBuffer.allocateDirect(this.width * 4 * this.height);
            pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }

        // The wrapper is rebuilt whenever the frame arrives with a different texture id. flags ==
        // 1 selects the external OES target, and any other value selects a 2D texture.
        if (inputTexture == null || inputTexture.getId() != drawFrame.textureId) {
            inputTexture = new ExtTexture(canvas,
                    drawFrame.flags == 1 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D,
                    drawFrame.textureId);
            GLES20.glFinish();
            inputTexture.setOpaque(false);
            inputTexture.setFlipperVertically(false);
        }


    }

    public long drawFrame(boolean forceSync, ExtraDrawFrame drawFrame, long timestamp,
                          boolean realTime, ImageOb imageOb, MaskProvider imageSegmentation,
                          SegmentCallback segmentCallback) {
        if (drawFrame == null) {
            return 0;
        }
        this.forceSync = forceSync;
        // A repeated timestamp lets segmentAndDraw reuse the existing mask without segmenting
        // again.
        boolean segmented = segmentAndDraw(drawFrame, canvas, outputTexture, lastTimestamp == timestamp, realTime,
                imageOb, imageSegmentation, segmentCallback);
        lastTimestamp = timestamp;
        return segmented ? outputTexture.getId() : drawFrame.textureId;
    }

    public void release() {
        if (inputTexture != null) {
            inputTexture.recycle();
            inputTexture = null;
        }
        if (pixelBuffer != null) {
            pixelBuffer.clear();
            pixelBuffer = null;
        }
        if (outputTexture != null) {
            outputTexture.recycle();
            outputTexture = null;
        }
        if (maskTexture != null) {
            maskTexture.recycle();
            maskTexture = null;
        }
        // Nulling the canvas makes the next prepare rebuild the canvas and outputTexture at the
        // retained width and height.
        canvas = null;
        segmenting = false;
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        hasMask = false;
        recycleLastMask();

    }

    private boolean segmentAndDraw(ExtraDrawFrame drawFrame, GLES20Canvas canvas, RawTexture rawTexture, boolean sameTimestamp,
                                   boolean realTime, final ImageOb imageOb, MaskProvider imageSegmentation, SegmentCallback segmentCallback) {
        if (imageOb.isSegment()) {
            if (sameTimestamp && hasMask && maskTexture != null) {
                return drawMaskedFrame(drawFrame, maskTexture, canvas, rawTexture, maskBitmap);
            }

            // While a pass is marked in progress and sync is not forced, the previous mask is
            // drawn instead. This returns false when no mask exists yet.
            if (!forceSync && segmenting) {
                return drawMaskedFrame(drawFrame, maskTexture, canvas, rawTexture, maskBitmap);
            }
            segmenting = true;
            Bitmap bitmap = createFrameBitmap(drawFrame, scaledWidth, scaledHeight);
            RawTexture oldMaskTexture = maskTexture;
            RawTexture dest = new RawTexture(width, height, false);
            canvas.beginRenderTarget(dest);
            GLES20Canvas.rotateTextureMatrix(drawFrame.transforms, rotation);
            canvas.drawTexture(inputTexture, drawFrame.transforms, 0, 0, width, height);
            canvas.endRenderTarget();
            canvas.deleteRecycledResources();
            // Saved before the mask can change, so drawMaskedFrame can recycle the old bitmap once
            // the new one is in use.
            previousMask = maskBitmap;
            if (!realTime && !TextUtils.isEmpty(imageOb.getMaskPath())) {
                maskBitmap = BitmapFactory.decodeFile(imageOb.getMaskPath());
                // In this branch the frame texture itself serves as maskTexture and the decoded
                // file supplies the mask bitmap. A failed decode leaves maskBitmap null, and the
                // frame then falls back to the input texture.
                maskTexture = dest;
            } else {
                SegmentTask segmentTask = new SegmentTask(dest, bitmap,
                        (texture, mask) ->
                                onMaskReady(realTime, imageOb, bitmap, segmentCallback, texture, mask),
                        imageSegmentation.getProcessor());
                ThreadPoolUtils.executeEx(segmentTask);
                // 等待抠图任务完成
                synchronized (segmentTask.lock) {
                    try {
                        // Blocks this thread, with no timeout, until the task has finished (it
                        // may have finished already). An interrupt just continues with whatever
                        // mask is set.
                        while (!segmentTask.done) {
                            segmentTask.lock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The old texture is recycled only after maskTexture has changed; if it is still the
            // current texture, it stays in use.
            if (oldMaskTexture != null && oldMaskTexture != maskTexture) {
                oldMaskTexture.recycle();
            }
            segmenting = false;
            hasMask = true;
            return drawMaskedFrame(drawFrame, maskTexture, canvas, rawTexture, maskBitmap);
        } else {
            return false;
        }
    }

    /**
     * Returns false without drawing when the mask, the texture or the canvas is missing, so the
     * caller falls back to the input texture.
     */
    private boolean drawMaskedFrame(ExtraDrawFrame drawFrame, RawTexture maskTexture, GLES20Canvas canvas, RawTexture rawTexture, Bitmap mask) {
        if (mask == null || maskTexture == null || canvas == null) {
            return false;
        }
        canvas.beginRenderTarget(rawTexture);

        GLES20Canvas.rotateTextureMatrix(drawFrame.transforms, drawFrame.degress);
        BitmapTexture bitmapTexture = new BitmapTexture(mask);
        bitmapTexture.setFlipperVertically(false);
        // The mask bitmap is drawn first with premultiplied-alpha blending, and then the frame is
        // blended with (DST_COLOR, ZERO), giving output = frame × mask. A black mask pixel
        // therefore yields 0, and a white one keeps the frame colour.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        canvas.drawTexture(bitmapTexture, drawFrame.transforms, 0, 0, width, height);
        GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ZERO);
        canvas.drawTexture(maskTexture, drawFrame.transforms, 0, 0, width, height);

        canvas.endRenderTarget();
        canvas.deleteRecycledResources();
        bitmapTexture.recycle();
        recycleLastMask();
        return true;
    }

    private Bitmap createFrameBitmap(ExtraDrawFrame drawFrame, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawFrame.asBitmap(bitmap);
        return bitmap;
    }

    /**
     * maskTexture is updated even when the mask is rejected, but maskBitmap changes only for a
     * valid mask. The frame bitmap is recycled only on the valid path.
     */
    private void onMaskReady(boolean realTime, ImageOb imageOb, Bitmap bitmap, SegmentCallback segmentCallback, RawTexture texture, Bitmap mask) {
        maskTexture = texture;
        if (mask != null && MaskValidator.isValid(mask)) {
            maskBitmap = mask;
            if (!realTime) {
                //保存遮罩
                Bitmap maskCopy = mask.copy(mask.getConfig(), false);
                ThreadPoolUtils.executeEx(() -> ImageDrawListener.saveMask(maskCopy, imageOb));
            }
            bitmap.recycle();
            if (!realTime && segmentCallback != null) {
                segmentCallback.onResult(true);
            }
        } else {
            LogUtil.i(tag, "realTimeSegmentation: mask: " + mask);
            if (!realTime && segmentCallback != null) {
                segmentCallback.onResult(false);
            }
        }
    }
}
