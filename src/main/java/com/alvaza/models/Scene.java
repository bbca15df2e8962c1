package com.alvaza.models;

import com.alvaza.models.internal.AEFragmentTimeLine;
import com.alvaza.models.internal.ExtScene;
import com.alvaza.exception.InvalidArgumentException;

import java.util.ArrayList;
import java.util.List;

/**
 * One scene of a video project: its media laid end to end, a background and the AE fragments bound to it.
 */
public class Scene {
    private final List<MediaObject> mediaList = new ArrayList<>();
    private final List<AEFragmentTimeLine> aeFragments = new ArrayList<>();
    private ExtScene extScene = new ExtScene();
    private PermutationMode permutationMode = PermutationMode.COMBINATION_MODE;

    public Scene() {
    }

    public Scene(ExtScene extScene) {
        this.extScene = extScene;
    }

    public ExtScene getExtScene() {
        return extScene;
    }

    public List<AEFragmentTimeLine> getAllAEFragmentList() {
        return aeFragments;
    }

    /** The scene lasts as long as its longest media (they play together), in seconds. */
    public float getDuration() {
        float duration = 0;
        for (MediaObject media : mediaList) {
            duration = Math.max(duration, media.getDuration());
        }
        return duration;
    }

    public List<MediaObject> getAllMedia() {
        return mediaList;
    }

    public PermutationMode getPermutationMode() {
        return permutationMode;
    }

    public void changeFilterList(List<VisualFilterConfig> list) {
        for (MediaObject media : mediaList) {
            media.changeFilterList(list);
        }
    }

    public Scene copy() {
        Scene scene = new Scene(extScene.copy());
        scene.permutationMode = permutationMode;
        for (MediaObject media : mediaList) {
            scene.mediaList.add(media.copy());
        }
        scene.aeFragments.addAll(aeFragments);
        return scene;
    }

    /** Adds a new media object for the file at mediaPath and returns it. */
    public MediaObject addMedia(String mediaPath) throws InvalidArgumentException {
        MediaObject media = new MediaObject(mediaPath);
        mediaList.add(media);
        return media;
    }

    public Scene addMedia(MediaObject media) {
        if (media != null) {
            mediaList.add(media);
        }
        return this;
    }

    public MediaObject getBackground() {
        return extScene.getBackground();
    }

    public Scene setBackground(MediaObject background) {
        extScene.setBackground(background);
        return this;
    }

    public Scene setBackground(int color) {
        extScene.setBackground(color);
        return this;
    }
}
