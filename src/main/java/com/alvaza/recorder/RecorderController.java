/*
 * Coordinates a camera recorder through one shared instance: it stores settings such as the config
 * holder, filters, beauty level, music volume and callbacks, and forwards each to a
 * RecorderPreviewView or CameraSource once one exists. sourceType selects the path: attachPreview
 * sets 0 or 3 and places a preview view in a parent ViewGroup, openCamera sets 2 and builds a
 * CameraSource, and releaseResources or clearPathMaps set it back to -1. Recorder-side events
 * arrive through the notify methods, which post to a main-looper Handler so listeners run on the
 * UI thread. init must run before recording to set up cache directories, native parts and
 * authorization. A small registry also maps file paths to short string keys.
 */
package com.alvaza.recorder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.alvaza.Music;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.ireader.ExImageReader;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.CpuInfoReader;
import com.alvaza.base.lib.utils.DeviceSupportUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Particle;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.recorder.api.AutoFocusCallback;
import com.alvaza.recorder.api.ICameraZoomHandler;
import com.alvaza.recorder.api.IRecorderCallBack;
import com.alvaza.recorder.api.IRecorderCallBackShot;
import com.alvaza.recorder.api.IRecorderExtSourceCallBack;
import com.alvaza.recorder.api.IRecorderInfoCallBack;
import com.alvaza.recorder.api.IRecorderPreivewCallBack;
import com.alvaza.recorder.api.IRecorderSourceCustom;
import com.alvaza.recorder.api.IRecorderTextureCallBack;
import com.alvaza.recorder.api.OSDBuilder;
import com.alvaza.recorder.api.RecorderAEFragmentCtrl;
import com.alvaza.recorder.api.RecorderBlendEffectCtrl;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;
import com.alvaza.recorder.api.ShotPictureCallBack;
import com.alvaza.recorder.modal.VideoConfiguration;
import com.alvaza.recorder.CameraLogger;
import com.alvaza.recorder.CameraParamSetter;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.CacheDirs;
import com.alvaza.utils.internal.SurfaceSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

/**
 * VECore后台控制器
 */
public class RecorderController {
    /**
     * Created on the first getInstance call; it also keeps the preview view and its parent until
     * releaseResources or clearPathMaps drops them.
     */
    @SuppressLint("StaticFieldLeak")
    private static RecorderController instance;
    /**
     * Set by startWhenReady while a preview is ready, then consumed by notifyRecordEnd;
     * resetPrepared and clearPathMaps clear it.
     */
    private boolean pendingStart;
    private Context context;
    private boolean debugEnabled;
    private OSDBuilder osdBuilder;
    /**
     * Holds the continuous flag and whether a texture callback or extra draw listener is set; only
     * setTextureState writes these two, and initPreview re-applies them to a newly built view.
     */
    private boolean textureMode;
    private boolean textureAttached;
    /**
     * Position in milliseconds; setTimeline turns 1.5 s into 1500, and 0 means restart through
     * startWhenReady.
     */
    private long timelineValue;
    private IRecorderPreivewCallBack previewCallBack;
    private ViewGroup previewParent;
    private VisualFilterConfig visualFilter;
    private List<VisualFilterConfig> filterList;
    private String filterPath;
    private PreviewSettings previewSettings;
    /**
     * -1 with no source, 0 or 3 for an attached preview view (3 when the callback is an
     * IRecorderExtSourceCallBack), 2 for a camera source from openCamera.
     */
    private int sourceType = -1;
    private RecorderPreviewView previewView;
    private CameraSource cameraSource;
    private IRecorderTextureCallBack textureCallBack;
    private IRecorderInfoCallBack infoCallBack;

    /**
     * Recreated by getConfigHolder if it is ever null, so reads should go through that getter.
     */
    private RecorderConfig2 configHolder = new RecorderConfig2();
    private Watermark watermark;

    /**
     * Kept within 0 to 1 by setBeautyLevel and set back to 1 by clearPathMaps.
     */
    private float beautyLevel = 1.0f;
    private int facingMode = 0x3;
    private IRecorderCallBack recordCallBack;
    private boolean autoFocusEnabled = true;
    private boolean recordEnabled = true;
    private MusicFilterType musicFilterType = null;
    /**
     * Stays -1 until setCameraId; other recorder classes read it through getPendingCameraId.
     */
    private int cameraId = -1;
    /**
     * Kept within 0 to 500 by setMusicVolume.
     */
    private int musicVolume = 100;

    /**
     * 检查编辑功能是否已授权
     *
     * @return 授权过期或未开放时返回false
     */
    static boolean isEditorLicensed() {
        // Checks the editor base first and asks the PE base only when that result is not 0. Result
        // 0 means licensed, 1 and -1 are logged and refused, and any other value counts as
        // licensed; for example, editor 1 then PE 0 gives true.
        int state = AlvaZaAuth.enableEditorBase();
        if (state != 0)
            state = AlvaZaAuth.enablePEBase();
        if (state == 0)
            return true;
        if (state == 1) {
            Log.e("RecorderCore", "This feature has expired, please contact us!");
            return false;
        }
        if (state == -1) {
            Log.e("RecorderCore", "This feature is not yet available!");
            return false;
        }
        return true;
    }

    private RecorderController() {

    }

    /**
     * 实例化本类
     */
    public static RecorderController getInstance() {
        // Builds the instance on the first call and returns the same object afterwards.
        if (instance == null) {
            instance = new RecorderController();
        }
        return instance;
    }

    public int getMinExposure() {
        // Reads the range from the live camera parameters on each call and returns 0 when there is
        // no view or camera.
        if (previewView != null && previewView.getCamera() != null) {
            return previewView.getCamera().getParameters().getMinExposureCompensation();
        }
        return 0;
    }

