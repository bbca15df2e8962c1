/*
 * Shows a live camera preview through OpenGL, records video and audio from it, and takes still
 * shots from the rendered frames. The camera feeds a SurfaceTexture that a SurfaceRenderer draws.
 * A private HandlerThread runs every camera open, switch and release and every render request, in
 * the order they are posted. The renderer's onStart acquires the texture and posts
 * WAIT_PREVIEW_START; that marks the preview ready and only then queues the camera open, or for
 * source type 3 a self-reposting render loop. Each camera frame then queues one render. Shots go
 * through a single pendingShot guarded by shotLock: renderer callbacks pick it up once any
 * requested focus is done, and the bitmap is saved on a thread pool.
 */
package com.alvaza.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.utils.LogHelper;
import com.alvaza.internal.view.GL2ViewBase;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Particle;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.internal.ExtraDrawBridge;
import com.alvaza.recorder.api.AutoFocusCallback;
import com.alvaza.recorder.api.ICameraZoomHandler;
import com.alvaza.recorder.api.IRecorderTextureCallBackEx;
import com.alvaza.recorder.api.RecorderAEFragmentCtrl;
import com.alvaza.recorder.api.RecorderBlendEffectCtrl;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.api.RecorderExtraDrawFrameListener;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;
import com.alvaza.recorder.api.ShotPictureCallBack;
import com.alvaza.recorder.CameraLogger;
import com.alvaza.recorder.CameraParamSetter;
import com.alvaza.recorder.FocusHelper;
import com.alvaza.recorder.modal.CameraMedia;
import com.alvaza.recorder.modal.Frame;
import com.alvaza.recorder.modal.VideoConfiguration;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.SdkChecker;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Camera preview frames, messages on the worker thread and audio capture events all arrive at this
 * one object, so the fields below are shared between those threads.
 */
class RecorderPreviewView extends GL2ViewBase implements Camera.PreviewCallback, Handler.Callback, AudioRecorder.AudioRecordListener {

    /**
     * Message codes handled by handleMessage on the worker thread; WAIT_PREVIEW_START comes from
     * the renderer's onStart, with arg1 1 on success or an error status otherwise.
     */
    private final static int WAIT_PREVIEW_START = 1;
    private final static int MSG_OPEN_CAMERA = 2;
    private final static int MSG_SWITCH_CAMERA = 3;
    private final static int MSG_RENDERABLE = 4;
    private final static int MSG_RECORD_BEGIN = 5;
    private final static int MSG_START_FRAME = 6;
    private final static int MSG_STOP_FRAME = 7;
    private final static int MSG_RELEASE_CAMERA = 8;

    /**
     * Desired torch state, kept even when no camera is open, so applyCameraParameters applies it
     * again on every open and switch.
     */
    private boolean torchOn;
    /**
     * Set by switchCamera and cleared by openCamera on both success and failure; it is written on
     * the worker thread and read on the caller's, hence volatile, and it refuses a second switch
     * while one is queued.
     */
    private volatile boolean switching;
    private Recorder recorder;
    /**
     * Created lazily by startAudioRecorder, and set back to null on a recorder error, an audio
     * error or stopRecording, so the next recording builds a fresh one.
     */
    private AudioRecorder audioRecorder;
    /**
     * Bound to workerThread's looper, so camera work and render requests run one at a time in
     * posting order.
     */
    private final Handler messageHandler;

    /**
     * True only after openCamera has started the preview; releaseCamera does nothing while it is
     * false.
     */
    private boolean cameraOpened;
    /**
     * Index passed to Camera.open; switching cycles it modulo getCameraSwitchCount, so switching
     * only ever uses ids 0 and 1.
     */
    private int cameraId;
    private HandlerThread workerThread;
    /**
     * Width and height given to the constructor; fitRendererAspect derives an aspect from them
     * when the config has none.
     */
    private int[] previewSize;

    /**
     * Camera rotation from CameraParamSetter, refreshed on each open and used for the recorder
     * orientation, the preview util and extra-draw frames.
     */
    private int displayRotation;
    /**
     * Set when startRecord arrives before the source is up; the next successful openCamera then
     * starts audio, and startAudioRecorder clears it.
     */
    private boolean recordPending;
    /**
     * Set when the preview becomes ready, so the next successful openCamera sends notifyPrepared
     * exactly once; onSizeChanged clears it.
     */
    private boolean authReportPending;
    private Camera.CameraInfo cameraInfo;

    /**
     * Set by a successful WAIT_PREVIEW_START and cleared by onSizeChanged; most effect methods
     * return false or null while it is false.
     */
    private boolean previewReady;
    /**
     * Raw rotation from setRotation; getNormalizedRotation converts it before it reaches the
     * recorder.
     */
    private int rotation;
    /**
     * Delay for renders queued by onPreviewFrame. The add* effect methods set it to 100 and each
     * render resets it to 0, so only frames that arrive before the next render runs are delayed by
     * 100 ms.
     */
    private int frameDelayMs;

    private SurfaceRenderer renderer;
    private SurfaceTexture previewTexture;
    /**
     * Opened by openCamera and released by releaseCamera, both synchronized on this object; other
     * methods read the field without the lock and check it for null.
     */
    private Camera camera;

    /**
     * Created lazily by getMediaObject; openCamera and stopRecordingInternal pass the field to
     * previewUtil as it stands, which is null until that first call.
     */
    private CameraMedia cameraMedia;

    /**
     * Guards pendingShot and its focus flags, which are touched by the requesting thread, focus
     * callbacks and the renderer's callbacks.
     */
    private final Object shotLock = new Object();

    /**
     * The single shot in progress: replaced by each accepted request and cleared by onShotBitmap
     * and processShot.
     */
    private CaptureRequest pendingShot;

    /**
     * Holds the filter, effect, blend, particle, media and AE frames plus recording state; built
     * once with this view's renderer, recorder and handler.
     */
    private final RecorderPreviewUtil previewUtil;

    /**
     * Optional; it receives the camera on open and supplies the zoom value when parameters are
     * applied.
     */
    private ICameraZoomHandler zoomHandler;

    /**
     * When true, onPreviewFrame queues no renders; stopRecordingInternal sets it and the add*
     * effect methods clear it.
     */
    private boolean previewPaused;

    /**
     * True from an accepted shot request until processShot finishes; requests in between are
     * refused.
     */
    private boolean shotActive;

    /**
     * Set by onRender when a shot is ready, which makes the custom message handler also grab a
     * preview bitmap for that shot.
     */
    private boolean shotWaiting;

    /**
     * Builds GL state (which creates the renderer) unless in the layout editor, starts the worker
     * thread, and creates the Recorder unless recording is simulated. previewUtil comes last
     * because it takes the renderer, recorder and handler, either of which can be null here.
     */
    public RecorderPreviewView(Context context, int[] wh) {
        super(context);
        this.previewSize = wh;

        // Do not initialize GL in the layout editor.
        if (!isInEditMode())
            initGLView(false, 0, 8);

        // Adding the hash code gives each instance's thread a distinct name.
        workerThread = new HandlerThread("RecorderPThread-" + hashCode());
        workerThread.start();
        messageHandler = new Handler(workerThread.getLooper(), this);
        // prepare recorder.
        if (!getRecorderConfig().isEnableSimulateRecord()) {
            recorder = new Recorder(RecorderController.getInstance().getSourceType());
            recorder.setRecordListener(new Recorder.RecordListener() {

                // Stops and drops audio capture on any recorder error, so a later
                // startAudioRecorder creates a new AudioRecorder instead of reusing this one.
                @Override
                public void onError(int error, String msg) {
                    if (audioRecorder != null) {
                        audioRecorder.stop();
                        audioRecorder = null;
                    }
                }
            });
        }

        previewUtil = new RecorderPreviewUtil(getContext(), renderer, recorder, messageHandler);
    }

