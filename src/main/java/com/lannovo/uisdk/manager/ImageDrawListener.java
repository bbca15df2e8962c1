/*
 * Acts as a per-object frame hook that turns each drawn frame into a segmented texture. On each
 * frame it reads the ImageOb from the object's tag; with no tag it passes the input texture
 * straight through. The obj argument selects one of two SegmentRenderer instances, each created
 * lazily: Boolean true picks the secondary renderer in real-time mode, and anything else picks the
 * primary one. release() frees both renderers' GL resources, and saveMask stores a mask PNG path
 * on the ImageOb so that later non-real-time draws can reuse it.
 */
package com.lannovo.uisdk.manager;

import android.graphics.Bitmap;

import com.lannovo.image2.PathUtils;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.manager.segmentation.MaskProvider;
import com.lannovo.uisdk.manager.segmentation.SegmentCallback;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.PEImageObject;

public class ImageDrawListener implements ExtraDrawFrameListener {

    private PEImageObject imageObject;
    private ImageOb imageData;
    private MaskProvider maskProvider;
    private boolean forceSync = false;
    private SegmentCallback segmentCallback;
    private int collageId;
    private SegmentRenderer primarySegmenter, secondarySegmenter;

    /**
     * Writes the bitmap as a PNG at quality 100 to a temp path named from its hash code, then
     * records that path. Errors are only printed, and then the mask path stays unchanged.
     */
    public static void saveMask(Bitmap bitmap, ImageOb imageData) {
        if (bitmap == null) {
            return;
        }
        try {
            String maskPath = PathUtils.createTempFilePath("mask_" + bitmap.hashCode(), "png");
            BitmapUtils.saveBitmapToFile(bitmap, true, 100, maskPath);
            imageData.setMaskPath(maskPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting lastTimestamp to -1 makes the next frame miss the same-timestamp shortcut, unless
     * that frame's own timestamp is -1.
     */
    public void reset() {
        if (primarySegmenter != null) {
            primarySegmenter.resetTimestamp();
        }
        if (secondarySegmenter != null) {
            secondarySegmenter.resetTimestamp();
        }
    }

    /**
     * The collage id stays at its default 0 with this constructor.
     */
    public ImageDrawListener(PEImageObject imageObject, MaskProvider maskProvider) {
        this.imageObject = imageObject;
        this.maskProvider = maskProvider;
    }

    public ImageDrawListener(PEImageObject imageObject, int collageId, MaskProvider maskProvider) {
        this.imageObject = imageObject;
        this.collageId = collageId;
        this.maskProvider = maskProvider;
    }

    public int getCollageId() {
        return collageId;
    }

    public void release() {
        if (primarySegmenter != null) {
            primarySegmenter.release();
        }
        if (secondarySegmenter != null) {
            secondarySegmenter.release();
        }

    }

    /**
     * 是否强制识别
     *
     * @param forceSync
     */
    public void setForceSync(boolean forceSync) {
        this.forceSync = forceSync;
    }

    public void setSegmentCallback(SegmentCallback segmentCallback) {
        this.segmentCallback = segmentCallback;
    }

    /**
     * Clearing hasMask forces both renderers to segment the new object on its next frame, even if
     * the timestamp repeats.
     */
    public void setImageObject(PEImageObject imageObject) {
        this.imageObject = imageObject;
        if (primarySegmenter != null) {
            primarySegmenter.hasMask = false;
        }
        if (secondarySegmenter != null) {
            secondarySegmenter.hasMask = false;
        }
    }

    @Override
    public long onDrawFrame(ExtraDrawFrame drawFrame, long timestamp, Object obj) {
        if (drawFrame == null) {
            return 0;
        }
        if (imageObject != null) {
            imageData = (ImageOb) imageObject.getTag();
        }
        if (imageData == null) {
            return drawFrame.textureId;
        }
        // Only a Boolean true takes this branch, and the secondary renderer is then always run
        // with realTime true.
        if (obj instanceof Boolean && (Boolean) obj) {
            if (secondarySegmenter == null) {
                secondarySegmenter = new SegmentRenderer();
            }

            secondarySegmenter.prepare(drawFrame);
            return secondarySegmenter.drawFrame(forceSync, drawFrame, timestamp, true, imageData, maskProvider, segmentCallback);
        }
        if (primarySegmenter == null) {
            primarySegmenter = new SegmentRenderer();
        }
        primarySegmenter.prepare(drawFrame);

        return primarySegmenter.drawFrame(forceSync, drawFrame, timestamp, false, imageData, maskProvider, segmentCallback);
    }

}
