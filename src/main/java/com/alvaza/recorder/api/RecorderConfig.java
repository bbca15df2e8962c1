/*
 * Holds the recorder settings: camera choice, beautify, preview flags, exposure, and nested audio
 * and video encoding configurations. Both constructors run setDefault, which builds new
 * AudioConfiguration and VideoConfiguration objects and resets most flags. The video size,
 * bitrate, frame rate and key frame accessors read and write the nested VideoConfiguration
 * directly, so they rely on setDefault having created it. Setters mostly return this so calls can
 * be chained. applyChange copies another config into this one and rebuilds the nested
 * configurations from their getState snapshots.
 */
package com.alvaza.recorder.api;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.recorder.modal.VideoConfiguration;
import com.alvaza.recorder.modal.AudioConfiguration;

import java.io.Serializable;

public class RecorderConfig implements Serializable {


    private boolean beautify = true;// 是否开启美颜

    private boolean lowPreview = false;
    private boolean frontMirror = true;// 前置摄像头是否开启镜像
    private boolean hwEnabled = true;// 默认开启硬编

    /**
     * Changed only through setBufferTime, setDefault or applyChange, so it stays positive.
     */
    private int bufferTime = 3000;// 音频缓存时间 ms

    private boolean front = true;// 默认前置
    private int beautifyLevel = 3;// 美颜等级
    private boolean autoFocus = false; // 是否自动对焦
    private boolean autoFocusRecording = false; // 拍摄状态下是否自动对焦
    private boolean zOrderOnTop = true; // 控制preview的显示位置（是否在窗口的顶部）
    private boolean zOrderMediaOverlay = true;
    private AudioConfiguration audioConfig;// 音频编码配置
    private VideoConfiguration videoConfiguration;// 视频编码配置
    /**
     * Starts at Integer.MAX_VALUE; setDefault leaves it alone and applyChange copies it unchanged.
     */
    private int exposureCompensation = Integer.MAX_VALUE;

    /**
     * The initializer gives false, but every constructor calls setDefault, which sets it to true.
     * A new instance therefore reports true.
     */
    private boolean videoStabilization;

    private boolean recordingHint;

    /**
     * setDefault does not reset this value, so a value set before setDefault survives it.
     */
    private int previewFrameRate = 30;

    private boolean cameraAutoClip = true;

    /**
     * 模拟录制速度，便于模拟测试续拍，慢动作等效果
     */
    private boolean simulateRecord = false;


    /**
     * setDefault does not reset this, so a chosen mode survives a later setDefault call.
     */
    private AspectRatioFitMode aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING;

    /**
     * 获取视频宽高适配模式
     */
    public AspectRatioFitMode getAspectRatioFitMode() {
        return aspectRatioFitMode;
    }

    protected AudioConfiguration getAudioConfig() {
        return audioConfig;
    }

    public int getBeautifyLevel() {
        return beautifyLevel;
    }

    public int getBufferTime() {
        return bufferTime;
    }

    /**
     * 获取当前曝光补偿
     *
     * @return 曝光补偿值
     */
    public int getExposureCompensation() {
        return exposureCompensation;
    }

    public int getKeyFrameTime() {
        // Reads from the nested VideoConfiguration. setDefault has always created it by the time a
        // constructor returns.
        return videoConfiguration.getKeyFrameTime();
    }

    /**
     * 获取预览帧率
     */
    public int getPreviewFrameRate() {
        return previewFrameRate;
    }

    public int getVideoBitrate() {
        return videoConfiguration.getBitrate();
    }

    protected VideoConfiguration getVideoConfiguration() {
        return videoConfiguration;
    }

    public int getVideoFrameRate() {
        return videoConfiguration.getFrameRate();
    }

    public int getVideoHeight() {
        return videoConfiguration.getHeight();
    }

    public int getVideoWidth() {
        return videoConfiguration.getWidth();
    }

    public boolean getZOrderMediaOverlay() {
        return zOrderMediaOverlay;
    }

    public boolean getZOrderOnTop() {
        return zOrderOnTop;
    }

    public boolean isEnableAutoFocus() {
        return autoFocus;
    }

    public boolean isEnableAutoFocusRecording() {
        return autoFocusRecording;
    }

    public boolean isEnableBeautify() {
        return beautify;
    }

    /**
     * 使用CameraAutoClip是否开启
     */
    public boolean isEnableCameraAutoClip() {
        return cameraAutoClip;
    }

    public boolean isEnableFront() {
        return front;
    }

    public boolean isEnableFrontMirror() {
        return frontMirror;
    }

    public boolean isEnableHW() {
        return hwEnabled;
    }

    /**
     * @return 是否开启低功耗预览
     */
    public boolean isEnableLowPreview() {
        return lowPreview;
    }

