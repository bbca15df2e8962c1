/*
 * Keeps an ordered list of media objects and builds, for each one, a parent MGroup that holds its
 * laid-out image group, registering those groups with the playback manager's video manager.
 * createVisualGroups rebuilds every group and stores the size and reverb config that createGroup
 * reads later. It must therefore run before bindMediaObject, which rebuilds or relays out a single
 * media object. detachMediaObject undoes one binding and releases the object's resources. Mutating
 * methods lock this object and then the playback manager.
 */
package com.alvaza.utils.internal;

import android.content.Context;
import android.graphics.Rect;

import com.alvaza.BaseVirtual;
import com.alvaza.annotation.Option;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.MusicReverbConfig;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.playback.AbstractPlaybackManager;

import java.util.ArrayList;
import java.util.List;

public class TimelineSyncer {
    private final AbstractPlaybackManager playbackManager;
    private List<MediaObject> mediaObjects;
    private List<VisualM> visualGroups;
    /**
     * Set by createVisualGroups; createGroup and the relayout path build their full-frame rects
     * from it.
     */
    private EnhanceVideoEditor.Size size;
    /**
     * Captured on each createVisualGroups call and passed to every video's audio filter.
     */
    private MusicReverbConfig audioSettings;

    public TimelineSyncer(AbstractPlaybackManager playbackManager) {
        this.playbackManager = playbackManager;
        mediaObjects = new ArrayList<>();
        visualGroups = new ArrayList<>();
    }

    public void clear() {
        clearInternal(true);
    }

    public List<MediaObject> getMediaObjects() {
        return mediaObjects;
    }

    public void releaseAll() {
        for (MediaObject mediaObject : mediaObjects) {
            mediaObject.getInternalObj().releaseResources();
        }
    }

    public boolean hasMediaObjects() {
        return mediaObjects.size() > 0;
    }

    public MediaObject getFirstMediaObject() {
        if (hasMediaObjects()) {
            return mediaObjects.get(0);
        }
        return null;
    }

    public VisualM getFirstVisualM() {
        if (visualGroups.size() > 0) {
            return visualGroups.get(0);
        }
        return null;
    }

    public VisualM getNextVisualM(MediaObject mediaObject) {
        if (mediaObject == null) {
            return null;
        }
        int index = mediaObjects.indexOf(mediaObject);
        // Returns null when the object is absent or last. With three objects, index 2 exceeds 1
        // and gets null, while index 1 returns the visual of index 2.
        if ((index < 0) || (index > mediaObjects.size() - 2)) {
            return null;
        }

        return mediaObjects.get(index + 1).getInternalObj().getVisual();
    }

    public synchronized void removeMediaObject(MediaObject mediaObject) {
        detachMediaObject(mediaObject, true);
    }

    public synchronized void addMediaObject(MediaObject mediaObject) {
        // Duplicates, judged by equals, are ignored, so each media object appears at most once.
        if (!mediaObjects.contains(mediaObject)) {
            mediaObjects.add(mediaObject);
        }
    }

    public List<VisualM> createVisualGroups(Context context, BaseVirtual.Size size, boolean loadInIdleTask) {
        this.size = size;
        // The manager's video list is passed to createGroup, which appends each unmuted video that
        // has audio.
        List<VideoObject> videos = playbackManager.getVideoObjects();
        audioSettings = playbackManager.getReverbConfig();
        // Clears the groups but keeps the media list, which is then rebuilt in order.
        // clearInternal also releases each kept object's resources before its group is recreated.
        clearInternal(false);
        int count = mediaObjects.size();
        for (int i = 0; i < count; i++) {
            MediaObject mediaObject = mediaObjects.get(i);

            VisualM visual = createGroup(mediaObject, videos);
            visualGroups.add(visual);
            mediaObject.getInternalObj().setVisual(visual);
        }
        return visualGroups;
    }

