/*
 * Anything that can hand out an Android SurfaceTexture on request.
 */
package com.alvaza.internal.editor;

public interface SurfaceTextureHolder {
    android.graphics.SurfaceTexture getSurfaceTexture();
}