    /**
     * 是否前摄像头
     */
    public boolean isFrontFacing() {
        if (previewView != null) {
            return previewView.isFrontFacing();
        }
        return false;
    }

    public boolean isPreviewReady() {
        // Readiness depends on the source: the view's open state for 0 and 3, the camera source's
        // opened state for 2, and false for -1 or when the object is missing.
        if (sourceType == 0
                || sourceType == 3) {
            if (previewView != null) {
                return previewView.isPreviewOpen();
            }
        }
        if (sourceType == 2) {
            if (cameraSource != null) {
                return cameraSource.isOpened();
            }
        }
        return false;
    }

    public int getCameraState() {
        if (previewView != null) {
            // Returns the view's camera orientation, or -1 with no view.
            return previewView.getCameraOrientation();
        }
        return -1;
    }

    public boolean isFlashSupported() {
        if (previewView != null) {
            return previewView.canStartRecord();
        }
        return false;
    }

    public boolean isMediaActive() {
        if (previewView != null) {
            return previewView.isMediaActive();
        }
        return false;
    }

    int getPendingCameraId() {
        return cameraId;
    }

    IRecorderTextureCallBack getTextureCallBack() {
        return textureCallBack;
    }

    /**
     * 是否正在对焦中
     */
    public boolean isAutoFocusActive() {
        if (previewView != null) {
            return previewView.isFocusing();
        }
        return false;
    }

    public boolean hasOsdBuilder() {
        return osdBuilder != null;
    }

    public float getBeautyLevel() {
        return beautyLevel;
    }

    /**
     * 释放时摧毁所有资源
     */
    public void clearPathMaps() {
        // Tears down all state. Queued main-thread callbacks are removed first so none runs after
        // the listeners are cleared, and the camera source is recycled before it is released. An
        // exception in any step skips the rest and is not reported.
        try {
            this.sourceType = -1;
            mainHandler.removeCallbacksAndMessages(null);
            previewSettings = null;
            timelineValue = 0;
            pendingStart = false;
            filterPath = null;
            if (filterList != null)
                filterList.clear();
            beautyLevel = 1.0f;
            previewCallBack = null;
            // Going through setTextureCallBack also resets textureAttached and textureMode and
            // pushes them to the view before that view is released.
            setTextureCallBack(null, false);
            infoCallBack = null;
            recordCallBack = null;

            if (cameraSource != null) {
                cameraSource.recycle();
                cameraSource.release();
                cameraSource = null;
            }
            if (previewView != null) {
                // Drops anything still posted to the view's own handler before the view is
                // released.
                if (previewView.getHandler() != null) {
                    previewView.getHandler().removeCallbacksAndMessages(null);
                }
                previewView.release();
                previewView = null;
            }

            osdBuilder = null;
            // Clears every child of the parent, not only the preview view.
            if (previewParent != null) {
                previewParent.removeAllViews();
                previewParent = null;
            }
        } catch (Exception e) {
        }
    }

    public boolean isVisualFilterActive() {
        return previewView != null && previewView.isEncoding();
    }

    /**
     * 是否美颜
     *
     * @return true:美颜 false:没有美颜
     */
    public boolean isBeautifyEnabled() {
        return getConfigHolder().isEnableBeautify();
    }

    public boolean clearPaths() {
        // Empties both registry maps, so the next registerPath key starts again at "111".
        pathKeys.clear();
        pathHashes.clear();
        return true;
    }

    /**
     * 最大曝光值
     */
    public int getMaxExposure() {
        if (previewView != null && previewView.getCamera() != null) {
            return previewView.getCamera().getParameters().getMaxExposureCompensation();
        }
        return 0;
    }

    public int getMusicVolume() {
        return musicVolume;
    }

    public boolean isMirrored() {
        if (previewView != null) {
            return previewView.isMirrored();
        }
        return false;
    }

    /**
     * 当前录制状态
     */
    public int getRecordState() {
        if (previewView != null) {
            // Returns -28 when there is no view, the preview is not open, or the view is encoding;
            // otherwise it returns the view's status.
            if (!previewView.isPreviewOpen() || previewView.isEncoding())
                return -28;
            return previewView.getStatus();
        }
        return -28;
    }

    public boolean isRecordReady() {
        if (previewView != null) {
            return previewView.isRecordReady();
        }
        return false;
    }

    public boolean isCameraPaused() {
        return this.textureCallBack != null && textureAttached;
    }

    /**
     * 是否自动白平衡
     */
    public boolean isAutoWhiteBalance() {
        if (previewView != null) {
            return previewView.isAutoWhiteBalance();
        }
        return false;
    }

    public boolean isSurfaceReady() {
        if (previewView != null) {
            return previewView.isSurfaceReady();
        }
        return false;
    }

    public PreviewSettings getPreviewSettings() {
        // Creates the settings object lazily and rebinds it to the current view's preview util on
        // each call, so it follows a recreated view.
        if (previewSettings == null) {
            previewSettings = new PreviewSettings();
        }
        if (previewView != null) {
            RecorderPreviewUtil previewUtil = previewView.getPreviewUtil();
            previewSettings.setPreviewUtil(previewUtil);
        }
        return previewSettings;
    }

    public boolean isFocusLocked() {
        return getPreviewSettings().isFocusLocked();
    }

    /**
     * 自定义录制时的视频源
     *
     * @return 没有预览时返回null
     */
    public MediaObject getMediaObject() {
        return previewView != null ? previewView.getMediaObject() : null;
    }

    public void stopRecording() {
        if (previewView != null) {
            previewView.stopRecording();
        }
    }

    RecorderConfig2 getConfigHolder() {
        if (configHolder == null) {
            configHolder = new RecorderConfig2();
        }
        return configHolder;
    }

