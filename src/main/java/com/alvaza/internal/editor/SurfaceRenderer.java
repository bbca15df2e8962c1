/*
 * Connects a GL2ViewBase's render callbacks to a native editor renderer. onDrawFrame runs a state
 * machine, guarded by the viewport object's monitor: 1 applies the initial features, 2 computes
 * the viewport and pushes the layout, 3 reapplies feature 2, 4 calls native_reset, and 5 renders a
 * frame each draw. Setters called from other threads change the aspect, fit mode, enabled flag or
 * colors, and then either move the state back to 2 through requestRender or queue a GL event.
 * Native code calls back through postEventFromNative, using a weak reference, to create
 * ExSurfaceTextures, ask for redraws, move the state back, post frame callbacks to a Handler,
 * forward custom messages or deliver pixels as a Bitmap.
 */
package com.alvaza.internal.editor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;

import com.alvaza.graphics.Canvas;
import com.alvaza.internal.editor.modal.Media;
import com.alvaza.internal.editor.utils.LogHelper;
import com.alvaza.internal.editor.utils.ParcelWrapper;
import com.alvaza.internal.view.GL2ViewBase;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class SurfaceRenderer extends RendererNative implements GL2ViewBase.RendererCallback {
    private int clearColor;
    private int borderColor;
    /**
     * Zero means no target size; otherwise setMaxSize clamps it.
     */
    private int maxSize;
    private BitmapListener bitmapListener;
    private CustomMessageHandler customMessageHandler;
    private boolean enabled;
    private GL2ViewBase glView;
    /**
     * Set by requestFrame and sent as flag 2 to native_renderFrame until that call returns 2.
     */
    private boolean frameRequested;
    private boolean pendingRecreate;
    private boolean paused;
    /**
     * Zero before the surface is created; values 1 to 5 are the onDrawFrame states.
     */
    private int state;
    // Written and read by the native side
    private long m_lNativeContext;
    /**
     * When disabled, 2 centers the viewport, 1 fits it and any other value fills the whole
     * surface.
     */
    private int fitMode;
    /**
     * Stays 0 until setAspectRatio is called; state 2 only clears the screen while it is not
     * positive.
     */
    private float scale;
    private MessageHandler handler;
    private RendererListener rendererListener;
    private FrameCallback frameCallback;
    private ArrayList<ExSurfaceTexture> frameTextures;
    /**
     * Set to -1 by resetSize, so that the next onSurfaceChanged always counts as a change.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private boolean surfaceChanged;
    private final Point size;
    /**
     * Also serves as the lock for state, paused, frameRequested and the layout fields.
     */
    private final Rect viewport;

    public SurfaceRenderer(GL2ViewBase glView) {
        this.state = 0;
        this.scale = 0.0f;
        this.viewport = new Rect();
        this.fitMode = 1;
        // -16777216 is 0xFF000000, opaque black in ARGB.
        this.clearColor = -16777216;
        this.borderColor = -16777216;
        this.size = new Point();
        Objects.requireNonNull(glView, "GL2View is null");
        if (!EnhanceVideoEditor.isInitialized()) {
            throw new IllegalStateException("AlvaZa not initialized!");
        }
        this.glView = glView;
        initHandler();
        setMaxSize(0);
    }

    private void clearToColor(int color) {
        // Scales each 0–255 channel to 0–1, so 0xFF000000 becomes (0, 0, 0, 1).
        GLES20.glClearColor(Color.red(color) / 255.0f, Color.green(color) / 255.0f, Color.blue(color) / 255.0f, Color.alpha(color) / 255.0f);
        // 17664 is 0x4500, the GL color, depth and stencil buffer bits together.
        GLES20.glClear(17664);
    }

    /**
     * For feature 1, s is the larger of maxSize and the longer side, so sizes are scaled up but
     * never down. For 1080x1920 with maxSize 0, s is 1920 and the result is (1080+1)&-2 = 1080 by
     * 1920. With maxSize 3840 it is 2160 by 3840. An odd 721x1280 gives 722 by 1280.
     */
    private void setFeature(int feature, int arg1, int arg2) {
        if (feature == 1 && arg1 > 0 && arg2 > 0) {
            // Scale the longer side up to maxSize, keeping the aspect ratio and even dimensions
            int s = Math.max(this.maxSize, Math.max(arg1, arg2));
            if ((float) arg1 / arg2 == 1.0f) {
                arg1 = (s + 1) & (-2);
                arg2 = arg1;
            } else if (arg1 >= arg2) {
                arg2 = (((int) ((s * (float) arg2) / arg1)) + 1) & (-2);
                arg1 = s;
            } else {
                arg1 = (((int) ((s * (float) arg1) / arg2)) + 1) & (-2);
                arg2 = s;
            }
        }
        // Listeners see the adjusted size before native code applies it, and onStart after.
        if (feature == 1 && this.rendererListener != null) {
            this.rendererListener.onSizeChanged(this, arg1, arg2);
        }
        native_applyFeature(feature, arg1, arg2, null);
        if (feature == 1 && this.rendererListener != null) {
            this.rendererListener.onStart(this);
        }
    }

    /**
     * States 3 to 5 fall back to 2, so the next draw recomputes the layout; leaving state 3 is
     * recorded in pendingRecreate, so its feature 2 call is not lost.
     */
    private void requestRender() {
        if (this.state > 2) {
            if (this.state == 3) {
                this.pendingRecreate = true;
            }
            this.state = 2;
        }
        if (this.glView != null) {
            // Render mode 1 keeps onDrawFrame running until a state sets mode 0 again.
            this.glView.setRenderMode(1);
        } else {
            LogHelper.debug("AlvaZa(EditorRenderer)", "Has be released.");
        }
    }

    protected static void initNativeLibs() {
        Canvas.nativeInit();
        native_init();
        ExSurfaceTexture.native_init();
    }

    /**
     * Reached from native message 2; each texture is kept so that onSurfaceDestroyed can release
     * it.
     */
    private SurfaceTextureHolder createTexture(int tex) {
        ExSurfaceTexture surfaceTexture = new ExSurfaceTexture(tex);
        if (this.frameTextures == null) {
            this.frameTextures = new ArrayList<>();
        }
        this.frameTextures.add(surfaceTexture);
        return surfaceTexture;
    }

    private void releaseTextures() {
        if (this.frameTextures != null) {
            Iterator<ExSurfaceTexture> it = this.frameTextures.iterator();
            while (it.hasNext()) {
                ExSurfaceTexture tex = it.next();
                tex.release();
            }
            this.frameTextures.clear();
            this.frameTextures = null;
        }
    }

    private void setViewport() {
        GLES20.glViewport(this.viewport.left, this.viewport.top, this.viewport.width(), this.viewport.height());
    }

    /**
     * Uses the calling thread's looper, or the main looper if there is none; the handler delivers
     * frameCallback events. The weak reference then goes to native code.
     */
    private void initHandler() {
        Looper looper = Looper.myLooper();
        if (looper != null) {
            this.handler = new MessageHandler(this, looper);
        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
                this.handler = new MessageHandler(this, looper);
            } else {
                this.handler = null;
            }
        }
        native_setup(new WeakReference(this));
    }

    // Called from native code
    private static Object postEventFromNative(Object renderer, int msgType, final int arg1, final int arg2, Object obj) {
        final SurfaceRenderer surfaceRenderer = (SurfaceRenderer) ((WeakReference) renderer).get();
        if (surfaceRenderer == null) {
            return null;
        }
        if (msgType == 2) {
            return surfaceRenderer.createTexture(arg1);
        }
        if (msgType != 8) {
            if (surfaceRenderer.m_lNativeContext == 0) {
                LogHelper.warning("AlvaZa(EditorRenderer)", "Surface renderer went away with unhandled events");
                return null;
            }
            switch (msgType) {
                case 1:
                    // In state 5 it redraws at once; otherwise it queues a GL event that checks
                    // the state again when it runs.
                    if (surfaceRenderer.state == 5) {
                        surfaceRenderer.redraw();
                        break;
                    } else {
                        surfaceRenderer.glView.queueGLEvent(new Runnable() {
                            @Override // java.lang.Runnable
                            public void run() {
                                if (surfaceRenderer.state == 5) {
                                    surfaceRenderer.redraw();
                                }
                            }
                        });
                        break;
                    }
                case 2:
                default:
                    LogHelper.debug("AlvaZa(EditorRenderer)", "Unknown message type " + msgType);
                    break;
                // From state 4 or 5 it goes to 3 and wakes rendering; in earlier states it sets
                // pendingRecreate, so state 2 applies feature 2.
                case 3:
                    synchronized (surfaceRenderer.viewport) {
                        if (surfaceRenderer.state > 3) {
                            surfaceRenderer.state = 3;
                            surfaceRenderer.glView.setRenderMode(1);
                        } else {
                            surfaceRenderer.pendingRecreate = true;
                        }
                    }
                    break;
                // Moves state 5 to 4, so that the next draw calls native_reset, and always wakes
                // rendering.
                case 4:
                    synchronized (surfaceRenderer.viewport) {
                        if (surfaceRenderer.state > 4) {
                            surfaceRenderer.state = 4;
                        }
                        surfaceRenderer.glView.setRenderMode(1);
                    }
                    break;
                case 5:
                    surfaceRenderer.glView.queueGLEvent(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            surfaceRenderer.setFeature(3, arg1, arg2);
                        }
                    });
                    break;
                // Posted to the handler's looper, where MessageHandler calls
                // frameCallback.onFrame(arg1, arg2, null); dropped when the handler is gone.
                case 6:
                    if (surfaceRenderer.handler != null) {
                        surfaceRenderer.handler.obtainMessage(6, arg1, arg2).sendToTarget();
                        break;
                    }
                    break;
                // The custom handler's long result is boxed and returned to native code; without a
                // handler, null is returned.
                case 7:
                    if (surfaceRenderer.customMessageHandler != null) {
                        return surfaceRenderer.customMessageHandler.handle(surfaceRenderer, arg1, arg2, obj);
                    }
                    break;
            }
        } else if (surfaceRenderer.bitmapListener != null && (obj instanceof ByteBuffer)) {
            ByteBuffer buffer = (ByteBuffer) obj;
            ((Buffer) buffer).rewind();
            Bitmap bmp = Bitmap.createBitmap(arg1, arg2, Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(buffer);
            surfaceRenderer.bitmapListener.onBitmap(surfaceRenderer, bmp);
        }
        return null;
    }

    private void redraw() {
        this.glView.requestRedraw();
    }

    /**
     * Returns a copy, so callers cannot change the stored size; null while disabled.
     */
    Point getSize() {
        return this.enabled ? new Point(this.size) : null;
    }

    public int getHeight() {
        return this.viewport.height();
    }

    /**
     * After this, glView is null, so onDrawFrame returns false and the color setters only log.
     */
    public void release() {
        if (this.m_lNativeContext != 0) {
            native_release();
        }
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        this.glView = null;
        this.frameCallback = null;
        this.rendererListener = null;
        this.bitmapListener = null;
        this.customMessageHandler = null;
    }

    /**
     * Returns a Size with default fields when native code answers with something other than int[];
     * null while disabled.
     */
    EnhanceVideoEditor.Size getFrameSize() {
        if (this.enabled) {
            EnhanceVideoEditor.Size size = new EnhanceVideoEditor.Size();
            Object ret = native_applyFeature(5, 3, 0, null);
            if (ret instanceof int[]) {
                int[] values = (int[]) ret;
                size.width = values[0];
                size.height = values[1];
            }
            return size;
        }
        return null;
    }

    /**
     * Clamps s to 172..7680, or to 172..(long screen side) on displays whose short side is at most
     * 720. On 720x1280, s of 4000 gives 1280 and 100 gives 172; s of zero or less gives 0.
     */
    public SurfaceRenderer setMaxSize(int s) {
        if (s > 0) {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            int widthPixels = Math.min(metrics.widthPixels, metrics.heightPixels);
            int heightPixels = Math.max(metrics.widthPixels, metrics.heightPixels);
            this.maxSize = Math.max(172, Math.min(7680, s));
            if (widthPixels <= 720) {
                this.maxSize = Math.max(172, Math.min(heightPixels, s));
                return this;
            }
            return this;
        }
        this.maxSize = 0;
        return this;
    }

    public SurfaceRenderer setFrameCallback(FrameCallback callback) {
        this.frameCallback = callback;
        return this;
    }

    public GL2ViewBase getGlView() {
        return this.glView;
    }

    /**
     * Every feature goes through native feature 4, with the caller's feature id as the first
     * argument.
     */
    public Object applyFeature(int feature, Object arg) {
        return native_applyFeature(4, feature, 0, arg);
    }

    /**
     * Only a real change moves the state back to 2; the comparison is exact float equality.
     */
    public void setAspectRatio(float scale) {
        synchronized (this.viewport) {
            if (this.scale != scale) {
                this.scale = scale;
                requestRender();
            }
        }
    }

    /**
     * Native code reads w, h and scale in this order; calls made while disabled are ignored and do
     * not change size.
     */
    void updateSize(int w, int h, float scale) {
        if (this.enabled) {
            this.size.set(w, h);
            ParcelWrapper in = ParcelWrapper.obtain();
            in.write(w);
            in.write(h);
            in.write(scale);
            native_applyFeature(5, 2, 0, in.marshall());
            in.recycle();
        }
    }

    public void setCustomMessageHandler(CustomMessageHandler h) {
        this.customMessageHandler = h;
    }

    public void setRendererListener(RendererListener rendererListener) {
        this.rendererListener = rendererListener;
    }

    public void setBitmapListener(BitmapListener bitmapListener) {
        this.bitmapListener = bitmapListener;
    }

    /**
     * Only a real size change counts; surfaceChanged makes the next state 5 frame send flag 4.
     */
    @Override // com.alvaza.internal.view.GL2ViewBase.RendererCallback
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        if (this.surfaceWidth != w || this.surfaceHeight != h) {
            this.surfaceWidth = w;
            this.surfaceHeight = h;
            requestRender();
            this.surfaceChanged = true;
        }
    }

    /**
     * Starts the state machine at 1; resetSize makes the next onSurfaceChanged count, and
     * requestFrame asks for a first frame.
     */
    @Override // com.alvaza.internal.view.GL2ViewBase.RendererCallback
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.state = 1;
        this.glView.setRenderMode(1);
        resetSize();
        requestFrame();
    }

    /**
     * onDrawFrame clears the flag again, so a pause skips exactly one draw.
     */
    public void setPaused(boolean paused) {
        synchronized (this.viewport) {
            this.paused = paused;
        }
    }

    /**
     * Returns true only when something reached the surface: a plain clear in state 2, or a
     * non-negative native_renderFrame result.
     */
    @Override // com.alvaza.internal.view.GL2ViewBase.RendererCallback
    public boolean onDrawFrame(GL10 gl) {
        synchronized (this.viewport) {
            if (this.glView == null || this.paused) {
                if (this.glView == null) {
                    LogHelper.debug("AlvaZa(EditorRenderer)", "Has be released.");
                }
                this.paused = false;
                return false;
            }
            switch (this.state) {
                case 1:
                    setFeature(0, 0, 0);
                    setFeature(3, 3, this.clearColor);
                    setFeature(3, 4, this.borderColor);
                    this.state = 2;
                    return false;
                case 2:
                    // Without a surface size or a positive aspect, it only clears to clearColor
                    // and stops continuous rendering; onSurfaceChanged or a setter resumes it.
                    if (this.surfaceWidth == 0 || this.surfaceHeight == 0 || !(this.scale > 0.0f)) {
                        clearToColor(this.clearColor);
                        this.glView.setRenderMode(0);
                        return true;
                    }
                    // When enabled, the viewport is always centered, whatever fitMode is.
                    if (!this.enabled) {
                        if (this.fitMode == 2) {
                            Media.centerViewport(this.scale, this.surfaceWidth, this.surfaceHeight, this.viewport);
                        } else if (this.fitMode == 1) {
                            Media.fitViewport(this.surfaceWidth, this.surfaceHeight, this.scale, this.viewport);
                        } else {
                            this.viewport.set(0, 0, this.surfaceWidth, this.surfaceHeight);
                        }
                    } else {
                        Media.centerViewport(this.scale, this.surfaceWidth, this.surfaceHeight, this.viewport);
                    }
                    // The order is layout, then GL viewport, then feature 1, which setFeature
                    // scales by maxSize, then any pending feature 2.
                    pushLayout();
                    setViewport();
                    setFeature(1, this.viewport.width(), this.viewport.height());
                    if (this.pendingRecreate) {
                        setFeature(2, this.viewport.width(), this.viewport.height());
                        this.pendingRecreate = false;
                    }
                    this.state = 5;
                    // After a surface change, continuous mode stays on, so the first state 5 frame
                    // runs at once and sends flag 4.
                    if (!this.surfaceChanged) {
                        this.glView.setRenderMode(0);
                        return false;
                    }
                    this.glView.setRenderMode(1);
                    return false;
                case 3:
                    setFeature(2, this.viewport.width(), this.viewport.height());
                    this.pendingRecreate = false;
                    this.state = 5;
                    this.glView.setRenderMode(0);
                    return false;
                case 4:
                    native_reset();
                    this.state = 5;
                    return false;
                case 5:
                    setViewport();
                    this.glView.setRenderMode(0);
                    // Binds the default framebuffer (0) so that native code draws to the window
                    // surface.
                    GLES20.glBindFramebuffer(36160, 0);
                    int ret = 0;
                    // An onRender result of -1 skips the frame, and 1 sets flag 1; with
                    // frameRequested and surfaceChanged also set, the flags are 1|2|4 = 7.
                    if (this.rendererListener != null && (ret = this.rendererListener.onRender(this)) == -1) {
                        return false;
                    }
                    long flags = 0;
                    if (ret == 1) {
                        flags = 0 | 1;
                    }
                    if (this.frameRequested) {
                        flags |= 2;
                    }
                    if (this.surfaceChanged) {
                        flags |= 4;
                        this.surfaceChanged = false;
                    }
                    // A negative result means nothing was drawn; a result of 2 fulfils the frame
                    // request.
                    long renderPts = native_renderFrame((int) flags);
                    boolean ret2 = renderPts >= 0;
                    if (renderPts == 2) {
                        this.frameRequested = false;
                    }
                    if (this.rendererListener != null) {
                        this.rendererListener.onFrameRendered(this, renderPts);
                    }
                    return ret2;
                default:
                    return false;
            }
        }
    }

    public int getClearColor() {
        return this.clearColor;
    }

    public int getWidth() {
        return this.viewport.width();
    }

    public void setAspectMode(int mode) {
        synchronized (this.viewport) {
            if (this.fitMode != mode) {
                this.fitMode = mode;
                requestRender();
            }
        }
    }

    @Override // java.lang.Object
    protected void finalize() throws Throwable {
        try {
            if (this.m_lNativeContext != 0) {
                native_finalize();
            }
            if (this.handler != null) {
                this.handler.removeCallbacksAndMessages(null);
                this.handler = null;
            }
            this.glView = null;
            this.frameCallback = null;
            this.rendererListener = null;
            this.bitmapListener = null;
            this.customMessageHandler = null;
        } finally {
            super.finalize();
        }
    }

    /**
     * Called from onDrawFrame, which already holds this lock; Java monitors are reentrant. A
     * 1080x1920 surface gives an aspect of 0.5625; enabled, fitMode and aspect are written in the
     * order native code reads them.
     */
    void pushLayout() {
        synchronized (this.viewport) {
            float aspect = (float) this.surfaceWidth / this.surfaceHeight;
            ParcelWrapper in = ParcelWrapper.obtain();
            in.write(this.enabled);
            in.write(this.fitMode);
            in.write(aspect);
            native_applyFeature(5, 1, 0, in.marshall());
            in.recycle();
        }
    }

    public void requestFrame() {
        synchronized (this.viewport) {
            this.frameRequested = true;
        }
    }

    /**
     * The field is set at once and the queued event reads it when it runs, so rapid calls apply
     * the latest color.
     */
    public void setBorderColor(int color) {
        this.borderColor = color;
        if (this.glView != null) {
            this.glView.queueGLEvent(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    SurfaceRenderer.this.setFeature(3, 4, SurfaceRenderer.this.borderColor);
                }
            });
        } else {
            LogHelper.debug("AlvaZa(EditorRenderer)", "Has be released.");
        }
    }

    public void resetSize() {
        this.surfaceWidth = -1;
        this.surfaceHeight = -1;
    }

    public void setClearColor(int color) {
        this.clearColor = color;
        if (this.glView != null) {
            this.glView.queueGLEvent(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    SurfaceRenderer.this.setFeature(3, 3, SurfaceRenderer.this.clearColor);
                }
            });
        } else {
            LogHelper.debug("AlvaZa(EditorRenderer)", "Has be released.");
        }
    }

    /**
     * Textures are released before native code is told the view is gone; release() then clears
     * glView, so this renderer cannot render again.
     */
    @Override // com.alvaza.internal.view.GL2ViewBase.RendererCallback
    public void onSurfaceDestroyed(GL10 gl) {
        releaseTextures();
        native_viewDestroyed();
        if (this.rendererListener != null) {
            this.rendererListener.onStop(this);
        }
        release();
    }

    void setEnabled(boolean enabled) {
        synchronized (this.viewport) {
            if (this.enabled != enabled) {
                this.enabled = enabled;
                requestRender();
            }
        }
    }

    private static class MessageHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep the renderer alive; only message 6 is
         * acted on.
         */
        private WeakReference<SurfaceRenderer> rendererRef;

        public MessageHandler(SurfaceRenderer surfaceRenderer, Looper looper) {
            super(looper);
            this.rendererRef = new WeakReference<>(surfaceRenderer);
        }

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            WeakReference<SurfaceRenderer> weakReference = this.rendererRef;
            if (weakReference == null || weakReference.get() == null) {
                LogHelper.warning("AlvaZa(EditorRenderer)", "Renderer went away with unhandled events");
                return;
            }
            SurfaceRenderer renderer = this.rendererRef.get();
            if (renderer != null && msg.what == 6 && renderer.frameCallback != null) {
                renderer.frameCallback.onFrame(renderer, msg.arg1, msg.arg2, null);
            }
        }
    }

    public interface FrameCallback {
        void onFrame(SurfaceRenderer surfaceRenderer, int arg1, int arg2, Object data);
    }

    public interface RendererListener {
        void onFrameRendered(SurfaceRenderer surfaceRenderer, long result);

        int onRender(SurfaceRenderer surfaceRenderer);

        void onSizeChanged(SurfaceRenderer surfaceRenderer, int width, int height);

        void onStart(SurfaceRenderer surfaceRenderer);

        void onStop(SurfaceRenderer surfaceRenderer);
    }

    public interface CustomMessageHandler {
        long handle(SurfaceRenderer surfaceRenderer, int arg1, int arg2, Object data);
    }

    public interface BitmapListener {
        void onBitmap(SurfaceRenderer surfaceRenderer, Bitmap bitmap);
    }
}
