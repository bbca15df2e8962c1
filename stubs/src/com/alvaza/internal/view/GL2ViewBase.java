// Stand-in (not the real engine): GL2ViewBase, the GL surface view of the native renderer; here a plain SurfaceView that runs queued GL events at once and draws nothing.
package com.alvaza.internal.view;

public class GL2ViewBase extends android.view.SurfaceView implements android.view.SurfaceHolder.Callback {
    private RendererCallback renderer;
    private int renderMode;
    public GL2ViewBase(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }
    public GL2ViewBase(android.content.Context context) {
        this(context, null);
    }
    /** Sets up the GL context of the view; the stand-in has none. */
    protected void init(boolean stencil, int majorVersion, int minorVersion) {
    }
    /** The recorder preview's name for the same set-up. */
    protected void initGLView(boolean translucent, int depth, int stencil) {
    }
    @Override
    public void surfaceCreated(android.view.SurfaceHolder holder) {
        if (renderer != null) {
            renderer.onSurfaceCreated(null, null);
        }
    }
    @Override
    public void surfaceChanged(android.view.SurfaceHolder holder, int format, int width, int height) {
        if (renderer != null) {
            renderer.onSurfaceChanged(null, width, height);
        }
    }
    @Override
    public void surfaceDestroyed(android.view.SurfaceHolder holder) {
        if (renderer != null) {
            renderer.onSurfaceDestroyed(null);
        }
    }
    public static int getOutputFrameRate() {
        return 0;
    }
    public void setRenderMode(int mode) {
        renderMode = mode;
    }
    public void queueGLEvent(java.lang.Runnable event) {
        event.run();
    }
    public void requestRedraw() {
        if (renderer != null) {
            renderer.onDrawFrame(null);
        }
    }
    public void resetPosition() {
    }
    public void setPositionAndScale(int p0, int p1, float p2) {
    }
    public void setFrameRate(int p0) {
    }
    public void apply(com.alvaza.internal.editor.modal.M p0) {
    }
    public boolean submit(com.alvaza.internal.editor.modal.T p0, boolean p1) {
        return false;
    }
    public boolean apply(com.alvaza.internal.editor.modal.VisualM p0, boolean p1) {
        return false;
    }
    public boolean apply(com.alvaza.internal.editor.modal.VisualM p0, com.alvaza.internal.editor.modal.VisualM p1, boolean p2, boolean p3) {
        return false;
    }
    public boolean apply(com.alvaza.internal.editor.modal.T p0, boolean p1) {
        return false;
    }
    public void setEGLContextClientVersion(int p0) {
    }
    public void configureEgl(boolean p0, int p1, int p2) {
    }
    public boolean isPreviewOpen() {
        return false;
    }
    public boolean isFocusing() {
        return false;
    }
    public boolean isMirrored() {
        return false;
    }
    public int getStatus() {
        return 0;
    }
    public boolean isRecordReady() {
        return false;
    }
    public boolean isAutoWhiteBalance() {
        return false;
    }
    public boolean isSurfaceReady() {
        return false;
    }
    public boolean isCameraOpen() {
        return false;
    }
    public int getCameraIndex() {
        return 0;
    }
    public boolean isSwitching() {
        return false;
    }
    public boolean isFilterEnabled() {
        return false;
    }
    public void startRecording() {
    }
    public java.lang.Object getAutoFocusState() {
        return null;
    }
    public void setRecordAudio(boolean p0) {
    }
    public boolean setSoundEnabled(boolean p0) {
        return false;
    }
    public void resetVolume() {
    }
    public void seekPreview() {
    }
    public boolean setZoomEnabled(boolean p0) {
        return false;
    }
    public String getName() {
        return getClass().getSimpleName();
    }
    public void queueEvent(java.lang.Runnable event) {
        event.run();
    }
    public void setDisplayRotation(int p0) {
    }
    public boolean setSurfaceRect(android.graphics.RectF p0) {
        return false;
    }
    public void setBeautyLevel(float p0) {
    }
    public void setFilterParam(int p0, int p1, double p2) {
    }
    public void setWatermark() {
    }
    public void setTextureState(boolean p0, boolean p1) {
    }
    public void configureEGL(boolean p0, int p1, int p2) {
    }
    public void setRenderer(RendererCallback renderer) {
        this.renderer = renderer;
    }
    public void apply(com.alvaza.internal.editor.modal.MGroup p0, boolean p1) {
    }
    public void apply(com.alvaza.internal.editor.modal.MGroup p0, com.alvaza.internal.editor.modal.CustomDrawM p1, boolean p2, boolean p3) {
    }
    public int addCustomFilter(java.lang.Object p0) {
        return 0;
    }
    public static interface RendererCallback {
        default void onSurfaceChanged(javax.microedition.khronos.opengles.GL10 p0, int p1, int p2) {
        }
        default void onSurfaceCreated(javax.microedition.khronos.opengles.GL10 p0, javax.microedition.khronos.egl.EGLConfig p1) {
        }
        default boolean onDrawFrame(javax.microedition.khronos.opengles.GL10 p0) {
            return false;
        }
        default void onSurfaceDestroyed(javax.microedition.khronos.opengles.GL10 p0) {
        }
        default void setViewport(int p0, int p1, float p2) {
        }
        default android.graphics.Point getContentPosition() {
            return null;
        }
        default void setMirror(boolean p0) {
        }
        default void setLayoutMode(int p0) {
        }
        default void setBackgroundColor(int p0) {
        }
        default void markDestroyed(boolean p0) {
        }
        default void refreshFrame() {
        }
        default void setAspectRatio(float p0) {
        }
        default void stop() {
        }
        default void destroy() {
        }
        default void setAspectMode(int p0) {
        }
    }
}
