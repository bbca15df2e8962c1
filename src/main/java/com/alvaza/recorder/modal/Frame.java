/*
 * Wraps an editor visual object (VisualM) so that a recorder preview can show it and change it.
 * Static factories build the visual for each kind of frame: image, blend, particle and watermark.
 * The constructor gives the visual a crop over the whole video when none is set. Most setters go
 * through runOnPreviewThread, so a call made off the preview thread returns before the change is
 * applied. The nested FilterFrame keeps one ordered filter list that all its setters share, and it
 * pushes the whole list to the visual after each change. Resources are freed by releaseInternal or
 * removeAndRelease, and finalize also releases the visual.
 */
package com.alvaza.recorder.modal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Looper;

import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.ImageLoader;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.recorder.RecorderController;
import com.alvaza.recorder.RecorderPreviewUtil;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.utils.internal.WatermarkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 对VisualM的一层封装
 */
public class Frame {
    protected final RecorderPreviewUtil previewUtil;
    protected final VisualM internalFrame;
    /**
     * Written only by setProgress, which also asks the preview to update this frame.
     */
    private float progress;
    /**
     * Set by FrameGroup.createGroup for each member of a group; it stays null for frames that are
     * not grouped.
     */
    private FrameGroup parent;

    @Override
    public String toString() {
        return "Frame{" +
                "mProgress=" + progress +
                ", previewUtil=" + previewUtil +
                ", mFrameParent=" + parent +
                ", mInternalFrame=" + internalFrame +
                '}';
    }

    protected Frame(VisualM visual, RecorderPreviewUtil previewUtil) {
        this.previewUtil = previewUtil;
        this.internalFrame = visual;
        // 未设置剪切时，默认使用整个视频区域
        if (visual.getCropRect().isEmpty()) {
            // For a 1280x720 video this is Rect(0, 0, 1280, 720). It goes through
            // runOnPreviewThread, so when the constructor runs off the preview thread the crop is
            // applied later. previewUtil must already be set, so this call has to come after the
            // field assignments.
            setCropRect(new Rect(0, 0, getRecorderConfig().getVideoWidth(), getRecorderConfig().getVideoHeight()));
        }
    }

    /**
     * 图片Frame
     *
     * @param width  图片宽
     * @param height 图片高度
     */
    public static ImageFrame createImageFrame(int width, int height, RecorderPreviewUtil previewUtil) {
        return new ImageFrame(new ImageObject(2000, width, height), previewUtil);
    }

    /**
     * 普通Frame
     *
     * @param width        frame 宽
     * @param height       frame 高
     * @param previewUtil 播放器实例
     * @return frame
     */
    public static Frame createFrame(int width, int height, RecorderPreviewUtil previewUtil) {
        return new Frame(new ImageObject(0, width, height), previewUtil);
    }

    /**
     * @param width        frame 宽
     * @param previewUtil 播放器实例
     * @return frame
     */
    public static Frame createBlendFrame(int width, int blendMode, int effect, RecorderPreviewUtil previewUtil) {
        BlendVisualM visual = new BlendVisualM(0, width);
        visual.setBlendMode(blendMode);
        visual.setOpacity(effect);
        return new Frame(visual, previewUtil);
    }

    /**
     * 粒子Frame
     *
     * @param object 粒子特效
     * @param previewUtil 播放器实例
     * @return 粒子特效的frame
     */
    public static Frame createParticleFrame(ParticleEffect object, RecorderPreviewUtil previewUtil) {
        return new Frame(object, previewUtil);
    }

    /**
     * 水印的Frame
     *
     * @param watermark   水印对象
     * @param previewUtil 播放器实例
     * @return 水印的Frame
     */
    public static Frame createWatermarkFrame(Context context, Watermark watermark, RecorderPreviewUtil previewUtil) {
        try {
            // If the path cannot be opened, the IOException is caught below and the method returns
            // null.
            InputStream inputStream = ImageLoader.openStream(context, watermark.getPath());
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            if (null != bitmap) {
                ImageObject image;
                try {
                    // The buffer is sized by getByteCount, so it holds the raw pixels in the
                    // bitmap's own pixel format. Its backing array becomes the image data.
                    ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
                    bitmap.copyPixelsToBuffer(buffer);
                    image = new ImageObject(1004, buffer.array(), bitmap.getWidth(), bitmap.getHeight());
                    // Places the watermark image using the recorder's video size and the bitmap's
                    // size.
                    WatermarkUtils.applyWatermark(watermark, new BaseVirtual.Size(RecorderController.getInstance().getConfig().getVideoWidth()
                            , RecorderController.getInstance().getConfig().getVideoHeight()), bitmap.getWidth(), bitmap.getHeight(), image);
                } finally {
                    // Recycling in finally frees the bitmap even if building the image or placing
                    // the watermark throws. The pixels were already copied into the buffer's
                    // array.
                    bitmap.recycle();
                }
                return new Frame(image, previewUtil);
            }
        } catch (IOException e) {
        }
        // Returned both on an IOException and when the stream cannot be decoded into a bitmap.
        return null;
    }

