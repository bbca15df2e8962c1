package com.alvaza.recorder.modal;

public class RecorderFilterModel {
    public static com.alvaza.recorder.modal.Frame create(int p0, com.alvaza.internal.editor.modal.VisualM.EffectParams p1, com.alvaza.recorder.RecorderPreviewUtil p2) {
        return null;
    }
}