    /**
     * 是否正在录制中
     */
    public boolean isRecording() {
        // For source 0, isPreviewReady returns false with no view, which guards the previewView
        // dereference below.
        if (sourceType == 0
                || (sourceType == 3 && previewView != null)) {
            if (isPreviewReady()) {
                return previewView.isRecording();
            }
        }
        if (sourceType == 2) {
            if (cameraSource != null) {
                return cameraSource.isStarted();
            }
        }
        return false;
    }

    public int getCameraIndex() {
        if (previewView != null) {
            // Returns -1 unless the preview is open and the view is encoding.
            if (!previewView.isPreviewOpen() || !previewView.isEncoding())
                return -1;
            return previewView.getCameraIndex();
        }
        return -1;
    }

    public boolean isPendingStart() {
        if (previewView != null)
            return previewView.isSwitching();
        return false;
    }

    public boolean isJellyBeanMr2() {
        return CoreUtils.hasJELLY_BEAN_MR2();
    }

    public boolean isAutoFocusEnabled() {
        return autoFocusEnabled;
    }

    /**
     * 释放所有录制资源
     */
    public void releaseResources() {
        // Unlike clearPathMaps, this keeps callbacks, filters and the beauty level and only clears
        // the preview settings in place. It assumes previewParent is set whenever previewView is,
        // which holds because only attachPreview creates the view.
        if (previewView != null) {
            previewParent.removeView(previewView);
            previewView.release();
            previewView = null;
        }
        RecorderCore.clearAllResource(false);

        if (previewSettings != null) {
            previewSettings.clear();
        }
        if (cameraSource != null) {
            cameraSource.recycle();
            cameraSource.release();
            cameraSource = null;
        }
        // The cameraSource field is cleared, so a later openCamera builds a new one.
        sourceType = -1;
    }

    public boolean isExposureLockSupported() {
        if (previewView != null && previewView.getCamera() != null) {
            return previewView.getCamera().getParameters().isAutoExposureLockSupported();
        }
        return false;
    }

    public boolean isPaused() {
        // Returns the continuous flag last passed to setTextureCallBack or setExtraDrawListener.
        return this.textureMode;
    }

    MusicFilterType getMusicFilterType() {
        return musicFilterType;
    }

    public RecorderConfig getConfig() {
        // Returns the holder itself, so changes made through it show up in later recordings.
        return getConfigHolder();
    }

    public long getTimelineValue() {
        return timelineValue;
    }

    int getSourceType() {
        return sourceType;
    }

    public Watermark getWatermark() {
        return watermark;
    }

    ExtraDrawFrameListener getExtraDrawListener() {
        return extraDrawListener;
    }

    IRecorderPreivewCallBack getPreviewCallBack() {
        return previewCallBack;
    }

    public boolean isFilterEnabled() {
        return previewView != null && previewView.isFilterEnabled();
    }

    public int getExposureCompensation() {
        return getConfigHolder().getExposureCompensation();
    }

    /**
     * 预览已就绪时延后到录制结束再执行, 否则立即开始预览
     */
    public void startWhenReady() {
        // While a preview is already running, the restart is deferred: notifyRecordEnd sees
        // pendingStart and restarts the timeline once recording ends.
        if (isPreviewReady()) {
            pendingStart = true;
        } else {
            // With no ready preview, rewinds to 0 and asks the view for a frame tick at once.
            timelineValue = 0;
            if (previewView != null)
                previewView.postFrameTick();
        }
    }

