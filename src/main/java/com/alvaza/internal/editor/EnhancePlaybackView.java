/*
 * Plays a sorted list of media and audio objects on a GL surface through an EnhanceVideoEditor
 * that is built lazily. Media goes in through addMedia and setAudioObject. play, seekTo and
 * togglePlayback call startEditor, which builds an editor and wires in every stored listener and
 * setting. The editor's start callback runs onEditorStarted, which sets prepared and then applies
 * any pending seek, start or pause. The prepared, editorCreated and resetting flags are shared
 * state, changed under this object's monitor. Once the editor is prepared, media changes go
 * through applyMedia instead of addMedia, and progressRunnable keeps reporting position while
 * playback runs.
 */
package com.alvaza.internal.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ClipData2;
import com.alvaza.internal.editor.modal.ExtraFilter;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.Media;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.internal.view.GL2ViewBase;

import java.util.ArrayList;

/**
 * 播放查看支持编辑器。<br/>
 * 不支持背景自定义。
 */
public class EnhancePlaybackView extends GL2ViewBase implements EditorCallback {


    /**
     * 播放回调
     */

    public interface PlaybackListener {
        /**
         * 开始。
         *
         * @param playbackView EnhancePlaybackView
         */

        void onStart(EnhancePlaybackView playbackView);

        /**
         * 进度。
         *
         * @param playbackView EnhancePlaybackView
         * @param position     time in msec
         */

        void onProgress(EnhancePlaybackView playbackView, int position);

        /**
         * 结束。
         *
         * @param playbackView EnhancePlaybackView
         */

        void onStop(EnhancePlaybackView playbackView);

        /**
         * 异常状态。
         *
         * @param playbackView EnhancePlaybackView
         * @param errorType    错误类型
         * @param errorCode    errorCode
         * @return false代表未处理
         */

        boolean onError(EnhancePlaybackView playbackView, int errorType, int errorCode);
    }

    /**
     * Used only for audio focus, and only when requestAudioFocus is set.
     */
    private final AudioManager audioManager;
    /**
     * Kept apart from the editor so that each editor built by startEditor gets these sources
     * again; release and setAudioObject with isUpdate empty it.
     */
    private final ArrayList<AudioObject> audioObjects = new ArrayList<AudioObject>();
    private boolean autoRepeat;
    private EnhanceVideoEditor.DataListener audioDataListener;
    private boolean calcSquare = true;
    /**
     * editorCreated is true from a successful build until the start callback or an error. prepared
     * is true from onEditorStarted until releaseEditor. startEditor returns early while
     * editorCreated is set, so a second request does not rebuild.
     */
    private boolean editorCreated, prepared;
    /**
     * Set on error paths and cleared by releaseEditor; while set, onEditorCompleted skips its
     * final progress report.
     */
    protected boolean errored;
    /**
     * True only while releaseEditor runs; startEditor returns without building while it is set.
     */
    private boolean resetting;
    /**
     * 是否固定显示长宽比。
     */
    private float fixedAspectRatio = 0;

    /**
     * Passed to build; the setter's parameter calls it skipAspect.
     */
    private boolean keepAspect;

    private EnhanceVideoEditor editor;

    private SurfaceRenderer renderer;

    /**
     * Null until the first addMedia; release sets it back to null, after which startEditor does
     * nothing.
     */
    private EnhanceVideoEditor.SortedMediaList mediaObjects;

    /**
     * Passed to the editor as target height at build time; setMaximumWH clamps it to 172..7680.
     */
    private int maximumWH = 720;
    private boolean muted;
    /**
     * Set when play is asked for before the editor is ready; onEditorStarted consumes it and calls
     * play.
     */
    private boolean pendingStart;
    /**
     * Default of 640*640 pixels, per the getter's doc; passed to setRenderMode.
     */
    private int swDecoderSize = 409600;
    /**
     * -1 means no pending seek; seekTo before prepared stores the position here along with
     * seekFlags.
     */
    private int pendingSeekPosition = -1;
    private int seekFlags = 0;
    /**
     * Written only by togglePlayback and releaseEditor; when set, onEditorStarted pauses at
     * position 0 once the editor is ready.
     */
    private boolean paused;
    /**
     * Delay in ms between progress reports; at 16 that is about 62 reports a second.
     */
    private int progressDelayTime = 16;
    private boolean requestAudioFocus;
    /**
     * Filled in by eventListener; getEditorViewSize falls back to them.
     */
    protected int videoWidth, videoHeight;
    /**
     * Zero or less means defaultPreviewFrameRate is used.
     */
    private int previewFrameRate = 0; //预览帧率

