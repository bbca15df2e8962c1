/*
 * Carries one rendered frame and its time values as an Intent. The action is a fixed prefix
 * followed by the layer's id. setFrame addresses the intent and attaches the frame. buildAction
 * makes the same string, so receivers can register for a given visual's action.
 */
package com.alvaza.models.internal;

/**
 * One layer's frame from the renderer, sent to the receivers registered for that layer: its action names the layer.
 */
public class ExtraDrawIntent extends android.content.Intent {
    private static final String ACTION_PREFIX = "com.alvaza.action.EXTRA_DRAW.";
    public long playtime;
    public long result;
    public long time;
    private com.alvaza.models.ExtraDrawFrame frame;

    public void setFrame(com.alvaza.internal.editor.modal.M media, com.alvaza.models.ExtraDrawFrame frame) {
        // A null media clears the action.
        setAction(media == null ? null : ACTION_PREFIX + media.getId());
        this.frame = frame;
    }
    public static java.lang.String buildAction(com.alvaza.internal.editor.modal.ImageObject image) {
        // The cast picks the VisualM overload, so both forms build the same string.
        return buildAction((com.alvaza.internal.editor.modal.VisualM) image);
    }
    public static java.lang.String buildAction(com.alvaza.internal.editor.modal.VisualM visual) {
        return visual == null ? null : ACTION_PREFIX + visual.getId();
    }
    public com.alvaza.models.ExtraDrawFrame getFrame() {
        return frame;
    }
}