    /**
     * 初始化
     *
     * @param pAppKey     appKey
     * @param pAppSecret  appSecret
     * @param pCachePath  缓存目录
     * @param pLicenceKey licenceKey
     * @return 初始化是否成功
     */
    public boolean init(Context context, String pAppKey, String pAppSecret,
                        String pCachePath, String pLicenceKey, boolean pSurfaceless) {
        // On an IllegalAccessException from the cache directory setup, returns false before any
        // other step runs. With pSurfaceless set, the surface support and image reader setup are
        // skipped; the three later native inits run in every case, and initAuth decides the
        // result.
        try {
            CacheDirs.init(context, new File(pCachePath));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
        // Keeps the application context in the field, which initAuth later passes on.
        CoreUtils.init(this.context = context.getApplicationContext());
        CpuInfoReader.readCpuAllInfo();
        if (CoreUtils.hasJellyBean() && !pSurfaceless)
            SurfaceSupport.init(context, null);
        if (CoreUtils.hasKitKat() && !pSurfaceless) {
            ExImageReader.native_init();
        }
        RecorderPreviewUtil.native_init();
        Recorder.native_init();
        RecordMediaPlayer.native_init();
        return initAuth(pAppKey, pAppSecret, pLicenceKey);
    }

    /**
     * Posts the callback to the main thread and checks the listener again when it runs, since it
     * may be cleared in between. The view's recording starts on the calling thread, and only when
     * a callback is set and cameraId is at least 1; with cameraId 0 only the callback fires.
     */
    void notifyRecordBegin(final int cameraId, final String message) {
        if (this.recordCallBack != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (recordCallBack != null) {
                        recordCallBack.onRecordBegin(cameraId, message);
                    }
                }
            });
            if (cameraId >= 1 && previewView != null)
                previewView.startRecording();
        }
    }

    void notifyRecordEnd(final int cameraId, final String message) {
        if (this.recordCallBack != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (recordCallBack != null) {
                        recordCallBack.onRecordEnd(cameraId, message);
                    }
                }
            });
        }
        // Runs whether or not a callback is set: a restart deferred by startWhenReady rewinds the
        // timeline and requests a frame tick.
        if (pendingStart) {
            pendingStart = false;
            timelineValue = 0;
            if (previewView != null)
                previewView.postFrameTick();
        }
    }

    /**
     * 设置美颜
     *
     * @param enable
     */
    public void setBeautifyEnabled(boolean enable) {
        // Stored in the holder so isBeautifyEnabled reports it even with no view, then forwarded
        // as the view's filter-enabled state.
        getConfigHolder().setEnableBeautify(enable);
        if (previewView != null) {
            previewView.setFilterEnabled(enable);
        }
    }

    public boolean stopRecordingInternal(boolean requestNotify) {
        return previewView != null && previewView.stopRecordingInternal(requestNotify);
    }

    public void setAutoFocusEnabled(boolean enable) {
        // With a view present, the preview settings take the view's own auto focus state, not the
        // flag just stored.
        this.autoFocusEnabled = enable;
        if (previewView != null)
            getPreviewSettings().setAutoFocus(previewView.getAutoFocusState());
    }

    public void setRecordAudio(boolean audioRecord) {
        if (previewView != null) {
            previewView.setRecordAudio(audioRecord);
        }
    }

    void notifyCamera(final int cameraId, final String message) {
        if (this.recordCallBack != null && mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (recordCallBack != null) {
                        recordCallBack.onCamera(cameraId, message);
                    }
                }
            });
        }
    }

    /**
     * 设置滤镜路径
     *
     * @param namePath 滤镜路径名
     */
    public void setFilterPath(String namePath) {
        // setFilterPath and setVisualFilter clear each other's value, so notifyPrepared re-applies
        // only the one set last.
        visualFilter = null;
        filterPath = namePath;
        if (previewView != null)
            previewView.setFilter(namePath);
    }

    void dispatchRecordBegin(int cameraId, String message) {
        // Calls the listener directly on the caller's thread, unlike the posting notify methods.
        if (recordCallBack != null)
            recordCallBack.onRecordBegin(cameraId, message);
    }

    public void setRecordEnabled(boolean enabled) {
        recordEnabled = enabled;
    }

    public int isVideoEncrypted(String videoPath) {
        return Recorder.apiIsRDEncyptVideo(videoPath);
    }

    public boolean setSoundEnabled(boolean enable) {
        if (previewView != null) {
            return previewView.setSoundEnabled(enable);
        }
        return false;
    }

    public boolean removePath(String keyPath) {
        // The path must be a value in pathKeys; its key is then found by the path's hash and both
        // entries are removed. For example, "a.png" registered as "111" is removed from both maps
        // and gives true. True is returned for a registered path even if the hash lookup finds
        // nothing.
        if (!TextUtils.isEmpty(keyPath) && pathKeys.containsValue(keyPath)) {
            String key = pathHashes.get(keyPath.hashCode());
            if (key != null && !TextUtils.isEmpty(key)) {
                pathKeys.remove(key);
                pathHashes.remove(keyPath.hashCode());
            }
            return true;
        }
        return false;
    }

    /**
     * 音乐音量
     *
     * @param volume [0~500]
     * @return 是否成功设置
     */
    public boolean setMusicVolume(int volume) {
        // Clamps the value, so 600 becomes 500 and -5 becomes 0, then has the view reapply volume.
        musicVolume = Math.max(0, Math.min(volume, 500));
        if (previewView != null) {
            previewView.resetVolume();
        }
        return true;
    }

    public RecorderController setTimeline(float second) {
        // The conversion truncates, so 2.5 s becomes 2500 and the view seeks, while 0.0004 s
        // becomes 0 and takes the restart path.
        this.timelineValue = (long) (second * 1000);
        if (timelineValue == 0)
            startWhenReady();
        else if (previewView != null) {
            previewView.seekPreview();
        }
        return this;
    }

    public boolean setZoomEnabled(boolean zoomEnabled) {
        if (previewView != null)
            return previewView.setZoomEnabled(zoomEnabled);
        return false;
    }

    void notifyScreenShot(final int cameraId, final String message) {
        // Always posts, but only a listener that implements IRecorderCallBackShot receives the
        // shot.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (recordCallBack != null && recordCallBack instanceof IRecorderCallBackShot) {
                    ((IRecorderCallBackShot) recordCallBack).onScreenShot(cameraId, message);
                }
            }
        });
    }

    void notifyError(int cameraId, String message) {
        // Errors reach the listener through onPrepared with a null texture, and the stored filters
        // are re-applied on the way.
        notifyPrepared(cameraId, message, null);
    }

    public boolean setExposureCompensation(int exposureCompensation) {
        // The value is stored even with no view, and true is returned then; with a view, the
        // result comes from CameraParamSetter.
        getConfigHolder().setExposureCompensation(exposureCompensation);
        if (previewView != null) {
            return CameraParamSetter.setExposure(previewView.getName(), exposureCompensation);
        }
        return true;
    }

    public void setDebugEnabled(boolean debug) {
        this.debugEnabled = debug;
        LogUtil.enableDebug(debug);
    }

    public int encryptVideo(String videoPath) {
        return Recorder.apiRDVideoEncypt(videoPath);
    }

    public boolean setCameraId(int cameraId) {
        // Stored for the next view; a current view resyncs its recorder settings right away.
        this.cameraId = cameraId;
        if (previewView != null) {
            previewView.syncRecorderSettings();
        }
        return true;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public RecorderBlendEffectCtrl addBlendEffect(BlendEffectObject object) {
        if (previewView != null) {
            return previewView.addBlendEffect(object);
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initPreview(Context context, int[] surfaceSize) {
        // On API 23 and above, a missing CAMERA grant reports -101 with a "Request permission"
        // message to the callback and builds no view. Either way, the stored texture state is then
        // applied to whatever view the field holds.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean valid = true;
            StringBuilder permissions = new StringBuilder();
            permissions.append("Request permission ");
            if (MiscUtils.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                valid = false;
                permissions.append(Manifest.permission.CAMERA);
            }
            if (!valid) {
                if (recordCallBack != null)
                    recordCallBack.onPermissionFailed(-101, permissions.toString());
            } else {
                previewView = new RecorderPreviewView(context, surfaceSize);
            }
        } else {
            previewView = new RecorderPreviewView(context, surfaceSize);
        }
        setTextureState(textureAttached, textureMode);
    }

    public RecorderParticleEffectCtrl addParticle(Particle info) {
        if (previewView != null)
            return previewView.addParticle(info);
        return null;
    }

    public boolean addEffect(EffectInfo info) {
        if (previewView != null)
            return previewView.applyFilterEffect(info);
        return false;
    }

    public boolean addMusic(Music music) {
        return getPreviewSettings().addMusic(music);
    }

    public void attachPreview(ViewGroup parent, IRecorderCallBack callback) {
        // A null parent throws with "Invalid parent.". The surface size is the parent's current
        // width and height, which are 0 before the parent is laid out.
        Objects.requireNonNull(parent, "Invalid parent.");
        recordCallBack = callback;
        previewParent = parent;
        parent.removeAllViews();
        initPreview(parent.getContext(), new int[]{
                previewParent.getWidth(), previewParent.getHeight()});
        if (this.previewView != null)
            previewParent.addView(previewView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        // The source type is set even when initPreview built no view because of a missing
        // permission.
        this.sourceType = callback instanceof IRecorderExtSourceCallBack ? 3
                : 0;
    }

    public boolean queueRunnable(Runnable runnable) {
        // Hands the runnable to the view's queueEvent; with no view it returns false and the
        // runnable never runs.
        if (previewView != null) {
            previewView.queueEvent(runnable);
            return true;
        }
        return false;
    }

    public void setInfoCallBack(IRecorderInfoCallBack callBack) {
        this.infoCallBack = callBack;
    }

    void notifyInfo(int cameraId, int info, Object extra) {
        // Runs the info listener on the caller's thread, without posting.
        if (this.infoCallBack != null) {
            infoCallBack.onInfo(cameraId, info, extra);
        }
    }

    public void setRotation(int rotation) {
        if (previewView != null)
            previewView.setDisplayRotation(rotation);
    }

    public boolean setSurfaceRect(RectF rectTarget) {
        if (previewView != null)
            return previewView.setSurfaceRect(rectTarget);
        return false;
    }

    public void setSkinBeauty(VisualFilterConfig.SkinBeauty skinBeauty) {
        if (previewView != null)
            previewView.setSkinBeauty(skinBeauty);
    }

    public void setFaceAdjustment(VisualFilterConfig.FaceAdjustment adjustment) {
        if (previewView != null)
            previewView.setFaceAdjustment(adjustment);
    }

    public void setFaceAdjustmentExtra(VisualFilterConfig.FaceAdjustmentExtra adjustmentExtra) {
        if (previewView != null)
            previewView.setFaceAdjustmentExtra(adjustmentExtra);
    }

    public void setZoomHandler(ICameraZoomHandler callback) {
        if (previewView != null)
            previewView.setZoomHandler(callback);
    }

    public void setFilterName(String filterName) {
        // Only "none" in any letter case does anything, clearing the view's filter; other names
        // are ignored.
        if (previewView != null && "none".equalsIgnoreCase(filterName))
            previewView.setFilter(null);
    }

    public void setBeautyLevel(float beautyLevel) {
        // Clamped to 0 to 1, so 1.5 becomes 1.0.
        this.beautyLevel = Math.max(0, Math.min(beautyLevel, 1.0f));
        if (previewView != null) {
            previewView.setBeautyLevel(this.beautyLevel);
        }
    }

    public void setVisualFilter(VisualFilterConfig filterConfig) {
        // Clears filterPath so notifyPrepared re-applies this config instead.
        this.visualFilter = filterConfig;
        filterPath = null;
        if (previewView != null)
            previewView.setVisualFilter(visualFilter);
    }

    public void setFilterList(List<VisualFilterConfig> filterList) {
        this.filterList = filterList;
        if (previewView != null)
            this.previewView.setVisualFilters(filterList);
    }

    public void setFilterParam(int trackIndex, int clipIndex, double second) {
        if (previewView != null)
            previewView.setFilterParam(trackIndex, clipIndex, second);
    }

    private ExtraDrawFrameListener extraDrawListener;
    /**
     * pathKeys maps each key such as "111" to its file path in insertion order; pathHashes maps
     * the path's hashCode back to that key.
     */
    private LinkedHashMap<String, String> pathKeys = new LinkedHashMap<>();
    private SparseArray<String> pathHashes = new SparseArray<>();
    /**
     * Main-looper handler used by every notify post and postMessage.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 1 carries a code in arg1 and a type in arg2 to onGetRecordStatus with a
            // fixed third argument of 0.
            if (msg.what == 1 && recordCallBack != null)
                recordCallBack.onGetRecordStatus(msg.arg1, msg.arg2, 0);
            return false;
        }
    });

    public List<String> getPathList() {
        return null;
    }

    /**
     * 初始化鉴权
     */
    private boolean initAuth(String pAppKey, String pAppSecret, String pLicenceKey) {
        // Only pAppKey is checked for emptiness. With a licence key and the main auth already
        // initialized, only the licence is added; otherwise a full init runs, and true is returned
        // in both cases.
        if (TextUtils.isEmpty(pAppKey)) {
            Log.e("RecorderCore", "appkey or appSecret is null");
            return false;
        }
        if (!TextUtils.isEmpty(pLicenceKey) && AlvaZaAuth.isMainIsInited()) {
            AlvaZaAuth.initOther(pLicenceKey);
        } else {
            AlvaZaAuth.init(context, pAppKey, pAppSecret, pLicenceKey);
        }
        return true;
    }

    public void setOsdBuilder(OSDBuilder osdBuilder) {
        this.osdBuilder = osdBuilder;
    }

    public void setWatermark(Watermark watermark) {
        this.watermark = watermark;
        if (previewView != null)
            previewView.setWatermark();
    }

    public void applyConfig(RecorderConfig cfg) {
        // Ignores a null config. Otherwise it copies the values, then caps the frame rate at 30,
        // so 60 becomes 30 and 25 stays 25.
        if (cfg == null)
            return;
        getConfigHolder().applyChange(cfg);
        getConfigHolder().setVideoFrameRate(Math.min(30, cfg.getVideoFrameRate()));
        int recordWidth = cfg.getVideoWidth();
        int recordHeight = cfg.getVideoHeight();
        VideoConfiguration vcfg = getConfigHolder().getVideoConfiguration();
        // On API 18 and above, a square request uses 1280x960, while other shapes use 1280x720 on
        // KitKat and 640x480 below it; the record size stays as requested. For example, 720x1280
        // on KitKat gives a 1280x720 resolution and a 720x1280 record size.
        if (CoreUtils.hasJELLY_BEAN_MR2()) {// 4.3 尺寸有关系
            if (recordHeight != recordWidth) {
                if (CoreUtils.hasKitKat())
                    vcfg.setResolution(1280, 720);
                else
                    vcfg.setResolution(640, 480);
            } else {
                vcfg.setResolution(1280, 960);
            }
            vcfg.setRecordSize(recordWidth, recordHeight);
        } else {
            vcfg.setResolution(1280, 960);
            // Below API 18, the record size is taken back from the configuration's own width and
            // height.
            vcfg.setRecordSize(vcfg.getWidth(), vcfg.getHeight());
        }
        // Hardware encoding is off when the key frame time is 0 and the device lacks all-key-frame
        // support; otherwise it is on only for API 18 and above with cfg enabling it.
        if (configHolder.getKeyFrameTime() == 0 && !DeviceSupportUtils.checkSupportAllKeyFrame())
            configHolder.setEnableHW(false);
        else
            configHolder.setEnableHW(CoreUtils.hasJELLY_BEAN_MR2() && cfg.isEnableHW());
    }

    void notifyRecordFailed(final int cameraId, final String message) {
        if (this.recordCallBack != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (recordCallBack != null) {
                        recordCallBack.onRecordFailed(cameraId, message);
                    }
                }
            });
        }
    }

    public void startRecording(String path, String extra, double fileDuration) {
        // The file duration is clamped to 0.1 through 10, so 30 becomes 10.
        fileDuration = Math.max(0.1, Math.min(10, fileDuration));
        if (sourceType == 0
                || (sourceType == 3 && previewView != null)) {
            try {
                // A null extra becomes an empty string for the view path only; the camera source
                // below receives extra unchanged.
                if (extra == null)
                    extra = "";
                // Re-applies the stored auto focus flag to the preview settings before the view
                // starts.
                setAutoFocusEnabled(autoFocusEnabled);
                previewView.startRecord(path, extra, fileDuration);
            } catch (RecorderException e) {
                // A RecorderException reaches the listener with its own error code and is also
                // logged; any other exception is only logged.
                notifyRecordFailed(e.getErrorCode(), e.getMessage());
                CameraLogger.log(e);
            } catch (Exception e) {
                CameraLogger.log(e);
            }
            return;
        }
        if (sourceType == 2) {
            if (cameraSource == null)
                return;
            try {
                // With source type -1 nothing happens, and with type 2 but no camera source the
                // call returns quietly.
                cameraSource.startRecording(path, extra, fileDuration);
            } catch (RecorderException e) {
                if (recordCallBack != null) {
                    notifyRecordFailed(e.getErrorCode(), e.getMessage());
                }
            }
        }
    }

    public void focusAt(int x, int y, AutoFocusCallback callback,
                        boolean autoSettig) {
        // The first argument is fixed at false for every tap focus made here.
        if (previewView != null)
            previewView.focusAt(false, x, y, callback, autoSettig);
    }

    public boolean shotPicture(boolean autoFix, String path, String path2, int size, int quality, int mode) {
        if (previewView != null) {
            // Needs at least one of the two paths and refuses while a capture is in progress.
            if (TextUtils.isEmpty(path) && TextUtils.isEmpty(path2)) {
                Log.e("RecorderCore", "shotPicture: path is null && originalPath is null");
                return false;
            }
            if (previewView.isCapturing())
                return false;
            return previewView.requestShot(autoFix, path, path2, size, quality, mode);
        }
        return false;
    }

    public boolean shotPicture(boolean autoFix, ShotPictureCallBack callback) {
        // A null callback returns false with no call; a busy capture reports -7 through the
        // callback.
        if (previewView != null && callback != null) {
            if (previewView.isCapturing()) {
                callback.onShotFailed(-7, "shooting...");
                return false;
            }
            previewView.requestShotCallback(autoFix, callback);
            return true;
        }
        return false;
    }

    void notifyPrepared(final int cameraId, final String message, final SurfaceTexture st) {
        // Re-applies the stored visual filter or filter path, beauty level and filter list to the
        // prepared view. A stored visualFilter is re-applied in place of the filter path.
        if (visualFilter != null)
            setVisualFilter(visualFilter);
        else
            setFilterPath(filterPath);
        // Beauty level and filter list follow the filter. Ext-source listeners also receive the
        // SurfaceTexture, which is null when the call comes through notifyError.
        setBeautyLevel(beautyLevel);
        setFilterList(filterList);
        if (this.recordCallBack != null && mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (recordCallBack != null) {
                        if (recordCallBack instanceof IRecorderExtSourceCallBack)
                            ((IRecorderExtSourceCallBack) recordCallBack).onPrepared(cameraId, message, st);
                        else
                            recordCallBack.onPrepared(cameraId, message);
                    }
                }
            });
        }
    }

    /**
     * Pair of ints compared on both values; the hash is first * 32713 + second, so (2, 5) gives
     * 65431.
     */
    static public class IntPair {
        public int first;
        public int second;

        public IntPair(int f, int s) {

            this.first = f;
            this.second = s;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof IntPair)) {
                return false;
            }

            IntPair f = (IntPair) o;

            return this.first == f.first
                    && this.second == f.second;
        }

        @Override
        public int hashCode() {
            return first * 32713 + second;
        }
        /**
         * These two fields take no part in equals or hashCode, so pairs that differ only here
         * compare equal.
         */
        int width;
    int height;
}

    void postMessage(int code, int type) {
        // Delivered on the main thread as message 1, which mainHandler turns into
        // onGetRecordStatus.
        mainHandler.obtainMessage(1, code, type).sendToTarget();
    }

    public void setPreviewCallBack(IRecorderPreivewCallBack callBack) {
        this.previewCallBack = callBack;
    }

    /**
     * 设置 预览纹理回调
     */
    public void setTextureCallBack(IRecorderTextureCallBack callback, boolean continuous) {
        // A non-null callback marks the texture as attached; passing null detaches it.
        this.textureCallBack = callback;
        this.setTextureState(callback != null, continuous);
    }

    /**
     * 自定义绘制.
     *
     * @param listener
     * @param continuous 是否连续绘制
     */
    public void setExtraDrawListener(ExtraDrawFrameListener listener, boolean continuous) {
        // Shares the attached and continuous state with setTextureCallBack, so whichever of the
        // two runs last decides it.
        this.extraDrawListener = listener;
        this.setTextureState(listener != null, continuous);
    }

    private void setTextureState(boolean paused, boolean continuous) {
        // The view receives the same pair when one exists; initPreview pushes it again for a new
        // view.
        this.textureAttached = paused;
        this.textureMode = continuous;
        if (previewView != null)
            previewView.setTextureState(paused, continuous);
    }

    public IRecorderSourceCustom openCamera(Context context, VirtualVideoView pVideoView, IRecorderCallBack pResultCallBack) {
        // The callback is stored before the check, so the -202 error for a running preview source
        // goes to the new listener. A second call with source 2 reuses the existing camera source
        // and ignores the new view.
        this.recordCallBack = pResultCallBack;
        if (sourceType != -1 && sourceType != 2) {
            notifyError(-202, "Camera source prepared.");
            return null;
        }
        sourceType = 2;
        if (cameraSource == null)
            cameraSource = new CameraSource(pVideoView);
        return cameraSource;
    }

    public boolean openCamera(VirtualVideoView pVideoView, IRecorderCallBack pResultCallBack) {
        // True whenever a camera source is returned.
        return openCamera(pVideoView.getContext(), pVideoView, pResultCallBack) != null;
    }

    public void setMusicFilterType(MusicFilterType pType) {
        this.musicFilterType = pType;
        // Stored for later views; a current view resyncs its recorder settings.
        if (previewView != null)
            previewView.syncRecorderSettings();
    }

    public String registerPath(Context pContext, String pFile) {
        InputStream ins = null;
        try {
            // Empty paths give null, and an already registered path returns its existing key.
            if (TextUtils.isEmpty(pFile))
                return null;
            String exist = pathHashes.get(pFile.hashCode());
            if (!TextUtils.isEmpty(exist))
                return pathHashes.get(pFile.hashCode());
            if (pFile.startsWith("asset://")
                    && pContext != null) {
                String resPath = null;
                if (pFile.startsWith("asset:///")) {
                    resPath = pFile.replace("asset:///", "");
                } else {
                    resPath = pFile.replace("asset://", "");
                }
                ins = pContext.getAssets().open(resPath);
            } else {
                ins = new FileInputStream(pFile);
            }
            // A path is registered only when the stream reports readable bytes. Keys are 111 plus
            // the map size, so the first path gets "111" and the second "112"; missing or
            // unreadable files return null, and the stream is closed in every case.
            if (ins.available() > 0) {
                String result = String.valueOf(111 + pathKeys.size());
                pathKeys.put(result, pFile);
                pathHashes.put(pFile.hashCode(), result);
                return result;
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * 创建AE片段控制器
     */
    public RecorderAEFragmentCtrl createAEFragmentCtrl(AEFragmentInfo aeFragmentInfo, RecorderAEFragmentCtrl.Parameters params) {
        if (previewView != null)
            return previewView.addAEFragment(aeFragmentInfo, params);
        return null;
    }

    public boolean addAEFragment(AEFragmentInfo aeFragmentInfo) {
        if (previewView != null)
            return previewView.checkAEFragment(aeFragmentInfo);
        return false;
    }

    /**
     * 创建媒体对象控制器
     */
    public RecorderMediaObjectCtrl createMediaObjectCtrl(MediaObject mediaObject, boolean share) {
        if (previewView != null)
            return previewView.addMediaObject(mediaObject, share);
        return null;
    }

    public boolean addMediaObject(MediaObject mediaObject) {
        if (previewView != null)
            return previewView.applyMediaObject(mediaObject);
        return false;
    }

    public RecorderBlendEffectCtrl createBlendEffectCtrl(BlendEffectObject blendEffectObject) {
        if (previewView != null)
            return previewView.addBlendEffect(blendEffectObject);
        return null;
    }

    public RecorderParticleEffectCtrl createParticleEffectCtrl(Particle info) {
        if (previewView != null)
            return previewView.addParticle(info);
        return null;
    }

    public RecorderFilterEffectCtrl createFilterEffectCtrl(EffectInfo info) {
        // The view receives 0 as the second argument for every controller made here.
        if (previewView != null)
            return previewView.addFilterEffect(info, 0);
        return null;
    }

    public boolean setMusic(Music music) {
        return getPreviewSettings().setMusic(music);
    }
    public boolean clearAEFragments(boolean stop) {
        // Each clear method stops the matching frame of the current preview util and gives false
        // with no view.
        return previewView != null && previewView.getPreviewUtil().getAEFrame().stop();
    }
    public boolean clearBlendEffects() {
        return previewView != null && previewView.getPreviewUtil().getBlendFrame().stop();
    }
    public boolean clearFilterEffects() {
        return previewView != null && previewView.getPreviewUtil().getEffectFrame().stop();
    }
    public boolean clearMediaObjects() {
        return previewView != null && previewView.getPreviewUtil().getMediaFrame().stop();
    }
    public boolean clearMusic() {
        return getPreviewSettings().setMusic(null);
    }
    public boolean clearParticleEffects() {
        return previewView != null && previewView.getPreviewUtil().getParticleFrame().stop();
    }
    public int continueRecord() {
        // Returns -1 with no view or no recording in progress, otherwise clears the pause and
        // returns 0.
        if (previewView == null || !previewView.isRecording())
            return -1;
        previewView.setRecordingPaused(false);
        return 0;
    }
    /**
     * These flags and levels are kept only in this object; the range setters below refuse
     * out-of-range values and keep the old one.
     */
    private boolean mixAudio, muted, orientationEnabled = true;
    private int audioNsLevel, micFactor = 100;

    /** Mixes the background music into the recording's sound. */
    public void enableMixAudio(boolean enable) {
        mixAudio = enable;
    }
    public boolean getAutoExposureLock() {
        return previewView != null && previewView.isAutoExposureLocked();
    }
    private float filterValue = 1f;
    public float getFilterValue() {
        return filterValue;
    }
    public boolean getFlashMode() {
        return previewView != null && previewView.isTorchOn();
    }
    public List<String> getSupportedColorEffects() {
        // Null when there is no view or camera; otherwise read fresh from the camera parameters.
        if (previewView == null || previewView.getCamera() == null)
            return null;
        return previewView.getCamera().getParameters().getSupportedColorEffects();
    }
    public boolean isEnableMixAudio() {
        return mixAudio;
    }
    public boolean isMute() {
        return muted;
    }
    /** Skin beautifying is done in the preview's filter frame. */
    public boolean isSupportBeautify() {
        return previewView != null && previewView.getPreviewUtil().getFilterFrame() != null;
    }
    public int pauseRecord() {
        // Returns -1 with no view or no recording in progress, otherwise pauses and returns 0.
        if (previewView == null || !previewView.isRecording())
            return -1;
        previewView.setRecordingPaused(true);
        return 0;
    }
    public boolean removeAEFragment(AEFragmentInfo info) {
        return previewView != null && previewView.getPreviewUtil().getAEFrame().remove(info);
    }
    public boolean removeBlendEffect(BlendEffectObject effect) {
        return previewView != null && previewView.getPreviewUtil().getBlendFrame().remove(effect);
    }
    public boolean removeFilterEffect(EffectInfo effect) {
        return previewView != null && previewView.getPreviewUtil().getEffectFrame().remove(effect);
    }
    public boolean removeMediaObject(MediaObject media) {
        return previewView != null && previewView.getPreviewUtil().getMediaFrame().remove(media);
    }
    public boolean removeMusic(Music music) {
        return getPreviewSettings().removeMusic(music);
    }
    public boolean removeParticleEffect(Particle particle) {
        return previewView != null && previewView.getPreviewUtil().getParticleFrame().remove(particle);
    }
    /** Forgets a start that was waiting for the preview. */
    public void resetPrepared() {
        pendingStart = false;
    }
    /** Noise suppression of the microphone, 0 (off) to 3. */
    public boolean setAudioNsLevel(int level) {
        // A level of 4, for example, returns false and leaves the stored level unchanged.
        if (level < 0 || level > 3)
            return false;
        audioNsLevel = level;
        return true;
    }
    public boolean setAutoExposureLock(boolean lock) {
        return previewView != null && previewView.setAutoExposureLock(lock);
    }
    public boolean setFlashMode(boolean on) {
        return previewView != null && previewView.setTorch(on);
    }
    public void setFilterValue(float value) {
        // Stored even with no view, then applied as the view's filter intensity.
        filterValue = value;
        if (previewView != null)
            previewView.setFilterIntensity(value);
    }
    public void setLookupFilter(String assetPath) {
        if (previewView != null)
            previewView.setFilter(assetPath);
    }
    /** Microphone volume, 0 to 100. */
    public boolean setMicFactor(int factor) {
        // Values outside 0 to 100 return false and keep the previous factor.
        if (factor < 0 || factor > 100)
            return false;
        micFactor = factor;
        return true;
    }
    /** Records without the microphone while muted. */
    public void setMute(boolean mute) {
        // Also switches audio capture on the current view; with no view only the flag is stored.
        muted = mute;
        setRecordAudio(!mute);
    }
    public void cancelRecord() {
        // Stops without asking for the end notification.
        stopRecordingInternal(false);
    }
    public boolean switchCamera() {
        return previewView != null && previewView.switchCamera();
    }
    /** Whether recordings follow the device orientation. */
    public void setOrientationEnabled(boolean enabled) {
        orientationEnabled = enabled;
    }
    public int getWidth() {
        return getConfigHolder().getVideoWidth();
    }
    public int getHeight() {
        return getConfigHolder().getVideoHeight();
    }
    int getFacingMode() {
        return facingMode;
    }
    int getVideoMode() {
        // Returns 1 when the continuous flag is set, otherwise 0.
        return textureMode ? 1 : 0;
    }
}
