/*
 * Composites a mask over each incoming video frame on the GL thread and returns the id of the
 * texture to show. onDrawFrame reads the frame's ImageOb tag. With no tag it returns the frame's
 * own texture. With a tag it sizes the canvas and output texture once, wraps the frame texture,
 * then calls renderSegment. renderSegment copies the frame into maskTexture, decodes the bitmap at
 * the tag's mask path, and blends both into outputTexture, whose id then replaces the frame's.
 * Canvas, sizes and textures persist across frames.
 */
package com.lannovo.uisdk.ui.home.segment.mask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.manager.segmentation.MaskProvider;
import com.alvaza.gles.BitmapTexture;
import com.alvaza.gles.ExtTexture;
import com.alvaza.gles.GLES20Canvas;
import com.alvaza.gles.RawTexture;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.PEImageObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MaskDrawFrameListener implements ExtraDrawFrameListener {
    private final PEImageObject imageObject;
    private ImageOb imageOb;
    private int scaledWidth;
    private int scaledHeight;
    private Bitmap maskBitmap;
    private RawTexture outputTexture;
    private ExtTexture sourceTexture;
    /**
     * Starts at -1 so a first frame is not taken as a repeated timestamp.
     */
    private long lastFrameTime = -1;
    private RawTexture maskTexture;
    private GLES20Canvas canvas;
    private ByteBuffer pixelBuffer;
    private Bitmap lastMaskBitmap;
    private int width;
    private int height;
    private int rotation;
    private boolean busy = false;
    private boolean forceRedraw = false;
    private boolean rendered = false;

    public MaskDrawFrameListener(PEImageObject imageObject, MaskProvider maskProvider) {
        this.imageObject = imageObject;
    }

    /**
     * Returns true only when outputTexture was filled on this call. force is true when the same
     * timestamp arrives twice in a row.
     */
    private boolean renderSegment(ExtraDrawFrame extraDrawFrame, boolean force) {
        if (imageOb.isSegment()) {
            //生成蒙版
            if ((force && rendered && maskTexture != null) || (!forceRedraw && busy)) {

            } else {
                busy = true;
                // Copies the current frame, turned by rotation, into a fresh width×height texture
                // that replaces maskTexture; the old one is recycled after the swap.
                RawTexture rawTexture = new RawTexture(width, height, false);
                canvas.beginRenderTarget(rawTexture);
                GLES20Canvas.rotateTextureMatrix(extraDrawFrame.transforms, rotation);
                canvas.drawTexture(sourceTexture, extraDrawFrame.transforms, 0, 0, width, height);
                canvas.endRenderTarget();
                canvas.deleteRecycledResources();
                // The outgoing bitmap is kept in lastMaskBitmap and recycled only after the
                // composite below has drawn.
                lastMaskBitmap = maskBitmap;
                if (maskTexture != null) {
                    maskTexture.recycle();
                }
                maskTexture = rawTexture;
                if (!TextUtils.isEmpty(imageOb.getMaskPath())) {
                    // An empty mask path leaves maskBitmap null, so the composite below is skipped
                    // and the raw frame is shown.
                    maskBitmap = BitmapFactory.decodeFile(imageOb.getMaskPath());
                } else {
                    maskBitmap = null;
                }
                busy = false;
                rendered = true;
            }
            if (maskBitmap != null && maskTexture != null && canvas != null) {
                canvas.beginRenderTarget(outputTexture);
                GLES20Canvas.rotateTextureMatrix(extraDrawFrame.transforms, extraDrawFrame.degress);
                BitmapTexture bitmapTexture = new BitmapTexture(maskBitmap);
                bitmapTexture.setFlipperVertically(false);
                // The first pass draws the bitmap with premultiplied-alpha blending. The second
                // pass uses (DST_COLOR, ZERO), which multiplies what is already in outputTexture
                // by the frame copy, so each pixel becomes bitmap colour times frame colour.
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                canvas.drawTexture(bitmapTexture, extraDrawFrame.transforms, 0, 0, width, height);
                GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ZERO);
                canvas.drawTexture(maskTexture, extraDrawFrame.transforms, 0, 0, width, height);//按照片遮罩融合
                canvas.endRenderTarget();
                canvas.deleteRecycledResources();
                bitmapTexture.recycle();
                recycleLastMask();
                return true;
            }
        }
        return false;
    }

    /**
     * Releases the bitmap that renderSegment replaced and drops the reference so a later call
     * cannot recycle it again.
     */
    private void recycleLastMask() {
        if (lastMaskBitmap != null && !lastMaskBitmap.isRecycled()) {
            lastMaskBitmap.recycle();
        }
        lastMaskBitmap = null;
    }

    private void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setForceRedraw(boolean forceRedraw) {
        this.forceRedraw = forceRedraw;
    }

    @Override
    public long onDrawFrame(ExtraDrawFrame extraDrawFrame, long timestamp, Object userData) {
        if (extraDrawFrame == null) {
            return 0;
        }
        if (imageObject != null) {
            imageOb = (ImageOb) imageObject.getTag();
        }
        int textureId;
        if (imageOb == null) {
            textureId = extraDrawFrame.textureId;
        } else {
            //生成蒙版
            if (scaledWidth<=0 || scaledHeight<=0) {
                if (extraDrawFrame.degress % 180 == 90) {
                    setSize(extraDrawFrame.height, extraDrawFrame.width);
                    rotation = (extraDrawFrame.degress + 180) % 360;
                } else {
                    setSize(extraDrawFrame.width, extraDrawFrame.height);
                    rotation = extraDrawFrame.degress;
                }
                int src_width = width;
                int src_height = height;
                // The shorter side becomes 640 with the aspect kept, e.g. 1920×1080 gives
                // 1137×640. A source narrower than the result keeps its own size, e.g. 480×360
                // against 853.
                if (src_width > src_height) {
                    scaledHeight = 640;
                    scaledWidth = (int) (640 * src_width * 1.0f / src_height);
                } else {
                    scaledWidth = 640;
                    scaledHeight = (int) (640 * src_height * 1.0f / src_width);
                }
                if (src_width < scaledWidth) {
                    scaledWidth = src_width;
                    scaledHeight = src_height;
                }
            }

            // canvas and outputTexture are built once at the first frame's size and are not
            // resized later.
            if (canvas == null) {
                canvas = new GLES20Canvas();
                canvas.setSize(width,height);
                outputTexture = new RawTexture( width, height, false);
            }
            if (pixelBuffer == null) {
                pixelBuffer = ByteBuffer.allocateDirect(4 * width * height).order(ByteOrder.LITTLE_ENDIAN);
            }

            // The wrapper is rebuilt whenever a different texture id arrives. flags 1 selects an
            // external OES target and any other value a 2D target.
            if (sourceTexture == null || sourceTexture.getId() != extraDrawFrame.textureId) {
                sourceTexture = new ExtTexture(canvas, extraDrawFrame.flags == 1 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D,
                        extraDrawFrame.textureId);
                GLES20.glFinish();
                sourceTexture.setOpaque(false);
                sourceTexture.setFlipperVertically(false);
            }
            boolean hasSegment = renderSegment(extraDrawFrame, lastFrameTime == timestamp);
            lastFrameTime = timestamp;
            // Falls back to the raw frame texture when no composite was produced.
            textureId = hasSegment ? outputTexture.getId() : extraDrawFrame.textureId;
        }
        return textureId;
    }

}
