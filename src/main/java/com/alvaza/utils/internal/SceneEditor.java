package com.alvaza.utils.internal;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.Scene;
import com.alvaza.utils.internal.playback.VideoPlaybackManager;

import java.util.List;

/**
 * Changes the scenes of a video while its preview shows: the scene list is edited, then the
 * preview is built again from it.
 */
public class SceneEditor {
    private final VideoPlaybackManager playbackManager;
    private final VirtualVideoView view;

    public SceneEditor(VideoPlaybackManager playbackManager, VirtualVideoView view, List<VisualM> visuals, Object extView) {
        this.playbackManager = playbackManager;
        this.view = view;
    }

    public boolean removeScene(Scene scene, boolean refresh) {
        if (!playbackManager.sceneList().remove(scene)) {
            return false;
        }
        return !refresh || rebuild();
    }

    /** The scene's media changed; with updateTimeRange its time on the video may have too. */
    public boolean updateScene(Scene scene, boolean updateTimeRange) {
        return playbackManager.sceneList().contains(scene) && rebuild();
    }

    /** Inserts the scene at index (at the end when index is past it). */
    public boolean addScene(Scene scene, int index, boolean refresh) {
        if (scene == null) {
            return false;
        }
        List<Scene> scenes = playbackManager.sceneList();
        scenes.add(Math.max(0, Math.min(index, scenes.size())), scene);
        return !refresh || rebuild();
    }

    private boolean rebuild() {
        try {
            ((VirtualVideo) playbackManager.getVirtual()).build(view);
            return true;
        } catch (InvalidStateException e) {
            return false;
        }
    }
}