    public boolean isEnableRecordingHint() {
        return recordingHint;
    }

    /**
     * 开启模拟录制
     */
    public boolean isEnableSimulateRecord() {
        return simulateRecord;
    }

    public boolean isToggleVideoStabilization() {
        return videoStabilization;
    }

    /**
     * 视频宽高适配模式,如要更改，需要在录制之前调用
     *
     * @see AspectRatioFitMode
     */
    public RecorderConfig setAspectRatioFitMode(AspectRatioFitMode aspectRatioFitMode) {
        this.aspectRatioFitMode = aspectRatioFitMode;
        return this;
    }

    public RecorderConfig setAudioEncodingParameters(int channel, int rate, int bitrate) {
        // Does nothing when audioConfig is null. After construction it is never null, since
        // setDefault assigns it and applyChange only replaces it with a non-null copy. Sample bits
        // are not touched here and keep the 16 set by setDefault.
        if (audioConfig != null) {
            audioConfig.setChannelCount(channel);
            audioConfig.setSampleRate(rate);
            audioConfig.setBitrate(bitrate);
        }
        return this;
    }

    /**
     * No range check; the level is stored as given.
     */
    public RecorderConfig setBeauitifyLevel(int level) {
        beautifyLevel = level;
        return this;
    }

    /**
     * 录音音频buffer时间(ms)
     *
     * @param bufferTime 缓存时间(ms)
     */
    public void setBufferTime(int bufferTime) {
        // Non-positive values are ignored, e.g. setBufferTime(0) keeps the previous 3000.
        if (bufferTime > 0)
            this.bufferTime = bufferTime;

    }

    /**
     * 设置参数成默认值
     */
    public RecorderConfig setDefault(boolean isPad) {
        // Replaces both nested configurations with new objects. Any earlier setKeyFrameTime,
        // setVideoBitrate, setVideoFrameRate, setVideoSize or setAudioEncodingParameters is
        // discarded, so those calls must come after this one. frontMirror, exposureCompensation,
        // previewFrameRate, simulateRecord and aspectRatioFitMode are not reset.
        audioConfig = new AudioConfiguration();
        audioConfig.applyDefaults();
        // applyDefaults runs first so that these explicit values override it: 44100 Hz, 16-bit,
        // mono, and a bitrate of 64 * 1024 = 65536.
        audioConfig.setSampleRate(44100);
        audioConfig.setSampleBits(16);
        audioConfig.setBitrate(64 * 1024);
        audioConfig.setChannelCount(1);
        bufferTime = 3000;// 3s
        front = true;
        beautifyLevel = 3;// 美颜等级
        // isPad is forwarded only to the video defaults; audio defaults do not depend on it.
        videoConfiguration = new VideoConfiguration();
        videoConfiguration.applyDefaults(isPad);
        hwEnabled = CoreUtils.hasJELLY_BEAN_MR2();// api<18 关闭
        beautify = true;// 默认开启美颜
        front = true;// 默认前置
        lowPreview = false;
        recordingHint = false;
        autoFocus = false;
        autoFocusRecording = false;
        zOrderOnTop = true;
        zOrderMediaOverlay = true;
        videoStabilization = true;
        cameraAutoClip = true;
        return this;
    }

    @Deprecated
    public RecorderConfig setEnableAutoFocus(boolean enable) {
        autoFocus = enable;
        return this;
    }

    @Deprecated
    public RecorderConfig setEnableAutoFocusRecording(boolean enable) {
        autoFocusRecording = enable;
        return this;
    }

    /**
     * 是否开启美颜
     */
    public RecorderConfig setEnableBeautify(boolean enable) {
        beautify = enable;
        return this;
    }

    /**
     * 是否开启CameraAutoClip
     */
    public RecorderConfig setEnableCameraAutoClip(boolean enable) {
        cameraAutoClip = enable;
        return this;
    }

    public RecorderConfig setEnableFront(boolean enable) {
        front = enable;
        return this;
    }

    @Deprecated
    public RecorderConfig setEnableFrontMirror(boolean enable) {
        frontMirror = enable;
        return this;
    }

    /**
     * 是否开启硬编.
     */
    public RecorderConfig setEnableHW(boolean enable) {
        hwEnabled = enable;
        return this;
    }

    @Deprecated
    public RecorderConfig setEnableLowPreview(boolean enable) {
        lowPreview = enable;
        return this;
    }

    /**
     * 设置RecordingHint参数
     */
    public RecorderConfig setEnableRecordingHint(boolean enable) {
        recordingHint = enable;
        return this;
    }

    /**
     * 开启模拟录制
     */
    public RecorderConfig setEnableSimulateRecord(boolean enable) {
        simulateRecord = enable;
        return this;
    }

