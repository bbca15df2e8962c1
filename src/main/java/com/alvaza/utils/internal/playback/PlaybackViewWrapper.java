/*
 * Adapts an EnhancePlaybackView to the group-operation interface: visual adds, removals and clip
 * submissions go to the view's apply or submit overloads, and refresh goes to the view. Media
 * queued with addPending is applied in order by flushPending while holding the view's lock.
 * flushPending leaves the queue intact; clearPending, clear and clearState empty it. Subclasses
 * build and set up the groups for a scene.
 */
package com.alvaza.utils.internal.playback;

import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.DoodleObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.Refreshable;
import com.alvaza.utils.internal.group.GroupOperations;

import java.util.ArrayList;
import java.util.List;

public abstract class PlaybackViewWrapper implements Refreshable, GroupOperations {

    /**
     * The list itself is unsynchronized; only flushPending locks, and it locks on the view.
     */
    private List<M> pendingMedia = new ArrayList<M>();

    private final EnhancePlaybackView view;

    public PlaybackViewWrapper(EnhancePlaybackView view) {
        this.view = view;
    }

    public EnhancePlaybackView getView() {
        return view;
    }

    public void addPending(M t) {
        pendingMedia.add(t);
    }

    @Override
    public void refresh() {
        view.refresh();
    }

    /**
     * No second visual is passed and clearOld is false; selected becomes setSelected.
     */
    public boolean addVisual(VisualM vm, boolean selected) {
        return addVisual(vm, null, false, selected);
    }

    public void flushPending() {
        synchronized (view) {
            for (M m : pendingMedia) {
                view.apply(m);
            }
        }
    }

    public boolean addClip(T clipData, boolean clearOld) {
        // clipData is recycled after submit whether it returns or throws, so callers must not
        // reuse it; applyClip does not recycle.
        try {
            return view.submit(clipData, clearOld);
        } finally {
            clipData.recycle();
        }
    }

    public void clearPending() {
        pendingMedia.clear();
    }

    @Override
    public boolean removeVisual(VisualM vm, boolean clearOld) {
        return view.apply(vm, clearOld);
    }

    @Override
    public boolean addVisual(VisualM v0, VisualM v1, boolean clearOld,
                               boolean setSelected) {
        return view.apply(v0, v1, clearOld, setSelected);
    }

    public abstract void setupGroup(final Scene scene, final MGroup group,
                                    boolean clearOld);

    public abstract MGroup createGroup(final Scene scene, int pos, boolean clearOld);

    public boolean applyClip(T clipData, boolean clearOld) {
        return view.apply(clipData, clearOld);
    }

    public void addEffect(VisualM effect, VisualM insertAt, boolean loadInIdleTask, boolean bindGroup) {
        // loadInIdleTask is passed as clearOld and bindGroup as setSelected.
        addVisual(effect, insertAt, loadInIdleTask, bindGroup);
    }

    public void addDoodle(DoodleObject doodle, boolean bindGroup) {
        // bindGroup becomes the selected flag.
        addVisual(doodle, bindGroup);
    }

    public void removeDoodle(DoodleObject doodle, boolean bindGroup) {
        // bindGroup becomes clearOld for the view.
        removeVisual(doodle, bindGroup);
    }

    public void clear() {
        clearPending();
    }

    public void clearState() {
        clearPending();
    }

    public boolean selectVisual(VisualM visual, boolean seek) {
        // seek is ignored; the visual is always applied as selected with no second visual.
        return addVisual(visual, null, false, true);
    }

    public boolean swapVisual(VisualM source, VisualM target, boolean seek, boolean selected) {
        // seek is ignored; target is passed as the second visual.
        return addVisual(source, target, false, selected);
    }

    public boolean addVisual(VisualM visual) {
        return addVisual(visual, false);
    }

    public void addEffect(VisualM effect, boolean bindGroup) {
        addVisual(effect, bindGroup);
    }

    public void removeEffect(VisualM effect, boolean bindGroup) {
        removeVisual(effect, bindGroup);
    }
}
