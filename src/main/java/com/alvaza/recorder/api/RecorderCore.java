package com.alvaza.recorder.api;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.alvaza.Music;
import com.alvaza.VirtualVideoView;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Particle;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.recorder.RecorderController;

import java.util.List;

/**
 * 
 * 录制拍摄入口
 */
public final class RecorderCore {

    /** 默认滤镜 {@value} **/
    public final static int BASE_FILTER_ID_NORMAL = 0;

    /** 自定义滤镜 {@link #BASE_FILTER_ID_NORMAL}为默认滤镜，其他为自定义滤镜 **/

    public final static int BASE_FILTER_ID_GRAY = 1;// 黑白
    public final static int BASE_FILTER_ID_SEPIA = 2;// 怀旧
    public final static int BASE_FILTER_ID_COLD = 3;// 冷色
    public final static int BASE_FILTER_ID_WARM = 4;// 暖色

    /** 内部滤镜特性 111 为起始ID **/
    public final static int CUSTOM_ACV_FILTER_ID_START = 111;

    /** RECORDER 数据源 摄像头拍摄 **/
    public static final int RECORDER_SOURCE_TYPE_CAMERA = 0;
    /** RECORDER 数据源定制拍摄 **/
    public final static int RECORDER_SOURCE_TYPE_CUSTOM = 2;

    /**
     * 将背景媒体对象添加到拍摄文件的底层
     * 
     * @param object 媒体对象
     * @return 背景媒体对象的控制器
     */
    public static RecorderMediaObjectCtrl addBackgroundMediaObject(MediaObject object) {
        return RecorderController.getInstance().createMediaObjectCtrl(object, true);
    }

    /**
     * 添加混合特效
     * 
     * @param blendObject 混合特效
     * @see #clearBlendEffects()
     * @see #removeBlendEffect(BlendEffectObject)
     * @return 混合特效的控制器
     */
    public static RecorderBlendEffectCtrl addBlendEffect(BlendEffectObject blendObject) {
        return RecorderController.getInstance().addBlendEffect(blendObject);
    }

    /**
     * 添加特效
     * 
     * @param effectInfo 特效
     * @see #removeFilterEffect(EffectInfo)
     * @see #clearFilterEffects()
     * @return 特效的控制器
     */
    public static RecorderFilterEffectCtrl addFilterEffect(EffectInfo effectInfo) {
        return RecorderController.getInstance().createFilterEffectCtrl(effectInfo);
    }

    /**
     * set music 添加音效
     *
     * @param music 音效
     * @return success true failed false
     * @see #clearMusic()
     * @see #removeMusic(Music)
     */
    public static boolean addMusic(Music music) {
        return RecorderController.getInstance().addMusic(music);
    }

    /**
     * 添加粒子特效
     * 
     * @param particle 粒子特效
     * @see #clearParticleEffects()
     * @see #removeParticleEffect(Particle)
     * @return 粒子特效的控制器
     */
    public static RecorderParticleEffectCtrl addPartilce(Particle particle) {
        return RecorderController.getInstance().addParticle(particle);
    }

    /**
     * 检测视频是否已加密
     * 
     * @param sPath 文件全路径
     */
    public static int apiIsRDEncyptVideo(String sPath) {
        return RecorderController.getInstance().isVideoEncrypted(sPath);
    }

    /**
     * 视频加密
     * 
     * @param sPath 输入文件全路径
     */
    public static int apiRDVideoEncypt(String sPath) {
        return RecorderController.getInstance().encryptVideo(sPath);
    }

    public static void cameraAutoFocus() {
        RecorderController.getInstance().stopRecording();
    }

    /**
     * focus set at this point
     * 
     * @param showX focus x ，you can use view x
     * @param showY focus y ，you can use view y
     */
    public static void cameraFocus(int showX, int showY, AutoFocusCallback cb) {
        // The last argument is false, which is the only difference from cameraFocusLock. Both go
        // through the same controller call.
        RecorderController.getInstance().focusAt(showX, showY, cb, false);
    }

    /**
     * this point lock focus
     * 
     * @param showX focus x ，you can use view x
     * @param showY focus y ，you can use view y
     */

    public static void cameraFocusLock(int showX, int showY) {
        // Locks focus with no callback.
        cameraFocusLock(showX, showY, null);
    }

    /**
     * @see #cameraFocusLock(int, int)
     */
    public static void cameraFocusLock(int showX, int showY, AutoFocusCallback cb) {
        RecorderController.getInstance().focusAt(showX, showY, cb, true);
    }