    protected void setParent(FrameGroup parent) {
        this.parent = parent;
    }

    public FrameGroup getParent() {
        return parent;
    }

    public int getIndex() {
        return internalFrame.getIndex();
    }

    public int getCount() {
        return internalFrame.getCount();
    }

    /**
     * 获取内部的Frame
     *
     * @return 当前Frame对象
     */
    public VisualM getInternalFrame() {
        return internalFrame;
    }

    /**
     * 获取进度
     *
     * @return 进度
     */
    public float getProgress() {
        return progress;
    }

    /**
     * 设置时间点
     *
     * @param progress 时间点
     */
    public void setProgress(float progress) {
        this.progress = progress;
        // Unlike the setters below, this is not routed through runOnPreviewThread, so the update
        // call happens on the caller's thread.
        previewUtil.update(this);
    }

    /**
     * 设置剪切
     *
     * @param cropRect 剪切属性
     * @return 当前Frame
     */
    public Frame setCropRect(final Rect cropRect) {
        runOnPreviewThread(new Runnable() {
            @Override
            public void run() {
                internalFrame.setCropRect(cropRect, null);
            }
        });
        return this;
    }

    public Frame setCrop(final Rect cropRect) {
        runOnPreviewThread(new Runnable() {
            @Override
            public void run() {
                internalFrame.setCrop(cropRect, null);
            }
        });
        return this;
    }

    /**
     * 设置旋转
     *
     * @param rotation 旋转角度
     * @return 当前Frame
     */
    public Frame setRotation(final int rotation) {
        runOnPreviewThread(new Runnable() {
            @Override
            public void run() {
                internalFrame.setRotation(rotation);
            }
        });
        return this;
    }

    /**
     * 设置控件的目标大小
     *
     * @param width  宽
     * @param height 高
     * @return 当前对象
     */
    public Frame setSize(final int width, final int height) {
        runOnPreviewThread(new Runnable() {
            @Override
            public void run() {
                internalFrame.setSize(width, height);
            }
        });
        return this;
    }

    /**
     * 设置是否被选中
     *
     * @param selected 是否被选中
     * @return 当前对象
     */
    public Frame setSelected(final boolean selected) {
        runOnPreviewThread(new Runnable() {
            @Override
            public void run() {
                internalFrame.setSelected(selected);
            }
        });
        return this;
    }

    /**
     * 从播放器中移除当前对象
     */
    public void detach() {
        // Only removes the frame from the preview. The underlying visual is not released until
        // releaseInternal is called or finalize runs.
        previewUtil.remove(this);
    }

    /**
     * 从播放器中移除当前对象并释放底层资源
     */
    public void removeAndRelease() {
        previewUtil.remove(this);
        releaseInternal();
    }

    private RecorderConfig getRecorderConfig() {
        return RecorderController.getInstance().getConfig();
    }

    protected void runOnPreviewThread(Runnable runnable) {
        // Looper.myLooper() is null on a thread without a looper, so such threads always post.
        // Tasks posted from one thread run in posting order, which keeps a chain of setter calls
        // in sequence.
        if (previewUtil.getHandler().getLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            // The setter returns at once. Reading the visual right after a posted call may still
            // show the old state.
            previewUtil.getHandler().post(runnable);
        }
    }

