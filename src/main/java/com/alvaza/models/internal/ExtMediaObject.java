/*
 * Wraps a MediaObject with the engine-side state the editor attaches to it: its timeline span,
 * display rects, parent and child groups, bound image objects and a map from each EffectInfo to a
 * built EffectResource. setTimeRange stores the span and rebuilds the effect resources, shifting
 * non-speed effects onto the timeline and clipping them to the span's end. applyEffectInfos
 * rebuilds the map from a supplied list and reports the infos it kept. As a BroadcastReceiver it
 * registers per-visual actions with BroadcastRegistry while a draw-frame listener is set, and
 * onReceive forwards each ExtraDrawIntent frame to that listener together with a timestamp.
 */
package com.alvaza.models.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.BroadcastRegistry;
import com.alvaza.utils.internal.FileCacheManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives ExtraDrawIntent broadcasts only for the actions registered in updateDrawReceivers; with
 * no listener set, onReceive does nothing.
 */
public final class ExtMediaObject extends BroadcastReceiver {
    private final MediaObject mediaObject;
    private boolean isMediaGroup;
    private VisualM visualM = null;
    /**
     * Stays 0 until setMediaType or setObjectType is called.
     */
    private int mediaType = 0;
    private MGroup childGroup;
    private boolean inFlag = false;
    /**
     * 显示区域RectF
     **/
    private RectF showRect;
    /**
     * 显示区域剪裁后的RectF
     **/
    private RectF coreShowRect = new RectF(0, 0, 1, 1);
    private MGroup mGroup;
    /**
     * Start and end of this media's span on the timeline. buildTimedEffect reads both, so they
     * must be set before effects are built.
     */
    private float lineFrom;
    private float lineTo;
    private boolean visibleFlag = false;
    private boolean darknessFlag = false;
    private Rect sceneRect = new Rect();
    private boolean mineFlag = false;
    /**
     * 空白场景的内在空间大小
     **/
    private Rect targetRect = new Rect();
    private List<AnimationEffects> animationEffects;
    private List<AnimationEffects> animationEffectsList;
    /**
     * One resource per EffectInfo. Entries are removed in rebuildEffects and cleared in
     * clearEffects and applyEffectInfos.
     */
    private Map<EffectInfo, EffectResource> effectMap = new HashMap<>();
    /**
     * Maps the hashCode of a registered action string to the group child it was built from, so
     * onReceive can find which visual sent a frame. It is filled only in the group branch of
     * updateDrawReceivers.
     */
    private SparseArray<VisualM> visualsByHash = new SparseArray<>();
    private ExtraDrawFrameListener drawFrameListener;
    private transient ImageObject bindImageObject;

    public ExtMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * Rebuilds the resource for each EffectInfo still on the media. Speed types keep their raw
     * start and end times, while the other types are shifted by lineFrom. Example with lineFrom 2
     * and lineTo 5: an info spanning 1 to 4 becomes 3 to 5, and an info spanning 4 to 6 becomes 6
     * to 5, so it returns null and is dropped.
     */
    private void rebuildEffects() {
        ArrayList<EffectInfo> temp = mediaObject.getEffectInfos();
        if (temp == null) return;
        for (int i = 0; i < temp.size(); i++) {
            EffectInfo effectInfo = temp.get(i);
            // The old entry is removed first so that an info whose rebuild fails leaves no stale
            // resource behind.
            effectMap.remove(effectInfo);
            EffectType type = effectInfo.getEffectType();
            if (type == null) continue;
            EffectResource effect;
            // Speed effects are recognised by ordinal range, so every EffectType declared between
            // SLOW and REVERSE takes this branch.
            if (type.ordinal() >= EffectType.SLOW.ordinal() && type.ordinal() <= EffectType.REVERSE.ordinal())// 速度类
                effect = new EffectResource(null, -1, 0, type,
                        effectInfo.getStartTime(), effectInfo.getEndTime(), null, 1);
            else
                effect = buildTimedEffect(effectInfo);
            if (effect != null) {
                effectMap.put(effectInfo, effect);
            } else {
                // The info is removed from the media's own list, not just skipped. Decrementing i
                // revisits the same index, which now holds the next element after the removal
                // shift.
                mediaObject.getEffectInfos().remove(effectInfo);
                i--;
            }
        }
    }

    public void clearEffects() {
        if (effectMap == null)
            effectMap = new HashMap<>();
        else
            effectMap.clear();
    }

    public MGroup getMGroup() {
        return mGroup;
    }