    /**
     * 清除已经添加的AE片段
     * 
     * @see #addAEFragment(AEFragmentInfo)
     * @see #removeAEFragment(AEFragmentInfo)
     * @return success true failed false
     */
    public static boolean clearAEFragments() {
        // Always passes false, so the soundTouch resources are kept. Use clearAllResource(true) to
        // release them.
        return RecorderController.getInstance().clearAEFragments(false);
    }

    /**
     * 清除全部资源
     */
    public static void clearAllResource() {
        clearAllResource(false);
    }

    /**
     * 清除全部资源
     *
     * @param isReleaseSoundTouch 是否释放soundTouch 资源
     */
    public static void clearAllResource(boolean isReleaseSoundTouch) {
        // The results of the individual clears are discarded. Particle effects are not cleared
        // here, so call clearParticleEffects separately if needed.
        RecorderController.getInstance().clearAEFragments(isReleaseSoundTouch);
        clearFilterEffects();
        clearMediaObjects();
        clearBlendEffects();
        clearMusic();

    }

    /**
     * 清除并释放所有已经添加的混合特效
     * 
     * @see #addBlendEffect(BlendEffectObject)
     * @see #removeBlendEffect(BlendEffectObject)
     * @return success true failed false
     */
    public static boolean clearBlendEffects() {
        return RecorderController.getInstance().clearBlendEffects();
    }

    /**
     * 清除并释放所有已经添加的特效
     * 
     * @return success true failed false
     * @see #addFilterEffect(EffectInfo)
     * @see #removeFilterEffect(EffectInfo)
     */
    public static boolean clearFilterEffects() {
        return RecorderController.getInstance().clearFilterEffects();
    }

    public static boolean clearMediaObjects() {
        return RecorderController.getInstance().clearMediaObjects();
    }

    /**
     * 清除所有已添加的音效
     *
     * @see #addMusic(Music)
     * @see #removeMusic(Music)
     */
    public static boolean clearMusic() {
        return RecorderController.getInstance().clearMusic();
    }

    /**
     * 清除所有已添加的粒子特效
     * 
     * @return 清除成功返回true， 清除失败返回false
     * @see #addPartilce(Particle)
     * @see #removeParticleEffect(Particle)
     */
    public static boolean clearParticleEffects() {
        return RecorderController.getInstance().clearParticleEffects();
    }

    public static int continueRecord() {
        return RecorderController.getInstance().continueRecord();
    }

    public static void enableBeauty(boolean enable) {
        RecorderController.getInstance().setBeautifyEnabled(enable);
    }

    /**
     * 设置美颜参数，非空时同时开启美颜
     *
     * @param skinBeauty 美颜参数
     */
    public static void enableBeauty(VisualFilterConfig.SkinBeauty skinBeauty) {
        // A non-null value also switches beauty on. A null value is still passed to setSkinBeauty,
        // but it does not switch beauty off.
        if (skinBeauty != null)
            enableBeauty(true);
        RecorderController.getInstance().setSkinBeauty(skinBeauty);
    }

    /**
     * 人脸美形
     * 
     * @param faceAdjustment 美形参数
     * @see #enableFaceAdjustmentExtra(VisualFilterConfig.FaceAdjustmentExtra)
     */
    public static void enableFaceAdjustment(final VisualFilterConfig.FaceAdjustment faceAdjustment) {
        RecorderController.getInstance().setFaceAdjustment(faceAdjustment);
    }

    /**
     * 人脸美形扩展效果
     * 
     * @param faceAdjustmentExtra 美形扩展参数
     * @see #enableFaceAdjustment(VisualFilterConfig.FaceAdjustment)
     */
    public static void enableFaceAdjustmentExtra(final VisualFilterConfig.FaceAdjustmentExtra faceAdjustmentExtra) {
        RecorderController.getInstance().setFaceAdjustmentExtra(faceAdjustmentExtra);
    }

    /**
     * 是否混合音效（背景音+录音音效）
     * 
     * @param enable true 开启混合音频 false 关闭
     * @see #isEnableMixAudio()
     */
    public static void enableMixAudio(boolean enable) {
        RecorderController.getInstance().enableMixAudio(enable);
    }

    public static boolean getAutoExposureLock() {
        return RecorderController.getInstance().getAutoExposureLock();
    }

