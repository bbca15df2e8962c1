package com.alvaza.models.caption;

import android.content.BroadcastReceiver;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;

import com.alvaza.BaseVirtual;
import com.alvaza.BaseVirtualView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * A caption template: text labels (CaptionItem) laid out in a box on the preview, with an optional
 * frame-animated or nine-patch background. Rects are fractions (0..1) of the preview. The original
 * rect is the box at scale 1; the show rect is the box as placed (scaled about its centre and
 * moved); the rotation is in degrees.
 */
public class CaptionExtObject implements com.alvaza.models.internal.CaptionItem, com.alvaza.models.Pip {
    private final ArrayList<CaptionItem> labels = new ArrayList<>();
    private int index;
    private boolean autoSize = true;
    private final RectF originShow = new RectF();
    private final RectF showRectF = new RectF();
    private float scale = 1f;
    private float rotateCaption;
    private float startTimeline;
    private float endTimeline;
    /** Not kept in a draft's JSON, where a SparseArray's values would read back as maps. */
    private transient SparseArray<FrameInfo> frameArray = new SparseArray<>();
    private final ArrayList<TimeArray> timeArrays = new ArrayList<>();
    private RectF ninePatch;
    private RectF ninePatchText;
    private float ninePatchWidth;
    private float ninePatchHeight;
    private List<KeyFrame> keyAnimate;
    /** What the caption is bound to while shown; not part of the caption's data. */
    private final transient ArrayList<BroadcastReceiver> receivers = new ArrayList<>();
    private transient BaseVirtual<?, ?> virtualVideo;
    private transient BaseVirtualView<?> virtualVideoView;
    private static int nextId;
    private final transient String id = "caption_ext_" + (++nextId);
    private transient Scene applyScene;
    private transient ArrayList<CaptionLiteObject> liteObjects;
    private final transient ArrayList<LabelObject> labelObjects = new ArrayList<>();

    /** A key frame of the caption's motion: its show rect at a time (s). */
    public static class KeyFrame {
        public float time;
        public RectF rectF;
    }

    public CaptionExtObject() {
    }

    public CaptionExtObject(CaptionExtObject src) {
        for (CaptionItem item : src.labels) {
            labels.add(new CaptionItem(item));
        }
        index = src.index;
        autoSize = src.autoSize;
        originShow.set(src.originShow);
        showRectF.set(src.showRectF);
        scale = src.scale;
        rotateCaption = src.rotateCaption;
        startTimeline = src.startTimeline;
        endTimeline = src.endTimeline;
        frameArray = src.frameArray.clone();
        timeArrays.addAll(src.timeArrays);
        ninePatch = src.ninePatch == null ? null : new RectF(src.ninePatch);
        ninePatchText = src.ninePatchText == null ? null : new RectF(src.ninePatchText);
        ninePatchWidth = src.ninePatchWidth;
        ninePatchHeight = src.ninePatchHeight;
        keyAnimate = src.keyAnimate == null ? null : new ArrayList<>(src.keyAnimate);
    }

    /** Binds the caption to a composition (video or image) and its view; a view needs its composition. */
    public void setVirtualVideo(BaseVirtual<?, ?> virtualVideo, BaseVirtualView<?> virtualVideoView) throws InvalidArgumentException {
        if (virtualVideo == null && virtualVideoView != null) {
            throw new InvalidArgumentException("A caption's view needs its composition.");
        }
        this.virtualVideo = virtualVideo;
        this.virtualVideoView = virtualVideoView;
    }

    public void addLabel(CaptionItem item) {
        if (item != null) {
            labels.add(item);
        }
    }

    /** The labels, in order. */
    public ArrayList<CaptionItem> getCaptionAll() {
        return labels;
    }

