package com.alvaza.models.internal;

import com.alvaza.internal.editor.modal.M;

/** Tells the receivers of a caption label that the label's picture was made again. */
public class LabelStatusUpdatedIntent extends android.content.Intent {
    private static final String ACTION_PREFIX = "com.alvaza.label.";

    /** Addresses the intent to the receivers registered for the label. */
    public void setTarget(M label) {
        setAction(ACTION_PREFIX + System.identityHashCode(label));
    }
}
