package com.alvaza.models.internal;

public class ExtraDrawIntent extends android.content.Intent {
    public long playtime;
    public long result;
    public long time;
    public void setFrame(com.alvaza.internal.editor.modal.M p0, com.alvaza.models.ExtraDrawFrame p1) {
    }
    public static java.lang.String buildAction(com.alvaza.internal.editor.modal.ImageObject p0) {
        return null;
    }
    public static java.lang.String buildAction(com.alvaza.internal.editor.modal.VisualM p0) {
        return null;
    }
    public com.alvaza.models.ExtraDrawFrame getFrame() {
        return null;
    }
    public static java.lang.String buildAction(java.lang.Object p0) {
        return null;
    }
}
