// Stand-in (not the real engine): the native side of ExSurfaceTexture (its JNI library can't be loaded here).
// It keeps the last transform matrix it is given and nothing else.
package com.alvaza.internal.editor;

abstract class SurfaceTextureNative {
    private final float[] transform = new float[16];

    protected void native_setup(Object weakThis) {
    }

    protected void native_release() {
    }

    protected void native_finalize() {
    }

    protected void native_setTransformMatrix(float[] matrix) {
        if (matrix != null) {
            System.arraycopy(matrix, 0, transform, 0, Math.min(matrix.length, transform.length));
        }
    }

    static void native_init() {
    }
}
