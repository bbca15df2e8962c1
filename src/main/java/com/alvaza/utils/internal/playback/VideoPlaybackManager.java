/*
 * Video form of the playback manager: it keeps a VirtualVideoView and the EnhancePlaybackView on
 * which it registers itself for media status updates. It applies groups to that view directly, or
 * paired with a custom draw object, and sets alpha and mix factors across scene media and video
 * objects. setViews must run before attachGroup or drawGroup, which do nothing without a view.
 */
package com.alvaza.utils.internal.playback;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.utils.internal.Refresher;

import java.util.List;

public class VideoPlaybackManager extends AbstractPlaybackManager {

    private VirtualVideoView videoView;
    private CustomDrawM customDrawM;

    public VideoPlaybackManager(VirtualVideo virtualVideo,
                                Refresher refresher) {
        super(refresher, virtualVideo);
    }


    /**
     * Registers this as the status listener on the new view; a different old view has its
     * listener cleared.
     */
    public synchronized void setViews(VirtualVideoView v, EnhancePlaybackView p) {
        // The old view's listener is cleared only when the view changes; passing null detaches and
        // leaves no view.
        if (playbackView != null && playbackView != p) {
            playbackView.setMediaObjectStatusUpdatedListener(null);
        }
        videoView = v;
        playbackView = p;
        if (p != null) {
            p.setMediaObjectStatusUpdatedListener(this);
        }
    }

    @Override
    public PlaybackViewWrapper createViewWrapper() {
        // Returns the wrapper the video view exposes, or null before setViews provides a view.
        return videoView != null ? videoView.getExtVirtualView() : null;
    }

    public void attachGroup(MGroup group) {
        if (playbackView != null && group != null) {
            playbackView.apply(group, true);
        }
    }

    public void setCustomDraw(CustomDrawM imageObject) {
        this.customDrawM = imageObject;
    }

    public void drawGroup(final MGroup group) {
        // The group is marked to skip transform and act as background, then applied with the
        // custom draw as its second visual, false and true in the clearOld and setSelected
        // positions.
        if (playbackView != null && customDrawM != null && group != null) {
            group.setSkipTransform(true);
            group.setAsBackground(true);
            playbackView.apply(group, customDrawM, false, true);
        }
    }

    public void setObjectFactor(String path, int alpha) {
        // Every video object whose path equals path gets the alpha; path must be non-null because
        // equals is called on it.
        for (int i = 0; i < videoObjects.size(); i++) {
            final VideoObject videoObject = videoObjects.get(i);
            String videoObjectPath = videoObject.getPath();
            if (path.equals(videoObjectPath)) {
                videoObject.setAlpha(alpha);
            }
        }
    }

    /**
     * 设置全局视频的透明度.
     */
    public void setMixFactorAll(int alpha) {
        // Null scenes and scenes without media are skipped, and setters run only for changed
        // values; video objects then get the same value as alpha.
        for (int i = 0; i < scenes.size(); i++) {
            Scene scene = scenes.get(i);
            if (scene == null) {
                continue;
            }
            final List<MediaObject> objectList = scene.getAllMedia();
            if (objectList.size() == 0) {
                continue;
            }
            for (int j = 0, size = objectList.size(); j < size; j++) {
                final MediaObject object = objectList.get(j);
                if (object.getMixFactor() != alpha) {
                    object.setMixFactor(alpha);
                }
            }

        }
        for (int i = 0; i < videoObjects.size(); i++) {
            final VideoObject object = videoObjects.get(i);
            if (object.getAlpha() != alpha) {
                object.setAlpha(alpha);
            }
        }
    }

    public void setOriginalMix(int alpha) { setMixFactorAll(alpha); }
    public void setOriginalMix(String path, int alpha) { setObjectFactor(path, alpha); }
    public void addCustomDraw(CustomDrawM imageObject) { setCustomDraw(imageObject); }
    /**
     * Hands the same list to every scene, like changeFilters, without the throws declaration.
     */
    public void setFilters(List<com.alvaza.models.VisualFilterConfig> filters) { for (Scene scene : scenes) scene.changeFilterList(filters); }
}
