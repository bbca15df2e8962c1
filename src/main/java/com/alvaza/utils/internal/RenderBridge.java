/*
 * Hands layers to one target, an editor or a preview view, chosen by the constructor. setVisuals
 * and setDoodles store lists. apply walks those lists with its own in a fixed order and passes
 * each layer through add, which records what the target took in applied. Repeated apply calls skip
 * recorded layers unless rebuild clears them, and getDuration reads their ends.
 */
package com.alvaza.utils.internal;

import com.alvaza.doodle.Doodle;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.ClipData2;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.LogHelper;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.Particle;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.internal.playback.PlaybackViewWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a still-image build to its target: an editor (snapshot and export) or the preview view.
 * Visuals go in layer order: main items, overlays, doodles, picture-in-picture, mosaics, blends,
 * then text.
 */
public class RenderBridge {
    private final EnhanceVideoEditor editor;
    private final PlaybackViewWrapper view;
    private final List<VisualM> items = new ArrayList<>();
    private final List<VisualM> pips = new ArrayList<>();
    private final List<AnimationEffects> effects = new ArrayList<>();
    /**
     * Layers the target accepted. add tests this list with contains, so a layer equal to one here
     * is not handed over twice.
     */
    private final List<M> applied = new ArrayList<>();
    private List<Doodle> doodles;
    private CustomDrawM customDraw;

    public RenderBridge(EnhanceVideoEditor editor) {
        this.editor = editor;
        this.view = null;
    }

    public RenderBridge(PlaybackViewWrapper view) {
        this.editor = null;
        this.view = view;
    }

    /**
     * Replaces the stored lists' contents. items, overallEffects and clipEffects must not be null,
     * because ArrayList.addAll throws on null; pips may be null.
     */
    public void setVisuals(List<VisualM> items, List<AnimationEffects> overallEffects, List<VisualM> pips,
                           List<AnimationEffects> clipEffects, CustomDrawM customDraw, List<Particle> particles) {
        this.items.clear();
        this.items.addAll(items);
        this.pips.clear();
        if (pips != null) {
            this.pips.addAll(pips);
        }
        effects.clear();
        effects.addAll(overallEffects);
        effects.addAll(clipEffects);
        this.customDraw = customDraw;
    }

    /**
     * Keeps the given list itself, so later changes to it show at the next apply.
     */
    public void setDoodles(List<Doodle> doodles, int width, int height) {
        this.doodles = doodles;
    }

    public boolean isPreview() {
        return view != null;
    }

    /** Filters are applied by the layers themselves; the visuals are handed on again. */
    public void updateFilters(Object target, List<VisualM> visuals, List<VisualFilterConfig> filters) {
        for (VisualM visual : visuals) {
            add(visual);
        }
    }

    public void apply(boolean rebuild, int sequence, boolean changed, List<VisualM> stickers, List<VisualM> effectTargets,
                      Object renderInfo, List<BlendEffectObject> blendEffects, List<VisualFilterConfig> filters,
                      List<AnimationEffects> watermarkEffects, List<BlendVisualM> mosaics, List<BlendVisualM> blends,
                      List<VisualM> results, List<ClipData2> textLayers, List<VisualM> picInPic) {
        // Emptying applied makes every layer go to the target again; without rebuild, only layers
        // not yet applied are added.
        if (rebuild) {
            applied.clear();
        }
        addAll(items);
        addAll(stickers);
        addAll(pips);
        if (doodles != null) {
            for (Doodle doodle : doodles) {
                add(doodle.getDoodleObject());
            }
        }
        addAll(picInPic);
        addAll(mosaics);
        addAll(blends);
        addAll(textLayers);
        // The preview only queues layers in add, so flushing after the last one hands the whole
        // batch over.
        if (view != null) {
            view.flushPending();
        }
    }

    /**
     * A preview target gets no audio here. audios must not be null. trackAudios may be null, and
     * its sources are passed with true instead of false.
     */
    public void setAudioObjects(List<AudioObject> audios, List<AudioObject> trackAudios) {
        if (editor == null) {
            return;
        }
        for (AudioObject audio : audios) {
            editor.addAudioSource(audio, false);
        }
        if (trackAudios != null) {
            for (AudioObject audio : trackAudios) {
                editor.addAudioSource(audio, true);
            }
        }
    }

    /** The end of the last layer, in milliseconds. */
    public int getDuration() {
        // With nothing applied this stays 0; layers ending at 3000 and 5000 give 5000.
        int duration = 0;
        for (M m : applied) {
            duration = Math.max(duration, m.getEnd());
        }
        return duration;
    }

    private void addAll(List<? extends M> list) {
        if (list != null) {
            for (M m : list) {
                add(m);
            }
        }
    }

    /**
     * A layer the editor refuses is logged but not recorded, so a later apply tries it again. The
     * view path only queues, so it always counts as accepted.
     */
    private void add(M m) {
        if (m == null || applied.contains(m)) {
            return;
        }
        boolean added;
        if (editor != null) {
            added = editor.addDataSource(m);
        } else {
            view.addPending(m);
            added = true;
        }
        if (added) {
            applied.add(m);
        } else {
            LogHelper.warning("AlvaZa(RenderBridge)", "Layer not added: " + m);
        }
    }
}
