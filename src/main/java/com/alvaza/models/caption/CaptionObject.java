package com.alvaza.models.caption;

public class CaptionObject implements com.alvaza.models.internal.CaptionItem {
    public float getTimelineStart() {
        return 0;
    }
    public float getTimelineEnd() {
        return 0;
    }
    public void quitEditCaptionMode(boolean p0, boolean p1) {
    }
    public java.util.List<com.alvaza.models.caption.CaptionLiteObject> getList() {
        return null;
    }
    public void bindInternalObject(java.util.LinkedHashMap<java.lang.String, java.util.List<com.alvaza.internal.editor.modal.SEO>> p0) {
    }
    public java.lang.Object getBindInternalObject() {
        return null;
    }
    public void bindInternalObject(java.lang.Object p0) {
    }
    public com.alvaza.models.caption.CaptionObject copy() {
        return null;
    }
}