    /**
     * 获取摄像头媒体对象
     * 
     * @return MediaObject
     */
    public static MediaObject getCameraMedia() {
        return RecorderController.getInstance().getMediaObject();
    }

    /**
     * 摄像头旋转角度
     */
    public static int getCameraOrientation() {
        return RecorderController.getInstance().getCameraState();
    }

    public static int getExposureCompensation() {
        return RecorderController.getInstance().getExposureCompensation();
    }

    /**
     * 获取滤镜透明度
     */
    public static float getFilterValue() {
        return RecorderController.getInstance().getFilterValue();
    }

    public static boolean getFlashMode() {
        return RecorderController.getInstance().getFlashMode();
    }

    public static int getMaxExposureCompensation() {
        return RecorderController.getInstance().getMaxExposure();
    }

    public static int getMinExposureCompensation() {
        return RecorderController.getInstance().getMinExposure();
    }

    @Deprecated
    public static List<String> getSupportedColorEffects() {
        return RecorderController.getInstance().getSupportedColorEffects();
    }

    /**
     * 获取水印
     * 
     * @return Watermark or null
     * @see #setWatermark(Watermark)
     */
    public static Watermark getWatermark() {
        return RecorderController.getInstance().getWatermark();
    }

    /**
     * SDK相关的初始化
     * 
     * @param context 上下文环境
     * @param path 根目录路径或者文件名称。
     * @return 是否成功
     */

    public static boolean initialize(Context context, String path, String license, String USE_NAME) {

        // Passes a null key and a false flag.
        return initialize(context, path, license, null, USE_NAME, false);
    }

    public static boolean initialize(Context context, String path, String license, String key, String userName,
            boolean flag) {
        // key 与 userName 以相反顺序传入
        return RecorderController.getInstance().init(context, path, license, userName, key, flag);
    }

    public static boolean isAutoExposureLockSupported() {
        return RecorderController.getInstance().isExposureLockSupported();
    }

    public static boolean isBeautyEnabled() {
        return RecorderController.getInstance().isBeautifyEnabled();
    }

    /**
     * 是否混合音效（背景音+录音音效）
     * 
     * @return true 开启混合音频 false 关闭
     * @see #enableMixAudio(boolean)
     */
    public static boolean isEnableMixAudio() {
        return RecorderController.getInstance().isEnableMixAudio();
    }

    public static boolean isFaceFront() {
        return RecorderController.getInstance().isFrontFacing();
    }

    public static boolean isMute() {
        return RecorderController.getInstance().isMute();
    }

    /**
     * @return 判断是否暂停
     */
    public static boolean isPausing() {
        return RecorderController.getInstance().isPaused();
    }

    public static boolean isPreparing() {
        return RecorderController.getInstance().isPendingStart();
    }

    public static boolean isRecording() {
        return RecorderController.getInstance().isRecording();
    }

    public static boolean isRegistedOsd() {
        return RecorderController.getInstance().hasOsdBuilder();
    }

    @Deprecated
    public static boolean isSupportBeautify() {
        return RecorderController.getInstance().isSupportBeautify();
    }

    /**
     * 释放录制控制
     */
    public static void onDestory() {
        RecorderController.getInstance().releaseResources();
    }

    public static int pauseRecord() {
        return RecorderController.getInstance().pauseRecord();
    }

    /**
     * 准备 拍摄录制
     * 
     * @param renderView 预览容器
     */
    public static void prepare(ViewGroup renderView, IRecorderCallBack callback) {
        RecorderController.getInstance().attachPreview(renderView, callback);
    }

    /**
     * 提交任务
     * 
     * @param r 要执行的任务
     * @return true false
     */
    public static boolean queueEvent(Runnable r) {
        return RecorderController.getInstance().queueRunnable(r);
    }

    /**
     * 注册特效滤镜
     *
     * @param context android context
     * @param override 注册滤镜的文件
     * @return 注册滤镜的key
     */
    public static String registerColorEffect(Context context, String override) {
        return RecorderController.getInstance().registerPath(context, override);
    }

    /**
     * 注册OSD冲印
     */
    public static void registerOSD(OSDBuilder osd) {
        RecorderController.getInstance().setOsdBuilder(osd);
    }

    /**
     * 删除已经添加的AE片段
     * 
     * @param info AEFragment
     * @see #addAEFragment(AEFragmentInfo)
     * @see #clearAEFragments()
     * @return success true failed false
     */
    public static boolean removeAEFragment(AEFragmentInfo info) {
        return RecorderController.getInstance().removeAEFragment(info);
    }

