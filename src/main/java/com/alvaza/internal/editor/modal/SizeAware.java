package com.alvaza.internal.editor.modal;

import android.graphics.RectF;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.util.List;

/** A visual laid out against the editor's output: its size, crop, animation and effect list. */
public interface SizeAware {
    void onSizeChanged(int width, int height, EnhanceVideoEditor editor);

    void setViewport(int width, int height, EnhanceVideoEditor editor);

    void setCropRects(RectF cropRect, RectF clipRect);

    void setAnimationType(VisualM.AnimationType type);

    void setAnimationType(VisualM.AnimationType type, VisualM.Interpolator2 interpolator);

    void setVisualList(List<VisualM.EffectParams> params);

    void unbind();
}
