package com.alvaza.utils.internal;

import com.alvaza.doodle.Doodle;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.Particle;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.internal.playback.PlaybackViewWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a project's visuals and sounds to the player that shows it: the preview view (before it
 * has built its editor) or an editor of its own (snapshots, export). The count is the length of
 * what was handed over, in ms.
 */
public class SceneBuilder {
    private EnhanceVideoEditor editor;
    private EnhancePlaybackView view;
    private int count;
    private boolean ready;

    public SceneBuilder() {
    }
    public SceneBuilder(com.alvaza.internal.editor.EnhanceVideoEditor editor) {
        this.editor = editor;
    }
    public SceneBuilder(PlaybackViewWrapper wrapper) {
        view = wrapper == null ? null : wrapper.getView();
    }

    /** Hands the visuals over again, as at build. */
    public void refresh(List<VisualM> visuals, List<M> mediaObjects, List<VisualFilterConfig> filters) {
        add(visuals);
    }

    /** The scene visuals, then the picture-in-picture visuals above them. */
    public void addVisuals(List<VisualM> sceneVisuals, List<AnimationEffects> clipEffects, List<VisualM> pipVisuals,
                           List<AnimationEffects> pipEffects, CustomDrawM customDraw, List<Particle> particles) {
        add(sceneVisuals);
        add(pipVisuals);
    }

    /** An editor of its own gets the doodles' layers; the preview view is handed them as they are added. */
    public void setDoodles(List<Doodle> doodles, int width, int height) {
        if (editor != null && doodles != null) {
            List<VisualM> layers = new ArrayList<>();
            for (Doodle doodle : doodles) {
                layers.add(doodle.getDoodleObject());
            }
            add(layers);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /** The overlay visuals, above everything else. */
    public void build(boolean projectReady, int mvId, boolean changed, int musicFactor, List<M> mediaObjects, List<VisualM> visualLayers,
                      List<BlendEffectObject> blendEffects, List<VisualFilterConfig> filters, List<AudioObject> clipAudios,
                      List<VisualM> effects, List<BlendVisualM> blendVisuals, List<VisualM> mainVisuals, List<T> clipData,
                      List<VisualM> overlayVisuals) {
        add(overlayVisuals);
    }

    /** The clips' own sounds and the music tracks. */
    public void addAudio(List<AudioObject> originalAudios, List<AudioObject> musicAudios) {
        addSounds(originalAudios);
        addSounds(musicAudios);
    }
    public int getCount() {
        return count;
    }

    private void add(List<VisualM> visuals) {
        if (visuals == null) {
            return;
        }
        for (VisualM visual : visuals) {
            boolean added = editor != null ? editor.addDataSource(visual) : view != null && view.addMedia(visual);
            if (added) {
                ready = true;
                count = Math.max(count, visual.getEnd());
            }
        }
    }

    private void addSounds(List<AudioObject> sounds) {
        if (sounds == null) {
            return;
        }
        for (AudioObject sound : sounds) {
            if (editor != null) {
                editor.addAudioSource(sound, false);
            } else if (view != null) {
                view.setAudioObject(sound, false);
            }
        }
    }
}
