package com.alvaza.internal.editor.modal;

public class GeometryListener {
    public void adjustOrigin(android.graphics.PointF p0, android.graphics.Rect p1, android.graphics.Rect p2) {
    }
    public com.alvaza.internal.editor.modal.VisualM.Interpolator2 getInterpolator() {
        return null;
    }
    public java.lang.Object getData() {
        return null;
    }
}