    /**
     * 创建hdr图片对象
     */
    public ImageObject createHdrImage() {
        final String path = mediaObject.getHDRPath();
        // A missing HDR file yields null instead of an exception.
        if (!FileUtils.isExist(path)) {
            return null;
        }
        final int durationMs = MiscUtils.s2ms(mediaObject.getIntrinsicDuration());
        try {
            // The media is created only to read its width and height. If it is not an ImageObject,
            // the cast throws ClassCastException, which the RuntimeException catch turns into
            // null.
            final M media = EnhanceVideoEditor.createMedia(EnhanceVideoEditor.getInstance(), path);
            return new ImageObject(path, durationMs, ((ImageObject) media).getWidth(), ((ImageObject) media).getHeight());
        } catch (final RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public RectF getCoreShowRectF() {
        return coreShowRect;
    }

    public ImageObject getBindImageObject() {
        return bindImageObject;
    }

    public int getMediaType() {
        return mediaType;
    }

    /**
     * ms
     */
    public int getDurationMs() {
        // The span length is converted with MiscUtils.s2ms. The result is not clamped, so an unset
        // span gives 0 and an end before the start gives a negative value.
        return MiscUtils.s2ms(lineTo - lineFrom);
    }

    public void setSceneRect(Rect rect) {
        // Stores a copy, so later changes to the caller's Rect do not reach this object.
        // setTargetRect and setShowRect keep the caller's reference instead.
        sceneRect = new Rect(rect);
    }

    public void clearAnimationEffects() {
        // The list is set to null as well as cleared, so addAnimationEffect creates a fresh list
        // on its next call.
        if (animationEffectsList != null) {
            animationEffectsList.clear();
            animationEffectsList = null;
        }
    }

    public MGroup getChildGroup() {
        return childGroup;
    }

    public Rect getTargetRect() {
        return targetRect;
    }

    public VisualM getVisualM() {
        return visualM;
    }

    public void resetDarknessFlag() {
        darknessFlag = false;
    }

    public List<AnimationEffects> getAnimationEffects() {
        return animationEffects;
    }

    /**
     * Gathers the media's bound image, then this wrapper's own bound image, then the media's bound
     * list, in that order. It hands them to FileCacheManager together with the output aspect
     * ratio.
     */
    public void applyBindedImageObjects() {
        List<ImageObject> list = new ArrayList<>();
        if (mediaObject.getBindedImageObject() != null)
            list.add(mediaObject.getBindedImageObject());
        if (getBindImageObject() != null)
            list.add(getBindImageObject());
        if (mediaObject.getBindedImageObjectList() != null)
            list.addAll(mediaObject.getBindedImageObjectList());
        FileCacheManager.apply(mediaObject, mediaObject.getOutputAspectRatio(), list);
    }

    public boolean isInFlag() {
        return inFlag;
    }

    /**
     * 是否存在raw绘制监听器
     */
    public boolean hasDrawFrameListener() {

        return drawFrameListener != null;
    }

    /**
     * Returns true only for an unmuted video at mix factor 100 with no effects, flip, crop, speed
     * change or trim, no rotation, a fit mode of KEEP_ASPECTRATIO or unset, no animation groups,
     * and no filter that counts. Any one of these that differs returns false early.
     */
    public boolean isPlainVideo() {
        if (mediaObject.getMediaType() != MediaType.MEDIA_VIDEO_TYPE
                || mediaObject.getMixFactor() != 100 || mediaObject.isAudioMute())
            return false;

        ArrayList<EffectInfo> effectInfos = mediaObject.getEffectInfos();
        if (effectInfos != null && effectInfos.size() != 0)
            return false;

        FlipType flipType = mediaObject.getFlipType();
        if (flipType != null && flipType != FlipType.FLIP_TYPE_NONE)
            return false;

        RectF clipRectF = mediaObject.getClipRectF();
        // A null or empty clip rect both count as uncropped.
        if (clipRectF != null && !clipRectF.isEmpty())
            return false;
        // Comparing duration with intrinsic duration detects any trim, even at speed 1.
        if (mediaObject.getSpeed() != 1f || mediaObject.getDuration() != mediaObject.getIntrinsicDuration())
            return false;
        if (mediaObject.getAngle() != 0
                || (mediaObject.getAspectRatioFitMode() != null && mediaObject.getAspectRatioFitMode() != AspectRatioFitMode.KEEP_ASPECTRATIO))
            return false;

        if (mediaObject.getAnimGroupList() != null && mediaObject.getAnimGroupList().size() != 0)
            return false;

        // An empty or null filter list, or a single filter that reports itself invalid, still
        // counts as plain. Any other non-empty list does not.
        List<VisualFilterConfig> list = mediaObject.getFilterList();
        if (list == null || list.size() == 0)
            return true;
        if (list != null) {
            if (list.size() == 1 && !list.get(0).isValid()) {
                return true;
            }
            if (list.size() > 0)
                return false;
        }
        return false;
    }

    public void updateDrawReceivers() {
        // Unregisters everything first, so repeated calls never leave old actions registered
        // alongside the new ones.
        BroadcastRegistry.getInstance().unregisterReceiver(this);
        if (drawFrameListener != null) {
            // When the media has a bound image, only that image and this wrapper's own bound image
            // are registered, and the group is ignored. The wrapper's own image is considered only
            // inside this branch.
            if (mediaObject.getBindedImageObject() != null) {
                mediaObject.getBindedImageObject().setExtraDrawEnabled(true);
                String action = ExtraDrawIntent.buildAction(mediaObject.getBindedImageObject());
                BroadcastRegistry.getInstance().registerReceiver(ExtMediaObject.this, new IntentFilter(action));

                if (getBindImageObject() != null) {
                    getBindImageObject().setExtraDrawEnabled(true);
                    String ownAction = ExtraDrawIntent.buildAction(getBindImageObject());
                    BroadcastRegistry.getInstance().registerReceiver(ExtMediaObject.this, new IntentFilter(ownAction));
                }
            } else if (mGroup != null) {
                for (int i = 0; i < mGroup.getCount(); i++) {
                    VisualM visualM = mGroup.getChild(i);
                    if (visualM != null) {
                        visualM.setExtraDrawEnabled(true);
                        String action = ExtraDrawIntent.buildAction(visualM);
                        // The hash lets onReceive map an incoming action back to its child without
                        // keeping the action string.
                        visualsByHash.put(action.hashCode(), visualM);
                        BroadcastRegistry.getInstance().registerReceiver(ExtMediaObject.this, new IntentFilter(action));
                    }
                }
            }
        } else {
            // Without a listener, extra drawing is turned off on the same objects the enabled
            // branch would turn on, and the hash map is emptied.
            if (mediaObject.getBindedImageObject() != null) {
                mediaObject.getBindedImageObject().setExtraDrawEnabled(false);
                if (getBindImageObject() != null)
                    getBindImageObject().setExtraDrawEnabled(false);
            } else if (mGroup != null) {
                for (int i = 0; i < mGroup.getCount(); i++) {
                    mGroup.getChild(i).setExtraDrawEnabled(false);
                }
            }
            visualsByHash.clear();
        }
    }

    public boolean isMine() {
        return mineFlag;
    }

    public boolean isDarknessFlag() {
        return darknessFlag;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Frames pass through untouched when no listener is set, even if a stale registration
        // still delivers them.
        if (drawFrameListener == null)
            return;
        if (intent instanceof ExtraDrawIntent) {
            ExtraDrawIntent drawIntent = (ExtraDrawIntent) intent;
            long time = drawIntent.time;
            String action = intent.getAction();
            // The intent's own time is the default. A VideoObject found by action hash, or else
            // the media's bound VideoObject when no child matched, supplies its current timestamp
            // instead.
            VisualM visualM = action != null ? visualsByHash.get(action.hashCode()) : null;
            if (visualM instanceof VideoObject) {
                time = ((VideoObject) visualM).getTimestamp();
            } else if (visualM == null && mediaObject.getBindedImageObject() instanceof VideoObject) {
                time = ((VideoObject) mediaObject.getBindedImageObject()).getTimestamp();
            }
            // When the wrapper has its own bound image, the third argument tells the listener
            // whether this frame came from that image's action. Otherwise null is passed. The
            // listener's result is written back into the intent.
            if (bindImageObject != null) {
                drawIntent.result = drawFrameListener.onDrawFrame(drawIntent.getFrame(), time, TextUtils.equals(action, ExtraDrawIntent.buildAction(getBindImageObject())));
            } else {
                drawIntent.result = drawFrameListener.onDrawFrame(drawIntent.getFrame(), time, null);
            }
        }
    }

    /**
     * Video media always become a VideoObject and return before the animated flag is set. Still
     * media load from the path when it is non-empty, and from the media's bytes otherwise.
     */
    public ImageObject createImageObject() {
        final String pathFile = mediaObject.getMediaPath();
        final int durationMS = MiscUtils.s2ms(mediaObject.getIntrinsicDuration());
        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            return new VideoObject(pathFile, durationMS, mediaObject.getWidthInternal(), mediaObject.getHeightInternal(), false);
        }
        ImageObject target;
        if (!TextUtils.isEmpty(pathFile)) {
            target = new ImageObject(pathFile, durationMS, mediaObject.getWidthInternal(), mediaObject.getHeightInternal());
        } else {
            // This constructor takes no duration, so the duration is set separately on the next
            // line.
            target = new ImageObject(1004, mediaObject.getBytes(), mediaObject.getWidthInternal(), mediaObject.getHeightInternal());
            target.setDuration(durationMS);
        }
        target.setAnimated(false);
        return target;
    }

    /**
     * Drops the engine links, the bound image and the animation effects, and unregisters the
     * receiver. The effect map, rects, time span and draw listener are kept, so a later
     * updateDrawReceivers registers again while a listener is set.
     */
    public void reset() {
        visualM = null;
        mGroup = null;
        childGroup = null;
        isMediaGroup = false;
        inFlag = false;
        bindImageObject = null;
        clearAnimationEffects();
        BroadcastRegistry.getInstance().unregisterReceiver(this);
    }

    public boolean isVisible() {
        return visibleFlag;
    }


    public List<AnimationEffects> getAnimationEffectsList() {
        return animationEffectsList;
    }

    @Override
    public String toString() {
        return "ExtMediaObject{" +
                "mCoreShowRectF=" + coreShowRect +
                ", mShowRectF=" + showRect +
                ", mSceneRect=" + sceneRect +
                ", mMediaObject=" + mediaObject +
                ", nLineFromForVirtual=" + lineFrom +
                ", nLineToForVirtaul=" + lineTo +
                ", mMGroup=" + mGroup +
                ", childGroup=" + childGroup +
                ", nMediaType=" + mediaType +
                ", isMediaGroup=" + isMediaGroup +
                '}';
    }

    /**
     * Returns null, not an empty list, when there are no effects. Otherwise the list holds the
     * non-null resources in the HashMap's unspecified iteration order.
     */
    public List<EffectResource> getTimedEffects() {
        List<EffectResource> mTimedEffectResources = null;
        if (effectMap != null && effectMap.size() > 0) {
            mTimedEffectResources = new ArrayList<>();
            for (Map.Entry<EffectInfo, EffectResource> entry : effectMap.entrySet()) {
                if (null == entry)
                    continue;
                final EffectResource effectResource = entry.getValue();
                if (effectResource != null)
                    mTimedEffectResources.add(effectResource);
            }
        }
        return mTimedEffectResources;
    }

    public void setIn(boolean in) {
        inFlag = in;
    }

    public Rect getSceneRect() {
        return sceneRect;
    }

    public void setMediaGroup(boolean mediaGroup) {
        isMediaGroup = mediaGroup;
    }

    public void setMine(boolean mineFlag) {
        this.mineFlag = mineFlag;
    }

    public void setDarknessFlag(boolean darknessFlag) {
        this.darknessFlag = darknessFlag;
    }

    public void setShowRect(RectF showRect) {
        this.showRect = showRect;
    }

    public void setCoreShowRectF(RectF coreShowRectF) {
        this.coreShowRect = new RectF(coreShowRectF);
    }

    public void setVisibleFlag(boolean visibleFlag) {
        this.visibleFlag = visibleFlag;
    }

    public void setTargetRect(Rect targetRect) {
        this.targetRect = targetRect;
    }

    public void setMGroup(MGroup group) {
        this.mGroup = group;
    }

    public void setChildGroup(MGroup childGroup) {
        this.childGroup = childGroup;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setAnimationEffects(List<AnimationEffects> animationEffects) {
        this.animationEffects = animationEffects;
    }

    public void addAnimationEffect(AnimationEffects effects) {
        if (null == animationEffectsList)
            animationEffectsList = new ArrayList<>();
        animationEffectsList.add(effects);
    }

    public void setVisualM(VisualM visualM) {
        this.visualM = visualM;
    }

    /**
     * The span is stored before the rebuild because buildTimedEffect reads lineFrom and lineTo.
     */
    public void setTimeRange(float from, float to) {
        this.lineFrom = from;
        this.lineTo = to;
        if (mediaObject != null)
            rebuildEffects();
    }

    // 创建动态的EFFECT资源
    private EffectResource buildTimedEffect(EffectInfo info, Object... drawFrameListeners) {
        float lineStart = this.lineFrom + info.getStartTime();
        float lineEnd = this.lineFrom + info.getEndTime();
        // 如果指定了结束时间或最大时间时，才修正结束时间
        if (lineTo > 0) {
            lineEnd = Math.min(lineTo, lineEnd);
        }
        if (lineStart < lineEnd) {// 如果持续时长大于0
            return new EffectResource(info.getFilterConfig(), info.getFilterId()
                    , MiscUtils.s2ms(info.getDuration())
                    , info.getEffectType(), lineStart,
                    lineEnd, info.getPIPMediaobject(), info.getApplyRange(), drawFrameListeners);
        }
        return null;
    }

    /**
     * Rebuilds the effect map from effectInfos and appends each kept info to temp, which must be
     * non-null whenever the list has entries. A null list, a null media or an empty list sets the
     * effect count of bindImageObject to 0 instead.
     */
    public void applyEffectInfos(ArrayList<EffectInfo> effectInfos, ArrayList<EffectInfo> temp, ImageObject bindImageObject) {
        clearEffects();
        if (effectInfos == null || mediaObject == null) {
            if (bindImageObject != null)
                bindImageObject.setEffectCount(0);
            return;
        }
        int size = effectInfos.size();
        EffectInfo effectInfo;
        EffectResource resource;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                effectInfo = effectInfos.get(i);
                if (effectInfo == null) {
                    continue;
                }
                // Infos with a filter id are reported in temp but get no timed resource. Infos
                // with id -1 and no type are dropped silently.
                if (-1 != effectInfo.getFilterId()) {
                    temp.add(effectInfo);
                } else if (effectInfo.getEffectType() != null) {
                    EffectType type = effectInfo.getEffectType();
                    if (type.ordinal() >= EffectType.SLOW.ordinal() && type.ordinal() <= EffectType.REVERSE.ordinal()) {// 速度类
                        temp.add(effectInfo);
                        effectMap.put(effectInfo, new EffectResource(null, -1, 0, type,
                                effectInfo.getStartTime(),
                                effectInfo.getEndTime(), null, 1));
                    } else {
                        resource = buildTimedEffect(effectInfo);
                        if (resource != null) {
                            temp.add(effectInfo);
                            effectMap.put(effectInfo, resource);
                        }
                    }
                }
            }
            // Runs once after the loop, even when no info was kept. It passes a one-element list
            // that may hold null.
            FileCacheManager.apply(mediaObject, mediaObject.getOutputAspectRatio(), Collections.singletonList(bindImageObject));
            return;
        }
        if (bindImageObject != null)
            bindImageObject.setEffectCount(0);
    }