    /**
     * 删除混合特效
     * 
     * @param object 混合特效
     * @return success true failed false
     * @see #addBlendEffect(BlendEffectObject)
     */
    public static boolean removeBlendEffect(BlendEffectObject object) {
        return RecorderController.getInstance().removeBlendEffect(object);
    }

    /**
     * 删除特效
     * 
     * @param info 特效
     * @return success true failed false
     * @see #clearFilterEffects()
     * @see #addFilterEffect(EffectInfo)
     */
    public static boolean removeFilterEffect(EffectInfo info) {
        return RecorderController.getInstance().removeFilterEffect(info);
    }

    /**
     * 删除媒介
     * 
     * @param object MediaObj
     * @see #clearMediaObjects()
     * @see #addBackgroundMediaObject(MediaObject)
     * @return success true failed false
     */
    public static boolean removeMediaObject(MediaObject object) {
        return RecorderController.getInstance().removeMediaObject(object);
    }

    /**
     * remove music 删除背景音乐
     *
     * @see #addMusic(Music)
     * @see #clearMusic()
     * @param music music
     * @return success true failed false
     */

    public static boolean removeMusic(Music music) {
        return RecorderController.getInstance().removeMusic(music);
    }

    /**
     * 删除粒子特效
     * 
     * @param particle 粒子特效
     * @return 清除成功返回true， 清除失败返回false
     * @see #clearParticleEffects()
     * @see #addPartilce(Particle)
     */
    public static boolean removeParticleEffect(Particle particle) {
        return RecorderController.getInstance().removeParticleEffect(particle);
    }

    /**
     * 重置准备状态
     */
    public static void resetPrepared() {
        RecorderController.getInstance().resetPrepared();

    }

    /**
     * 设置音效
     * 
     * @see MusicFilterType
     * @param musicFilterType MusicFilter
     */
    public static void setAudioFilter(MusicFilterType musicFilterType) {
        // A null type is ignored and the current audio filter is kept. It is not reset.
        if (musicFilterType != null)
            RecorderController.getInstance().setMusicFilterType(musicFilterType);
    }

    /**
     * 降噪最大等级
     */
    public static int getAudioNsMaxLevel() {
        // Upper bound for setAudioNsLevel. Valid levels are 0 to 3 inclusive.
        return 3;
    }

    /**
     * 设置降噪等级
     */
    public static boolean setAudioNsLevel(int level) {

        // Out-of-range levels return false without reaching the controller. For example, 4 and -1
        // both fail.
        if (level >= 0 && level <= getAudioNsMaxLevel())
            return RecorderController.getInstance().setAudioNsLevel(level);
        else
            return false;
    }

    /**
     * 自动曝光锁
     * 
     * @see #isAutoExposureLockSupported()
     * @see #getAutoExposureLock()
     */
    public static boolean setAutoExposureLock(boolean toggle) {
        return RecorderController.getInstance().setAutoExposureLock(toggle);
    }

    /**
     * @param listener 外接渲染器
     */
    public static void setCameraExtraDrawListener(RecorderExtraDrawFrameListener listener) {
        // A RecorderExtraDrawFrameListener is passed where an ExtraDrawFrameListener is expected.
        // Drawing with a texture is enabled by default.
        setCameraExtraDrawListener(listener, true);

    }

    public static void setCameraExtraDrawListener(
            ExtraDrawFrameListener extraDrawFrameListener,
            boolean isDrawUseTexture
    ) {
        RecorderController.getInstance().setExtraDrawListener(extraDrawFrameListener, isDrawUseTexture);
    }

    public static void setCameraZoomHandler(ICameraZoomHandler cameraZoomHandler) {
        RecorderController.getInstance().setZoomHandler(cameraZoomHandler);
    }

    /**
     * 设置裁剪区域
     */
    public static void setClipRectF(RectF clipRectF) {
        RecorderController.getInstance().setSurfaceRect(clipRectF);
    }

    /**
     * Set ColorEffect
     * 
     * @param key must create by registerColorEffect(), else nothing to do.
     * @see #registerColorEffect(Context, String)
     */
    public static void setColorEffect(String key) {
        RecorderController.getInstance().setFilterPath(key);
    }

