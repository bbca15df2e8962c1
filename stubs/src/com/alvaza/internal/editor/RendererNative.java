// Stand-in (not the real engine): the native side of SurfaceRenderer (its JNI library can't be loaded here).
// It sets the renderer's native context as the library does and renders nothing.
package com.alvaza.internal.editor;

import java.lang.reflect.Field;

abstract class RendererNative {
    private static long nextContext = 1;

    protected void native_setup(Object weakThis) {
        setContext(nextContext++);
    }

    protected void native_release() {
        setContext(0);
    }

    protected void native_finalize() {
    }

    protected void native_reset() {
    }

    protected void native_viewDestroyed() {
    }

    protected long native_renderFrame(int flags) {
        return 0;
    }

    protected Object native_applyFeature(int feature, int arg1, int arg2, Object arg) {
        return null;
    }

    protected static void native_init() {
    }

    private void setContext(long context) {
        try {
            Field field = getClass().getDeclaredField("m_lNativeContext");
            field.setAccessible(true);
            field.setLong(this, context);
        } catch (ReflectiveOperationException ignored) {
        }
    }
}
