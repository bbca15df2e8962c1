package com.alvaza.models.caption;

public class CaptionSeo {
    public CaptionSeo() {
    }
    public CaptionSeo(java.lang.Object p0) {
    }
    public void recycle() {
    }
    public com.alvaza.internal.editor.modal.VisualM getInsertAt() {
        return null;
    }
    public void setCaptionList(java.util.List<com.alvaza.internal.editor.modal.SEO> p0) {
    }
    public void setLabelObjectList(java.util.ArrayList<com.alvaza.internal.editor.modal.LabelObject> p0) {
    }
    public java.lang.Object getId() {
        return null;
    }
}
