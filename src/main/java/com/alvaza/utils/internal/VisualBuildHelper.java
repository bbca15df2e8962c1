/*
 * Lays out still-image scenes as image objects for the player. build walks the scene holder's
 * scenes in order and lets loadScene append each scene's background and media to one result list.
 * Each scene's z order starts at the list's current size, so later scenes stack above earlier
 * ones.
 */
package com.alvaza.utils.internal;

import android.content.Context;
import android.graphics.Rect;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.EffectResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the visuals of a still-image project: each scene's background, then its media laid out in
 * the output rectangle, in z order.
 */
public class VisualBuildHelper {
    private final Context context;
    private final BaseVirtual.Size outputSize;
    private final float aspectRatio;
    private final boolean fitSize;
    private final int mode;
    private final List<AudioObject> audioObjects;
    private final AEFragmentBinder fragmentBuilder;
    private final List<EffectResource> pendingSources;
    private final SourceHolder.ImageSceneHolder sceneHolder;

    public VisualBuildHelper(Context context, BaseVirtual.Size outputSize, float aspectRatio, boolean fitSize, int mode,
                             List<AudioObject> audioObjects, AEFragmentBinder fragmentBuilder,
                             List<EffectResource> pendingSources, SourceHolder.ImageSceneHolder sceneHolder) {
        this.context = context;
        this.outputSize = outputSize;
        this.aspectRatio = aspectRatio;
        this.fitSize = fitSize;
        this.mode = mode;
        this.audioObjects = audioObjects;
        this.fragmentBuilder = fragmentBuilder;
        this.pendingSources = pendingSources;
        this.sceneHolder = sceneHolder;
    }

    /**
     * For example, scene 0 with a background and two media gives its media z orders 1 and 2 and
     * leaves three items, so scene 1 starts at z 3. An empty scene list gives an empty result.
     */
    public List<VisualM> build(boolean preview, boolean combine) {
        List<VisualM> result = new ArrayList<>();
        List<Scene> scenes = sceneHolder.getScenes();
        for (int i = 0; i < scenes.size(); i++) {
            loadScene(scenes.get(i), i, preview, combine, result.size(), result);
        }
        return result;
    }

    /** Adds the scene's background and media, from zOrder up, to result. */
    public void loadScene(Scene scene, int index, boolean preview, boolean combine, int zOrder, List<VisualM> result) {
        // Every scene fills the whole output size, so media are laid out within that rectangle.
        Rect sceneRect = new Rect(0, 0, outputSize.width, outputSize.height);
        // Scene duration is in seconds; s2ms turns it into milliseconds for the timelines.
        int duration = com.alvaza.utils.MiscUtils.s2ms(scene.getDuration());
        ImageObject background = scene.getExtScene().createBGColorImageObject(scene, preview, !preview, 0, duration,
                sceneRect, scene.getPermutationMode(), null, null);
        // A scene without a background object adds nothing here, and its media then start at
        // zOrder itself instead of one above it.
        if (background != null) {
            result.add(background);
            zOrder++;
        }
        for (MediaObject media : scene.getAllMedia()) {
            ImageObject image = ClipLayoutHelper.createImageObject(preview, media, null, sceneRect, zOrder++, fitSize);
            // Each image runs from 0 to its scene's duration, so scenes are not placed one after
            // another on the timeline.
            image.setTimeline(0, duration);
            result.add(image);
        }
    }
}
