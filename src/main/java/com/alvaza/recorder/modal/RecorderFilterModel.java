package com.alvaza.recorder.modal;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.recorder.RecorderPreviewUtil;

public class RecorderFilterModel {
    /** A frame applying the filter filterId with its parameters to the camera picture. */
    public static Frame create(int filterId, VisualM.EffectParams params, RecorderPreviewUtil previewUtil) {
        return new Frame(new AnimationEffects(filterId, params), previewUtil);
    }
}