    /**
     * Gives the renderer an aspect ratio. With none configured (NaN) it derives one from
     * previewSize and sets a video size whose short edge is 720: 1080x1920 gives 0.5625 and a
     * 720x1280 video; 1920x1080 gives about 1.778 and 1280x720.
     */
    private void fitRendererAspect() {
        float cAspect = getRecorderConfig().getAspectRatio();
        if (Float.isNaN(cAspect)) {
            float pAspect = previewSize[0] * 1.0f / previewSize[1];
            // 0/0 yields NaN, which leaves the configured video size untouched.
            if (!Float.isNaN(pAspect)) {
                final int DST_LENGTH = 720;
                if (pAspect >= 1) {
                    getRecorderConfig().setVideoSize((int) (pAspect * DST_LENGTH), DST_LENGTH);
                } else
                    getRecorderConfig().setVideoSize(DST_LENGTH, (int) (DST_LENGTH / pAspect));
                // Read back so the renderer gets the ratio the config now computes from the new
                // video size.
                cAspect = getRecorderConfig().getAspectRatio();
            }
            LogUtil.i("RecorderCore(Preview)", "fixRendererAsp: fixed " + cAspect + " " + pAspect + " mWh:"
                    + Arrays.toString(previewSize));
        }
        // The ratio passed here may still be NaN when the preview size was 0x0.
        renderer.setAspectRatio(cAspect);
    }