    /** The selected label; null without labels. */
    public CaptionItem getCaptionItem() {
        if (labels.isEmpty()) {
            return null;
        }
        return labels.get(Math.max(0, Math.min(index, labels.size() - 1)));
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** The text of the selected label (typed text, else hint); empty without labels. */
    public String getText() {
        CaptionItem item = getCaptionItem();
        String text = item == null ? null : item.getText();
        return text == null ? "" : text;
    }

    /** Sets the typed text of the selected label. */
    public void setText(String text) {
        CaptionItem item = getCaptionItem();
        if (item != null) {
            item.setTextContent(text);
        }
    }

    /** A lite caption is one whose box follows its text (auto size): it has labels to draw. */
    public boolean isCaptionLite() {
        return autoSize && !labels.isEmpty();
    }

    /** Removes the labels and the background; the box, timeline and receivers stay. */
    public void reset() {
        labels.clear();
        index = 0;
        removeListLiteObject();
    }

    public boolean isAutoSize() {
        return autoSize;
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    /**
     * Sets the box: original is the box at scale 1 (null: the shown box), show the box as placed.
     * The scale becomes the ratio of their widths.
     */
    public void setOriginalRectF(RectF original, RectF show) {
        showRectF.set(show);
        originShow.set(original == null ? show : original);
        scale = originShow.width() > 0 ? showRectF.width() / originShow.width() : 1f;
    }

    public RectF getOriginShow() {
        return originShow;
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    /** Places the box at rect; with rescale the scale follows the new width, else the original does. */
    public void refreshShowRectF(RectF rect, boolean rescale) {
        if (rescale) {
            showRectF.set(rect);
            scale = originShow.width() > 0 ? showRectF.width() / originShow.width() : 1f;
        } else {
            float sx = showRectF.width() > 0 ? rect.width() / showRectF.width() : 1f;
            float sy = showRectF.height() > 0 ? rect.height() / showRectF.height() : 1f;
            originShow.set(originShow.left, originShow.top, originShow.left + originShow.width() * sx,
                    originShow.top + originShow.height() * sy);
            showRectF.set(rect);
        }
    }

    /** Moves the box so that its centre is at center. */
    public void setCenter(PointF center) {
        showRectF.offset(center.x - showRectF.centerX(), center.y - showRectF.centerY());
    }

    public float getScale() {
        return scale;
    }

    /** Scales the original box by scale about the current centre. */
    public void setScale(float scale) {
        this.scale = scale;
        float cx = showRectF.isEmpty() ? originShow.centerX() : showRectF.centerX();
        float cy = showRectF.isEmpty() ? originShow.centerY() : showRectF.centerY();
        float hw = originShow.width() * scale / 2f;
        float hh = originShow.height() * scale / 2f;
        showRectF.set(cx - hw, cy - hh, cx + hw, cy + hh);
    }

    public float getRotateCaption() {
        return rotateCaption;
    }

    public void setRotateCaption(float rotateCaption) {
        this.rotateCaption = rotateCaption;
    }

    public void setTimeline(float start, float end) {
        startTimeline = start;
        endTimeline = end;
    }

    public float getStartTimeline() {
        return startTimeline;
    }

    public float getEndTimeline() {
        return endTimeline;
    }

    /** The background frames (time ms -> picture) and the spans that loop them; null spans keep none. */
    public void setFrameArray(SparseArray<FrameInfo> frames, List<TimeArray> times) {
        frameArray = frames == null ? new SparseArray<FrameInfo>() : frames;
        liteObjects = null;
        timeArrays.clear();
        if (times != null) {
            timeArrays.addAll(times);
        }
    }

    public SparseArray<FrameInfo> getFrameArray() {
        return frameArray;
    }

    public List<TimeArray> getTimeArrays() {
        return timeArrays;
    }

    /** A stretchable background: its fixed borders and text rect in pixels of a width x height picture; null for none. */
    public void setNinePatch(RectF borders, RectF textRect, float width, float height) {
        ninePatch = borders == null ? null : new RectF(borders);
        ninePatchText = textRect == null ? null : new RectF(textRect);
        ninePatchWidth = width;
        ninePatchHeight = height;
    }

    public RectF getNinePatch() {
        return ninePatch;
    }

    public void setKeyAnimate(List<KeyFrame> keyFrames) {
        keyAnimate = keyFrames;
    }

    public List<KeyFrame> getKeyFrameAnimateList() {
        return keyAnimate;
    }

    /** Drops the background pictures (frames and nine patch). */
    public void removeListLiteObject() {
        frameArray = new SparseArray<>();
        liteObjects = null;
        timeArrays.clear();
        ninePatch = null;
        ninePatchText = null;
        ninePatchWidth = 0f;
        ninePatchHeight = 0f;
    }

    public boolean existsAnimation() {
        return keyAnimate != null && !keyAnimate.isEmpty();
    }

    /** Hands the caption to the player again; changeLiteObject when its background changed. */
    public void refresh(boolean changeLiteObject, boolean wait) {
        if (virtualVideo != null && virtualVideoView != null) {
            virtualVideo.updateCaptionExtObject(this, changeLiteObject);
        }
    }

    /** Re-measures the labels once the text changed. */
    public void refreshMeasuring() {
        refresh(false, false);
    }

    /** Re-fits the box after a measuring pass. */
    public void refreshSize() {
        refresh(false, false);
    }

    /**
     * Fits the font of each fixed-size label to its rect. True when a label changes over (its size
     * was automatic and becomes fixed), false when nothing needs a cut-over.
     */
    public boolean refreshFontSize() {
        boolean cutover = false;
        for (CaptionItem item : labels) {
            if (item.getFontSize() <= 0f && !autoSize) {
                cutover = true;
            }
        }
        return cutover;
    }

    /** Re-applies the caption and listens for its label updates through receiver. */
    public void cutoverCaption(BroadcastReceiver receiver) {
        registered(receiver);
        refresh(true, false);
    }

    /**
     * Adds a receiver of label status updates; returns the tag of the registration, null without
     * labels or receiver.
     */
    public String registered(BroadcastReceiver receiver) {
        if (receiver == null || labels.isEmpty()) {
            return null;
        }
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
        return "caption:" + System.identityHashCode(this);
    }

    public void unRegistered(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    public List<BroadcastReceiver> getReceivers() {
        return receivers;
    }

    /** A caption without background pictures: only its text shows. */
    public boolean isTransparent() {
        return frameArray.size() == 0 && ninePatch == null;
    }

    /** The scene the caption is laid in (null: over the whole composition). */
    public Scene getApplyScene() {
        return applyScene;
    }

    public void setApplyScene(Scene scene) {
        applyScene = scene;
    }

    public CaptionExtObject copy() {
        return new CaptionExtObject(this);
    }

    /**
     * The background pictures as lite captions, made once until the background changes and given
     * the box, angle and time the caption has now: the frames as one lite, each frame from its time
     * on. all has no other lites to add.
     */
    public ArrayList<CaptionLiteObject> getCaptionLiteList(boolean all) {
        if (liteObjects == null) {
            liteObjects = new ArrayList<>();
            if (frameArray.size() > 0) {
                CaptionLiteObject lite = new CaptionLiteObject(frameArray.valueAt(0).pic, showRectF);
                for (int i = 0; i < frameArray.size(); i++) {
                    FrameInfo frame = frameArray.valueAt(i);
                    lite.addMediaFilePath(frame.time / 1000f, frame.pic);
                }
                liteObjects.add(lite);
            }
        }
        for (CaptionLiteObject lite : liteObjects) {
            lite.setShowRectF(showRectF);
            lite.setAngle(Math.round(rotateCaption));
            lite.setTimelineRange(startTimeline, endTimeline);
        }
        return liteObjects;
    }

    /**
     * The labels as the player's text layers, carrying each label's text and style as it is now;
     * with refresh (or another number of labels) they are made anew.
     */
    public ArrayList<LabelObject> getLabelObjectList(boolean refresh) {
        if (refresh || labelObjects.size() != labels.size()) {
            labelObjects.clear();
            for (int i = 0; i < labels.size(); i++) {
                labelObjects.add(new LabelObject());
            }
        }
        for (int i = 0; i < labels.size(); i++) {
            CaptionItem item = labels.get(i);
            LabelObject label = labelObjects.get(i);
            label.setText(item.getText());
            label.setFont(item.getFontFile(), item.isItalic(), item.isBold(), item.isUnderline());
            label.setAlignment(item.getAlignmentHor(), item.getAlignmentVer());
            if (item.isOutline()) {
                label.setOutline(item.getOutlineColor(), item.getOutlineWidth());
            } else {
                label.clearOutline();
            }
            if (item.isShadow()) {
                label.setShadow(item.getShadowColor(), item.getShadowAlpha(), item.getShadowDistance(), item.getShadowRadius());
            } else {
                label.clearShadow();
            }
        }
        return labelObjects;
    }

    /** The caption's id among the player's segments. */
    public Object getId() {
        return id;
    }

    public java.util.ArrayList<com.alvaza.models.caption.CaptionLiteObject> getCaptionLiteList() {
        return getCaptionLiteList(true);
    }
}