    /**
     * 设置曝光补偿
     */
    public RecorderConfig setExposureCompensation(int exposureCompensation) {
        this.exposureCompensation = exposureCompensation;
        return this;
    }

    /**
     * 关键帧(设置一个关键frame的间隔)
     *
     * @param keyFrameTime 关键帧间隔
     */
    public RecorderConfig setKeyFrameTime(int keyFrameTime) {
        // Stored in the nested VideoConfiguration rather than in a field of this class, so a later
        // setDefault loses it.
        this.videoConfiguration.setKeyFrameTime(keyFrameTime);
        return this;
    }

    /**
     * 设置预览帧率
     */
    public RecorderConfig setPreviewFrameRate(int previewFrameRate) {
        this.previewFrameRate = previewFrameRate;
        return this;
    }

    /**
     * 开启视频稳定
     */
    public RecorderConfig setToggleVideoStabilization(boolean videoStabilization) {
        this.videoStabilization = videoStabilization;
        return this;
    }

    /**
     * 视频比特率(设置视频编码码率)
     *
     * @param bitrate get(500*1024) 代表码率500K
     */
    public RecorderConfig setVideoBitrate(int bitrate) {
        // Written into the nested VideoConfiguration; the same ordering rule as setKeyFrameTime
        // applies.
        this.videoConfiguration.setBitrate(bitrate);
        return this;
    }

    /**
     * 设置添加视频帧率(设置视频编码帧率)
     *
     * @param frameRate get（15）代表15帧
     */
    public RecorderConfig setVideoFrameRate(int frameRate) {
        this.videoConfiguration.setFrameRate(frameRate);
        return this;
    }

    /**
     * 设置录制尺寸。
     *
     * @param w 例如(480 或 720)
     * @param h (640 或 720)
     */
    public RecorderConfig setVideoSize(int w, int h) {
        // Both dimensions go to VideoConfiguration.setSize in one call; any check on them happens
        // there.
        this.videoConfiguration.setSize(w, h);
        return this;
    }


    public RecorderConfig setZOrderMediaOverlay(boolean zOrderMediaOverlay) {
        this.zOrderMediaOverlay = zOrderMediaOverlay;
        return this;
    }

    public RecorderConfig setZOrderOnTop(boolean zOrderOnTop) {
        this.zOrderOnTop = zOrderOnTop;
        return this;
    }

    /**
     * isPad only affects the video defaults chosen in setDefault.
     */
    public RecorderConfig(boolean isPad) {
        super();
        setDefault(isPad);
    }

    /**
     * The nested configurations are rebuilt from getState snapshots, so this instance does not
     * keep references to the source's nested objects. When a source configuration is null, this
     * instance keeps its own.
     */
    protected void applyChange(RecorderConfig config) {
        if (config.audioConfig != null)
            this.audioConfig = new AudioConfiguration(config.audioConfig.getState());
        if (config.videoConfiguration != null)
            this.videoConfiguration = new VideoConfiguration(config.videoConfiguration.getState());
        // Assigned directly, while most other fields go through their setters. All of those
        // setters store the value unchanged except setBufferTime.
        this.hwEnabled = config.isEnableHW();
        // Goes through setBufferTime, so a non-positive value would leave the current buffer time
        // in place.
        this.setBufferTime(config.bufferTime);
        this.setEnableBeautify(config.isEnableBeautify());
        this.setBeauitifyLevel(config.getBeautifyLevel());
        this.setEnableFront(config.isEnableFront());

        // Must run after the rebuild above, so that the camera facing flag reaches the
        // VideoConfiguration now in use rather than a replaced one.
        this.getVideoConfiguration().setFront(config.isEnableFront());
        this.setEnableFrontMirror(config.frontMirror);
        this.setEnableLowPreview(config.lowPreview);
        this.setEnableRecordingHint(config.recordingHint);
        this.setEnableAutoFocus(config.autoFocus);
        this.setEnableAutoFocusRecording(config.autoFocusRecording);
        this.setZOrderOnTop(config.zOrderOnTop);
        this.setZOrderMediaOverlay(config.zOrderMediaOverlay);
        this.setToggleVideoStabilization(config.videoStabilization);
        this.setExposureCompensation(config.exposureCompensation);
        this.setEnableCameraAutoClip(config.cameraAutoClip);
        this.setEnableSimulateRecord(config.simulateRecord);
        // previewFrameRate and aspectRatioFitMode are copied directly; they are outside what
        // setDefault resets.
        this.previewFrameRate = config.previewFrameRate;
        this.aspectRatioFitMode = config.getAspectRatioFitMode();
    }

    /**
     * Same as RecorderConfig(false): the video defaults use the non-pad profile.
     */
    public RecorderConfig() {
        this(false);
    }
}