    /**
     * Detaches the texture and both preview callbacks before releasing, so no later frame reaches
     * onPreviewFrame; does nothing when no camera is open.
     */
    private synchronized void releaseCamera() {
        if (cameraOpened) {
            if (null != camera) {
                camera.stopPreview();
                try {
                    // A failure to detach is ignored so the camera is still released below.
                    camera.setPreviewTexture(null);
                } catch (IOException e) {}
                camera.setPreviewCallback(null);
                camera.setPreviewCallbackWithBuffer(null);
                cameraOpened = false;
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * The shared config from the RecorderController singleton, fetched on every call rather than
     * cached here.
     */
    private RecorderConfig2 getRecorderConfig() {
        return RecorderController.getInstance().getConfigHolder();
    }

    /**
     * Runs on the worker thread. Opens cameraId, sets preview size then parameters, binds texture
     * and frame callback, starts preview and center focus, then reports: pending audio, camera
     * info to previewUtil, the one-time prepared notice, the size to an extended texture callback,
     * and notifyCamera(1). Any exception releases a half-open camera, reports notifyCamera(-2) and
     * clears switching so another switch is allowed.
     */
    private synchronized void openCamera() {
        try {
            if (null != (camera = Camera.open(cameraId))) {
                cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, cameraInfo);

                // The zoom handler gets the camera before applyCameraParameters asks it for a zoom
                // value.
                if (null != zoomHandler)
                    zoomHandler.setMainCamera(camera);

                // preparePreview runs first because it writes the chosen size into the config that
                // the later steps read as the video size.
                preparePreview();// set size
                applyCameraParameters();
                if (null != zoomHandler)
                    zoomHandler.initializeZoom();

                // refresh rotation.
                displayRotation = CameraParamSetter.getCameraRotation(getContext(), cameraId);
                try {
                    // Frames go to the texture acquired in the renderer's onStart; the preview
                    // callback makes onPreviewFrame run per frame, which is what queues rendering.
                    camera.setPreviewTexture(previewTexture);
                    camera.setPreviewCallback(this);
                } catch (IOException e) {
                    throw e;
                }
                camera.startPreview();
                focusAtCenter();// Auto-Focus

                // Set only after startPreview and focus, so releaseCamera, canStartRecord and
                // startRecord see a running preview.
                cameraOpened = true;
                switching = false;

                // A startRecord that came before the camera was up only left this flag; audio
                // capture starts here.
                if (recordPending)
                    startAudioRecorder();

                previewUtil.setCameraInfo(displayRotation, cameraMedia);
                String info = String.format(Locale.getDefault(), "Use camera %d ,facing front:%s", cameraId,
                        isFrontFacing());
                // Sent once per ready preview: code 1 with the texture when the editor is
                // licensed, otherwise -401 and no texture.
                if (authReportPending) {
                    if (RecorderController.isEditorLicensed())
                        RecorderController.getInstance().notifyPrepared(1, info, previewTexture);
                    else
                        RecorderController.getInstance().notifyPrepared(-401, "Auth failed", null);

                    authReportPending = false;
                }
                // 提供摄像头数据一些参数
                if (RecorderController.getInstance().getTextureCallBack() instanceof IRecorderTextureCallBackEx) {
                    ((IRecorderTextureCallBackEx) RecorderController.getInstance().getTextureCallBack())
                            .onGetCameraPreviewSize(getRecorderConfig().getVideoWidth(),
                                    getRecorderConfig().getVideoHeight(), displayRotation);
                }
                // Each successful open reports 1 with the id and facing, including opens caused by
                // a switch.
                RecorderController.getInstance().notifyCamera(1, info);
            }
        } catch (Exception e) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
            RecorderController.getInstance().notifyCamera(-2, e.getMessage());
            LogHelper.error("RecorderCore(Preview)", "Camera open failed," + e.getMessage());
            e.printStackTrace();
            switching = false;
        }
    }

    /**
     * Sets the renderer's max size to the largest of the screen's longer edge, 1280 and the
     * configured min and max sizes: a 1080x2400 screen with sizes 0 and 1920 gives max(0, 2400,
     * 1280) = 2400, then max(1920, 2400) = 2400.
     */
    private void updateRendererSize() {
        final int MIN_SIZE = Math.max(Resources.getSystem().getDisplayMetrics().widthPixels,
                Resources.getSystem().getDisplayMetrics().heightPixels);
        int maxEdge = Math.max(getRecorderConfig().getMinSize(), Math.max(MIN_SIZE, 1280));
        maxEdge = Math.max(getRecorderConfig().getMaxSize(), maxEdge);
        renderer.setMaxSize(maxEdge);
    }

    /**
     * Marks the pending shot's focus as done so onRender and onBitmap may take it; called from
     * focus callbacks and the 2 s timeouts, and it does nothing when no shot wants focus.
     */
    private void finishFocus() {
        synchronized (shotLock) {
            CaptureRequest shot = pendingShot;
            if (shot != null && shot.needsFocus)
                shot.focusDone = true;
        }
    }

    /**
     * Reads, edits and writes back the camera parameters in one setParameters call; returns false
     * with no camera or on any exception, which is only logged.
     */
    @SuppressLint("NewApi")
    private boolean applyCameraParameters() {
        if (null == camera) {
            LogHelper.warning("RecorderCore(Preview)", "The Camera is closed the time!");
            return false;
        }
        try {
            Camera.Parameters params = camera.getParameters();

            // The rate is multiplied by 1000 because the Camera API's fps ranges are in
            // thousandths of a frame per second: 30 becomes 30000.
            CameraParamSetter.setPreviewFpsRange(params,
                    getRecorderConfig().getPreviewFrameRate() * 1000);
            // Focus mode.
            List<String> supportedFocusModes = params.getSupportedFocusModes();
            // Continuous video focus is preferred and auto is the fallback; with neither listed
            // the mode stays as it was. focusAt only calls autoFocus when the mode is auto.
            if (CameraParamSetter.isModeSupported("continuous-video", supportedFocusModes)) {
                params.setFocusMode("continuous-video");
            } else if (CameraParamSetter.isModeSupported("auto", supportedFocusModes)) {
                // Autofocus mode is supported
                params.setFocusMode("auto");
            }

            params.setRecordingHint(RecorderController.getInstance().getConfigHolder().isEnableRecordingHint());

            params.setWhiteBalance("auto");
            // Front cameras get spot metering only when the vendor's exposure value list contains
            // it.
            if (isFrontFacing()) {
                String value = params.get("auto-exposure-values");
                if (value != null && value.contains("spot-metering"))
                    params.set("auto-exposure", "spot-metering");
            }

            if (params.isZoomSupported() && zoomHandler != null)
                params.setZoom(zoomHandler.getZoomValue());

            // Reapplies the remembered torch state, so a torch set before an open or a switch
            // takes effect on the new camera.
            params.setFlashMode(torchOn ? "torch" : "off");

            if (getRecorderConfig().isToggleVideoStabilization())
                params.setVideoStabilization(true);

            CameraParamSetter.setExposureCompensation(camera, getRecorderConfig()
                    .getExposureCompensation());

            // sync to camera.
            camera.setParameters(params);
            return true;
        } catch (Exception e) {
            CameraLogger.log("setCameraParameters->" + e.getMessage() + "..");
        }
        return false;
    }

    /**
     * Picks a supported picture size for the view's aspect via FocusHelper and orients it like the
     * view: a landscape view gets {long, short}, a portrait one {short, long}, so 4000x3000 in a
     * 1080x1920 view gives {3000, 4000}. Returns null with no camera.
     */
    private int[] computePictureSize() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
            float aspect = 1.0f * getWidth() / getHeight();
            Camera.Size dst = FocusHelper.findBestSize(sizes, aspect);
            LogUtil.i("RecorderCore(Preview)",
                    "getAutoSize: dst:" + dst.width + "*" + dst.height + " view:" + getWidth() + "*" + getHeight());
            int max = Math.max(dst.width, dst.height);
            int min = Math.min(dst.width, dst.height);
            if (aspect >= 1)
                return new int[]{
                        max, min
                };
            else
                return new int[]{
                        min, max
                };
        }
        return null;
    }

    /**
     * Chooses the preview size and writes it both to the camera and to the config's video
     * configuration. Low-preview mode asks the helper for a small size; otherwise the configured
     * size is matched to supported sizes, with aspect clipping when auto clip is on and the
     * recording hint is off. On any exception it retries starting from 640x480.
     */
    private void preparePreview() {
        int cRotation = CameraParamSetter.getCameraRotation(getContext(), cameraId);
        try {
            // --------------------preview size--------------------
            Camera.Parameters params = camera.getParameters();
            if (getRecorderConfig().isEnableLowPreview()) {
                RecorderController.IntPair sizePair = CameraParamSetter.findLowPreviewSize(camera,
                        params.getSupportedPreviewSizes());
                params.setPreviewSize(sizePair.width, sizePair.height);
                getRecorderConfig().getVideoConfiguration().setSize(sizePair.width, sizePair.height);
            } else {
                // The configured size as a Camera.Size; the chosen size is read back from mpSize
                // below.
                Camera.Size mpSize = camera.new Size(getRecorderConfig().getVideoConfiguration().getWidth(),
                        getRecorderConfig().getVideoConfiguration().getHeight());
                if (getRecorderConfig().isEnableCameraAutoClip() && !getRecorderConfig().isEnableRecordingHint())
                    CameraParamSetter.setAutoClipPreviewSize(getRecorderConfig().getAspectRatio(), cRotation, mpSize,
                            params.getSupportedPreviewSizes());
                else
                    CameraParamSetter.fitPreviewSize(mpSize, params.getSupportedPreviewSizes());
                LogUtil.e("RecorderCore(Preview)", mpSize.width + ":" + mpSize.height);
                getRecorderConfig().getVideoConfiguration().setSize(mpSize.width, mpSize.height);
                params.setPreviewSize(mpSize.width, mpSize.height);
            }

            camera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("RecorderCore(Preview)", "preparePreview->" + e.getMessage());
            // Fall back to a 640x480 preview.
            Camera.Size size = camera.new Size(640, 480);
            Camera.Parameters params = camera.getParameters();
            if (getRecorderConfig().isEnableLowPreview()) {
                RecorderController.IntPair sizePair = CameraParamSetter.findLowPreviewSize(camera,
                        params.getSupportedPreviewSizes());
                // A null low-preview size is checked here and falls back to 640x480; in the first
                // path a null size throws and ends up in this catch.
                if (null != sizePair) {
                    params.setPreviewSize(sizePair.width, sizePair.height);
                    getRecorderConfig().getVideoConfiguration().setSize(sizePair.width, sizePair.height);
                } else {
                    CameraParamSetter.fitPreviewSize(size, params.getSupportedPreviewSizes());
                    params.setPreviewSize(size.width, size.height);
                    getRecorderConfig().getVideoConfiguration().setSize(size.width, size.height);
                }
            } else {
                CameraParamSetter.fitPreviewSize(size, params.getSupportedPreviewSizes());
                params.setPreviewSize(size.width, size.height);
                getRecorderConfig().getVideoConfiguration().setSize(size.width, size.height);
            }
            camera.setParameters(params);
        }

        // Runs after either path, so facing and renderer max size are refreshed even when the
        // fallback size was used.
        updateFacingConfig(cameraId);
        updateRendererSize();
    }

    /**
     * Stops any recording, removes every queued message and posted runnable (pending opens,
     * renders, focus timeouts), then queues a camera release, leaving that release as the only
     * queued work.
     */
    private synchronized void stopAndClear() {
        if (isRecording())
            stopRecording();
        messageHandler.removeCallbacksAndMessages(null);
        requestRelease();// camera.
    }

    /**
     * With no AudioRecorder and an audio config, creates and starts one and begins capture; on
     * failure the recording is finished as failed and -3 is reported. With one already running it
     * only restarts capture, reporting -4 on error. recordPending is cleared at the end, but not
     * when recorder is null, since that returns first.
     */
    private void startAudioRecorder() {
        if (recorder == null)
            return;

        // Unmutes first, which undoes the mute set by an earlier onAudioError.
        recorder.setAudioMuted(false);
        recorder.setAudioRunning(true);

        if (RecorderController.getInstance().getConfigHolder().getAudioConfig() != null && audioRecorder == null) {
            try {
                audioRecorder = new AudioRecorder(
                        RecorderController.getInstance().getConfigHolder().getAudioConfig(),
                        this);
                audioRecorder.start();
                recorder.startAudioCapture();
            } catch (Exception e) {
                recorder.setAudioRunning(false);
                recorder.finishRecording(false);
                audioRecorder = null;
                RecorderController.getInstance().notifyError(-3,
                        "Audio recorder start failed," + e.getMessage());
                CameraLogger.logException(e);
            }
        } else if (audioRecorder != null && audioRecorder.isRunning()) {
            try {
                recorder.startAudioCapture();
            } catch (RecorderException e) {
                RecorderController.getInstance().notifyError(-4,
                        "Audio recorder start failed," + e.getMessage());
            }
        }
        recordPending = false;
    }

    /**
     * The device's camera count clamped to 1..2: three cameras give 2, zero gives 1, so the modulo
     * used for switching never divides by zero.
     */
    private int getCameraSwitchCount() {
        final int MAX_SFC = 2;
        int mfc = Math.max(1, Math.min(MAX_SFC, Camera.getNumberOfCameras()));
        return mfc;
    }

    /**
     * Does nothing until the preview is ready. Source type 3 has no camera and starts the render
     * loop directly; other types drop any queued open and queue one new one, so repeated calls
     * open the camera once.
     */
    private void scheduleStartPreview() {
        if (previewReady) {
            // Start render immediately!
            if (RecorderController.getInstance().getSourceType() == 3) {
                messageHandler.sendEmptyMessage(MSG_RENDERABLE);
            } else {
                // remove it.
                messageHandler.removeMessages(MSG_OPEN_CAMERA);
                messageHandler.obtainMessage(MSG_OPEN_CAMERA).sendToTarget();
            }
        }
    }

    /**
     * Drops queued renders and earlier release requests, so exactly one release stays queued.
     */
    private void requestRelease() {
        messageHandler.removeMessages(MSG_RENDERABLE);
        messageHandler.removeMessages(MSG_RELEASE_CAMERA);
        messageHandler.obtainMessage(MSG_RELEASE_CAMERA).sendToTarget();
    }

    /**
     * This and the other effect queries below report false until WAIT_PREVIEW_START has marked the
     * preview ready.
     */
    public boolean isBlendEffectActive() {
        if (previewUtil != null && previewReady) {
            return previewUtil.getBlendFrame().isActive();
        } else
            return false;
    }

    public boolean isParticleActive() {
        if (previewUtil != null && previewReady) {
            return previewUtil.getParticleFrame().isActive();
        } else
            return false;
    }

    /**
     * Returns null when no camera is open.
     */
    public Camera.Parameters getCameraParameters() {
        if (camera != null) {
            return camera.getParameters();
        } else
            return null;
    }

    public boolean isFilterEffectActive() {
        if (previewUtil != null && previewReady) {
            return previewUtil.getEffectFrame().isActive();
        } else
            return false;
    }

    /**
     * Created once over the filter frame and then reused by every caller.
     */
    public MediaObject getMediaObject() {
        if (cameraMedia == null)
            cameraMedia = new CameraMedia(previewUtil.getFilterFrame());

        return cameraMedia;
    }

    /**
     * True from an accepted shot request until processShot has finished.
     */
    public synchronized boolean isCapturing() {
        return shotActive;
    }

    /**
     * Called on the worker thread after each WAIT_PREVIEW_START that is not a repeat, whatever its
     * status.
     */
    public void bindPreviewContext() {
        previewUtil.initialize(getContext());
    }

    /**
     * Runs on the worker thread in posting order and returns false for every message; the only
     * early exit is a repeated preview-ready signal, which returns true.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_OPEN_CAMERA:
                openCamera();
                break;
            case MSG_RELEASE_CAMERA:
                releaseCamera();
                break;
            // Releases, advances the id with wraparound (0, 1, 0 on a two-camera device) and
            // reopens; switchCamera already stored the new facing.
            case MSG_SWITCH_CAMERA:// 0,1,
                releaseCamera();
                cameraId = (cameraId + 1) % getCameraSwitchCount();
                openCamera();
                break;
            case MSG_STOP_FRAME:
                if (previewUtil != null) {
                    previewUtil.stopPreviewFrames();
                }
                break;
            case MSG_RENDERABLE:
                synchronized (this) {
                    // Resetting the delay here means only renders queued before this one run late
                    // after an effect is added.
                    frameDelayMs = 0;
                    previewUtil.renderFrame();

                    // Source type 3 reposts itself every 16 ms, about 60 times a second, while the
                    // view is attached; below API 19 the attach check is skipped. Camera sources
                    // render once per preview frame instead.
                    if (RecorderController.getInstance().getSourceType() == 3
                            && (Build.VERSION.SDK_INT < 19 || isAttachedToWindow()))
                        messageHandler.sendEmptyMessageDelayed(MSG_RENDERABLE, 16);
                }
                break;
            // arg1 1 comes from postRecordingStart and sets the util ready; stopRecording sends
            // arg1 0, which clears it.
            case MSG_RECORD_BEGIN:
                if (previewUtil != null) {
                    previewUtil.setPreviewReady(msg.arg1 == 1);
                }
                break;
            case MSG_START_FRAME:
                if (previewUtil != null) {
                    previewUtil.startPreviewFrames();
                }
                break;
            // arg1 1 is the first ready signal; a repeat returns early. Any other arg1 is
            // onStart's error status, forwarded to notifyPrepared.
            case WAIT_PREVIEW_START:// The preview must be started before the camera is opened.
                if (msg.arg1 == 1) {
                    if (previewReady)
                        return true;

                    previewReady = true;
                    authReportPending = true;// report status after opening camera.

                    if (RecorderController.getInstance().getSourceType() == 0) {
                        // The camera source picks its starting id from the configured facing,
                        // using the facing constants (back 0, front 1) as ids; with one camera it
                        // starts on id 0.
                        cameraId = isFrontFacing() && getCameraSwitchCount() > 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT
                                : Camera.CameraInfo.CAMERA_FACING_BACK;
                    }
                    scheduleStartPreview();
                } else {
                    Object obj = msg.obj;
                    String logInfo = null != obj ? obj.toString() : null;
                    RecorderController.getInstance().notifyPrepared(msg.arg1, logInfo, previewTexture);
                }
                bindPreviewContext();
                break;
        }
        return false;
    }

    public boolean isMediaActive() {
        if (previewUtil != null && previewReady) {
            return previewUtil.getMediaFrame().isActive();
        } else
            return false;
    }

    /**
     * Copies facing and video mode from the controller into the recorder; no effect in simulated
     * mode.
     */
    public void syncRecorderSettings() {
        if (null != recorder) {
            recorder.setFacingMode(RecorderController.getInstance().getFacingMode());

            recorder.setVideoMode(RecorderController.getInstance().getVideoMode());
        }
    }

    /**
     * Reads the config flag set by updateFacingConfig, which switchCamera updates before the new
     * camera opens.
     */
    public boolean isFrontFacing() {
        return getRecorderConfig().getVideoConfiguration().isFront();
    }

    public Recorder getRecorder() {
        return recorder;
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    public Camera getCamera() {
        return this.camera;
    }

    /**
     * The Camera API calls this on the looper of the thread that opened the camera, here the
     * worker thread. Raw bytes go to an external preview callback with the configured preview
     * size; the image itself reaches the renderer through the texture. Each frame then queues one
     * render unless paused.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (this.camera != null) {
            if (RecorderController.getInstance().getPreviewCallBack() != null) {
                VideoConfiguration config = getRecorderConfig().getVideoConfiguration();
                if (data != null) {
                    RecorderController.getInstance().getPreviewCallBack().onPreviewFrame(
                            data, config.getPreviewWidth(), config.getPreviewHeight());
                } else {
                    RecorderController.getInstance().getPreviewCallBack().onPreviewFrame(
                            null, 0, 0);
                }
            }
            // Same lock as stopRecordingInternal and addAEFragment, which change previewPaused and
            // frameDelayMs.
            synchronized (this) {
                if (!previewPaused) {
                    if (frameDelayMs > 0)
                        messageHandler.sendEmptyMessageDelayed(MSG_RENDERABLE, frameDelayMs);
                    else
                        messageHandler.sendEmptyMessage(MSG_RENDERABLE);
                }
            }
        }
    }

    /**
     * Pushes the rotation found at the last camera open to the recorder.
     */
    public void setRecorderOrientation() {
        if (recorder != null)
            recorder.setDisplayOrientation(displayRotation);
    }

    /**
     * Focuses at the view's center with no callback; used after each open and when a shot asks to
     * focus first.
     */
    public void focusAtCenter() {// Auto-Focus is center default.
        focusAt(true, getWidth() / 2, getHeight() / 2, null, false);
    }

    /**
     * Stops recording and queues the camera release before the renderer stops and the base class
     * handles the lost surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (this) {
            stopAndClear();
            if (null != renderer)
                renderer.stop();
            super.surfaceDestroyed(holder);
        }
    }

    /**
     * Queues MSG_START_FRAME so previewUtil starts its preview frames on the worker thread;
     * postPreviewUpdate queues the stop.
     */
    void postFrameTick() {
        messageHandler.sendEmptyMessage(MSG_START_FRAME);
    }

    /**
     * Only for source type 0. Refuses while a switch is queued; otherwise flags switching, stores
     * the next id's facing at once so isFrontFacing already reflects it, and queues the switch.
     * True means queued, not done; openCamera clears the flag.
     */
    public boolean switchCamera() {
        if (messageHandler != null && RecorderController.getInstance().getSourceType() == 0) {
            if (switching) {
                LogHelper.warning("RecorderCore(Preview)", "Camera switching...");
                return false;
            }
            switching = true;
            updateFacingConfig((cameraId + 1) % getCameraSwitchCount());
            messageHandler.obtainMessage(MSG_SWITCH_CAMERA).sendToTarget();
            return true;
        }
        return false;
    }

    public boolean isEncoding() {
        if (recorder != null) {
            return recorder.isEncoding();
        }
        return false;
    }

    /**
     * Sensor orientation of the open camera, or 0 when none is open.
     */
    public int getCameraOrientation() {
        return cameraOpened && cameraInfo != null ? cameraInfo.orientation : 0;
    }

    /**
     * A RuntimeException from the camera is printed and reported as unlocked.
     */
    public boolean isAutoExposureLocked() {
        if (null != camera) {
            try {
                final Camera.Parameters params = camera.getParameters();
                return params.getAutoExposureLock();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean isRecorderBusy() {
        return recorder != null && recorder.isBusy();
    }

    /**
     * Queues MSG_STOP_FRAME, which stops the preview util's preview frames on the worker thread.
     */
    public void postPreviewUpdate() {
        messageHandler.sendEmptyMessage(MSG_STOP_FRAME);
    }

    /**
     * Resets the speed to 1 and queues MSG_RECORD_BEGIN with arg1 0, clearing the util's ready
     * flag. Simulated mode only flips the recording flag and reports end code 1; otherwise audio
     * stops before the recorder finishes, and the recorder's result is returned.
     */
    public boolean stopRecording() {
        boolean ok = false;
        previewUtil.setRecordSpeed(1.0d);
        messageHandler.sendEmptyMessage(MSG_RECORD_BEGIN);// cancel
        if (getRecorderConfig().isEnableSimulateRecord()) {
            previewUtil.setRecording(false);

            RecorderController.getInstance().notifyRecordEnd(1, null);
            ok = true;
        } else {
            if (null != audioRecorder) {
                audioRecorder.stop();
                audioRecorder = null;
            }
            ok = recorder.finishRecording(true);
        }
        return ok;
    }

    /**
     * Reduces mod 360 and swaps 90 and 270 while keeping 0 and 180: 90 gives 270, 270 gives 90,
     * 450 gives 270. Java's % keeps the sign, so -90 becomes (180 - 90) = 90.
     */
    public int getNormalizedRotation() {
        int rot = rotation;
        rot = rot % 360;
        if (rot % 180 != 0)
            rot = (180 + rot) % 360;
        return rot;
    }

    /**
     * Queues MSG_RECORD_BEGIN with arg1 1, which sets the util ready on the worker thread.
     */
    public void postRecordingStart() {
        messageHandler.obtainMessage(MSG_RECORD_BEGIN, 1, 0).sendToTarget();
    }

    /**
     * True while the source is not up yet, so startRecord can defer; once the preview (and for
     * camera sources the camera) is up, it requires a ready recorder.
     */
    public boolean canStartRecord() {
        boolean status = true;
        if (RecorderController.getInstance().getSourceType() == 3) {
            if (previewReady)
                status = recorder != null && recorder.isReady();
        } else if (previewReady && cameraOpened)
            status = recorder != null && recorder.isReady();

        return status;
    }

    /**
     * -1 means there is no recorder, as in simulated mode.
     */
    public int getRecorderStatus() {
        int status = -1;
        if (recorder != null)
            status = recorder.getStatus();
        return status;
    }

    /**
     * Tears down in order: clear the queue and queue a release, release the recorder, quit the
     * worker thread and wait for it, destroy the renderer, then call releaseCamera directly.
     * quitSafely on API 18+ lets the queued release run first; the direct call then finds no open
     * camera and does nothing.
     */
    public void release() {
        stopAndClear();

        if (recorder != null)
            recorder.release();

        if (workerThread != null) {
            if (Build.VERSION.SDK_INT >= 18) {
                workerThread.quitSafely();
            } else
                workerThread.quit();
            try {
                workerThread.join();
            } catch (InterruptedException e) {
            }
            workerThread = null;
        }
        if (renderer != null) {
            renderer.destroy();
            renderer = null;
        }
        releaseCamera();

        if (previewUtil != null) {
            previewUtil.getBlendFrame().isActive();
            previewUtil.release();
        }

    }

    /**
     * -1 when there is no recorder; otherwise the recorder's error code.
     */
    public int getRecorderResult() {
        int result = -1;
        if (recorder != null)
            result = recorder.getErrorCode();
        return result;
    }

    public RecorderPreviewUtil getPreviewUtil() {
        return previewUtil;
    }

    /**
     * Fatal audio failure: mutes, ends the recording as failed, drops the AudioRecorder and
     * reports -3.
     */
    @Override
    public void onAudioError() {// fatal error
        recorder.setAudioMuted(true);
        recorder.setAudioRunning(false);
        recorder.finishRecording(false);
        audioRecorder = null;
        RecorderController.getInstance().notifyError(-3,
                "Audio recorder start failed,");
    }

    /**
     * Returns true only when the parameters were written back to the camera.
     */
    public boolean setAutoExposureLock(boolean lock) {
        if (null != camera) {
            try {
                final Camera.Parameters params = camera.getParameters();
                params.setAutoExposureLock(lock);
                camera.setParameters(params);
                return true;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Stores the state first, so it applies on the next open even without a camera. With a camera
     * it returns true even when torch mode is unsupported and nothing changed; false means no
     * camera or an exception.
     */
    public boolean setTorch(boolean open) {
        torchOn = open;
        if (null != camera) {
            try {
                Camera.Parameters param = camera.getParameters();
                List<String> flashModes = param.getSupportedFlashModes();
                boolean torchSupported = CameraParamSetter.isModeSupported(Camera.Parameters.FLASH_MODE_TORCH,
                        flashModes);
                if (torchSupported) {
                    param.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_TORCH
                            : Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(param);
                }
                return true;
            } catch (Exception e) {
                LogHelper.error("RecorderCore(Preview)", "setFlashMode->" + e.getMessage() + "..");
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Called from the constructor outside edit mode. Requests GLES 3, creates the renderer, maps
     * the fit mode to 0, 1 or 2 (other modes keep the renderer's default), sets aspect and max
     * size, and installs every listener and handler before setRenderer.
     */
    @Override
    protected void initGLView(boolean translucent, int depth, int stencil) {
        if (!SdkChecker.isInitialized()) {
            throw new IllegalStateException("RecorderCore not initialized!");
        }

        setEGLContextClientVersion(3);
        configureEGL(translucent, depth, stencil);
        renderer = new SurfaceRenderer(this);
        AspectRatioFitMode mode = getRecorderConfig().getAspectRatioFitMode();
        if (mode == AspectRatioFitMode.IGNORE_ASPECTRATIO)
            renderer.setAspectMode(0);
        else if (mode == AspectRatioFitMode.KEEP_ASPECTRATIO)
            renderer.setAspectMode(1);
        else if (mode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING)
            renderer.setAspectMode(2);

        fitRendererAspect();
        updateRendererSize();

        renderer.setRendererListener(new SurfaceRenderer.RendererListener() {

            // Clears the texture's frame listener, tells an extra-draw listener its GL objects are
            // gone and detaches the recorder's transmit side.
            @Override
            public void onStop(SurfaceRenderer surfaceRenderer) {
                if (previewTexture != null)
                    previewTexture.setOnFrameAvailableListener(null);

                if (RecorderController.getInstance().getExtraDrawListener() instanceof RecorderExtraDrawFrameListener)
                    ((RecorderExtraDrawFrameListener) RecorderController.getInstance().getExtraDrawListener())
                            .onDestroyed();

                if (!getRecorderConfig().isEnableSimulateRecord() && recorder != null) {
                    recorder.uninitializeTransmit();
                }
            }

            @Override
            public int onRender(SurfaceRenderer renderer) {
                synchronized (shotLock) {
                    if (pendingShot != null && (!pendingShot.needsFocus || pendingShot.focusDone)) {
                        shotWaiting = true;
                        return 1;
                    }
                }
                shotWaiting = false;
                if (RecorderController.getInstance().getExtraDrawListener() instanceof RecorderExtraDrawFrameListener)
                    ((RecorderExtraDrawFrameListener) RecorderController.getInstance().getExtraDrawListener())
                            .onDrawFrameBegin();
                return 0;
            }

            @Override
            public void onSizeChanged(SurfaceRenderer renderer, int width, int height) {
                previewReady = false;
                authReportPending = false;// need auth again
                previewUtil.setSurfaceSize(width, height);
                LogUtil.i("RecorderCore(Preview)",
                        String.format("onInitializing size:(%d,%d)", width, height));
            }

            @Override
            public void onStart(SurfaceRenderer renderer) {
                previewTexture = previewUtil.acquireTexture();
                int status = previewTexture == null ? -6 : 1;
                if (status == 1 && !getRecorderConfig().isEnableSimulateRecord() && recorder != null) {
                    recorder.attachRenderer(renderer);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        recorder.attachEglContext(EGL14.eglGetCurrentContext());
                }

                messageHandler.obtainMessage(WAIT_PREVIEW_START, status, 0).sendToTarget();
            }

            @Override
            public void onFrameRendered(SurfaceRenderer renderer, long thiz) {
                if (RecorderController.getInstance().getExtraDrawListener() instanceof RecorderExtraDrawFrameListener) {
                    ((RecorderExtraDrawFrameListener) RecorderController.getInstance().getExtraDrawListener())
                            .onDrawFrameEnd();
                } else if (RecorderController.getInstance().getTextureCallBack() instanceof IRecorderTextureCallBackEx) {
                    ((IRecorderTextureCallBackEx) RecorderController.getInstance().getTextureCallBack())
                            .onDrawFrameEnd();
                }
            }
        });

        renderer.setFrameCallback(new SurfaceRenderer.FrameCallback() {
            @Override
            public void onFrame(SurfaceRenderer renderer, int errorCode, int errorType, Object msg) {
                RecorderController.getInstance().notifyInfo(errorCode, errorType, msg);
            }
        });
        renderer.setCustomMessageHandler(new SurfaceRenderer.CustomMessageHandler() {
            // Matrix buffer and frame reused on every rendered frame to avoid per-frame
            // allocation; the shot path below allocates its own.
            private float[] _sTmp = new float[16];
            private ExtraDrawFrame frame;

            // Fills a frame from the texture's current transform, the config's video size and
            // displayRotation plus 180: rotation 90 gives degress 270.
            private void fillFrame(ExtraDrawFrame frame, float[] transformMatrix, int texId, int type) {
                previewTexture.getTransformMatrix(transformMatrix);
                frame.textureId = texId;
                frame.width = getRecorderConfig().getVideoWidth();
                frame.height = getRecorderConfig().getVideoHeight();
                frame.degress = 180 + displayRotation;
                frame.flags = type;
            }

            // Builds a fresh frame over the current texture and reads it into a new bitmap. Width
            // and height swap when degress is 90 mod 180. The fitting steps then return the same
            // size: 1280x720 video at rotation 90 gives degress 270, swaps to 720x1280, otherEdge
            // 1280, maxValue 720, and the result is 720x1280.
            private Bitmap createFrameBitmap(SurfaceRenderer renderer, int texId, int type) {
                Bitmap dst = null;
                float[] t = new float[16];
                // create a copy from the current output texture.
                ExtraDrawFrame frame = new ExtraDrawFrame();
                frame.internalObj = new ExtraDrawBridge(renderer);
                fillFrame(frame, t, texId, type);

                int sw, sh;
                if (frame.degress % 180 == 90) {
                    sw = frame.height;
                    sh = frame.width;
                } else {
                    sw = frame.width;
                    sh = frame.height;
                }
                int maxValue = Math.max(sw, sh);
                int otherEdge;
                if (sw > sh) {
                    otherEdge = (int) (maxValue * sh * 1.0f / sw);
                } else {
                    otherEdge = maxValue;
                    maxValue = (int) (maxValue * sw * 1.0f / sh);
                }

                if (sw >= maxValue) {
                    sw = maxValue;
                    sh = otherEdge;
                }
                dst = toBitmap(frame, sw, sh);
                return dst;
            }

            @Override
            public long handle(SurfaceRenderer renderer, int texId, int type, Object data) {
                if (shotWaiting) {
                    synchronized (shotLock) {
                        if (pendingShot != null && !TextUtils.isEmpty(pendingShot.previewPath)
                                && pendingShot.bitmap == null) {
                            pendingShot.bitmap = createFrameBitmap(renderer, texId, type);
                        }
                    }
                }
                if (null != RecorderController.getInstance().getExtraDrawListener()) {

                    if (frame == null) {
                        frame = new ExtraDrawFrame();
                        frame.internalObj = new ExtraDrawBridge(renderer);
                    }
                    fillFrame(frame, _sTmp, texId, type);
                    long otex = RecorderController.getInstance().getExtraDrawListener().onDrawFrame(
                            frame,
                            RecorderPreviewView.this.previewUtil.getRenderState(), null);
                    if (otex > 0 && otex != texId)
                        GLES20.glFinish();
                    return otex;
                }

                if (null != RecorderController.getInstance().getTextureCallBack()) {
                    previewTexture.getTransformMatrix(_sTmp);
                    int otex2 = RecorderController.getInstance().getTextureCallBack().onDrawFrame(texId, _sTmp, type);
                    if (otex2 > 0 && otex2 != texId)
                        GLES20.glFinish();
                    return (long) otex2;
                }

                return 0;
            }
        });
        // Passes the renderer's bitmap to onShotBitmap only when a shot exists and its focus
        // condition holds, all under shotLock.
        renderer.setBitmapListener(new SurfaceRenderer.BitmapListener() {
            @Override
            public void onBitmap(SurfaceRenderer render, Bitmap bitmap) {
                synchronized (shotLock) {
                    if (pendingShot != null) {
                        if (!pendingShot.needsFocus || pendingShot.focusDone) {
                            onShotBitmap(bitmap);
                        }
                    }
                }
            }
        });
        setRenderer(renderer);
    }

    public void setRecordingPaused(boolean pausing) {
        if (null != recorder)
            recorder.setPaused(pausing);
    }

    /**
     * Applies to the blend frame only once the preview is ready; false otherwise.
     */
    public boolean applyBlendEffect(BlendEffectObject effect) {
        if (previewUtil != null && previewReady) {
            return previewUtil.getBlendFrame().applyBlend(effect);
        } else
            return false;
    }

    /**
     * With a ready preview: cancels queued renders, sets previewPaused (true stops later frames
     * from rendering), deactivates the filter frame and stops camera media, queues a refresh of
     * camera info with a fresh rotation, and returns whether the AE frame stopped. False when the
     * preview is not ready.
     */
    public synchronized boolean stopRecordingInternal(boolean stopPreview) {
        if (previewUtil != null && previewReady) {
            messageHandler.removeMessages(MSG_RENDERABLE);
            previewPaused = stopPreview;
            Frame frame = previewUtil.getFilterFrame();
            if (frame != null) {
                // enable next parameter change request.
                frame.setActive(false);
                if (cameraMedia != null)
                    cameraMedia.stop();

                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // restore camera info.
                        int rotation = CameraParamSetter.getCameraRotation(getContext(), cameraId);
                        previewUtil.setCameraInfo(rotation, cameraMedia);
                    }
                });
            }
            return previewUtil.getAEFrame().stop();
        }
        return false;
    }

    /**
     * Front camera: mirrors horizontally, scaling by -1 and shifting back by the width so pixels
     * stay in bounds. Otherwise rotates 180 about the center. The input is recycled, so only the
     * returned bitmap may be used afterwards.
     */
    private Bitmap orientBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        if (RecorderCore.isFaceFront()) {
            matrix.postScale(-1, 1);
            matrix.postTranslate(bitmap.getWidth(), 0);
        } else
            matrix.postRotate(180, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);

        Bitmap oriented = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return oriented;
    }

    public boolean applyParticle(Particle particle) {
        if (previewUtil != null && previewReady) {
            return previewUtil.getParticleFrame().applyParticle(particle);
        } else
            return false;
    }

    /**
     * Reads a camera's facing without opening it and stores front or back in the config;
     * switchCamera calls it before the switch runs.
     */
    private void updateFacingConfig(int cameraId) {
        Camera.CameraInfo cInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cInfo);
        getRecorderConfig().getVideoConfiguration().setFront(cInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Rotating 180 and then mirroring horizontally nets a vertical flip; the shift keeps the
     * result in bounds. Applied to every shot bitmap, and the input is recycled.
     */
    private Bitmap flipBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(180, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        matrix.postScale(-1, 1);
        matrix.postTranslate(bitmap.getWidth(), 0);
        Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return flipped;
    }

    public void setFilterEnabled(boolean active) {
        Frame.FilterFrame filterFrame = previewUtil.getFilterFrame();
        if (filterFrame != null)
            filterFrame.setSkinBeautyEnabled(active);
    }

    /**
     * Allocates an ARGB_8888 bitmap of the given size and lets the frame fill it from the texture.
     */
    private Bitmap toBitmap(ExtraDrawFrame frame, int sw, int sh) {
        Bitmap dst = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);

        frame.asBitmap(dst);
        return dst;
    }

    /**
     * Refuses while already recording. Simulated mode reports begin code 1 and flips the recording
     * flag. Otherwise, once the source is up, it starts the recorder with the paths and speed,
     * sets its rotation and then starts audio, so audio begins after video recording has started.
     */
    public void startRecord(String videoPath, String audioPath, double speed)
            throws RecorderException {
        if (isRecording())
            throw new RecorderException(-4, "Recording...");

        LogHelper.info("RecorderCore(Preview)", "startRecord(" + speed + "): " + videoPath);

        previewUtil.setRecordSpeed(speed);
        if (getRecorderConfig().isEnableSimulateRecord()) {
            RecorderController.getInstance().dispatchRecordBegin(1, null);

            previewUtil.setRecording(true);
        } else {
            // Only while the preview (in camera modes, the camera) is not up yet does the record
            // wait for openCamera; canStartRecord is also true once the recorder is ready.
            boolean sourceReady = RecorderController.getInstance().getSourceType() == 3 ? previewReady
                    : previewReady && cameraOpened;
            if (!sourceReady) {
                recordPending = true;// will be open audio recorder.
                return;
            }

            recorder.startRecording(videoPath, audioPath, speed);
            recorder.setRotation(getNormalizedRotation());
            startAudioRecorder();
        }
    }

    @Override
    public void onMuteStateChanged(boolean muted) {
        recorder.setAudioSilent(muted);
    }

    @Override
    public void onAudioData(short[] sample, int readSize) {
        int status = recorder.audioEncodeAndTransmit(sample, readSize);
        if (status <= 0)
            LogHelper.warning("RecorderCore(Preview)", "Audio encode failed," + RecorderErrorInfo.getInfo(status).message);
    }

    /**
     * Ignored while the recorder reports its rotation locked, and always ignored when there is no
     * recorder.
     */
    public void setRotation(int rotation) {
        if (recorder != null && !recorder.isRotationLocked())
            if (this.rotation != rotation) {
                this.rotation = rotation;
            }
    }

    @Override
    public boolean isPreviewOpen() {
        return previewReady;
    }

    @Override
    public boolean isRecording() {
        if (previewUtil != null)
            return previewUtil.isRecording();
        return false;
    }

    public void setZoomHandler(ICameraZoomHandler zoomHandler) {
        this.zoomHandler = zoomHandler;
    }

    /**
     * A null setting is ignored, as is the call when there is no filter frame.
     */
    public void setSkinBeauty(VisualFilterConfig.SkinBeauty skinBeauty) {
        Frame.FilterFrame filterFrame = previewUtil.getFilterFrame();
        if (filterFrame != null && skinBeauty != null) {
            filterFrame.updateSkinBeauty(skinBeauty);
        }
    }

    public void setFaceAdjustment(VisualFilterConfig.FaceAdjustment faceAdjustment) {
        Frame.FilterFrame filterFrame = previewUtil.getFilterFrame();
        if (filterFrame != null)
            filterFrame.setFaceAdjustment(faceAdjustment);
    }

    public void setFaceAdjustmentExtra(VisualFilterConfig.FaceAdjustmentExtra faceAdjustmentExtra) {
        Frame.FilterFrame filterFrame = previewUtil.getFilterFrame();
        if (filterFrame != null)
            filterFrame.setFaceExtra(faceAdjustmentExtra);
    }

    public void setFilterIntensity(float intensity) {
        if (previewUtil != null)
            previewUtil.getFilterFrame().setFilterValue(intensity);
    }

    public void setFilter(String assetPath) {
        if (previewUtil != null)
            previewUtil.getFilterFrame().setFilterPath(getContext(), assetPath);
    }

    public void setVisualFilter(VisualFilterConfig filterConfig) {
        if (previewUtil != null)
            previewUtil.getFilterFrame().setFilterConfig(this.getContext(), filterConfig);
    }

    public void setVisualFilters(List<VisualFilterConfig> filters) {
        if (previewUtil != null)
            previewUtil.getFilterFrame().setFilterList(this.getContext(), filters);
    }

    /**
     * With a ready preview: resumes rendering, cancels queued renders and delays the next ones by
     * 100 ms, creates the fragment's control and sets the preview duration from seconds to ms (2.5
     * s gives 2500). Null when not ready.
     */
    public synchronized RecorderAEFragmentCtrl addAEFragment(AEFragmentInfo fragmentInfo,
                                                             RecorderAEFragmentCtrl.Parameters parameter) {
        if (previewUtil != null && previewReady) {
            previewPaused = false;
            messageHandler.removeMessages(MSG_RENDERABLE);
            frameDelayMs = 100;
            RecorderAEFragmentCtrl ctrl = previewUtil.getAEFrame().createCtrl(getContext(), fragmentInfo, parameter);
            previewUtil.setDurationMs((int) (fragmentInfo.getDuration() * 1000));
            return ctrl;
        } else
            return null;
    }

    public synchronized boolean checkAEFragment(AEFragmentInfo info) {
        if (previewUtil != null && previewReady) {
            return previewUtil.getAEFrame().check(info);
        } else
            return false;
    }

    /**
     * Same resume-and-delay steps as addAEFragment, then returns a control for the effect, or null
     * when the preview is not ready.
     */
    public RecorderBlendEffectCtrl addBlendEffect(BlendEffectObject effect) {
        if (previewUtil != null && previewReady) {
            previewPaused = false;
            messageHandler.removeMessages(MSG_RENDERABLE);// cancel render
            frameDelayMs = 100;
            return previewUtil.getBlendFrame().createCtrl(effect);
        } else
            return null;
    }

    public RecorderParticleEffectCtrl addParticle(Particle particle) {
        if (previewUtil != null && previewReady) {
            previewPaused = false;
            messageHandler.removeMessages(MSG_RENDERABLE);// cancel render
            frameDelayMs = 100;
            return previewUtil.getParticleFrame().createCtrl(particle);
        } else
            return null;
    }

    /**
     * Same resume-and-delay steps as addAEFragment; immediately is passed on to the media frame
     * unchanged.
     */
    public RecorderMediaObjectCtrl addMediaObject(MediaObject object, boolean immediately) {
        if (previewUtil != null && previewReady) {
            previewPaused = false;
            messageHandler.removeMessages(MSG_RENDERABLE);
            frameDelayMs = 100;
            return previewUtil.getMediaFrame().createCtrl(object, immediately);
        } else
            return null;
    }

    public boolean applyMediaObject(MediaObject object) {
        if (previewUtil != null && previewReady) {
            return previewUtil.getMediaFrame().apply(object);
        } else
            return false;
    }

    /**
     * Unlike the other add methods, this leaves pause and delay state as it is.
     */
    public RecorderFilterEffectCtrl addFilterEffect(EffectInfo effect, int cmdType) {
        if (previewUtil != null && previewReady) {
            return previewUtil.getEffectFrame().createCtrl(effect, cmdType);
        } else
            return null;
    }

    public boolean applyFilterEffect(EffectInfo effect) {
        if (previewUtil != null && previewReady) {
            return previewUtil.getEffectFrame().apply(effect);
        } else
            return false;
    }

    /**
     * Back camera only; with the front camera or no camera it just calls finishFocus, so a shot
     * waiting for focus goes ahead. In auto mode with autoFocus set it runs the camera's
     * auto-focus; otherwise FocusHelper focuses at the view point, mapped with the video size.
     * Both paths also post finishFocus after 2 s, so a shot proceeds even if no focus callback
     * arrives.
     */
    public void focusAt(final boolean autoFocus, final int x, final int y, final AutoFocusCallback callback,
                        boolean repeat) {
        if (!isFrontFacing() && camera != null) {// skip front focus!
            if (autoFocus && "auto".equals(camera.getParameters().getFocusMode())) {
                try {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (callback != null)
                                callback.onAutoFocus(success);
                            finishFocus();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();// ignore
                }
                messageHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finishFocus();
                    }
                }, 2000);// in-case fail.
            } else {// external focus.
                final int vw = getRecorderConfig().getVideoWidth();
                final int vh = getRecorderConfig().getVideoHeight();
                FocusHelper.focusAt(camera, x, y, getWidth(), getHeight(), vw, vh, new AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success) {
                        if (callback != null)
                            callback.onAutoFocus(success);
                        finishFocus();
                    }
                }, repeat);
                messageHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finishFocus();
                    }
                }, 2000);// in-case fail.
            }
        } else
            finishFocus();
    }

    /**
     * Fills a zero width or height from computePictureSize, leaving them 0 without a camera.
     * Refuses with false while a shot is active. Under shotLock it registers the request before
     * focusing, so finishFocus called from focusAtCenter already sees it. Quality is capped at
     * 100.
     */
    public boolean requestShot(boolean focusFirst, String path, String previewPath, int w, int h, int quality) {
        if (w == 0 || h == 0) {
            int[] wh = computePictureSize();
            if (null != wh) {
                w = wh[0];
                h = wh[1];
            }
        }
        synchronized (shotLock) {
            if (shotActive)
                return false;
            final CaptureRequest req = new CaptureRequest();
            pendingShot = req;
            if (focusFirst) {
                req.needsFocus = true;
                focusAtCenter();// focus->shot
            } else
                req.needsFocus = false;
            pendingShot.picturePath = path;
            pendingShot.width = w;
            pendingShot.height = h;
            pendingShot.quality = Math.min(100, quality);
            pendingShot.previewPath = previewPath;
            shotActive = true;
        }
        return true;
    }

    /**
     * Same as requestShot, but the bitmap goes to the callback instead of files; width and height
     * stay 0, so onShotBitmap takes them from the bitmap. A request during an active shot is
     * ignored.
     */
    public void requestShotCallback(boolean focusFirst, ShotPictureCallBack callBack) {
        synchronized (shotLock) {
            if (shotActive)
                return;
            final CaptureRequest req = new CaptureRequest();
            pendingShot = req;
            if (focusFirst) {
                req.needsFocus = true;
                focusAtCenter();// focus->shot
            } else
                req.needsFocus = false;
            pendingShot.callback = callBack;
            shotActive = true;
        }
    }

    /**
     * Both flags are handed to the filter frame as a pair.
     */
    public void setPreviewFlags(boolean flip, boolean mirror) {
        previewUtil.getFilterFrame().setFlagPair(flip, mirror);
    }

    /**
     * A null or empty region crops the whole frame; (0.25, 0, 0.75, 1) on a 720x1280 frame gives
     * Rect(180, 0, 540, 1280). Returns true even when the preview is not ready and nothing was
     * set.
     */
    public boolean setFocusRegion(RectF normalizedRegion) {
        // Normalized region -> pixel crop rect of the filter frame.
        if (previewUtil != null && previewReady && previewUtil.getFilterFrame() != null) {
            final int width = previewUtil.getFilterFrame().getWidth();
            final int height = previewUtil.getFilterFrame().getHeight();
            Rect rect;
            if (normalizedRegion == null || normalizedRegion.isEmpty())
                rect = new Rect(0, 0, width, height);
            else
                rect = new Rect((int) (normalizedRegion.left * width), (int) (normalizedRegion.top * height),
                        (int) (normalizedRegion.right * width), (int) (normalizedRegion.bottom * height));
            previewUtil.getFilterFrame().setCropRect(rect);
        }
        return true;
    }

    /**
     * Called under shotLock from onBitmap. Fills a zero target size from the bitmap, hands
     * processing to the thread pool and clears pendingShot, so onRender stops reporting a shot;
     * shotActive stays set until processShot ends.
     */
    void onShotBitmap(Bitmap bitmap) {
        final CaptureRequest request = pendingShot;
        if (request.height == 0 || request.width == 0) {
            request.width = bitmap.getWidth();
            request.height = bitmap.getHeight();
        }
        final Bitmap tmp = bitmap;

        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                processShot(request, tmp, request.bitmap);
            }
        });
        pendingShot = null;
    }

    @SuppressLint("WrongThread")
    private void processShot(CaptureRequest request, Bitmap bitmap, Bitmap prebitmap) {
        Bitmap savedPicture = null;
        try {
            bitmap = flipBitmap(bitmap);
            if (null != request.callback) {
                request.callback.onShotPicture(bitmap);
            } else {
                if (prebitmap != null && !TextUtils.isEmpty(request.previewPath)) {
                    Bitmap orientedPreview = orientBitmap(prebitmap);
                    // resize
                    Bitmap savedPreview;
                    // Scaled only when the size differs: a 720x1280 preview for a 3000x4000
                    // request is redrawn at 3000x4000.
                    if (request.width != orientedPreview.getWidth() || request.height != orientedPreview.getHeight())
                        savedPreview = scaleBitmap(request.width, request.height, orientedPreview);
                    else
                        savedPreview = orientedPreview;
                    saveBitmap(request.previewPath, savedPreview, request.quality);
                    if (savedPreview != orientedPreview)
                        savedPreview.recycle();
                    orientedPreview.recycle();
                }

                if (!TextUtils.isEmpty(request.picturePath)) {
                    // save
                    if (request.width == bitmap.getWidth() && request.height == bitmap.getHeight())
                        savedPicture = bitmap;
                    else
                        savedPicture = scaleBitmap(request.width, request.height, bitmap);
                    saveBitmap(request.picturePath, savedPicture, request.quality);
                }
                RecorderController.getInstance().notifyScreenShot(1, request.picturePath);
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            if (null != request.callback)
                request.callback.onShotFailed(-7, e.getMessage());
            else
                RecorderController.getInstance().notifyScreenShot(-7,
                        e.getMessage());
        } finally {
            // savedPicture is either the flipped bitmap itself or its scaled copy, and is recycled
            // in both cases.
            if (savedPicture != null) {
                try {
                    savedPicture.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With a callback the bitmap is handed over and not recycled here. Otherwise it is
            // recycled unless it is savedPicture, which was already recycled above.
            if (null == request.callback && bitmap != null) {
                try {
                    if (!bitmap.isRecycled()) {
                        if (savedPicture != null && savedPicture != bitmap)
                            bitmap.recycle();
                        else if (null == savedPicture)
                            bitmap.recycle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cleared in finally, so a failed shot also frees the slot for the next request.
            pendingShot = null;
            shotActive = false;
        }
    }

    /**
     * Draws the source into a new w x h bitmap with anti-aliasing and filtering;
     * MiscUtils.fixClipRect picks the source region from the target aspect and the source size,
     * and that region is stretched to fill the target.
     */
    private Bitmap scaleBitmap(int w, int h, Bitmap bitmap) {
        Bitmap scaled;
        scaled = Bitmap.createBitmap(w, h, bitmap.getConfig());
        Canvas canvas = new Canvas(scaled);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        Rect clipRegion;
        clipRegion = new Rect();
        MiscUtils.fixClipRect((float) scaled.getWidth() / scaled.getHeight(), bitmap.getWidth(),
                bitmap.getHeight(), clipRegion);
        canvas.drawBitmap(bitmap, clipRegion, new Rect(0, 0, scaled.getWidth(), scaled.getHeight()), paint);
        return scaled;
    }

    /**
     * Format comes from the extension in any case: webp, png, else JPEG. The quality value has no
     * effect on PNG, which is lossless.
     */
    private void saveBitmap(String path, Bitmap bitmap, int quality) throws IOException {
        FileOutputStream fos;
        fos = new FileOutputStream(path);
        if (path.toLowerCase().endsWith("webp"))
            bitmap.compress(Bitmap.CompressFormat.WEBP, quality, fos);
        else if (path.toLowerCase().endsWith("png"))
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
        else
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        fos.close();
    }

    public void onRecordProgress(int progress, int secondsLeft, double speed) {
    }

    /**
     * One shot's settings and state: file paths (a preview path also makes the renderer handler
     * grab a preview), target size where 0 means the bitmap's own, focus flags checked by onRender
     * and onBitmap, the grabbed preview bitmap, quality defaulting to 100, and an optional
     * callback that replaces saving to files.
     */
    private static class CaptureRequest {
        String picturePath, previewPath;
        int width, height;
        boolean needsFocus, focusDone;
        Bitmap bitmap;
        int quality = 100;
        private ShotPictureCallBack callback;
    }
}