    /**
     * A null string also ends up as 0, because parseInt throws on it and the exception is caught.
     * For example, ("12", "abc", 0.5) reaches the controller as (12, 0, 0.5).
     */
    public static void setColorEffect(String src, String dst, double progress) {
        // 无法解析为数字时按0处理
        int in = 0, out = 0;
        try {
            in = Integer.parseInt(src);
        } catch (Exception ignored) {
        }

        try {
            out = Integer.parseInt(dst);
        } catch (Exception ignored) {
        }
        RecorderController.getInstance().setFilterParam(in, out, progress);

    }

    public static void setDebugable(boolean b) {
        RecorderController.getInstance().setDebugEnabled(b);
    }

    @Deprecated
    public static void setEncoderConfig(RecorderConfig config) {
        RecorderController.getInstance().applyConfig(config);
    }

    public static boolean setExposureCompensation(int valueIndex) {
        return RecorderController.getInstance().setExposureCompensation(valueIndex);
    }

    public static boolean setFlashMode(boolean on) {
        return RecorderController.getInstance().setFlashMode(on);
    }

    /**
     * Set visual filter
     *
     * @param config VisualFilterConfig
     * @see VisualFilterConfig
     */
    public static void setFilter(VisualFilterConfig config) {
        // A null config is ignored, and the current filter stays in effect.
        if (config != null)
            RecorderController.getInstance().setVisualFilter(config);
    }

    /**
     * 滤镜透明度
     * 
     * @param mAug 透明度
     */
    public static void setFilterValue(float mAug) {
        RecorderController.getInstance().setFilterValue(mAug);
    }

    /**
     * 设置录制信息回调
     */
    public static void setInfoCallback(IRecorderInfoCallBack callBack) {
        RecorderController.getInstance().setInfoCallBack(callBack);
    }

    /**
     * Set Bitmap Filter
     * 
     * @param assetsFileName 滤镜图
     */
    public static void setLookupFilter(String assetsFileName) {
        RecorderController.getInstance().setLookupFilter(assetsFileName);
    }

    @Deprecated
    public static void setLookupFilter(String src, String dst, double progress) {
    }

    /**
     * 设置麦克风系数
     */
    public static boolean setMicFactor(int anInt) {
        return RecorderController.getInstance().setMicFactor(anInt);
    }

    /**
     * Mute：this key turn down volume
     * 
     * @param toggle true to turn off the volumne else on
     */
    public static void setMute(boolean toggle) {
        RecorderController.getInstance().setMute(toggle);
    }

    public static void setOrientation(int rotationDegrees) {
        RecorderController.getInstance().setRotation(rotationDegrees);
    }

    /**
     * preview callback
     * 
     * @param callback 获取到预览回调数据
     */
    public static void setPreviewCallBack(IRecorderPreivewCallBack callback) {
        RecorderController.getInstance().setPreviewCallBack(callback);
    }

    /**
     * 控制某个时间段,当前帧的速率
     * 
     * @param rate 速率 大于 1.0为加速
     */
    public static void setRecordTime(float rate) {
        // This float overload takes a rate. Calling setRecordTime(2) resolves to the int overload,
        // which means 2 ms, not a rate of 2.
        RecorderController.getInstance().setTimeline(rate);
    }

    public static void setRecordTime(int milliSeconds) {
        // Converts milliseconds to seconds with float division, so 1500 becomes 1.5f rather than
        // 1. The result goes to the same controller method as the float overload.
        RecorderController.getInstance().setTimeline(
                milliSeconds / 1000.00f);
    }

    /**
     * Set up recorder environment
     *
     * @param rc the class set basic parameter before recording
     * @see RecorderConfig
     */
    public static void setRecorderConfig(RecorderConfig rc) {
        RecorderController.getInstance().applyConfig(rc);
    }

    /**
     * @see #setCameraExtraDrawListener(ExtraDrawFrameListener, boolean)
     */
    @Deprecated
    public static void setTextureCallBack(IRecorderTextureCallBack callBack) {
        // Defaults virtualProgress to true.
        setTextureCallBack(callBack, true);
    }

    @Deprecated
    public static void setTextureCallBack(IRecorderTextureCallBack callBack, boolean virtualProgress) {
        RecorderController.getInstance().setTextureCallBack(callBack, virtualProgress);

    }

    public static void setToneList(List<VisualFilterConfig> vfc) {
        RecorderController.getInstance().setFilterList(vfc);
    }

    /***
     *
     * @param vv 驱动录制进度的播放器
     */
    public static boolean setVirtualVideoAndPrepare(VirtualVideoView vv, IRecorderCallBack callBack) {
        return RecorderController.getInstance().openCamera(vv, callBack);
    }

