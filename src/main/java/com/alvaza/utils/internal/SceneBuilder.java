package com.alvaza.utils.internal;

import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.utils.internal.playback.PlaybackViewWrapper;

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
    public SceneBuilder(com.alvaza.utils.internal.playback.PlaybackViewWrapper p0) {
        view = p0 == null ? null : p0.getView();
    }
    /** Hands the visuals over again, as at build. */
    public void refresh(java.util.List<com.alvaza.internal.editor.modal.VisualM> p0, java.util.List<com.alvaza.internal.editor.modal.M> p1, java.util.List<com.alvaza.models.VisualFilterConfig> p2) {
        add(p0);
    }
    /** The scene visuals, then the picture-in-picture visuals above them. */
    public void addVisuals(java.util.List<com.alvaza.internal.editor.modal.VisualM> p0, java.util.List<com.alvaza.internal.editor.modal.AnimationEffects> p1, java.util.List<com.alvaza.internal.editor.modal.VisualM> p2, java.util.List<com.alvaza.internal.editor.modal.AnimationEffects> p3, com.alvaza.internal.editor.modal.CustomDrawM p4, java.util.List<com.alvaza.models.Particle> p5) {
        add(p0);
        add(p2);
    }
    public void setDoodles(java.util.List<com.alvaza.doodle.Doodle> p0, int p1, int p2) {
    }
    public boolean isReady() {
        return ready;
    }
    public void build(boolean p0, int p1, boolean p2, int p3, java.util.List<com.alvaza.internal.editor.modal.M> p4, java.util.List<com.alvaza.internal.editor.modal.VisualM> p5, java.util.List<com.alvaza.models.BlendEffectObject> p6, java.util.List<com.alvaza.models.VisualFilterConfig> p7, java.util.List<com.alvaza.internal.editor.modal.AudioObject> p8, java.util.List<com.alvaza.internal.editor.modal.VisualM> p9, java.util.List<com.alvaza.internal.editor.modal.BlendVisualM> p10, java.util.List<com.alvaza.internal.editor.modal.VisualM> p11, java.util.List<com.alvaza.internal.editor.modal.T> p12, java.util.List<com.alvaza.internal.editor.modal.VisualM> p13) {
        add(p13);
    }
    /** The clips' own sounds and the music tracks. */
    public void addAudio(java.util.List<com.alvaza.internal.editor.modal.AudioObject> p0, java.util.List<com.alvaza.internal.editor.modal.AudioObject> p1) {
        addSounds(p0);
        addSounds(p1);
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
