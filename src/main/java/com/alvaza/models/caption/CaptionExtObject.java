package com.alvaza.models.caption;

public class CaptionExtObject implements com.alvaza.models.internal.CaptionItem {
    public boolean isTransparent() {
        return false;
    }
    public com.alvaza.models.Scene getApplyScene() {
        return null;
    }
    public com.alvaza.models.caption.CaptionExtObject copy() {
        return null;
    }
    public java.util.ArrayList<com.alvaza.models.caption.CaptionLiteObject> getCaptionLiteList(boolean all) {
        return null;
    }
    public java.util.ArrayList<com.alvaza.internal.editor.modal.LabelObject> getLabelObjectList(boolean p0) {
        return null;
    }
    public java.lang.Object getId() {
        return null;
    }

    public java.util.ArrayList<com.alvaza.models.caption.CaptionLiteObject> getCaptionLiteList() {
        return getCaptionLiteList(true);
    }
}