    public EnhancePlaybackView(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    /**
     * @param context    Context
     * @param attrs      AttributeSet
     * @param multiFocus boolean
     */

    public EnhancePlaybackView(Context context, AttributeSet attrs, boolean multiFocus) {
        // multiFocus is forwarded to init as its stencil argument, which goes to configureEgl.
        super(context, attrs);

        // not in edit mode
        if (!isInEditMode()) {
            // init throws when AlvaZa is not initialized, so it is skipped in layout edit mode.
            // renderer stays null there, which is why renderer calls are null-checked.
            init(multiFocus, 16, 8);
        }

        // The typed getSystemService lookup needs Marshmallow or later; older systems use the
        // string key. Both return the AudioManager.
        audioManager = (AudioManager) (EditorUtils.isMarshmallowOrLater() ? context.getSystemService(AudioManager.class) : context.getSystemService(Context.AUDIO_SERVICE));
    }

    /**
     * Always clears the pending start, pending seek and pause (keepState true). total also drops
     * the listeners.
     */
    private void resetState(boolean total) {
        releaseEditor(total, true);
    }

    static int defaultPreviewFrameRate() {
        // 30 fps where EditorUtils reports high frame rate support, 20 otherwise.
        return EditorUtils.supportsHighFrameRate() ? 30 : 20;
    }

    /**
     * With keepState false, as startEditor passes, the pending start and seek survive the release,
     * so a request made just before a rebuild still applies once the new editor starts.
     */
    private void releaseEditor(boolean total, boolean keepState) {
        synchronized (this) {
            resetting = true;
            errored = false;

            if (keepState) {
                paused = false;
                pendingStart = false;
                pendingSeekPosition = -1;
            }
            if (editor != null) {
                // The editor is stopped only if it is playing, then reset and released in that
                // order.
                if (editor.isPlaying()) {
                    editor.stop();
                }
                editor.reset();
                editor.release();
                editor = null;

                // The editor is gone, so the progress loop stops, and both flags clear so the next
                // play or seekTo builds again.
                removeCallbacks(progressRunnable);
                prepared = false;
                editorCreated = false;
            }

            // Full teardown drops the progress runnable and every listener, so a later build has
            // nothing to report to.
            if (total) {
                progressRunnable = null;
                playbackListener = null;
                audioDataListener = null;
                extraDrawListener = null;
                mediaStatusListener = null;
                rendererStateListener = null;
                infoListener = null;
                EnhanceVideoEditor.trimMemory(5);
            }
            // Runs on every path: the screen-on hold and the audio focus are released even when
            // there was no editor.
            setKeepScreenOn(false);
            resetting = false;
            abandonFocus();
        }
    }

    /**
     * Does nothing and returns false until prepared. A ClipData2, or a VisualM without a group, is
     * first written into mediaObjects. A companion visual that has a group is dropped; otherwise
     * its tag is cleared. A clip with no companion uses its own visual and forces isMain to true.
     * If no old media is given, the list entry on ext's track is used. In any other case, an old
     * media on ext's own track is dropped. Example: applyClip(c, a) gives oldm=c and ext=null, so
     * the editor receives (c, null, null, false, a).
     */
    private synchronized boolean applyMedia(
            Media oldm, Media ext, VisualM ext2,
            boolean isMain, boolean append) {
        if (!prepared || editor == null || mediaObjects == null) {
            return false;
        }
        boolean flag = false;
        if (ext != null
                && (ext instanceof ClipData2
                || (ext instanceof VisualM && ((VisualM) ext).getGroup() == null))) {
            if (ext2 != null) {
                if (ext2.getGroup() != null) {
                    ext2 = null;
                } else {
                    ext2.clearTag();
                }
            }

            if (ext2 == null && ext instanceof ClipData2) {
                ext2 = ((ClipData2) ext).getVisual();
                isMain = true;
            }

            flag = true;
            mediaObjects.update(ext, ext2, isMain);
            if (oldm == null) {
                oldm = mediaObjects.findByTrack(ext.getTrack());
            }
        }

        if (!flag && oldm != null && ext != null
                && ext.getTrack() == oldm.getTrack()) {
            oldm = null;
        }

        boolean ret;
        // Captured before pausing, so the editor is restarted only if it was playing.
        final boolean active = editor.isPlaying();
        try {
            if (active) {
                editor.pause();
            }
            ret = editor.updateDataSource((M) oldm, (M) ext, ext2, isMain, append);
        } finally {
            // Sits in finally, so an old media on a different track leaves the list and a paused
            // editor restarts even if updateDataSource throws.
            if (flag) {
                if (oldm != null && oldm.getTrack() != ext.getTrack()) {
                    mediaObjects.removeMedia(oldm);
                }
            }
            if (active) {
                editor.start();
            }
        }

        return ret;
    }

    private boolean gainAudioFocus() {

        // Returns false without asking when requestAudioFocus is off; startPlayback ignores the
        // result.
        return requestAudioFocus
                && audioManager.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

    }

    /**
     * When prepared, play (which passes false) takes focus, holds the screen on, restarts the
     * progress loop, routes volume keys to music, and starts the editor if it is not playing. When
     * not prepared, it marks pendingStart and builds the editor, and onEditorStarted calls play
     * later. Exceptions are printed, not thrown.
     */
    private void startPlayback(boolean withoutFocus) {
        try {
            if (prepared && editor != null) {
                if (!withoutFocus) {
                    gainAudioFocus();
                    setKeepScreenOn(true);
                    // Removing before posting keeps a single progress loop alive.
                    removeCallbacks(progressRunnable);
                    postDelayed(progressRunnable, progressDelayTime);

                    setVolumeStream(AudioManager.STREAM_MUSIC);
                }

                if (!isPlaying()) {
                    editor.start();
                }
            } else {
                pendingStart = true;
                startEditor();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void abandonFocus() {
        if (requestAudioFocus) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * Only an Activity context can route the hardware volume keys; other contexts are left
     * unchanged.
     */
    private void setVolumeStream(int volumeStream) {
        Context context = getContext();
        if (context instanceof Activity) {
            ((Activity) context).setVolumeControlStream(volumeStream);
        }
    }

    /**
     * Builds only when media exists and no build or release is under way. An empty list reports
     * error -275 and does not build. Otherwise the old editor is released, keeping pending
     * requests, and a new one gets every stored listener and setting, the sorted media and the
     * retained audio objects. The editor counts as created but not prepared until its start
     * callback.
     */
    private synchronized void startEditor() {
        if (editorCreated || resetting) {
            return;
        }

        if (mediaObjects != null) {
            if (mediaObjects.size() <= 0) {
                editorCreated = false;
                errored = true;
                removeCallbacks(progressRunnable);
                if (playbackListener != null) {
                    playbackListener.onError(this, -275, 0);
                }
                return;
            }
            if (infoListener != null) {
                infoListener.onMessage(null, 2, 0, null);
            }
            releaseEditor(false, false);

            editor = new EnhanceVideoEditor();

            editor.setStartListener(startListener);

            editor.setEventListener(eventListener);

            editor.setPreparedListener(preparedListener);

            editor.setErrorListener(errorListener);

            editor.setMessageListener(infoListener);

            editor.setPositionListener(seekCompleteListener);

            editor.setSourceListener(mediaStatusListener);

            editor.setExtraDrawListener(extraDrawListener);
            editor.setExtraDrawEnabled(extraDrawEnabled);

            editor.setMuted(muted);

            editor.setDataListener(audioDataListener);

            // The list is sorted before the loop, so sources reach the editor in sorted order.
            EnhanceVideoEditor.sortMedia(mediaObjects);

            for (int i = 0; i < mediaObjects.size(); i++) {
                editor.addDataSource(mediaObjects.get(i));
            }

            for (AudioObject ao : audioObjects) {
                editor.addAudioSource(ao, false);
            }

            editor.setRenderer(renderer);

            editor.setTargetHeight(maximumWH);

            final int frameRate = getPreviewFrameRate();

            editor.setRenderMode(swDecoderSize);
            editor.setAutoRepeat(autoRepeat);
            // fixedAspectRatio, the frame rate, keepAspect and calcSquare are read only here, so
            // changing them later affects only the next build.
            editor.build(true, fixedAspectRatio, frameRate, keepAspect, false, isCalcSquare(), 0);

            editorCreated = true;
            prepared = false;
        }
    }

    /**
     * Stops the editor only when prepared. The progress loop, screen-on hold and volume routing
     * are reset either way; audio focus is kept.
     */
    public void stop() {
        if (prepared && editor != null) {
            editor.stop();
        }
        removeCallbacks(progressRunnable);

        setKeepScreenOn(false);

        setVolumeStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    public void play() {
        startPlayback(false);
    }


    /**
     * 释放编辑器及其数据，之后将可重新装载然后可播放。不会释放资源。
     * 不会移除Listener。
     */
    public void release() {
        // Media objects are released before the list is cleared and dropped, so addMedia must run
        // again before play can build an editor.
        if (mediaObjects != null) {
            mediaObjects.release();
            mediaObjects.clear();
            mediaObjects = null;
        }
        if (audioObjects != null) {
            audioObjects.clear();
        }
        removeCallbacks(progressRunnable);
        resetState(false);
    }


    public int addExtraFilter(ExtraFilter ef) {
        // Returns -4 unless an editor is prepared.
        if (!isPlayerActive()) {
            return -4;
        }
        return editor.addFilter(ef);
    }

    /**
     * @param previewFrameRate 值小于等于0时使用默认帧率
     * @return this
     * @see #defaultPreviewFrameRate()
     */
    public EnhancePlaybackView setPreviewFrameRate(int previewFrameRate) {
        // Read at the next build; a running editor keeps its frame rate.
        this.previewFrameRate = previewFrameRate;
        return this;
    }

    /**
     * 尝试播放到指定位置
     *
     * @param msec  时间
     * @param flags seek标志
     */

    public void seekTo(int msec, int flags) {
        // Before prepared this starts a build and stores the seek, which onEditorStarted applies.
        if (!prepared) {
            startEditor();
            pendingSeekPosition = msec;
            seekFlags = flags;
            return;
        }
        if (editor != null) {
            editor.seekTo(msec, flags);
        }
    }

    /**
     * 播放完成。
     *
     * @param mp EnhanceVideoEditor
     */

    protected void onEditorCompleted(EnhanceVideoEditor mp) {
        if (playbackListener != null) {
            if (!errored) {
                // The final progress equals the duration, so a listener sees the end position
                // before onStop; this is skipped after an error.
                playbackListener.onProgress(this, getDuration());
            }
            playbackListener.onStop(this);
        }
        removeCallbacks(progressRunnable);
        setVolumeStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    /**
     * Reports the position and reposts itself only while playing and a listener is set, so the
     * loop ends by itself once playback halts.
     */
    private Runnable progressRunnable = new Runnable() {
        public void run() {
            if (playbackListener != null) {
                playbackListener.onProgress(EnhancePlaybackView.this, getCurrentPosition());
                if (isPlaying()) {
                    postDelayed(this, progressDelayTime);
                }
            }
        }
    };


    /**
     * 是否静音。
     */
    public void setMuted(boolean on) {
        // Stored so that an editor built later starts with the same mute state.
        muted = on;
        if (editor != null) {
            editor.setMuted(on);
        }
    }

    @Override
    protected void init(boolean stencil, int majorVersion, int minorVersion) {
        if (!EnhanceVideoEditor.isInitialized()) {
            throw new IllegalStateException("AlvaZa not initialized!");
        }
        setEGLContextClientVersion(3);
        configureEgl(stencil, majorVersion, minorVersion);
        renderer = new SurfaceRenderer(this);
        renderer.setFrameCallback(new SurfaceRenderer.FrameCallback() {
            @Override
            public void onFrame(SurfaceRenderer renderer2, int event, int event2, Object obj) {
                if (infoListener != null) {
                    switch (event) {
                        case 1:
                            infoListener.onMessage(editor,
                                    3, event2, obj);
                            break;
                        case 2:
                            infoListener.onMessage(editor,
                                    4, event2, obj);
                            break;
                    }
                }
            }
        });
        renderer.setRendererListener(rendererStateListener);
        super.setRenderer(renderer);
    }


    public boolean isCalcSquare() {
        return calcSquare;
    }

    /**
     * refresh only redraws once prepared; true means the renderer accepted the viewport.
     */
    public boolean setViewport(final int x, final int y, float scale) {
        if (renderer != null) {
            renderer.setViewport(x, y, scale);
            refresh();
            return true;
        }
        return false;
    }

    /**
     * 添加音频对象。可以为空，表示清除。
     *
     * @param ao       音频对象。
     * @param isUpdate true表示清除旧的，设置新的（如果不为空)。
     * @return 成功添加。
     */

    public synchronized boolean setAudioObject(AudioObject ao, boolean isUpdate) {
        if (isUpdate) {
            if (mediaObjects != null) {
                // Matches are collected first so that nothing is removed from mediaObjects while
                // it is being iterated.
                ArrayList<Media> al = new ArrayList<Media>();
                for (Media t2 : mediaObjects) {
                    if (t2 instanceof AudioObject) {
                        al.add(t2);
                    }
                }
                for (Media t2 : al) {
                    mediaObjects.removeMedia(t2);
                }
            }
            if (audioObjects != null) {
                audioObjects.clear();
            }
        }
        if (ao != null && audioObjects != null) {
            audioObjects.add(ao);
        }
        if (editor != null) {
            return editor.addAudioSource(ao, false);
        }
        return false;
    }

    public synchronized boolean addMedia(Media newMedia) {
        // Only accepted before prepared; later changes must go through addClip or addVisual, which
        // use applyMedia.
        if (prepared || newMedia == null) {
            return false;
        }
        if (mediaObjects == null) {
            mediaObjects = new EnhanceVideoEditor.SortedMediaList();
        }
        return mediaObjects.addMedia(newMedia);
    }

    /**
     * 添加或者更新Clip
     *
     * @param newData 源文件。
     * @param render  渲染。
     * @param isMain  是否主文件。
     * @return true 表示成功。
     * @see #applyMedia
     */

    public boolean addClip(ClipData2 newData, VisualM render, boolean isMain,
                           boolean render_must) {
        // render_must is passed as applyMedia's append argument.
        return applyMedia(null, newData, render, isMain, render_must);
    }

    /**
     * 同{@link #addClip(ClipData2, VisualM, boolean, boolean)}，不指定渲染，非主文件。
     *
     * @param newData 源文件。
     * @param isMain  传递给最后一个参数。
     * @return true 表示成功。
     * @see #applyMedia
     */

    public boolean addClip(ClipData2 newData, boolean isMain) {
        // isMain goes to the last (append) argument, while the main flag is false.
        return addClip(newData, null, false, isMain);
    }

    /**
     * 以该Clip作为旧介质提交给编辑器。
     *
     * @param clip   Clip。
     * @param append 传递给编辑器。
     * @return true 表示成功。
     */
    public boolean applyClip(ClipData2 clip, boolean append) {
        // clip is the old media with no new one, so the editor gets (clip, null, null, false,
        // append).
        return applyMedia(clip, null, null, false, append);
    }

    /**
     * @param skipAspect 跳过设置视频长宽比。
     */
    public EnhancePlaybackView setKeepAspect(boolean skipAspect) {
        keepAspect = skipAspect;
        return this;
    }

    /**
     * 切换渲染组件。
     *
     * @param newData  渲染组件。
     * @param reserved 配合使用的渲染组件，可为null。
     * @param isMain   是否为主文件所表示的渲染。
     * @return true表示提交成功。
     */

    public boolean addVisual(VisualM newData, VisualM reserved, boolean isMain, boolean part_use) {
        // part_use is passed as append.
        return applyMedia(null, newData, reserved, isMain, part_use);
    }

    /**
     * 以该渲染组件作为旧介质提交给编辑器。
     *
     * @param newData  渲染组件。
     * @param part_use 传递给编辑器。
     * @return true表示提交成功。
     */

    public boolean addVisual(VisualM newData, boolean part_use) {
        // newData goes in as the old media, with nothing new, as in applyClip.
        return applyMedia(newData, null, null, false, part_use);
    }

    /**
     * 释放资源。
     */
    public void destroy() {
        // stop and release keep listeners; resetState(true) then drops them and the progress
        // runnable. With the renderer null, the renderer-backed setters become no-ops.
        stop();
        release();
        resetState(true);
        renderer = null;
    }

    public boolean isPlaying() {
        if (editor != null) {
            return editor.isPlaying();
        }
        return false;
    }

    /**
     * 必要时可调用此方法来强制刷新界面。
     *
     * @return true表示执行了刷新
     */

    public boolean refresh() {
        if (prepared && editor != null) {
            return editor.refresh();
        }
        return false;
    }

    @Override
    protected void finalize() throws Throwable {
        // Runtime exceptions from destroy are swallowed so that super.finalize still runs.
        try {
            destroy();
        } catch (RuntimeException e) {
        } finally {
            super.finalize();
        }
    }

    public boolean getAutoRepeat() {
        return autoRepeat;
    }

    public int getCurrentPosition() {
        // Reports 0 until the editor is prepared, unlike getDuration, which only needs an editor.
        if (prepared && editor != null) {
            return editor.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (editor != null) {
            return editor.getDuration();
        }
        return 0;
    }

    /**
     * 获取当前编辑器。
     *
     * @return 编辑器。
     */
    public EnhanceVideoEditor getEditor() {
        return editor;
    }

    /**
     * Falls back to the size reported by eventListener when the renderer has no frame size yet;
     * null without a renderer.
     */
    public EnhanceVideoEditor.Size getEditorViewSize() {
        if (renderer != null) {
            EnhanceVideoEditor.Size s = renderer.getFrameSize();
            if (s == null) {
                s = new EnhanceVideoEditor.Size(videoWidth, videoHeight);
            }
            return s;
        }
        return null;
    }

    public int getGetProgressDelayTime() {
        return progressDelayTime;
    }

    /**
     * 获取最大长或者宽。
     */
    public int getMaximumWH() {
        return maximumWH;
    }

    public Point getPosition() {
        if (renderer != null) {
            return renderer.getContentPosition();
        }
        return null;
    }

    /**
     * 获取当前的播放预览帧率
     *
     * @return 当前的播放预览帧率
     */
    public int getPreviewFrameRate() {
        // Example: 0 or -5 gives 30 or 20, depending on the device; 24 gives 24.
        return previewFrameRate <= 0 ? defaultPreviewFrameRate() : previewFrameRate;
    }

    /**
     * 获取软解码尺寸。单位像素 默认 640*640。尺寸取决于硬件性能。不建议设置过高。会造成卡顿、发热等。
     */
    public int getSWDecoderSize() {
        return swDecoderSize;
    }

    /**
     * 与{@link #getEditor()}相同。
     */
    public EnhanceVideoEditor getVideoEditor() {
        return getEditor();
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * On a prepared editor this only pauses and never resumes; play resumes. Before prepared it
     * starts a build and records paused=true, so onEditorStarted seeks to 0 and calls this again,
     * which pauses and clears paused.
     */
    public void togglePlayback() {
        boolean tmp;
        if (!prepared) {
            startEditor();
            tmp = true;
        } else if (editor != null) {
            editor.pause();
            removeCallbacks(progressRunnable);
            setKeepScreenOn(tmp = false);
        } else {
            tmp = paused;
        }
        paused = tmp;
    }

    /**
     * 是否开启镜像。
     *
     * @param mirror 是否镜像
     */
    public void setMirror(boolean mirror) {
        if (renderer != null) {
            renderer.setMirror(mirror);
            refresh();
        }
    }

    public boolean isPlayerActive() {
        // Both checks are needed: prepared alone can be true before onEditorStarted's callers see
        // the editor field cleared by a release.
        return prepared && editor != null;
    }

    /**
     * 设置音频数据回调。
     *
     * @param l 回调接口。
     */
    public void setAudioDataCallbackListener(EnhanceVideoEditor.DataListener l) {
        audioDataListener = l;
        if (editor != null) {
            editor.setDataListener(l);
        }
    }

    /**
     * 是否循环。
     *
     * @param on 是否循环。
     */
    public void setAutoRepeat(boolean on) {
        // Pushed at once only to a prepared editor; otherwise the build picks it up.
        autoRepeat = on;
        if (prepared && editor != null) {
            editor.setAutoRepeat(on);
        }
    }

    /**
     * 背景色 和控件区域色。
     *
     * @param aColor 区域色。
     * @see #setViewBackgroundColor(int)
     */

    @Override
    public void setBackgroundColor(int aColor) {
        // Sets the renderer's border color, not the view background; setViewBackgroundColor
        // changes the view's own background.
        if (renderer != null) {
            renderer.setBorderColor(aColor);
        }
    }

    /**
     * Left empty: drawable backgrounds are ignored on this view.
     */
    @Override
    public void setBackground(Drawable b) {
    }

    public void setCalcSquare(boolean name) {
        this.calcSquare = name;
    }

    private EnhanceVideoEditor.ExtraDrawListener extraDrawListener;
    private boolean extraDrawEnabled;

    @Override
    public void setExtraDrawEnabled(boolean enabled) {
        // Pushed to a live editor at once and also read at the next build.
        extraDrawEnabled = enabled;
        if (editor != null) {
            editor.setExtraDrawEnabled(enabled);
        }
    }

    @Override
    public void setExtraDrawListener(EnhanceVideoEditor.ExtraDrawListener onExtraDrawListener) {
        // Only stored; it reaches an editor at the next startEditor.
        extraDrawListener = onExtraDrawListener;
    }

    /**
     * 设置固定长宽比。
     *
     * @param ratio 长宽比。
     */
    public void setFixedAspectRatio(float ratio) {
        fixedAspectRatio = ratio;
    }

    /**
     * 设置对齐模式。
     *
     * @param mode 显示布局对齐模式。
     */
    public void setLayoutMode(int mode) {
        if (renderer != null) {
            renderer.setLayoutMode(mode);
        }
    }

    /**
     * 可以设定计算形状时的分辨率，限制在172到7680之间
     *
     * @param maxValue 分辨率
     */
    public void setMaximumWH(int maxValue) {
        // Example: 100 becomes 172, 8000 becomes 7680, and 1080 stays. The renderer is updated at
        // once; the editor's target height changes at the next build.
        maxValue = Math.max(172, Math.min(7680, maxValue));
        maximumWH = maxValue;

        if (renderer != null) {
            renderer.setMaxSize(maxValue);
        }
    }

    private EnhanceVideoEditor.SourceListener mediaStatusListener;

    protected EnhancePlaybackView.PlaybackListener playbackListener;

    public void setMediaObjectStatusUpdatedListener(EnhanceVideoEditor.SourceListener l) {
        // Like the info and seek listeners, this is handed to the editor only at the next build.
        mediaStatusListener = l;
    }

    private EnhanceVideoEditor.MessageListener infoListener;

    public void setOnInfoListener(EnhanceVideoEditor.MessageListener infoListener) {
        // Also read directly by the renderer frame callback and by startEditor.
        this.infoListener = infoListener;
    }

    public void setOnPlaybackListener(EnhancePlaybackView.PlaybackListener playbackListener) {
        // Read at the time of each call, so it takes effect at once.
        this.playbackListener = playbackListener;
    }

    private EnhanceVideoEditor.PositionListener seekCompleteListener;

    public void setOnSeekCompleteListener(EnhanceVideoEditor.PositionListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    private SurfaceRenderer.RendererListener rendererStateListener;

    public void setRendererStateListener(SurfaceRenderer.RendererListener l) {
        rendererStateListener = l;

        if (renderer != null) {
            renderer.setRendererListener(rendererStateListener);
        }
    }

    /**
     * 启动后是否抢占音频焦点。默认不抢占。
     *
     * @param can 是否可抢占。
     */
    public void setRequestAudioFocus(boolean can) {
        // Read each time focus is requested or abandoned.
        requestAudioFocus = can;
    }

    /**
     * 设置软解码尺寸。单位像素 如果在ui线程启动编辑器，建议放到子线程。
     */
    public void setSWDecoderSize(int size) {
        // Pushed to any existing editor, prepared or not.
        swDecoderSize = size;
        if (editor != null) {
            editor.setRenderMode(swDecoderSize);
        }
    }


    /**
     * 背景色。与控件颜色分离。
     *
     * @param aColor
     * @see #setBackgroundColor(int)
     */
    public void setViewBackgroundColor(int aColor) {
        // The view background and the renderer background get the same color.
        super.setBackgroundColor(aColor);
        if (renderer != null) {
            renderer.setBackgroundColor(aColor);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Redraws the current frame on the new surface; this does not wait for prepared.
        super.surfaceCreated(holder);
        if (editor != null) {
            editor.refresh();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        // Playback is paused before the renderer is marked destroyed and the surface is torn down;
        // nothing here resumes it.
        if (editor != null && editor.isPlaying()) {
            editor.pause();
        }
        if (renderer != null) {
            renderer.markDestroyed(true);
        }
        super.surfaceDestroyed(arg0);
    }

    /**
     * 手动请求渲染。
     */
    public void redraw() {
        if (renderer != null) {
            renderer.refreshFrame();
            refresh();
        }
    }

    /**
     * 准备完毕。开始播放。
     *
     * @param mp EnhanceVideoEditor
     */

    protected void onEditorStarted(EnhanceVideoEditor mp) {
        // A pending seek wins: the view seeks there and clears paused. Otherwise, with no pause or
        // start pending, it seeks to 0. Example: seekTo(5000, f) called before prepared seeks to
        // 5000 here and starts playback only if play was also called. onStart fires last, after
        // these steps.
        synchronized (this) {
            prepared = true;
            editorCreated = false;
            if (pendingSeekPosition >= 0) {
                seekTo(pendingSeekPosition, seekFlags);
                pendingSeekPosition = -1;
                seekFlags = 0;
                paused = false;
            } else if (!paused && !pendingStart) {
                seekTo(0, 0);
            }
            if (pendingStart) {
                pendingStart = false;
                play();
            }
            if (paused) {
                seekTo(0, 0);
                togglePlayback();
            }
            if (playbackListener != null) {
                playbackListener.onStart(this);
            }
        }
    }


    /**
     * Stores the decoded size and sets the renderer aspect to width/height, e.g. 1920x1080 gives
     * about 1.78.
     */
    private EnhanceVideoEditor.EventListener eventListener = new EnhanceVideoEditor.EventListener() {
        @Override
        public void onEvent(EnhanceVideoEditor enhanceVideoEditor, int width, int height) {
            videoWidth = width;
            videoHeight = height;
            if (renderer != null) {
                renderer.setAspectRatio((float) videoWidth / videoHeight);
            }
        }
    };
    /**
     * The editor's prepared callback runs the completion path, which sends the final progress and
     * onStop.
     */
    private EnhanceVideoEditor.PreparedListener preparedListener

            = new EnhanceVideoEditor.PreparedListener() {

        @Override
        public void onPrepared(EnhanceVideoEditor mp) {
            onEditorCompleted(mp);
        }
    };
    private EnhanceVideoEditor.StartListener startListener

            = new EnhanceVideoEditor.StartListener() {
        @Override
        public void onStart(EnhanceVideoEditor mp) {
            onEditorStarted(mp);
        }
    };
    /**
     * Clears editorCreated so that a later request can rebuild, marks errored, and stops the
     * progress loop. Returns the listener's handled flag, or false when no listener is set.
     */
    private EnhanceVideoEditor.ErrorListener errorListener

            = new EnhanceVideoEditor.ErrorListener() {
        @Override
        public boolean onError(EnhanceVideoEditor mp, int errorType,
                               int errorCode) {
            editorCreated = false;
            errored = true;
            removeCallbacks(progressRunnable);
            if (playbackListener != null) {
                return playbackListener.onError(EnhancePlaybackView.this, errorType,
                        errorCode);
            }
            return false;
        }
    };
    /**
     * Permanent loss pauses playback if it is running and gives up the focus. Transient loss only
     * pauses. Gain and ducking do nothing, so regaining focus does not resume playback.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener

            = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    if (isPlaying()) {
                        togglePlayback();
                    }
                    abandonFocus();

                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case 0:
                    if (isPlaying()) {
                        togglePlayback();

                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

                    break;
            }
        }

    };

}