    public synchronized void bindMediaObject(MediaObject mediaObject, VisualM insertAt, boolean loadInIdleTask, @Option int insert, boolean bindGroup) {
        // The object is listed before the manager check, so it stays in the list even when the
        // early return skips binding.
        addMediaObject(mediaObject);
        synchronized (playbackManager) {
            if (playbackManager.getVideoManager() == null) {
                return;
            }
            // option 1 only lays out the already bound group again
            if (insert == 1) {
                // Relayout only: reuses the bound group with full-frame rects. When there is no
                // group, the bound image object is flagged instead, so that object must already
                // exist.
                MGroup group = mediaObject.getInternalObj().getGroup();

                Rect inRect = new Rect(0, 0, size.width, size.height);
                Rect outRect = new Rect(inRect);
                ClipLayoutHelper.bindLayout(mediaObject, group, mediaObject.getBindedImageObject(), inRect, outRect);

                if (group != null) {
                    group.setChanged(true);
                } else {
                    mediaObject.getBindedImageObject().setBoundFlag(true);
                }
            } else {
                List<AnimationEffects> list = mediaObject.getInternalObj().getAnimationEffects();
                if (null != list) {
                    // The effects are copied before detaching, so the replay loop below iterates a
                    // snapshot that the detach and the addAnimationEffect calls on the same object
                    // cannot change.
                    list = new ArrayList<>(list);
                }
                // Passing false keeps the object in the media list while its old parent group is
                // removed and released.
                detachMediaObject(mediaObject, false);

                MGroup group = createGroup(mediaObject, playbackManager.getVideoObjects());
                mediaObject.getInternalObj().setVisual(group);
                visualGroups.add(group);
                // The new parent group goes into the local list and into the video manager at
                // insertAt.
                playbackManager.getVideoManager().addVisual(group, insertAt, loadInIdleTask, bindGroup);
                if (null != list) {
                    for (int i = 0, len = list.size(); i < len; i++) {
                        AnimationEffects fx = list.get(i);
                        fx.setGroup(mediaObject.getInternalObj().getGroup());
                        mediaObject.getInternalObj().addAnimationEffect(fx);
                        playbackManager.getVideoManager().addEffect(fx, playbackManager.getVirtual()
                                .getInsertAt(3), loadInIdleTask, bindGroup);
                    }
                }
            }
        }
    }

    private synchronized void detachMediaObject(MediaObject mediaObject, boolean removeFromList) {
        synchronized (playbackManager) {
            if (playbackManager.getVideoManager() != null) {
                // Only the parent group is removed here. Without a video manager nothing is
                // detached or removed from the list, yet resources are still released below.
                MGroup group = mediaObject.getInternalObj().getParentGroup();
                if (null != group) {
                    visualGroups.remove(group);
                    playbackManager.getVideoManager().removeVisual(group, false);

                    mediaObject.getInternalObj().setParentGroup(null);
                    mediaObject.setChildGroup(null);
                    mediaObject.getInternalObj().setVisual(null);
                    mediaObject.cleanBindedImageObjectInternal();
                    group.release();
                }
                if (removeFromList) {
                    mediaObjects.remove(mediaObject);
                }
            }
        }
        mediaObject.getInternalObj().releaseResources();
    }