    /**
     * Assigning null turns extra drawing off on the bound objects through updateDrawReceivers.
     */
    public void setDrawFrameListener(ExtraDrawFrameListener listener) {
        this.drawFrameListener = listener;
        updateDrawReceivers();
    }

    public void setBindImageObject(ImageObject bindImageObject) {
        this.bindImageObject = bindImageObject;
    }

    /**
     * Holds a caller-set HDR image. It stays null unless setHdrImageObject assigns one.
     */
    private ImageObject hdrImage;
    public VisualM getVisual() { return getVisualM(); }
    public void setVisual(VisualM visual) { setVisualM(visual); }
    public MGroup getParentGroup() { return getMGroup(); }
    public void setParentGroup(MGroup group) { setMGroup(group); }
    public MGroup getGroup() { return getChildGroup(); }
    public void setGroup(MGroup group) { setChildGroup(group); }
    public List<EffectResource> getEffectList() { return getTimedEffects(); }
    public void setObjectType(int type) { setMediaType(type); }
    public void setVisualEnabled(boolean visible) { setVisibleFlag(visible); }
    public void setTimelineBound(boolean in) { setIn(in); }
    public boolean isTerminal() { return isMine(); }
    public void applyChanges() { applyBindedImageObjects(); }
    /**
     * When nothing is cached, a new HDR image is created on each call and is not stored.
     */
    public ImageObject getHdrImageObject() { return hdrImage != null ? hdrImage : createHdrImage(); }
    public void setHdrImageObject(ImageObject image) { hdrImage = image; }
    public void releaseHdr() { hdrImage = null; }
    public void updateHdr() { updateDrawReceivers(); }
    /**
     * All five release-style methods here only call reset; none of them releases effects or the
     * draw listener.
     */
    public void detach() { reset(); }
    public void detachVisual() { reset(); }
    public void recycle() { reset(); }
    public void release() { reset(); }
    public void releaseResources() { reset(); }
}