    public static void setWatermark(Watermark watermark) {
        RecorderController.getInstance().setWatermark(watermark);
    }

    /** The time stamp (microseconds) a still shot's frame is processed at. */
    public static long getShotPts() {
        return android.os.SystemClock.elapsedRealtimeNanos() / 1000;
    }

    public static void shotPicture(boolean isFront, String fileName, int flag, int width, int height) {
        // Same as the six-argument overload with no share image path.
        RecorderController.getInstance().shotPicture(isFront, fileName, null, flag, width, height);
    }

    public static void shotPicture(boolean isFront, String fileName, String shareImagePath, int flag, int width,
            int height) {

        RecorderController.getInstance().shotPicture(isFront, fileName, shareImagePath, flag, width, height);

    }

    /**
     * 截图
     * 
     * @param isCrop 是否裁剪
     * @param fileName 图片保存路径
     */
    public static void shotPicture(boolean isCrop, String fileName) {
        // Uses full quality (100) and no share path.
        shotPicture(isCrop, fileName, null, 100);
    }

    public static void shotPicture(boolean isCrop, String fileName, String sharePath, int bitmapQuality) {
        // Passes 0 and 0 before bitmapQuality into the same six-argument controller call that the
        // other shotPicture overloads use.
        RecorderController.getInstance().shotPicture(isCrop, fileName, sharePath, 0, 0, bitmapQuality);
    }

    @Deprecated
    public static boolean shotPicture(boolean isCrop, ShotPictureCallBack callBack) {
        return RecorderController.getInstance().shotPicture(isCrop, callBack);
    }

    /**
     * start record
     * 
     * @return if return true, you can listener it by register IRecorderInfoCallBack
     * @see #setInfoCallback(IRecorderInfoCallBack)
     */
    public static boolean startRecord(String mp4FullPath) {
        // Records with no external audio input and a loop value of 1.0.
        return startRecord(mp4FullPath, "", 1.0D);
    }

    /**
     * A null or empty audioInput skips the format check. Otherwise the name must end in "mp4" or
     * "m4a", and the check is case-sensitive, so "a.MP4" is rejected.
     */
    public static boolean startRecord(String mp4FullPath, String audioInput, double audioLoop) {
        // support none,mp4,m4a
        if (!TextUtils.isEmpty(audioInput))
            if (!(audioInput.endsWith("mp4") || audioInput.endsWith("m4a"))) {
                Log.e("RecorderCore", "Audio format not support.");
                return false;
            }
        RecorderController.getInstance().startRecording(mp4FullPath, audioInput, audioLoop);
        // true only means the audio check passed and the controller was called. The controller's
        // own start result is not reflected here, so outcomes arrive through
        // IRecorderInfoCallBack.
        return true;
    }

    /**
     * 停止录像
     * 
     * @param stop 是否停止当前拍摄
     */
    public static void stopRecord(boolean stop) {
        if (stop)
            RecorderController.getInstance().cancelRecord();
        RecorderController.getInstance().stopRecording();
    }

    /**
     * @see #stopRecord(boolean)
     */
    public static void stopRecord() {
        RecorderController.getInstance().stopRecording();
    }

    /**
     * 切换前置后置摄像头
     * 
     * @return true swtich camera
     */
    public static boolean switchCamera() {
        return RecorderController.getInstance().switchCamera();
    }

    /**
     * 禁用手机旋转监听
     */
    public static void unableOrientation() {
        RecorderController.getInstance().setOrientationEnabled(false);
    }

    /**
     * unregister一切。
     *
     * @see #unregisterColorEffect(String)
     */
    public static boolean unregisterAllColorEffect() {
        return RecorderController.getInstance().clearPaths();
    }

    /**
     * release specified Index effect lutFile;
     *
     * @param key {@link #registerColorEffect(Context, String)} key
     */
    public static boolean unregisterColorEffect(String key) {
        return RecorderController.getInstance().removePath(key);
    }

    /**
     * 添加AE片段
     *
     * @param fraginfo 具体的ae信息结构体
     */

    public static RecorderAEFragmentCtrl addAEFragment(AEFragmentInfo fraginfo) {

        // Adds the fragment with null parameters.
        return addAEFragment(fraginfo, null);
    }

    public static RecorderAEFragmentCtrl addAEFragment(AEFragmentInfo fraginfo, RecorderAEFragmentCtrl.Parameters para) {

        return RecorderController.getInstance().createAEFragmentCtrl(fraginfo, para);

    }

}
