package com.alvaza.utils.internal;

import android.content.Context;
import android.graphics.Rect;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.EffectResource;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.playback.VideoPlaybackManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the scenes of a video project into the visuals the editor plays: one group per scene,
 * holding an image (or video) object for each media of the scene, placed one after another on
 * the timeline.
 */
public class VisualBuilder {
    private BaseVirtual.Size size = new BaseVirtual.Size(0, 0);
    private VideoPlaybackManager playbackManager;

    public VisualBuilder() {
    }
    public VisualBuilder(Context context, BaseVirtual.Size size, float aspectRatio, boolean enableHwEncoder, int durationMs, List<AudioObject> audios, AEFragmentBinder fragmentBinder, List<EffectResource> pendingSources, VideoPlaybackManager playbackManager) {
        this.size = size;
        this.playbackManager = playbackManager;
    }

    /** The groups of all scenes, in order; each lasts its scene's duration. */
    public java.util.List<com.alvaza.internal.editor.modal.VisualM> build(boolean previewMode, boolean limit) {
        List<VisualM> result = new ArrayList<>();
        if (playbackManager == null) {
            return result;
        }
        int start = 0;
        for (Scene scene : playbackManager.sceneList()) {
            int end = start + MiscUtils.s2ms(scene.getDuration());
            collectVisuals(scene, start, previewMode, limit, end, result);
            start = end;
        }
        return result;
    }

    /** Adds the scene's group, spanning start..end (ms), to out. */
    public void collectVisuals(Scene scene, int start, boolean previewMode, boolean limit, int end, List<VisualM> out) {
        Rect rect = new Rect(0, 0, size.width, size.height);
        MGroup group = new MGroup();
        group.setTimeline(start, end);
        int zOrder = 0;
        for (MediaObject media : scene.getAllMedia()) {
            ImageObject image = ClipLayoutHelper.createImageObject(previewMode, media, rect, rect, zOrder++, false);
            image.setTimeline(start, end);
            group.addChild(image);
        }
        out.add(group);
    }
}
