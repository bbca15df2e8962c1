/*
 * Manages segmentation drawing for image and collage objects by attaching ImageDrawListener or
 * MaskDrawFrameListener instances to each PEImageObject's extra-draw hook. It keeps one shared
 * SegmentProcessor, and the listeners fetch it through method references every time they need it.
 * Image listeners and collage listeners sit in two lists so they can be reset or released as
 * groups. Collage listeners are keyed by collage id. A subclass must create the processor before
 * generateMask or any segmenting draw can work. release() clears the processor, after which the
 * listeners see null.
 */
package com.lannovo.uisdk.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.manager.segmentation.MaskBitmapCallback;
import com.lannovo.uisdk.manager.segmentation.MaskValidator;
import com.lannovo.uisdk.manager.segmentation.SegmentCallback;
import com.lannovo.uisdk.manager.segmentation.SegmentProcessor;
import com.lannovo.uisdk.ui.home.segment.mask.MaskDrawFrameListener;
import com.lannovo.uisdk.util.image.PreviewBitmapLoader;
import com.alvaza.models.PEImageObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 抠图基类
 */
public abstract class BaseManager {
    /**
     * Set by a subclass once its processor is configured, and cleared again by release().
     */
    boolean initialized = false;
    /**
     * Read only by addImageListener, where it decides whether the segment callback gets attached.
     */
    boolean realTime = false;
    /**
     * Shared by every listener, which reads it lazily through the getProcessorFor* suppliers, so
     * replacing or nulling it affects listeners already installed.
     */
    SegmentProcessor processor;
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    /**
     * Resets the timestamps of every tracked listener, so its next frame is segmented again
     * instead of reusing the cached mask for a repeated timestamp.
     */
    public void resetListeners() {
        if (imageListeners.size() > 0) {
            for (ImageDrawListener imageDrawListener : imageListeners) {
                imageDrawListener.reset();
            }
        }
        if (collageListeners.size() > 0) {
            for (ImageDrawListener imageDrawListener : collageListeners) {
                imageDrawListener.reset();
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }


    final ArrayList<ImageDrawListener> imageListeners = new ArrayList<>();
    final ArrayList<ImageDrawListener> collageListeners = new ArrayList<>();


    /**
     * Matches only by collage id, so a different CollageInfo with the same id counts as present.
     */
    public boolean hasCollageInfo(CollageInfo collageInfo) {
        if (collageInfo == null) {
            return false;
        }
        for (ImageDrawListener imageDrawListener : collageListeners) {
            if (imageDrawListener.getCollageId() == collageInfo.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Releases any earlier image listeners first, so afterwards the list holds only this one
     * listener.
     */
    void addImageListener(PEImageObject imageObject, boolean forceSync,
                          SegmentCallback segmentCallback) {
        releaseImageListeners();
        ImageDrawListener imageDrawListener =
                new ImageDrawListener(imageObject, this::getProcessorForObject);
        // The callback is attached only in real-time mode without forced sync, and in every other
        // case it stays null.
        if (realTime && !forceSync) {
            imageDrawListener.setSegmentCallback(segmentCallback);
        }
        imageDrawListener.setForceSync(forceSync);
        imageObject.setExtraDrawListener(imageDrawListener);

        imageListeners.add(imageDrawListener);
    }

    /**
     * Frees the matching listener's GL resources but leaves it in collageListeners, so a later
     * release or reset still reaches it; returns null when no id matches.
     */
    public ImageDrawListener takeCollageListener(CollageInfo collageInfo) {
        for (ImageDrawListener imageDrawListener : collageListeners) {
            if (imageDrawListener.getCollageId() == collageInfo.getId()) {
                imageDrawListener.release();
                return imageDrawListener;
            }
        }
        return null;
    }

    public void addCollageInfo(CollageInfo collageInfo) {
        if (collageInfo == null)
            return;
        // Removing first keeps at most one listener per collage id when entries are added through
        // this method.
        removeCollageInfo(collageInfo);
        PEImageObject imageObject = collageInfo.getImageObject();
        ImageDrawListener imageDrawListener =
                new ImageDrawListener(imageObject, collageInfo.getId(), this::getProcessorForCollage);
        imageDrawListener.setForceSync(false);
        imageObject.setExtraDrawListener(imageDrawListener);
        collageListeners.add(imageDrawListener);

    }

    public void removeCollageInfo(CollageInfo collageInfo) {
        if (collageInfo == null)
            return;
        // The break right after remove() is required, because letting the for-each loop continue
        // after the list changed would throw ConcurrentModificationException.
        for (ImageDrawListener imageDrawListener : collageListeners) {
            if (imageDrawListener.getCollageId() == collageInfo.getId()) {
                imageDrawListener.release();
                collageListeners.remove(imageDrawListener);
                break;
            }
        }
    }

    /**
     * Replaces the whole collage set: every old listener is released before new ones are built,
     * and duplicate ids in the input are not merged.
     */
    public void applyCollageInfos(List<CollageInfo> collageInfos, boolean forceSync) {
        releaseCollageListeners();
        if (collageInfos != null && collageInfos.size() > 0) {
            for (CollageInfo collageInfo : collageInfos) {
                PEImageObject imageObject = collageInfo.getImageObject();
                ImageDrawListener imageDrawListener =
                        new ImageDrawListener(imageObject, collageInfo.getId(), this::getProcessorForList);
                imageDrawListener.setForceSync(forceSync);
                imageObject.setExtraDrawListener(imageDrawListener);
                collageListeners.add(imageDrawListener);
            }
        }
    }

    /**
     * 图片抠图预览
     */
    public void applyImageSegment(PEImageObject imageObject, boolean forceRedraw) {
        // The MaskDrawFrameListener is not added to imageListeners, so resetListeners and
        // releaseImageListeners never reach it.
        releaseImageListeners();
        MaskDrawFrameListener imageDrawListener =
                new MaskDrawFrameListener(imageObject, this::getProcessorForImage);
        imageDrawListener.setForceRedraw(forceRedraw);
        imageObject.setExtraDrawListener(imageDrawListener);
    }

    private void releaseImageListeners() {
        if (imageListeners.size() > 0) {
            for (ImageDrawListener imageDrawListener : imageListeners) {
                imageDrawListener.release();
            }
            imageListeners.clear();
        }
    }

    private void releaseCollageListeners() {
        if (collageListeners.size() > 0) {
            for (ImageDrawListener imageDrawListener : collageListeners) {
                imageDrawListener.release();
            }
            collageListeners.clear();
        }
    }


    /**
     * The processor is released before the listeners; any frame they draw afterwards gets null
     * from the suppliers.
     */
    public void release() {
        initialized = false;
        if (processor != null) {
            processor.release();
            processor = null;
        }
        releaseImageListeners();
        releaseCollageListeners();
    }

    public void setRealTime(boolean realTime) {
        this.realTime = realTime;
    }

    private SegmentProcessor getProcessorForObject() {
        return processor;
    }

    private SegmentProcessor getProcessorForImage() {
        return processor;
    }

    private SegmentProcessor getProcessorForCollage() {
        return processor;
    }

    private SegmentProcessor getProcessorForList() {
        return processor;
    }

    /**
     * 生成抠图遮罩
     */
    public void generateMask(Context context, PEImageObject imageObject, MaskResultListener callback) {
        // Requires processor to be non-null (set by initialize); otherwise this call throws a
        // NullPointerException before any callback runs.
        Bitmap imageBitmap = PreviewBitmapLoader.load(context, imageObject, 640);
        processor.process(imageBitmap, new MaskBitmapCallback() {
            @Override
            public void onMaskBitmap(Bitmap maskBitmap) {
                // The caller gets only a boolean: true requires a non-null mask that MaskValidator
                // accepts. Both bitmaps are recycled right after reporting.
                if (callback != null) {
                    callback.onMaskResult(maskBitmap != null ? MaskValidator.isValid(maskBitmap) : false);
                }
                imageBitmap.recycle();
                if (maskBitmap != null) {
                    maskBitmap.recycle();
                }
            }

            @Override
            public void onFail(String msg) {
                Log.e("BaseManager", "onFail: " + msg);
                if (callback != null) {
                    callback.onMaskResult(false);
                }
                imageBitmap.recycle();
            }
        });
    }
}
