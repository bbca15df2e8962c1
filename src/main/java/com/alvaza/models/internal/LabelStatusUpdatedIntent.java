package com.alvaza.models.internal;

public class LabelStatusUpdatedIntent extends android.content.Intent {
    public void setTarget(com.alvaza.internal.editor.modal.M p0) {
    }
}