    private MGroup createGroup(MediaObject mediaObject, List<VideoObject> videos) {
        Rect inRect = new Rect(0, 0, size.width, size.height);
        Rect outRect = new Rect(inRect);
        // The image object is built against a full-frame rect of the stored size.
        ImageObject image = ClipLayoutHelper.createImageObject(false, mediaObject, inRect, outRect, 1, false);

        List<AnimationGroup> list = mediaObject.getAnimGroupList();
        boolean hasAnimation = list != null && list.size() > 0;

        // open video sound effect
        if (mediaObject.isHasAudio() && image instanceof VideoObject) {
            VideoObject videoObject = (VideoObject) image;
            // Traced: a muted video keeps mode 2 with an independent mix factor, or 0 without one.
            // An unmuted video always ends at mode 2 and gets the filter, mix factor and fades.
            videoObject.setAudioMode(mediaObject.isIndependentMixFactor() ? 2 : 0);
            videoObject.setMuted(mediaObject.isAudioMute());
            if (!mediaObject.isAudioMute()) {
                videoObject.setAudioMode(2);
                MusicFilterHelper.applyFilter(videoObject, mediaObject, audioSettings);
                videoObject.setMixFactor(mediaObject.getMixFactor());
                videoObject.setFadeTimes(MiscUtils.s2ms(mediaObject.getAudioFadeIn()),
                        MiscUtils.s2ms(mediaObject.getAudioFadeOut()));
                // Only unmuted videos join the manager's video list.
                videos.add(videoObject);
            }
        }

        MGroup group = new MGroup();
        group.setVisible(true);
        // The aspect is width over height as a float; 1920x1080 gives about 1.778.
        group.setAspect(size.width / (size.height + 0.0f));

        if (hasAnimation) {
            // With animation groups, the image is reset to position 0 and given copies of the
            // full-frame rect.
            image.setPosition(0);
            image.setRects(new Rect(outRect), new Rect(outRect));
        }

        MediaBinding.MediaBindingResult result = ClipLayoutHelper.bindLayout(mediaObject, group, image, inRect,
                outRect);

        group.addChild(image);
        ImageObject imageObject = mediaObject.getInternalObj().getHdrImageObject();
        // An HDR image, when present, becomes a second child after the main image.
        if (imageObject != null) {
            ClipLayoutHelper.applyHdr(image, imageObject, mediaObject.getHDR());
            group.addChild(imageObject);

            mediaObject.getInternalObj().setHdrImageObject(imageObject);
            mediaObject.getInternalObj().releaseHdr();
            mediaObject.getInternalObj().updateHdr();
        }
        mediaObject.setChildGroup(null);

        // These converted bounds set the parent's timeline range, and their difference gives the
        // segment length.
        int from = MiscUtils.s2ms(mediaObject.getTimelineFrom());
        int to = MiscUtils.s2ms(mediaObject.getTimelineTo());

        mediaObject.getInternalObj().setTimeRange(mediaObject.getTimelineFrom(), mediaObject.getTimelineTo());
        mediaObject.getInternalObj().setTimelineBound(true);

        MGroup parent = new MGroup();
        parent.setAspect(size.width / (size.height + 0.0f));
        parent.setTimelineRange(from, to);

        MediaSegmentWriter.writeSegment(mediaObject, to - from, group, result.getBoundImage(), !hasAnimation);
        // Unbound results are cached, and visual output is enabled only for bound ones.
        if (!result.isBound()) {
            FileCacheManager.cacheSegment(mediaObject, group);
        }
        mediaObject.getInternalObj().setVisualEnabled(result.isBound());
        mediaObject.setChildGroup(group);
        parent.addChild(group);

        mediaObject.getInternalObj().setParentGroup(parent);
        // Returns the parent, which wraps the inner group and carries the timeline range; the
        // inner group is recorded as the child group.
        return parent;
    }

    private void clearInternal(boolean clearMediaObjects) {
        for (MediaObject mediaObject : mediaObjects) {
            mediaObject.getInternalObj().detachVisual();
        }
        visualGroups.clear();
        if (clearMediaObjects) {
            mediaObjects.clear();
        }
        // With clearMediaObjects true the list is already empty here, so resources are released
        // only for the objects kept on the false path.
        releaseAll();
    }

    /**
     * Aliases that delegate to the methods above.
     */
    public void addMedia(MediaObject m) { addMediaObject(m); }
    public void removeMedia(MediaObject m) { removeMediaObject(m); }
    public List<MediaObject> getMediaList() { return getMediaObjects(); }
    public MediaObject getMedia() { return getFirstMediaObject(); }
    public boolean isDirty() { return hasMediaObjects(); }
    public VisualM getTopVisual() { return getFirstVisualM(); }
    public VisualM getVisual(MediaObject m) { return m.getInternalObj().getVisual(); }
    public VisualM findVisual(MediaObject m) { return getVisual(m); }
    public List<VisualM> buildVisuals(Context context, BaseVirtual.Size size, boolean idle) { return createVisualGroups(context, size, idle); }
    public List<VisualM> getVisuals(Context context, BaseVirtual.Size size, boolean idle) { return createVisualGroups(context, size, idle); }
    public void addVisual(MediaObject m, VisualM insertAt, boolean idle, @Option int insert, boolean bind) { bindMediaObject(m, insertAt, idle, insert, bind); }
    public void insertVisual(MediaObject m, VisualM insertAt, boolean idle, @Option int insert, boolean bind) { bindMediaObject(m, insertAt, idle, insert, bind); }
    public void updateVisual(MediaObject m, VisualM insertAt, boolean idle, @Option int insert, boolean bind) { bindMediaObject(m, insertAt, idle, insert, bind); }
    /**
     * Iterates a copy because bindMediaObject calls addMediaObject. Option 1 only relays out each
     * object.
     */
    public void sync() { for (MediaObject m : new ArrayList<>(mediaObjects)) bindMediaObject(m, null, false, 1, true); }
}