    /**
     * The first filter replaces whatever the frame had through setFilter and the rest are
     * appended, so list order is application order. A null or empty list clears the effect with
     * setEffect(0). The list is copied when this method is called, so later changes to it do not
     * reach a task that is still pending.
     */
    protected Frame applyFilters(final List<VisualFilterConfig> filterList) {
        final List<VisualFilterConfig> filters = filterList != null ? new ArrayList<>(filterList) : null;
        runOnPreviewThread(new Runnable() {
            @Override
            public void run() {
                if (filters != null && filters.size() > 0) {
                    internalFrame.setFilter(filters.get(0).getId(), filters.get(0).build(), true);
                    for (int i = 1; i < filters.size(); i++) {
                        internalFrame.addFilter(filters.get(i).getId(), filters.get(i).build());
                    }
                    internalFrame.enableFlag();
                } else {
                    internalFrame.setEffect(0);
                }
            }
        });
        return this;
    }

    public boolean hasContent() {
        return internalFrame.hasContent();
    }

    /**
     * 如果对象已经不使用了，请主动调用此方法，释放底层资源
     */
    public void releaseInternal() {
        if (internalFrame != null)
            internalFrame.release();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Runs when the object is garbage collected. super.finalize still runs if release
            // throws.
            internalFrame.release();
        } finally {
            super.finalize();
        }
    }

    /**
     * 获取一个原始宽度的值
     *
     * @return 原始宽度
     */
    public int getSuperWidth() {
        return internalFrame.getSuperWidth();
    }

    /**
     * allFilters is the single ordered list that applyFilters receives. Face extra, face
     * adjustment and skin beauty are inserted at index 0, while the path or config filter and the
     * filter list are appended. Because the first entry replaces the filter and the rest are added
     * after it, insertion order decides application order. For example, enabling skin beauty and
     * then setting a face adjustment gives [faceAdjustment, skinBeauty, ...].
     */
    public static class FilterFrame extends Frame {

        private List<VisualFilterConfig> allFilters = new ArrayList<>();
        private VisualFilterConfig.SkinBeauty skinBeauty;
        private VisualFilterConfig.FaceAdjustment faceAdjustment;
        private VisualFilterConfig filterConfig;
        private VisualFilterConfig.FaceAdjustmentExtra faceExtra;
        private List<VisualFilterConfig> filterList;

        FilterFrame(VisualM visual, RecorderPreviewUtil previewUtil) {
            super(visual, previewUtil);
            // Sizes the frame to the recorder controller's width and height through the preview
            // thread.
            setSize(RecorderController.getInstance().getWidth(), RecorderController.getInstance().getHeight());
            // Called directly on the visual, not through runOnPreviewThread.
            visual.setDirty(true);
        }

        /**
         * 美颜用的Frame
         */
        public static FilterFrame createSkinFrame(int width, int height, RecorderPreviewUtil previewUtil) {
            return new FilterFrame(new ImageObject(1006, width, height),
                    previewUtil);
        }

        public FilterFrame setFaceExtra(VisualFilterConfig.FaceAdjustmentExtra extra) {
            if (extra != null) {
                if (faceExtra != null) {
                    // The values are copied into the stored object, so it keeps its place in
                    // allFilters. The indexOf check puts it back at the front if it has been
                    // removed.
                    faceExtra.copyValue(extra);
                    if (allFilters.indexOf(faceExtra) == -1) {
                        allFilters.add(0, faceExtra);
                    }
                }else {
                    // A copy is stored, so later changes to the caller's object have no effect
                    // until this method is called again.
                    faceExtra = extra.copy();
                    allFilters.add(0, faceExtra);
                }
                applyFilters(allFilters);
            } else {
                // Clearing when nothing is set does nothing and does not reapply the filters.
                if (faceExtra != null) {
                    allFilters.remove(faceExtra);
                    faceExtra = null;
                    applyFilters(allFilters);
                }
            }
            return this;
        }

        /**
         * 设置滤镜参数，
         *
         * @param value 滤镜参数
         */
        public void setFilterValue(float value) {
            // Changes the stored config in place and reapplies. When no path or config filter is
            // set, the call is ignored. A config given to setFilterConfig is the caller's own
            // object, so this changes that object too.
            if (filterConfig != null) {
                filterConfig.setDefaultValue(value);
                applyFilters(allFilters);
            }
        }

        public void setFilterPath(Context context, String path) {
            if (filterConfig != null) {
                allFilters.remove(filterConfig);
                filterConfig = null;
            }
            // The old filter is always dropped first. If FileUtils.isExist reports the path as
            // missing, the list is reapplied without it, which removes the filter.
            if (FileUtils.isExist(context, path)) {
                filterConfig = new VisualFilterConfig(path);
                allFilters.add(filterConfig);
            }
            applyFilters(allFilters);
        }

        public void setFilterConfig(Context context, VisualFilterConfig config) {
            if (filterConfig != null) {
                allFilters.remove(filterConfig);
                filterConfig = null;
            }
            // The caller's object is stored as it is, not copied. Passing null removes the current
            // filter.
            filterConfig = config;
            if (filterConfig != null) {
                allFilters.add(filterConfig);
            }
            applyFilters(allFilters);
        }

        public void setFilterList(Context context, List<VisualFilterConfig> filterList) {
            if (this.filterList != null) {
                // Removes the entries of the previous list from allFilters, then empties that
                // previous list object itself, which is the list the caller passed last time.
                for (VisualFilterConfig config : this.filterList) {
                    allFilters.remove(config);
                }
                this.filterList.clear();
            }
            // The new list is kept by reference and appended after the existing entries. Later
            // changes the caller makes to it are not applied until this method is called again.
            this.filterList = filterList;
            if (filterList != null && filterList.size() > 0) {
                allFilters.addAll(filterList);
            }
            applyFilters(allFilters);
        }

        /**
         * 设置组合的标志位
         */
        public FilterFrame setFlagPair(final boolean flag1, final boolean flag2) {
            runOnPreviewThread(new Runnable() {
                @Override
                public void run() {
                    internalFrame.setFlagPairB(flag1, flag2);
                }
            });
            return this;
        }

        public FilterFrame setSkinBeautyEnabled(boolean enabled) {
            if (enabled) {
                // Enabling twice does not add a second entry, but the filters are still reapplied.
                if (skinBeauty == null) {
                    skinBeauty = new VisualFilterConfig.SkinBeauty();
                    allFilters.add(0, skinBeauty);
                }
            } else {
                if (skinBeauty == null) {
                    return this;//已经关闭
                } else {
                    allFilters.remove(skinBeauty);
                    skinBeauty = null;
                }
            }
            applyFilters(allFilters);
            return this;
        }

        public FilterFrame updateSkinBeauty(VisualFilterConfig.SkinBeauty skinBeauty) {
            // Ignored while skin beauty is disabled. The values are copied into the enabled
            // object, so its position in allFilters stays the same.
            if (this.skinBeauty != null) {
                this.skinBeauty.copyValue(skinBeauty);
                applyFilters(allFilters);
            }
            return this;
        }

        public FilterFrame setFaceAdjustment(VisualFilterConfig.FaceAdjustment faceAdjustment) {
            if (faceAdjustment != null) {
                // Follows the same rules as setFaceExtra: later calls copy values into the stored
                // copy, a missing entry is put back at the front, and null removes it.
                if (this.faceAdjustment != null) {
                    this.faceAdjustment.copyValue(faceAdjustment);
                    if (allFilters.indexOf(this.faceAdjustment) == -1) {
                        allFilters.add(0, this.faceAdjustment);
                    }
                } else {
                    this.faceAdjustment = faceAdjustment.copy();
                    allFilters.add(0, this.faceAdjustment);
                }
                applyFilters(allFilters);
            } else {
                if (this.faceAdjustment != null) {
                    allFilters.remove(this.faceAdjustment);
                    this.faceAdjustment = null;
                    applyFilters(allFilters);
                }
            }
            return this;
        }
    }

    public int getWidth() {
        return internalFrame.getWidth();
    }

    public int getHeight() {
        return internalFrame.getHeight();
    }

    /**
     * A frame blending a media into the camera picture: visibilityMode picks how (chroma key,
     * screen or mask), maskMode how a mask is cut, chromaColor the colour keyed out.
     */
    public static Frame create(int visibilityMode, int maskMode, int chromaColor, RecorderPreviewUtil previewUtil) {
        BlendVisualM visual = new BlendVisualM(visibilityMode, maskMode);
        // The chroma colour is set directly on the new visual, before any preview thread
        // involvement.
        visual.setChromaColor(chromaColor);
        return new Frame(visual, previewUtil);
    }

    /** An inactive frame is left out of the picture. */
    public void setActive(boolean active) {
        // Applied directly on the caller's thread. Unlike the other setters, it is not routed
        // through runOnPreviewThread.
        internalFrame.setEnabled(active);
    }
}
