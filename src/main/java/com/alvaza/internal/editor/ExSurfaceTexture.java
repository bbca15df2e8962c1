/*
 * Wraps an Android SurfaceTexture attached to a GL texture id so that native code can decode
 * frames into it. Native code drives it through postEventFromNative with numeric codes: wait for
 * and latch a frame, get or release the Surface, release everything, resize the buffer, or return
 * the SurfaceTexture. onFrameAvailable sets a flag under frameLock and wakes awaitFrame, which
 * clears the flag, latches the image with updateTexImage and passes the 4x4 transform matrix to
 * native. Native code holds only a weak reference to the instance, so events for a collected
 * instance return null.
 */
package com.alvaza.internal.editor;

import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Surface;

import com.alvaza.internal.editor.utils.LogHelper;

import java.lang.ref.WeakReference;

final class ExSurfaceTexture extends SurfaceTextureNative implements SurfaceTexture.OnFrameAvailableListener, SurfaceTextureHolder {
    // Written and read by the native side
    private long m_lNativeContext;
    private SurfaceTexture surfaceTexture;
    private int textureId;
    /**
     * Reused for every latched frame; it is filled in place by getTransformMatrix, which writes 16
     * floats.
     */
    private float[] transformMatrix;
    private SurfaceTexture.OnFrameAvailableListener frameListener;
    /**
     * width and height start at 0 and record the last size passed to setDefaultBufferSize, so that
     * repeated equal sizes are skipped.
     */
    private int width;
    private int height;
    private Surface surface;
    private final Object frameLock = new Object();
    /**
     * Guarded by frameLock: onFrameAvailable sets it and awaitFrame clears it when it latches the
     * frame.
     */
    private boolean frameAvailable;

    /**
     * Registers the weak reference with native code, then creates the SurfaceTexture on texture id
     * tex, which must name a texture in the current GL context.
     */
    public ExSurfaceTexture(int tex) {
        setupNative();
        this.transformMatrix = new float[16];
        this.textureId = tex;
        this.surfaceTexture = new SurfaceTexture(this.textureId);
        // The handler overload exists from API 21 and delivers onFrameAvailable on that handler's
        // looper; older versions use the single-argument overload.
        if (Build.VERSION.SDK_INT >= 21) {
            SurfaceTexture surfaceTexture = this.surfaceTexture;
            if (surfaceTexture != null) {
                surfaceTexture.setOnFrameAvailableListener(this, HandlerProvider.getInstance().getHandler());
                return;
            }
            return;
        }
        SurfaceTexture surfaceTexture2 = this.surfaceTexture;
        if (surfaceTexture2 != null) {
            surfaceTexture2.setOnFrameAvailableListener(this);
        }
    }

    /**
     * Calls setDefaultBufferSize only when the size changes, so 1280x720 sent twice causes one
     * call; the what 5 path passes only positive sizes.
     */
    private void setBufferSize(int width, int height) {
        if (this.width != width || this.height != height) {
            this.surfaceTexture.setDefaultBufferSize(width, height);
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Waits up to {@code delay} ms for a new frame, then latches it and pushes the
     * transform matrix to the native side.
     */
    private boolean awaitFrame(int delay) {
        boolean available;
        long current = System.currentTimeMillis();
        synchronized (this.frameLock) {
            while (true) {
                // A frame that has already arrived is consumed at once, without waiting.
                if (this.frameAvailable) {
                    this.frameAvailable = false;
                    try {
                        this.surfaceTexture.updateTexImage();
                        this.surfaceTexture.getTransformMatrix(this.transformMatrix);
                        native_setTransformMatrix(this.transformMatrix);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (delay <= 0) {
                    return false;
                } else {
                    try {
                        // wait may return on notifyAll, on timeout or spuriously; if the flag is
                        // set, the loop runs again and latches the frame, otherwise it returns
                        // false without restarting the timeout. For delay 33, a frame within 33 ms
                        // gives true and no frame gives false.
                        this.frameLock.wait(delay);
                        available = this.frameAvailable;
                    } catch (InterruptedException e2) {
                        LogHelper.error("AlvaZa(RendererTex)", "updateTexImage called," + e2.toString());
                        return false;
                    }
                }
                if (!available) {
                    return false;
                }
            }
        }
    }

    private void setupNative() {
        // A weak reference, so the native side does not keep this object alive.
        native_setup(new WeakReference(this));
    }

    // Called from native code
    private static Object postEventFromNative(Object texture, int what, int arg1, int arg2, Object obj) {
        ExSurfaceTexture h = (ExSurfaceTexture) ((WeakReference) texture).get();
        Boolean bool = null;
        if (h == null) {
            return null;
        }
        if (what == 1) {
            boolean ret = h.awaitFrame(arg1);
            if (ret) {
                bool = Boolean.TRUE;
            }
            return bool;
        } else if (what == 2) {
            return h.getSurface();
        } else {
            if (what == 3) {
                if (h.surface != null) {
                    h.surface.release();
                    h.surface = null;
                    return null;
                }
                return null;
            } else if (what == 4) {
                h.release();
                return null;
            } else if (what != 5 || arg1 <= 0 || arg2 <= 0) {
                if (what == 6) {
                    return h.getSurfaceTexture();
                }
                return null;
            } else {
                h.setBufferSize(arg1, arg2);
                return null;
            }
        }
    }

    /**
     * The Surface is released before its SurfaceTexture, and the listener is detached first so
     * that no frame callbacks arrive during teardown; each step checks for null, so a second call
     * skips them.
     */
    public void release() {
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        if (this.surfaceTexture != null) {
            this.surfaceTexture.setOnFrameAvailableListener(null);
            this.surfaceTexture.release();
            this.surfaceTexture = null;
        }
        if (this.m_lNativeContext != 0) {
            native_release();
        }
        this.transformMatrix = null;
        this.frameListener = null;
    }

    @Override // com.alvaza.internal.editor.SurfaceTextureHolder
    public SurfaceTexture getSurfaceTexture() {
        return this.surfaceTexture;
    }

    @Override // android.graphics.SurfaceTexture.OnFrameAvailableListener
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Runs on the listener's handler thread. A set flag means the previous frame was never
        // latched, and updateTexImage will latch only the newest one.
        synchronized (this.frameLock) {
            if (this.frameListener != null) {
                this.frameListener.onFrameAvailable(surfaceTexture);
            }
            if (this.frameAvailable) {
                LogHelper.warning("AlvaZa(RendererTex)", " frame could be dropped");
            }
            this.frameAvailable = true;
            this.frameLock.notifyAll();
        }
    }

    /**
     * Created on first use and cached until what 3 or release() releases it.
     */
    protected Surface getSurface() {
        if (this.surface == null) {
            this.surface = new Surface(this.surfaceTexture);
        }
        return this.surface;
    }
}
