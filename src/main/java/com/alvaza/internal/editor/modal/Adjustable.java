package com.alvaza.internal.editor.modal;

/** A visual that can be fitted to an output aspect and view size. */
public interface Adjustable {
    float getDisAspectRatio(float aspect);

    void onSizeChanged(int width, int height, com.alvaza.internal.editor.EnhanceVideoEditor editor);
}
