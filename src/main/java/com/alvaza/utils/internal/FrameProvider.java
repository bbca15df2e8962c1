package com.alvaza.utils.internal;

import com.alvaza.VirtualImageView;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.List;

/** The still picture's counterpart of SceneEditor: what a built preview shows (its scenes and view). */
public class FrameProvider {
    private final SourceHolder.ImageSceneHolder sceneHolder;
    private final VirtualImageView view;

    public FrameProvider(SourceHolder.ImageSceneHolder sceneHolder, VirtualImageView view, List<VisualM> visuals, Object extView) {
        this.sceneHolder = sceneHolder;
        this.view = view;
    }
}
