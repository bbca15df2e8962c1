package com.alvaza.internal.editor;

/**
 * What plays a project (the preview view or an editor of its own): it hands the frames of media
 * marked for extra drawing to a listener before they are composed.
 */
public interface EditorCallback {
    void setExtraDrawListener(EnhanceVideoEditor.ExtraDrawListener listener);

    /** Whether frames go to the extra draw listener at all. */
    void setExtraDrawEnabled(boolean enabled);
}
