/*
 * Collects scenes, music, effects, AE fragments, custom draws, picture-in-picture and overlay
 * media, watermarks and a trailer, then turns them into a render description either for live
 * preview (build, then setupPreview on a VirtualVideoView) or for an EnhanceVideoEditor (export
 * and getSnapshot, through buildEditor). Both routes first ask AEFragmentBinder.loadFragment for
 * the MV; a true return continues on the calling thread, a false one continues from onLoad after
 * the MV fragment is added as an independent all-scene fragment. The build order is: output size,
 * scene visuals from VisualBuilder, background layers prepended, per-scene AE fragments rebuilt,
 * the custom draw layer, then SceneBuilder adds effects, filters and audio. The playbackStarted
 * flag makes export refuse an instance already built for preview, and clearAll releases everything
 * so the object can be filled again.
 */
package com.alvaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.alvaza.annotation.Option;
import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.exception.SnapshotOnMainThreadException;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.internal.editor.EditorCallback;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MediaConfig;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.listener.ExportListener;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BaseVisualFilterConfig;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Particle;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.models.WatermarkBuilder;
import com.alvaza.models.WatermarkEx;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.models.internal.AEFragmentTimeLine;
import com.alvaza.models.internal.EffectResource;
import com.alvaza.models.internal.FragmentTimeLine;
import com.alvaza.models.internal.MusicReverbConfig;
import com.alvaza.utils.Log;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.FileCacheManager;
import com.alvaza.utils.internal.SceneBuilder;
import com.alvaza.utils.internal.ExportHelper;
import com.alvaza.utils.internal.AEFragmentBinder;
import com.alvaza.utils.internal.TimelineSyncer;
import com.alvaza.utils.internal.MusicFilterHelper;
import com.alvaza.utils.internal.ClipUtils;
import com.alvaza.utils.internal.VirtualUtils;
import com.alvaza.utils.internal.MediaBinder;
import com.alvaza.utils.internal.playback.VideoPlaybackManager;
import com.alvaza.utils.internal.VisualBuilder;
import com.alvaza.utils.internal.SceneEditor;
import com.alvaza.utils.internal.CanvasDrawHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频虚拟处理，支持视频的缩略图、预览、时间特效、滤镜、配音等。
 */
public final class VirtualVideo extends BaseVirtual<VideoPlaybackManager, MediaObject> {

    public static final float CAPTION_STATIC_SHOW_MIN_DURATION = 2.0F;

    /**
     * 用于{@link #getMediaInfo(String, VideoConfig)}判断媒体是否全部关键帧
     */
    public static int RESULT_SUCCESS_AND_ALL_KEY_FRAMES = 2;

    /**
     * Clip templates from getClipData, refilled by setupPreview and released one by one in
     * clearAll before the list is emptied.
     */
    private List<T> sceneTemplates = new ArrayList<>();
    /**
     * 是否已用于预览播放
     */
    private boolean playbackStarted;
    /**
     * 自定义绘制对象
     */
    @Deprecated
    private List<CustomDrawObject> customDraws = new ArrayList<>();
    /**
     * The one custom draw layer made by buildCustomDrawLayer when there are fragments or custom
     * draw objects, otherwise null. Its duration also sets where end media is placed in
     * buildEditor, and applyCustomDrawFilters pushes filter changes into it.
     */
    private CustomDrawM customDraw;
    /**
     * Visual list of the current preview, made new in setupPreview and shared with SceneEditor, so
     * scene edits after build work on this list.
     */
    private List<VisualM> visualList;

    /**
     * 片尾媒体
     */
    private TimelineSyncer endMediaController;
    /**
     * Created at the end of setupPreview; addScene(scene, index), removeScene and updateScene only
     * work once it and virtualView exist, and otherwise log and return false.
     */
    private SceneEditor sceneEditor;


    /**
     * SceneBuilder over the preview view, made in setupPreview; refreshPreviewRenderer uses it to
     * re-feed layers and filters when the filter list changes, and does nothing while it is null.
     */
    private SceneBuilder previewRenderer;

    /**
     * Used by export only: exportWithConfig applies it to the export editor and hands it to
     * ExportHelper, and setupPreview applies it to the view.
     */
    private Trailer trailer;
    /**
     * Export watermark builder; in exportWithConfig it takes priority, and the plain watermark
     * field is used only when this is null.
     */
    private WatermarkBuilder watermarkBuilder;
    private Watermark watermark;

    /**
     * Media released and emptied by clearAll; buildVisuals also empties it at the start of each
     * build.
     */
    private List<M> mediaList = new ArrayList<>();

    /**
     * Background images and videos, turned into ImageObject or VideoObject layers by
     * buildVisualLayers at the next preview or editor build and placed at the front of the visual
     * list.
     */
    private List<MediaObject> backgroundMedia = new ArrayList<>();
    /**
     * Set by buildVisuals; clearAll cleans the image objects bound to scene media only when this
     * is false.
     */
    private boolean previewMode = false;

    /**
     * True when the last applied filter list held more than one filter; passed to
     * ExportHelper.buildExportObject.
     */
    private boolean multiFilter = true;


    /**
     * Monitor on which prepareSnapshot waits for the MV onLoad callback; fragmentLoaded is read
     * and written only while holding it.
     */
    private final Object waitLock = new Object();
    /**
     * Set false before the MV load in prepareSnapshot and true in onLoad, so the waiting loop also
     * copes with spurious wakeups and with onLoad arriving before the wait.
     */
    private boolean fragmentLoaded;

    /**
     * Negative means not set; export copies VideoConfig's ratio here, and buildVisuals passes it
     * to VisualBuilder.
     */
    private float aspectRatio = -1f; //导出宽高比

    /**
     * Rebuilt by every buildVisuals call, so it holds the builder of the latest build only.
     */
    public VisualBuilder helper;
    /**
     * Starts true, copied from VideoConfig in exportWithConfig and cleared by buildEditor when
     * FileCacheManager.checkSize reports true; the final value is written back into the
     * VideoConfig.
     */
    private boolean enableHwEncoder = true;
    /**
     * Audio objects for added music, filled by VirtualAudio.addMusic and given to the view by
     * updateMusic and to SceneBuilder.addAudio.
     */
    private List<AudioObject> musicAudios;
    /**
     * Original-sound audio objects; besides VirtualAudio.addMusic, buildCustomDrawLayer appends
     * audio from custom draws and AE fragments here, and music filters and original mix levels are
     * applied to it.
     */
    private List<AudioObject> originalAudios;
    /**
     * Music objects added through addMusic; music filter settings and cadence detection walk this
     * list.
     */
    private List<Music> musicList;
    /**
     * Groups resources added by addEffect(EffectType, ...) by type so clearEffect(EffectType) can
     * pull them out of the pending lists again.
     */
    private Map<EffectType, List<EffectResource>> effectsByType;
    /**
     * Groups resources added by addEffect(EffectInfo) by EffectInfo.getKey for
     * clearEffect(EffectInfo).
     */
    private Map<Integer, List<EffectResource>> effectsByKey;
    /**
     * MV blend effects passed to SceneBuilder and ExportHelper; setMV empties it.
     */
    private List<BlendEffectObject> blendEffects;

    /**
     * Loads the MV fragment, prepares fragment timelines and holds the use-all-scene flag read in
     * buildCustomDrawLayer.
     */
    private AEFragmentBinder fragmentLoader;
    /**
     * 导出时的视频时长（单位：ms）
     */
    private int exportDurationMs = 0;
    /**
     * Every AE fragment timeline in use: user-added ones, the MV fragment added from onLoad, and
     * the per-scene copies from buildAeFragments.
     */
    private List<AEFragmentTimeLine> aeFragments = new ArrayList<>();
    /**
     * The subset of aeFragments created by buildAeFragments, kept so the next rebuild can take
     * just those out of aeFragments.
     */
    private List<AEFragmentTimeLine> sceneFragments = new ArrayList<>();
    /**
     * Preview watermark set through setWatermark(WatermarkEx); kept as Object and cast to
     * MediaObject when it is replaced.
     */
    private Object previewWatermark;
    /**
     * Passed to SceneBuilder.build; the constructor and clearAll set it to true.
     */
    private boolean ready;
    /**
     * MV id; 0 means no MV, and loadFragment receives it on every build path. Adding a
     * non-independent use-all-scene fragment sets it back to 0.
     */
    private int mvId;
    /**
     * Mix level given to SceneBuilder.build and to AudioObjects in mediaObjects; setMVFactor keeps
     * it at 0 or above.
     */
    private int musicFactor;
    /**
     * The playback manager shared with both TimelineSyncers and the scene editor; the constructor
     * also stores it in extVirtual.
     */
    private VideoPlaybackManager playbackManager;
    /**
     * Music filter list, rebuilt from getMusicFilters on each buildEditorScene call before
     * SceneBuilder.build.
     */
    private List<AudioObject> clipList;
    /**
     * Effects built from backPendingSources in buildEditorScene; clearEffects and clearAll release
     * them.
     */
    private List<AnimationEffects> animationEffects = new ArrayList<>();
    /**
     * Resources from addEffect(EffectInfo) whose apply range is 1; buildEditorScene converts them
     * into clipEffects.
     */
    private List<EffectResource> overlayEffects = new ArrayList<>();
    /**
     * Effects built from overlayEffects in buildEditorScene and released with animationEffects.
     */
    private List<AnimationEffects> clipEffects = new ArrayList<>();
    /**
     * Passed to SceneBuilder.build and to previewRenderer.refresh.
     */
    private List<VisualM> visualLayers = new ArrayList<>();
    /**
     * Passed to SceneBuilder.build; setMVFactor and setOriginalMixFactor change the mix level of
     * the AudioObjects inside it.
     */
    private List<M> mediaObjects = new ArrayList<>();
    /**
     * Visuals made by the latest buildVisuals call; getClipData reads them together with the scene
     * list.
     */
    private List<VisualM> sceneVisuals = new ArrayList<>();
    /**
     * Background layers made by the latest buildVisualLayers call.
     */
    private List<VisualM> backgroundObjects = new ArrayList<>();
    /**
     * Visual filters from getVisualFilters, refilled in buildEditorScene.
     */
    private List<VisualM> effectList = new ArrayList<>();

    /**
     * The playback manager is made before the two TimelineSyncers because both take it;
     * effectsSource holds picture-in-picture media and visualSource holds overlay media and the
     * preview watermark.
     */
    public VirtualVideo() {
        ready = true;
        musicAudios = new ArrayList<AudioObject>();
        originalAudios = new ArrayList<AudioObject>();
        musicList = new ArrayList<Music>();
        effectsByType = new HashMap<EffectType, List<EffectResource>>();
        effectsByKey = new HashMap<Integer, List<EffectResource>>();
        clipList = new ArrayList<>();
        blendEffects = new ArrayList<>();
        mvId = 0;
        hasChanges = false;
        fragmentLoader = new AEFragmentBinder();
        extVirtual = playbackManager = new VideoPlaybackManager(this, captionHelper);
        effectsSource = new TimelineSyncer(playbackManager);
        visualSource = new TimelineSyncer(playbackManager);
    }

    /**
     * Empties the effect indexes and pending lists without releasing AnimationEffects; clearAll
     * and clearEffects release them before calling this.
     */
    private VirtualVideo resetEffects() {
        effectsByType.clear();
        effectsByKey.clear();
        animationEffects.clear();
        backPendingSources.clear();
        overlayEffects.clear();
        clipEffects.clear();
        return this;
    }

    /**
     * 将各场景的首个AE片段按场景在时间轴上的偏移加入到片段列表
     */
    private void buildAeFragments() {
        // Taking out the copies from the previous build stops repeated builds from stacking
        // duplicates, while user-added and MV fragments stay.
        aeFragments.removeAll(sceneFragments);
        sceneFragments.clear();
        // Offset is where the current scene starts on the joined timeline, the sum of the earlier
        // scene durations; with scenes of 3 and 5 the offsets are 0 and 3.
        int offset = 0;
        int totalDur = 0;

        final int sceneCount = playbackManager.sceneList().size();
        for (int s = 0; s < sceneCount; s++) {
            Scene scene = playbackManager.sceneList().get(s);
            List<AEFragmentTimeLine> fragments = scene.getAllAEFragmentList();
            if (fragments != null) {
                // At most the first fragment of each scene is used; a scene with an empty list
                // adds nothing.
                final int count = Math.min(1, fragments.size());
                for (int idx = 0; idx < count; idx++) {
                    AEFragmentTimeLine fragment = fragments.get(idx);
                    // The copy keeps the source info and trim end, sets trim start to 0, is not
                    // independent, and its start moves by the scene offset, so a fragment at 1 in
                    // the second scene above starts at 4.
                    AEFragmentTimeLine fragmentTimeLine = new AEFragmentTimeLine(fragment.getInfo()
                            , fragment.getStartTime() + offset, 0f, fragment.getTrimEnd(), false);
                    aeFragments.add(fragmentTimeLine);
                    sceneFragments.add(fragmentTimeLine);
                }
            }
            totalDur += scene.getDuration();
            offset = totalDur;
        }
    }

    /**
     * 判断是否有开启 使用全部场景的Fragment
     *
     * @return true,有使用全部场景的fragment
     */
    private boolean hasUseAllSceneFragment() {
        // When any fragment uses all scenes, setupPreview and buildEditor skip building scene
        // visuals and clip data, and the fragments supply the content.
        for (AEFragmentTimeLine fragmentTimeLine : aeFragments) {
            if (fragmentTimeLine.info.isUseAllScene())
                return true;
        }
        return false;
    }

    /**
     * Pushes the shared music config to every video object, original audio and Music; the first
     * two get the filter ordinal and a new settings object from MusicFilterHelper per item, while
     * Music objects get the type, wet/dry value, options, offset and extra filter arguments.
     */
    private void applyMusicFilter() {
        MusicReverbConfig cfg = playbackManager.getMusicConfig();
        MusicFilterType filterType = cfg.getFilterType();
        List<VideoObject> videoObjects = playbackManager.getVideoObjects();
        for (int i = 0; i < videoObjects.size(); i++) {
            VideoObject vObject = videoObjects.get(i);
            vObject.setFilter(filterType.ordinal(), MusicFilterHelper.createSettings(cfg));
        }
        for (int i = 0; i < originalAudios.size(); i++) {
            AudioObject audioObject = originalAudios.get(i);
            audioObject.setFilter(filterType.ordinal(), MusicFilterHelper.createSettings(cfg));
        }
        for (int i = 0; i < musicList.size(); i++) {
            Music m = musicList.get(i);
            m.setMusicFilter(filterType, cfg.getWetDry(), cfg.getReverbOptionsAlt(), cfg.getOffset());
            m.setApulsatorDB(cfg.getReverbOptions());
            m.setFFmpegFilter(cfg.getExtraArgs());
        }
    }

    /**
     * Does nothing before setupPreview has made the preview renderer.
     */
    private void refreshPreviewRenderer() {
        SceneBuilder renderer = previewRenderer;
        if (renderer != null) {
            renderer.refresh(visualLayers, mediaObjects, filterConfigs);
        }
    }

    /**
     * 释放缓存的Fragment
     */
    private void flushFragments() {
        // Unlike releaseFragments, this also empties the list, so no fragment survives clearAll.
        fragmentLoader.releaseTimelines(aeFragments);
        aeFragments.clear();
    }

    /**
     * 创建一个场景对象
     *
     * @return Scene对象
     */
    public static Scene createScene() {
        return new Scene();
    }

    /**
     * 获取媒体文件信息
     *
     * @param path   文件路径
     * @param config 配置信息，用于检验文件是否满足要求
     * @return 以浮点型返回
     */
    public static float getMediaInfo(String path, VideoConfig config) {
        // Passes needUpdate false to the three-argument overload.
        return getMediaInfo(path, config, false);
    }

    /**
     * Rebuilds the filter chain of an existing custom draw layer from filterConfigs; the last
     * argument of addFilter is true for the first filter only, and commit runs once after the
     * loop.
     */
    private void applyCustomDrawFilters() {
        if (customDraw != null) {
            for (int idx = 0; idx < filterConfigs.size(); idx++) {
                customDraw.addFilter(filterConfigs.get(idx).getId(),
                        filterConfigs.get(idx).build(),
                        idx == 0);
            }
            customDraw.commit();
        }
    }

    /**
     * 检查指定的路径是否为全关键帧
     *
     * @param path 媒体文件路径
     * @return true,全是关键帧；否则false
     */
    public static boolean isVideoAllKeyFrame(String path) {
        return EnhanceVideoEditor.isAllKeyFrame(path);
    }


    private List<T> getClipData() {
        // Derived from the scene list and the visuals of the latest buildVisuals call, so it must
        // follow that call.
        return ClipUtils.getClipData(playbackManager.sceneList(), sceneVisuals);
    }

    private List<BlendVisualM> getBlendVisuals() {
        // Uses the subtitle overlays and the current preview size, so it must run after the size
        // for this build is set.
        return ClipUtils.getBlendVisuals(subtitleOverlays, previewSize);
    }

    /**
     * 停用渲染器和所有控制，释放资源。
     */
    @Override
    synchronized void clearAll() {
        // The base class is cleared first, then the fields of this class; audio objects and
        // effects are released before their lists are emptied, and music objects only lose their
        // audio object link.
        super.clearAll();
        watermark = null;
        watermarkBuilder = null;
        trailer = null;
        aspectRatio = -1;
        previewAspectRatio = 0;
        playbackStarted = false;
        hasChanges = false;
        mvId = 0;
        blendEffects.clear();
        if (visualList != null) {
            visualList.clear();
        }


        // Original and music audio objects are released here, before the lists are emptied, since
        // nothing can reach them afterwards.
        for (AudioObject c : originalAudios) {
            c.release();
        }
        originalAudios.clear();

        for (AudioObject c : musicAudios) {
            c.release();
        }
        musicAudios.clear();


        // Both kinds of built animation effect are released before resetEffects empties their
        // lists and indexes.
        for (AnimationEffects ae : animationEffects) {
            ae.release();
        }
        animationEffects.clear();
        backPendingSources.clear();


        for (AnimationEffects ae : clipEffects) {
            ae.release();
        }
        clipEffects.clear();
        overlayEffects.clear();

        // Music objects lose their audio object link rather than being released.
        for (Music m : musicList) {
            m.setAudioObject(null);
        }
        musicList.clear();

        resetEffects();

        for (M m : mediaList) {
            m.release();
        }
        mediaList.clear();

        // Only after a non-preview build were the bound image objects of scene media filled by
        // this object, so only then are they cleaned.
        if (!previewMode) {
            int sceneCount = playbackManager.sceneList().size();
            for (int i = 0; i < sceneCount; i++) {
                List<MediaObject> mediaObjects = playbackManager.sceneList().get(i).getAllMedia();
                if (mediaObjects != null) {
                    int mediaCount = mediaObjects.size();
                    for (int j = 0; j < mediaCount; j++) {
                        mediaObjects.get(j).cleanBindedImageObjectInternal();
                    }
                }
            }
        }
        // Both editors are released and nulled, so the next export or snapshot makes a new editor
        // and export no longer reports that an export is running.
        if (exportEditor != null) {
            exportEditor.release();
            exportEditor = null;

        }

        if (previewEditor != null) {
            previewEditor.release();
            previewEditor = null;
        }

        backgroundMedia.clear();
        // ready goes back to true, as in the constructor.
        ready = true;
        // aeFragments is released by fragmentLoader.releaseTimelines and then emptied.
        flushFragments();
        if (customDraw != null) {
            customDraw.release();
            customDraw = null;
        }
        // End media is cleared as well as dropped, so setEndMedia makes a new TimelineSyncer next
        // time.
        if (endMediaController != null) {
            endMediaController.clear();
            endMediaController = null;
        }
        // The syncers are emptied before the playback manager they were made with is released.
        effectsSource.clear();
        visualSource.clear();
        playbackManager.release();

        if (customDraws != null) {
            customDraws.clear();
        }
        sceneEditor = null;
        // Templates are released before the list is emptied; a null or empty list is skipped.
        if (sceneTemplates != null && !sceneTemplates.isEmpty()) {
            for (T template : sceneTemplates) {
                template.release();
            }
            sceneTemplates.clear();
        }
        // Asks the runtime to collect the objects released above.
        System.gc();
    }

    /**
     * Releases the fragment timelines but keeps them in the list, unlike flushFragments.
     */
    void releaseFragments() {
        if (fragmentLoader != null) {
            fragmentLoader.releaseTimelines(aeFragments);
        }

    }

    /**
     * 添加一个AE的mv
     *
     * @param fragmentInfo mv信息
     * @return 自身
     */
    public VirtualVideo addAEFragment(AEFragmentInfo fragmentInfo) {
        // Adds the fragment at time 0 with its own trim values; since it is not independent, an
        // info that uses all scenes resets the MV id to 0.
        return addAEFragmentInternal(fragmentInfo, 0f, false);
    }

    /**
     * 添加一个AE的mv
     *
     * @param fragmentInfo mv信息
     * @param startTime    开始时间 单位秒
     * @return 自身
     */
    public VirtualVideo addAEFragment(AEFragmentInfo fragmentInfo, float startTime) {
        // Start time is in seconds and goes through unchanged as the timeline start.
        return addAEFragmentInternal(fragmentInfo, startTime, false);
    }


    /**
     * 添加背景媒体（图片、视频）
     *
     * @param m 媒体对象
     * @return 自身实例
     */
    public synchronized VirtualVideo addBackgroundMedia(final MediaObject m) {
        // Only recorded; buildVisualLayers turns it into a layer at the next preview or editor
        // build.
        backgroundMedia.add(m);
        return this;
    }

    /**
     * 增加一个自定义渲染的对象。
     *
     * @param customDrawObject 自定义对象
     * @see com.alvaza.models.CustomDrawObject
     */
    public void addCustomDraw(CustomDrawObject customDrawObject) {
        // Null is ignored; the object is first bound with null arguments and then queued for
        // buildCustomDrawLayer, copy and export.
        if (customDrawObject != null) {
            customDrawObject.bindCanvasObjectInternal(null, null);
            customDraws.add(customDrawObject);
        }
    }

    /**
     * 添加滤镜特效。
     *
     * @param filterEffectType 滤镜特效类型
     * @param start            开始时间
     * @param duration         持续时间
     * @param args             参数
     * @return 返回自身{@link VirtualVideo}。
     * @throws InvalidArgumentException IAE
     */
    public VirtualVideo addEffect(EffectType filterEffectType, float start,
                                  float duration, Object... args) throws InvalidArgumentException {
        // A null type adds nothing. The resource gets filter id -1 and is queued in
        // backPendingSources, which buildEditorScene turns into animation effects, and is also
        // filed under its type for clearEffect.
        if (filterEffectType != null) {
            EffectResource mVisualEffect = new EffectResource(null, -1, 0,
                    filterEffectType, start, duration, null,
                    1, args);

            backPendingSources.add(mVisualEffect);
            List<EffectResource> list;
            // A stored null list is also possible, so the null check below keeps the resource out
            // of the index in that case while it stays queued.
            if (effectsByType.containsKey(filterEffectType)) {
                list = effectsByType.get(filterEffectType);

            } else {
                list = new ArrayList<EffectResource>();
            }
            if (list != null) {
                list.add(mVisualEffect);
                effectsByType.put(filterEffectType, list);
            }
        }

        return this;
    }

    /**
     * 添加一个MV效果
     *
     * @param effect 效果对象
     */
    public void addMVEffect(BlendEffectObject effect) {
        // Kept until the next setMV call, which empties the list.
        blendEffects.add(effect);
    }

    /**
     * 添加配乐。
     *
     * @param audioPath 音频文件的路径
     * @param trimStart 音频文件开始截取的位置, 单位秒
     * @param trimEnd   音频文件截取的结束位置, 单位秒
     * @param mixFactor 混音(音量)因子
     * @return Music对象
     * @throws InvalidArgumentException IAE
     */
    public Music addMusic(String audioPath, float trimStart, float trimEnd, int mixFactor)
            throws InvalidArgumentException {
        // Uses the normal music filter; the other values pass through the five-argument overload.
        return addMusic(audioPath, trimStart, trimEnd, mixFactor, MusicFilterType.MUSIC_FILTER_NORMAL);
    }

    /**
     * 添加画中画媒体
     *
     * @param o 媒体对象
     */
    public void addOverLayMediaObject(Object o) {
        // The argument is cast, so anything other than a MediaObject throws ClassCastException.
        addOverLayMediaObject((MediaObject) o);
    }

    /**
     * 添加画中画媒体
     *
     * @param o 媒体对象
     */
    public void addPIPMediaObject(Object o) {
        // Same cast as the overlay variant, but the media goes to effectsSource.
        addPIPMediaObject((MediaObject) o);
    }

    /**
     * 添加粒子效果
     *
     * @param particle 效果
     * @return true，新添加；已存在则false
     */
    public final boolean addParticle(Particle particle) {
        // The duplicate check uses the list's contains, so equal particles count as present;
        // updateParticle relies on the return value to choose between adding and refreshing.
        if (!particles.contains(particle)) {
            particles.add(particle);
            return true;
        }
        return false;
    }

    /**
     * 在播放列表中添加场景。
     *
     * @param scene 场景对象
     */
    public synchronized VirtualVideo addScene(Scene scene) {
        // Goes straight to the playback manager, so it works before build; after build, use
        // addScene(scene, index), which goes through the scene editor.
        playbackManager.addScene(scene);
        return this;
    }

    /**
     * 为预览添加字幕。
     *
     * @param caption 字幕对象
     * @return 返回自身{@link VirtualVideo}。
     */
    public VirtualVideo addSubtitle(final CaptionLiteObject caption) {
        addCaptionLiteObject(caption);
        return this;
    }

    /**
     * 异步获取预览的尺寸。
     *
     * @param virtualVideoView 预览控件
     * @param callback         回调
     */
    public void asyncGetPreviewSize(final VirtualVideoView virtualVideoView,
                                    final PreviewSizeCallBack callback) throws InvalidArgumentException {
        // Needs a view, a callback and at least one scene, otherwise throws.
        if (virtualVideoView == null || callback == null || playbackManager.sceneList().size() == 0) {
            throw new InvalidArgumentException("asyncGetPreviewSize, param is null");
        }
        // With an MV, its aspect ratio is used once the fragment has loaded; with no MV, ratio 0
        // goes to getMediaObjectOutSize at once.
        if (mvId != 0) {
            if (fragmentLoader.loadFragment(virtualVideoView.getContext(), mvId,
                    playbackManager.sceneList(), new AEFragmentBinder.AELoadCallback() {
                        @Override
                        public void onLoad(AEFragmentInfoImpl info) {
                            // If onLoad gets no info, rate stays 0, as in the no-MV case.
                            float rate = 0;
                            if (info != null) {
                                rate = info.getAspectRatio();
                            }
                            Size size = new Size(0, 0);
                            // The width slot gets the view's preview maximum and the height 0
                            // before getMediaObjectOutSize works out the size from the scenes.
                            size.set(virtualVideoView.getPreviewMaxWH(), 0);
                            BaseVirtual.getMediaObjectOutSize(playbackManager.sceneList(), rate, size, false, false);
                            callback.onPreivewSize(size);
                        }
                    })) {
                // A true return from loadFragment means onLoad is not waited for here, so the size
                // is worked out at once with ratio 0.
                Size size = new Size(0, 0);
                size.set(virtualVideoView.getPreviewMaxWH(), 0);
                BaseVirtual.getMediaObjectOutSize(playbackManager.sceneList(), 0f, size, false, false);
                callback.onPreivewSize(size);
            }
        } else {
            Size size = new Size(0, 0);
            size.set(virtualVideoView.getPreviewMaxWH(), 0);
            BaseVirtual.getMediaObjectOutSize(playbackManager.sceneList(), 0f, size, false, false);
            callback.onPreivewSize(size);
        }
    }

    /**
     * 位图转为轮廓
     *
     * @param bitmap    位图
     * @param thickness 厚度
     * @return 路径
     */
    public ArrayList<PointF> bitmapToPath(Bitmap bitmap, int thickness) {
        return MiscUtils.bitmapToPath(bitmap, thickness);
    }

    /**
     * 创建播放列表并绑定到预览控件。
     *
     * @param virtualVideoView 预览对象
     * @throws InvalidStateException IAE
     */
    public synchronized void build(final VirtualVideoView virtualVideoView)
            throws InvalidStateException {
        // A null view is ignored without error.
        if (virtualVideoView == null) {
            return;
        }

        // When the core is not initialized, the view gets error -10 and nothing is built.
        if (!CoreHelper.isInitialized()) {
            LogUtil.e("AlvaZa  not be initialized.................");
            virtualVideoView.setError(-10, 0,
                    "AlvaZa  not be initialized");
            return;
        }
        LogUtil.d("AlvaZa(VirtualVideo)", "build: " + virtualVideoView);
        // virtualView is assigned before fragment loading because onLoad reads it.
        virtualView = virtualVideoView;
        virtualVideoView.setScene(playbackManager);
        // Same loadFragments rule as in export. A true return sets up the preview immediately. A
        // false return sets it up from onLoad, after the MV frame rate, aspect and all-scene
        // fragment are applied.
        if (fragmentLoader.loadFragment(virtualVideoView.getContext(), mvId,
                playbackManager.sceneList(), new AEFragmentBinder.AELoadCallback() {
                    @Override
                    public void onLoad(AEFragmentInfoImpl info) {
                        // The MV frame rate is applied whether or not info was loaded.
                        virtualView.setPreviewFrameRate(fragmentLoader
                                .getFps());
                        if (info != null) {
                            virtualVideoView.setPreviewAspectRatio(info
                                    .getAspectRatio());
                            // The loaded MV is marked as using all scenes and added as an
                            // independent fragment at time 0 with trim end 0; being independent,
                            // it leaves the MV id alone.
                            info.setUseAllScene(true);
                            addAEFragmentInternal(info, 0f, 0f, true);
                        }
                        // Preview setup runs inside the callback, after the MV data is in place.
                        setupPreview(virtualVideoView);
                    }
                })) {
            setupPreview(virtualVideoView);
        }
    }

    /**
     * 变更滤镜效果。
     *
     * @param filterType 滤镜效果
     * @return true，成功；否则false
     */
    public boolean changeFilter(int filterType) {
        // Filter type 0 is applied with the apply flag false, any other type with true; an
        // InvalidArgumentException is printed and turned into a false return.
        List<VisualFilterConfig> filters = new ArrayList<VisualFilterConfig>();
        boolean auth = filterType != 0;
        filters.add(new VisualFilterConfig(filterType));
        try {
            applyFilterList(filters, auth);
            return true;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void changeFilterList(List<VisualFilterConfig> filters)
            throws InvalidArgumentException {
        // The whole list is applied with the apply flag true.
        applyFilterList(filters, true);
    }

    /**
     * 移除指定类型的所有特效。
     *
     * @param filterEffectType 滤镜效果
     * @return 返回自身{@link VirtualVideo}。
     */
    public VirtualVideo clearEffect(EffectType filterEffectType) {
        // Each resource of this type is taken out of both pending lists and the type's list is
        // emptied, but the map keeps the key; effects already built into animationEffects stay
        // until clearEffects or the next build.
        if (effectsByType.containsKey(filterEffectType)) {
            List<EffectResource> list = effectsByType.get(filterEffectType);
            if (list != null) {
                for (EffectResource mve : list) {
                    backPendingSources.remove(mve);
                }
                for (EffectResource mve : list) {
                    overlayEffects.remove(mve);
                }
                list.clear();
            }
        }
        return this;
    }

    /**
     * 清除所有的滤镜特效。
     *
     * @return 返回自身{@link VirtualVideo}。
     */
    public VirtualVideo clearEffects(VirtualVideoView view) {
        return clearEffects(view, false);
    }

    /**
     * 清空所有添加的配乐，包含原音。
     *
     * @return {@link VirtualVideo}。
     */
    public VirtualVideo clearMusic() {
        // Empties the three audio lists; the next updateMusic or build then has no music or
        // original audio.
        originalAudios.clear();
        musicAudios.clear();
        musicList.clear();
        return this;
    }

    /**
     * 获取视频拷贝
     *
     * @return 虚拟视频
     */
    public VirtualVideo copy() {
        // The copy holds new copies of scenes, particles, doodles, captions, subtitle overlays,
        // dewatermarks, pending effects, overlay effects, background media and custom draws, and
        // the same MV id.
        VirtualVideo vClone = new VirtualVideo();
        int count = 0;
        count = playbackManager.sceneList().size();
        if (count > 0) {
            for (int idx = 0; idx < count; idx++) {
                vClone.playbackManager.sceneList().add(playbackManager.sceneList().get(idx).copy());
            }
        }
        count = particles.size();
        if (count > 0) {
            for (int idx = 0; idx < count; idx++) {
                vClone.particles.add(particles.get(idx).copy());
            }
        }
        count = doodles.size();
        if (count > 0) {
            for (int idx = 0; idx < count; idx++) {
                vClone.doodles.add(doodles.get(idx).copy());
            }
        }

        // Captions are copied by their concrete type; an object of any other type is left out of
        // the copy.
        for (Object captionLiteObject : captions) {
            if (captionLiteObject instanceof CaptionLiteObject)
                vClone.captions.add(((CaptionLiteObject) captionLiteObject).copy());
            else if (captionLiteObject instanceof CaptionObject)
                vClone.captions.add(((CaptionObject) captionLiteObject).copy());
            else if(captionLiteObject instanceof CaptionExtObject)
                vClone.captions.add(((CaptionExtObject) captionLiteObject).copy());
        }
        count = subtitleOverlays.size();
        if (count > 0) {
            for (int idx = 0; idx < count; idx++) {
                vClone.subtitleOverlays.add(subtitleOverlays.get(idx).copy());
            }
        }
        count = dewatermarks.size();
        if (count > 0) {
            for (int idx = 0; idx < count; idx++) {
                vClone.dewatermarks.add(dewatermarks.get(idx).copy());
            }
        }
        count = backPendingSources.size();
        if (count > 0) {
            for (int idx = 0; idx < count; idx++) {
                vClone.backPendingSources.add(backPendingSources.get(idx).copy());
            }
        }
        count = overlayEffects.size();
        if (count > 0) {
            for (int idx = 0; idx < count; idx++) {
                vClone.overlayEffects.add(overlayEffects.get(idx).copy());
            }
        }
        count = backgroundMedia.size();
        if (count > 0) {
            for (int idx = 0; idx < count; idx++) {
                vClone.backgroundMedia.add(backgroundMedia.get(idx).copy());
            }
        }
        // setMV also empties the copy's blend effects list.
        vClone.setMV(mvId);
        count = customDraws.size();
        if (count > 0) {
            for (int idx = 0; idx < count; idx++) {
                CustomDrawObject object = customDraws.get(idx).copy();
                // Custom draws whose copy returns null are left out.
                if (object != null)
                    vClone.customDraws.add(object);
            }
        }
        return vClone;
    }

    /**
     * 删除画中画媒体
     *
     * @param o 媒体对象
     */
    public void deleteOverLayMediaObject(Object o) {
        // Cast to MediaObject, so other types throw ClassCastException.
        deleteOverLayMediaObject((MediaObject) o);
    }

    /**
     * 删除画中画媒体
     *
     * @param o 媒体对象
     */
    public void deletePIPMediaObject(Object o) {
        deletePIPMediaObject((MediaObject) o);
    }

    /**
     * 删除粒子效果
     *
     * @param particle 效果
     */
    public final void deleteParticle(Particle particle) {
        // Only works after build; the particle's effect is taken off the view, the particle is
        // recycled and taken out of the list, then the view is refreshed.
        if (null != particle && virtualView != null) {
            virtualView.getExtVirtualView().removeEffect(particle.getEffect(), false);
            particle.recycle();
            particles.remove(particle);
            virtualView.refresh();
        }
    }

    /**
     * 导出。
     *
     * @param context       上下文
     * @param strOutputFile 目标路径
     * @param vConfig       视频导出配置
     * @param listener      监听导出状态回调接口
     * @return 返回自身{@link VirtualVideo}。
     */
    public VirtualVideo export(Context context, final String strOutputFile,
                               final VideoConfig vConfig,
                               final ExportListener listener) {
        // When the core is not initialized, the listener gets -10 and nothing else happens.
        if (!CoreHelper.isInitialized()) {
            LogUtil.e("AlvaZa not be initialized.................");
            if (listener != null) {
                listener.onExportEnd(-10, 0,
                        "AlvaZa not be initialized");
            }
            return this;
        }
        // An instance already set up for preview cannot export and throws instead of reporting
        // through the listener.
        if (playbackStarted) {
            throw new IllegalArgumentException(
                    "Current object using for playback,Please create new one!");
        }
        // A non-null export editor means an export is already running; the listener then gets -2.
        if (exportEditor == null) {
            exportEditor = new EnhanceVideoEditor();
            exportEditor.reset();
            int result = AlvaZaAuth.enableEditorBase();
            // Export stops with -401 only when both the base check and the advanced check return
            // non-zero; the base result goes to the listener as the second value.
            if (result != 0 && AlvaZaAuth.enablePEAdv() != 0) {
                Log.e("AlvaZa(VirtualVideo)", "Export auth failed,result:" + result);
                if (listener != null) {
                    listener.onExportEnd(-401, result, "AlvaZa auth faild");
                }
                return this;
            }
            AlvaZaAuth.checkExport();
            // A true return exports at once on this thread. A false return exports from onLoad,
            // after any MV fragment has been added as an independent all-scene fragment.
            if (fragmentLoader.loadFragment(context, mvId,
                    playbackManager.sceneList(), new AEFragmentBinder.AELoadCallback() {
                        @Override
                        public void onLoad(AEFragmentInfoImpl info) {
                            // The loaded MV becomes an independent all-scene fragment at time 0
                            // before the export is built.
                            if (info != null) {
                                info.setUseAllScene(true);
                                addAEFragmentInternal(info, 0f, 0f, true);
                            }

                            exportWithConfig(strOutputFile, vConfig, listener);
                        }
                    })) {
                exportWithConfig(strOutputFile, vConfig, listener);
            }
        } else {
            // Reached while a previous export editor still exists; stopExport and clearAll are
            // what end that state.
            Log.e("AlvaZa(VirtualVideo)", "Exporting.");
            if (listener != null) {
                listener.onExportEnd(-2, 0,
                        "Exporting");
            }
        }

        return this;
    }

    /**
     * 获取节奏时间点。
     *
     * @param callback 回调接口
     */
    public void getCadenceTime(final VirtualAudio.CadenceTimeCallback callback) {
        // Uses a threshold of 0.5.
        getCadenceTime(0.5f, callback);
    }

    /**
     * 获取总的时长。单位秒。
     *
     * @return 获取总的时长。单位秒。
     */
    public float getDuration() {
        // Sums the scene durations through ClipUtils; music, fragments and end media are not
        // counted here.
        return ClipUtils.getTotalDuration(playbackManager.sceneList());
    }

    @Override
    public List<VisualFilterConfig> getFilterList() {
        // Returns the live list, so callers see later filter changes.
        return filterConfigs;
    }

    /**
     * 截图，不能在主线程调用。
     *
     * @param context       上下文
     * @param time          时间点 单位：秒
     * @param bmp           图片
     * @param quick         true, 快速生成。false,精确到帧生成。
     * @param withWatermark 是否加载全部效果
     * @param maxHeight     编辑器配置参数
     * @return 是否截图成功
     */
    @Override
    public synchronized boolean getSnapshot(Context context, float time, Bitmap bmp,
                                            boolean quick, boolean withWatermark, int maxHeight) {

        // Snapshots block, so a call on the main looper's thread throws rather than freeze the UI.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w("AlvaZa(VirtualVideo)", "Snapshot on main thread.");
            throw new SnapshotOnMainThreadException("Snapshot on main thread.");
        }
        // The editor is made once; later calls reuse it, so withWatermark, maxHeight and the
        // bitmap size take effect only on the first call after reset or clearAll.
        if (previewEditor == null) {
            if (context == null) {
                Log.w("AlvaZa(VirtualVideo)", "Context is null while snapshot`s not built.");
                return false;
            }
            try {
                // Snapshot size is the bitmap's shorter side, e.g. 100 for a 200 by 100 bitmap.
                prepareSnapshot(context, withWatermark, maxHeight, Math.min(bmp.getWidth(), bmp.getHeight()));
            } catch (InvalidStateException e) {
                e.printStackTrace();
                // A failed or interrupted setup reports false rather than throwing.
                return false;
            }
        }
        // Time is given in seconds and turned into milliseconds for the editor.
        return previewEditor.captureSnapshot(MiscUtils.s2ms(time), bmp, quick);
    }

    /**
     * Lets the fragment loader set its first-flags on the current fragment timelines.
     */
    void attachFragments() {
        if (fragmentLoader != null && aeFragments != null) {
            fragmentLoader.setFirstFlags(aeFragments);
        }
    }

    /**
     * 设置是否移除MV音乐
     *
     * @param isUseDefault 标志
     */
    public void removeMVMusic(boolean isUseDefault) {
        // The flag is stored in hasChanges and handed to SceneBuilder.build at the next build.
        hasChanges = isUseDefault;
    }

    /**
     * 移除该场景。
     *
     * @param s Scene对象
     */
    public boolean removeScene(Scene s) {

        // Needs a built preview; otherwise logs and returns false.
        if (virtualView != null && sceneEditor != null) {
            return sceneEditor.removeScene(s, true);
        }
        Log.e("AlvaZa(VirtualVideo)", "removeScene while not built: " + virtualView + "," + sceneEditor);
        return false;
    }

    /**
     * 清空状态，需要重新添加视频。
     */
    @Override
    public void reset() {
        // The snapshot editor is reset before clearAll releases and nulls it.
        if (previewEditor != null) {
            previewEditor.reset();
        }
        clearAll();
    }

    /**
     * 设置Apulsator
     *
     * @param value 值
     * @return this
     */
    public VirtualVideo setApulsatorDB(float value) {
        // Stores the value in the shared music config and then pushes the whole config to every
        // audio target.
        playbackManager.getMusicConfig().setApulsatorDB(value);
        applyMusicFilter();
        return this;
    }

    /**
     * 添加片尾媒体
     *
     * @param m 媒体对象
     * @return VirtualVideo
     */
    public VirtualVideo setEndMedia(MediaObject m) {
        // Null is ignored. Only one end media is kept: a new call clears the existing syncer and
        // adds the new media.
        if (m != null) {
            if (endMediaController == null) {
                endMediaController = new TimelineSyncer(playbackManager);
            } else {
                endMediaController.clear();
            }
            endMediaController.addMedia(m);
        }
        return this;
    }

    /**
     * 设置导出时长
     *
     * @param duration 单位：秒
     */
    public void setExportDuration(float duration) {
        // Seconds are turned into whole milliseconds by truncation, e.g. 2.5 becomes 2500 and
        // 1.0009 becomes 1000.
        exportDurationMs = (int) (duration * 1000f);
    }

    /**
     * 设置额外的绘制帧监听接口
     */
    public void setExtraDrawListener(ExtraDrawFrameListener listener) {
        // Passed straight to the playback manager.
        playbackManager.setExtraDrawListener(listener);
    }

    /**
     * 添加自定义的FFMPEG filter
     *
     * @param filter filter描述
     * @return this
     */
    public VirtualVideo setFFmpegFitler(String filter) {
        // Stored in the shared music config and applied to every audio target, like the other
        // music config setters.
        playbackManager.getMusicConfig().setFFmpegFilter(filter);
        applyMusicFilter();
        return this;
    }


    /**
     * 设置是否为字说MV
     *
     * @param isZishuoMV 标志
     */
    public void setIsZishuo(boolean isZishuoMV){
        // Forwards the flag to the fragment loader; buildCustomDrawLayer reads it back through
        // isUseAllScene to choose each fragment's source duration or end time as the layer end.
        fragmentLoader.setUseAllScene(isZishuoMV);
    }

    /**
     * 指定MV的ID
     *
     * @param id MV的ID
     */
    public void setMV(int id) {
        // Changing the MV also empties the blend effects list.
        this.mvId = id;
        blendEffects.clear();
    }

    /**
     * 设置MV因子
     *
     * @param factor 因子，小于0按0处理
     */
    public void setMVFactor(int factor) {
        // Negative factors become 0, e.g. -5 becomes 0; the value is stored for the next build and
        // applied now to AudioObjects in mediaObjects.
        musicFactor = Math.max(factor, 0);
        if (mediaObjects != null) {
            for (M m : mediaObjects) {
                if (m instanceof AudioObject) {
                    ((AudioObject) m).setMixLevel(musicFactor);
                }
            }
        }
    }

    /**
     * 设置配乐滤镜
     *
     * @param path 音频路径
     * @param name 滤镜类型
     * @return {@link VirtualVideo}。
     */
    public VirtualVideo setMusicFilter(String path, MusicFilterType name) {
        // Uses filter value 0.
        setMusicFilter(path, name, 0f);
        return this;
    }

    /**
     * 设置所有配乐音量
     *
     * @param k 音量
     */
    public void setMusicMixFactor(int k) {
        // Changes music audio objects only; original audio goes through setOriginalMixFactor.
        for (int i = 0; i < musicAudios.size(); i++) {
            AudioObject audioObject = musicAudios.get(i);
            audioObject.setMixLevel(k);
        }

    }

    /**
     * 设置原音音量
     *
     * @param k 音量
     */
    public void setOriginalMixFactor(int k) {
        // Sets the level on the playback manager, on each original audio and on AudioObjects in
        // mediaObjects.
        playbackManager.setOriginalMix(k);
        for (int i = 0; i < originalAudios.size(); i++) {
            AudioObject audioObject = originalAudios.get(i);
            audioObject.setMixLevel(k);
        }
        if (mediaObjects != null) {
            for (int i = 0, mediaCount = mediaObjects.size();
                 i < mediaCount; i++) {
                M m = mediaObjects.get(i);
                if (m instanceof AudioObject) {
                    ((AudioObject) m).setMixLevel(k);
                }
            }
        }
    }

    /**
     * 片尾设置
     *
     * @param trailer 片尾
     * @return {@link VirtualVideo}。
     */
    public VirtualVideo setTrailer(Trailer trailer) {
        // Used at the next export build or preview setup.
        this.trailer = trailer;
        return this;
    }

    /**
     * 设置预览水印，已存在时先移除旧的
     *
     * @param watermark 水印
     */
    public void setWatermark(WatermarkEx watermark) {
        if (virtualView != null) {
            // Before build, nothing is removed. After build, the previously set preview watermark
            // is removed before the new watermark is added.
            if (previewWatermark != null) {
                visualSource.removeMedia((MediaObject) previewWatermark);
            }
        }
        // The new watermark is stored even before build; a null argument just clears the
        // reference.
        previewWatermark = watermark;
        if (watermark != null) {
            // The watermark is added to the overlay syncer at the position from getInsertAt(7),
            // with type 0 and dynamic update on.
            visualSource.addVisual(
                    watermark, getInsertAt(7), false, 0, true);
        }
    }

    /**
     * 更新图片和视频的特效效果
     *
     * @param view 预览控件
     * @param m    媒体对象
     */
    public void updateEffects(VirtualVideoView view, MediaObject m) {
        // Each effect stored on the media is handed to view.addEffects with false and released,
        // and the media's effect list is set to null before it is rebuilt.
        List<AnimationEffects> effects = m.getInternalObj().getAnimationEffects();
        if (effects != null) {
            for (AnimationEffects ae : effects) {
                view.addEffects(ae, false);
                ae.release();
            }
            m.getInternalObj().setAnimationEffects((List<AnimationEffects>) null);
        }
        m.getInternalObj().clearEffects();
        // New effects are built from the media's effect list; they are stored on the media only
        // when there are some, and are inserted at getInsertAt(3) before one refresh at the end.
        List<AnimationEffects> pips = toAnimationEffects(m.getInternalObj().getEffectList());
        if (pips.size() > 0)
            m.getInternalObj().setAnimationEffects(pips);
        for (final AnimationEffects ae : pips) {
            view.insertEffects(ae, getInsertAt(3), false, false);
        }
        view.refresh();
    }

    /**
     * 更新配乐。
     *
     * @param view 预览控件
     */
    public synchronized void updateMusic(VirtualVideoView view) {
        // A null audio with true is set first, then original audio and music audio follow with
        // false, in that order.
        view.setAudio((AudioObject) null, true);
        for (int i = 0; i < originalAudios.size(); i++) {
            view.setAudio(originalAudios.get(i), false);
        }
        for (int i = 0; i < musicAudios.size(); i++) {
            view.setAudio(musicAudios.get(i), false);
        }
    }

    /**
     * 更新画中画媒体
     *
     * @param o 媒体对象
     */
    public void updateOverLayMediaObject(Object o) {
        updateOverLayMediaObject((MediaObject) o);
    }

    /**
     * 更新画中画特效参数
     *
     * @param o 媒体对象
     */
    public void updatePIPMediaObject(Object o) {
        updatePIPMediaObject((MediaObject) o);
    }

    /**
     * 更新粒子效果
     *
     * @param particle 效果
     */
    public final void updateParticle(Particle particle) {
        // Only works after build; a new particle has its effect added to the view, an existing one
        // only refreshes its config, and the view is refreshed in both cases.
        if (null != particle && virtualView != null) {
            if (addParticle(particle))
                virtualView.getExtVirtualView().addEffect(particle.getEffect(), false);
            else
                particle.refreshConfig();
            virtualView.refresh();
        }
    }

    /**
     * 更新场景内关联的媒体信息。
     *
     * @param s Scene对象
     */
    public boolean updateScene(Scene s) {
        // Also updates the scene's place on the timeline.
        return updateScene(s, true);
    }


    /**
     * 获取媒体文件信息
     *
     * @param path       文件路径
     * @param config     配置信息，用于检验文件是否满足要求
     * @param needUpdate 标志
     * @return 以浮点型返回
     */
    public static float getMediaInfo(String path, VideoConfig config,
                                     boolean needUpdate) {
        // Delegates to FileCacheManager; the float result is compared by callers with values such
        // as RESULT_SUCCESS_AND_ALL_KEY_FRAMES.
        return FileCacheManager.getMediaInfo(path, config, needUpdate);
    }

    /**
     * 更新画中画媒体，{@link #build(VirtualVideoView)} 之后有效
     *
     * @param m             媒体对象
     * @param type          类型，只支持0和1，其他按0处理
     * @param updateDynamic 动态更新
     */
    private synchronized void updateVisualSource(MediaObject m, @Option int type, boolean updateDynamic) {
        // Does nothing for null media or before build.
        if (m == null || virtualView == null)
            return;

        VisualM v = visualSource.getVisual(m);
        // Type values other than 0 and 1 become 0, e.g. 5 becomes 0.
        if (type != 0 && type != 1)
            type = 0;
        // Media already in the overlay syncer is updated in place; otherwise it is added at
        // getInsertAt(7).
        if (v != null) {
            visualSource.updateVisual(m, v, false, type, updateDynamic);
        } else {
            visualSource.addVisual(m, getInsertAt(7), false, type, updateDynamic);
        }
    }

    /**
     * 在现有虚拟视频基础上再增加AE片段
     *
     * @param fragmentInfo AE信息
     * @param time         起始时间
     * @param trimOut      裁剪的结束时间
     * @return self
     */
    public VirtualVideo addAEFragment(AEFragmentInfo fragmentInfo, float time, float trimOut) {
        // Sets the trim end on the passed info itself, so the caller's object changes too.
        fragmentInfo.setTrimEnd(trimOut);
        addAEFragmentInternal(fragmentInfo, time, false);
        return this;
    }

    /**
     * 添加配乐
     *
     * @param audioPath  音频文件的路径
     * @param trimStart  音频文件开始截取的位置, 单位秒
     * @param trimEnd    音频文件截取的结束位置, 单位秒
     * @param mixFactor  混音(音量)因子
     * @param filterType 音频效果{@link MusicFilterType}
     * @return 配乐对象
     * @throws InvalidArgumentException IAE
     */
    public Music addMusic(String audioPath, float trimStart, float trimEnd, int mixFactor,
                          MusicFilterType filterType) throws InvalidArgumentException {
        // The trim values go to the music's time range, the timeline range is 0 to 0, speed is 1
        // and the filter value is 0.
        return buildMusic(audioPath, trimStart, trimEnd, 0f, 0f, mixFactor, 1.0f, filterType, 0f, false);
    }

    /**
     * 添加媒体对象到画中画
     *
     * @param object 媒体（图片或视频）
     */
    public synchronized void addOverLayMediaObject(MediaObject object) {
        // Goes to visualSource; effectsSource takes picture-in-picture media.
        visualSource.addMedia(object);
    }

    /**
     * 添加媒体对象到画中画
     *
     * @param object 媒体（图片或视频）
     */
    public synchronized void addPIPMediaObject(MediaObject object) {
        // A dirty effectsSource makes exportWithConfig skip reusing an existing file.
        effectsSource.addMedia(object);
    }

    /**
     * 移除所有的特效。
     *
     * @return VirtualVideo
     */
    public VirtualVideo clearEffects(VirtualVideoView view, boolean refresh) {
        // Built effects are handed to the view with false and released only when a view is given;
        // resetEffects then empties all effect lists either way.
        if (view != null && animationEffects.size() > 0) {
            for (final AnimationEffects mve : animationEffects) {
                view.addEffects(mve, false);
                mve.release();
            }
        }
        if (view != null && clipEffects.size() > 0) {
            for (final AnimationEffects mve : clipEffects) {
                view.addEffects(mve, false);
                mve.release();
            }
        }
        resetEffects();
        // The view is refreshed only if one is given and refresh is true.
        if (view != null && refresh)
            view.refresh();
        return this;
    }

    /**
     * 删除画中画
     *
     * @param object 媒体（图片或视频）对象
     */
    public synchronized void deleteOverLayMediaObject(MediaObject object) {
        // Only works after build; the media is taken out of the overlay syncer and its internal
        // object is detached.
        if (object != null && virtualView != null) {
            visualSource.removeMedia(object);
            object.getInternalObj().detach();
        }
    }

    /**
     * 删除画中画
     *
     * @param object 媒体（图片或视频）对象
     */
    public synchronized void deletePIPMediaObject(MediaObject object) {
        // Same as deleteOverLayMediaObject, but for the picture-in-picture syncer.
        if (object != null && virtualView != null) {
            effectsSource.removeMedia(object);
            object.getInternalObj().detach();
        }
    }

    /**
     * 获取节拍时间点
     *
     * @param threshold 音量阀值
     * @param callback  回调
     */
    public void getCadenceTime(float threshold, VirtualAudio.CadenceTimeCallback callback) {
        // Cadence detection runs on the Music list, so original audio from scenes is not analysed.
        VirtualAudio.getCadenceTime(musicList, threshold, callback);
    }

    /**
     * 设置配乐滤镜及效果
     *
     * @param path       音频路径
     * @param filterName 滤镜类型
     * @param value      滤镜参数
     */
    public VirtualVideo setMusicFilter(String path, MusicFilterType filterName,
                                       float value) {
        // Passes null reverb options, then offset 0 and no extra filter through the longer
        // overloads.
        return setMusicFilter(path, filterName, value, null,
                null);
    }

    /**
     * 更新画中画媒体
     *
     * @param o           媒体对象
     * @param withRefresh 是否及时刷新
     */
    public void updateOverLayMediaObject(Object o, boolean withRefresh) {
        updateOverLayMediaObject((MediaObject) o, withRefresh);
    }

    /**
     * 更新画中画特效参数
     *
     * @param o           媒体对象
     * @param withRefresh 及时刷新
     */
    public void updatePIPMediaObject(Object o, boolean withRefresh) {
        updatePIPMediaObject((MediaObject) o, withRefresh);
    }

    /**
     * 更新场景内关联的媒体信息。
     *
     * @param s             Scene对象
     * @param updateTimeRan 是否更新时间轴上的位置.
     */
    public boolean updateScene(Scene s, boolean updateTimeRan) {

        // Needs a built preview; otherwise logs and returns false.
        if (virtualView != null && sceneEditor != null) {
            return sceneEditor.updateScene(s, updateTimeRan);
        }
        Log.e("AlvaZa(VirtualVideo)", "updateScene while not built: " + virtualView + "," + sceneEditor);
        return false;
    }

    /**
     * 添加配乐
     *
     * @param audioPath   音频文件的路径
     * @param trimStart   音频文件开始截取的位置, 单位秒
     * @param trimEnd     音频文件截取的结束位置, 单位秒
     * @param mixFactor   混音(音量)因子
     * @param filterType  音频效果{@link MusicFilterType}
     * @param filterValue 音频效果参数
     * @return 配乐对象
     * @throws InvalidArgumentException IAE
     */
    public Music addMusic(String audioPath, float trimStart, float trimEnd, int mixFactor,
                          MusicFilterType filterType, float filterValue) throws InvalidArgumentException {
        // Like the five-argument overload, but the filter value is passed through.
        return buildMusic(audioPath, trimStart, trimEnd, 0f, 0f, mixFactor, 1.0f, filterType, filterValue, false);
    }

    /**
     * 在指定位置添加场景
     *
     * @param scene 场景对象
     * @param index 插入位置
     */
    public boolean addScene(Scene scene, int index) {
        // Refreshes after the insert.
        return addScene(scene, index, true);
    }

    /**
     * 设置配乐滤镜效果
     *
     * @param path          音频路径
     * @param name          滤镜类型
     * @param value         滤镜参数
     * @param reverb_option 混响选项
     * @param alt_option    备选混响选项
     * @return this
     */
    public VirtualVideo setMusicFilter(String path, MusicFilterType name, float value,
                                       MusicFilterType.MusicReverbOption[] reverb_option,
                                       MusicFilterType.MusicReverbOption[] alt_option) {
        // Offset 0 is used.
        setMusicFilter(path, name, value, reverb_option, alt_option, 0f);
        return this;
    }

    /**
     * 更新画中画媒体
     *
     * @param object 媒体对象
     */
    public synchronized void updateOverLayMediaObject(MediaObject object) {
        updateOverLayMediaObject(object, true);
    }

    /**
     * 更新画中画特效参数
     *
     * @param object 媒体对象
     */
    public synchronized void updatePIPMediaObject(MediaObject object) {
        updatePIPMediaObject(object, true);
    }

    /**
     * 添加配乐。
     *
     * @param audioPath   音频文件的路径
     * @param musicStart  插入时间轴的开始位置, 单位秒
     * @param musicLength 插入时间轴的结束位置, 单位秒
     * @param mixFactor   混音(音量)因子
     * @param speed       音频播放速度
     * @param burr        排列标志
     * @return 配乐对象
     * @throws InvalidArgumentException IAE
     */
    public Music addMusic(String audioPath, float musicStart,
                          float musicLength, int mixFactor, float speed,
                          boolean burr) throws InvalidArgumentException {
        // Uses the normal music filter.
        return addMusic(audioPath, musicStart, musicLength, mixFactor, speed,
                MusicFilterType.MUSIC_FILTER_NORMAL, burr);
    }

    /**
     * 在指定位置添加场景
     *
     * @param scene   场景对象
     * @param index   插入位置
     * @param refresh 是否刷新
     */
    public boolean addScene(Scene scene, int index, boolean refresh) {
        // Needs a built preview; otherwise logs and returns false.
        if (virtualView != null && sceneEditor != null) {
            return sceneEditor.addScene(scene, index, refresh);
        }
        Log.e("AlvaZa(VirtualVideo)", "addScene while not built: " + virtualView + " >" + sceneEditor);
        return false;
    }

    /**
     * 设置配乐滤镜效果
     *
     * @param path          音频路径
     * @param name          滤镜类型
     * @param value         滤镜参数
     * @param reverb_option 混响选项
     * @param alt_option    备选混响选项
     * @param offset        偏移
     * @return this
     */
    public VirtualVideo setMusicFilter(String path, MusicFilterType name, float value,
                                       MusicFilterType.MusicReverbOption[] reverb_option,
                                       MusicFilterType.MusicReverbOption[] alt_option, float offset) {
        // No extra filter description is passed.
        return setMusicFilter(path, name, value, reverb_option, alt_option, offset, null);
    }

    /**
     * 为导出添加水印
     *
     * @param watermark 水印
     * @return VirtualVideo
     */
    public VirtualVideo setWatermark(Watermark watermark) {
        // Export-only watermark; a WatermarkBuilder set with the other overload wins over it.
        this.watermark = watermark;
        return this;
    }

    /**
     * Arguments are applied by position: the second and third go to setTimeRange, the fourth and
     * fifth to setTimelineRange, and the ninth is the second argument of setMusicFilter; the
     * finished Music is added and returned.
     */
    private Music buildMusic(String audioPath, float startTime,
                             float musicLength, float musicStart, float musicSpeedLevel,
                             int mixFactor, float speed, MusicFilterType filterType, float volume,
                             boolean round) throws InvalidArgumentException {
        Music m = BaseVirtual.createMusic(audioPath);
        m.setTimeRange(startTime, musicLength);
        m.setTimelineRange(musicStart, musicSpeedLevel);
        m.setMixFactor(mixFactor);
        m.setSpeed(speed);
        m.setMusicFilter(filterType, volume);
        // The last flag is the sort flag of addMusic(Music, boolean).
        addMusic(m, round);
        return m;
    }

    /**
     * 添加配乐
     *
     * @param audioPath    音频文件的路径
     * @param timelineFrom 插入时间轴的开始位置，单位秒
     * @param timelineTo   插入时间轴的结束位置，单位秒
     * @param mixFactor    混音(音量)因子
     * @param speed        音频播放速度
     * @param filterType   音频效果{@link MusicFilterType}
     * @param burr         排列标志
     * @return 配乐对象
     * @throws InvalidArgumentException IAE
     */
    public Music addMusic(String audioPath, float timelineFrom,
                          float timelineTo, int mixFactor, float speed,
                          MusicFilterType filterType, boolean burr) throws InvalidArgumentException {
        // Trim range is 0 to 0 and the timeline range comes from timelineFrom and timelineTo.
        return buildMusic(audioPath, 0f, 0f,
                timelineFrom, timelineTo, mixFactor, speed, filterType, 0f, burr);
    }

    /**
     * 增加滤镜。
     *
     * @param filterType 滤镜类型
     * @param args       滤镜参数
     * @throws InvalidArgumentException IAE
     */
    @Override
    public void changeFilter(int filterType, float... args)
            throws InvalidArgumentException {
        // Filter id 0 is applied with the apply flag false; an InvalidArgumentException is printed
        // and thrown again.
        BaseVisualFilterConfig config = new VisualFilterConfig(filterType, args);
        List<VisualFilterConfig> filters = new ArrayList<VisualFilterConfig>();
        filters.add((VisualFilterConfig) config);
        try {
            applyFilterList(filters,
                    config.getId() != 0);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 更改配乐滤镜效果设置
     *
     * @param path          音频文件路径
     * @param name          滤镜类型
     * @param value         滤镜参数
     * @param reverb_option 混响选项
     * @param alt_option    备选混响选项
     * @param offset        偏移
     * @param filter        filter描述
     * @return this
     */
    public VirtualVideo setMusicFilter(String path, MusicFilterType name,
                                       float value, MusicFilterType.MusicReverbOption[] reverb_option,
                                       MusicFilterType.MusicReverbOption[] alt_option, float offset, String filter) {
        // Applies the filter settings to video objects and original audio through ClipUtils; Music
        // objects are not passed here.
        ClipUtils.setMusicFilter(playbackManager.getVideoObjects(), originalAudios, path, name, value, reverb_option, alt_option, offset, filter);
        return this;
    }

    /**
     * 为导出添加水印
     *
     * @param b 水印构建器
     * @return VirtualVideo
     */
    public VirtualVideo setWatermark(WatermarkBuilder b) {
        // Export-only; exportWithConfig saves the builder's view to its path and builds a
        // Watermark from it.
        watermarkBuilder = b;
        return this;
    }

    /**
     * 更新画中画媒体
     *
     * @param object      媒体对象
     * @param withRefresh 及时刷新
     */
    public synchronized void updateOverLayMediaObject(MediaObject object, boolean withRefresh) {
        // Always uses type 0.
        updateVisualSource(object, 0, withRefresh);
    }

    /**
     * 更新画中画特效参数
     *
     * @param object      媒体对象
     * @param withRefresh 及时刷新
     */
    public synchronized void updatePIPMediaObject(MediaObject object, boolean withRefresh) {
        // Always uses type 0, through the picture-in-picture syncer.
        updatePipVisual(object, 0, withRefresh);
    }

    /**
     * 添加配乐
     *
     * @param audioPath   音频文件的路径
     * @param musicStart  音频文件开始截取的位置, 单位秒
     * @param musicLength 音频文件截取的结束位置，单位秒
     * @param startTime   音频插入时间轴的开始位置，单位秒
     * @param endTime     音频插入时间轴的结束位置,单位秒
     * @param mixFactor   混音(音量)因子
     * @param speed       音频播放速度
     * @param burr        排列标志
     * @return 配乐对象
     * @throws InvalidArgumentException IAE
     */
    public Music addMusic(String audioPath, float musicStart,
                          float musicLength, float startTime, float endTime, int mixFactor,
                          float speed, boolean burr) throws InvalidArgumentException {
        // Uses the normal filter with value 0.
        return buildMusic(audioPath, musicStart, musicLength,
                startTime, endTime, mixFactor, speed,
                MusicFilterType.MUSIC_FILTER_NORMAL, 0f, burr);
    }

    /**
     * 设置当前视频配乐效果
     *
     * @param filterType {@link MusicFilterType#MUSIC_FILTER_NORMAL}
     * @return this
     */
    public VirtualVideo setMusicFilter(MusicFilterType filterType) {
        // Uses 0.5 as the volume value.
        setMusicFilter(filterType, 0.5f);
        return this;
    }

    /**
     * 构建自定义绘制图层（自定义绘制对象和AE片段）
     *
     * @param context 上下文
     * @param visuals 可绘制的视觉图层
     */
    private void buildCustomDrawLayer(Context context, List<VisualM> visuals, boolean prepare) {

        // Fragment timelines are prepared for the current preview size before their start, end,
        // groups and audio are read.
        final List<FragmentTimeLine> fragments = new ArrayList<>();
        fragmentLoader.prepareTimelines(context, aeFragments, previewSize.max(), prepare, previewSize);
        // Float.MIN_VALUE is the smallest positive float, so end starts just above zero, and start
        // starts at the largest float.
        float start = Float.MAX_VALUE;
        float end = Float.MIN_VALUE;
        for (CustomDrawObject o : customDraws) {
            start = Math.min(o.getTimelineFrom(), start);
            end = Math.max(o.getTimelineTo(), end);
            // Each custom draw object's media is fitted to the preview size, and its visual groups
            // and original audio join the lists being built.
            o.fixMediaList(previewSize);
            visuals.addAll(o.getMGroupList());
            originalAudios.addAll(o.getOriginalAudios());
        }

        for (AEFragmentTimeLine f : aeFragments) {
            start = Math.min(start, f.getStartTime());
            // With use-all-scene on, the layer is long enough for each fragment's full source;
            // otherwise the fragment's end time counts.
            if (fragmentLoader.isUseAllScene())
                end = Math.max(end, f.getSourceDuration());
            else
                end = Math.max(end, f.getEndTime());
            fragments.add(f);
            visuals.addAll(f.getGroups());
            originalAudios.addAll(f.getAudioObjects());
        }
        if ((fragments.size() > 0 || customDraws.size() > 0)) {
            // The layer length runs from 0 to the latest end in milliseconds, truncated. An end
            // of 6.5 becomes 6500.
            float diff = end - Math.min(start, 0f);
            final int duration = (int) (diff * 1000f);
            final float fDiff = diff;
            LogUtil.i("AlvaZa(VirtualVideo)", "buildCustomDraw: " + duration + " " + fragments);
            (customDraw = new CustomDrawM(duration) {

                private Paint paint = new Paint();

                @Override
                public void draw(Canvas canvas, float progress) {
                    paint.setAntiAlias(true);
                    paint.setColor(-1);
                    // Progress maps onto the layer length; with diff 6 and progress 0.5, seek is
                    // 3.
                    float seek = fDiff * progress;
                    Rect outRect = canvas.getClipBounds();
                    for (CustomDrawObject o : customDraws) {
                        // A custom object is drawn while seek lies in its half-open timeline range
                        // and it has a positive duration.
                        if (o.getDuration() > 0 && o.getTimelineFrom() <= seek && seek < o.getTimelineTo()) {
                            CanvasDrawHelper.drawCustomObject(canvas, playbackManager, o, seek, outRect, paint);
                        }
                    }

                    for (FragmentTimeLine f : fragments) {
                        // Fragments are drawn on a half-open range, and also on their exact end
                        // time at the final frame so the last frame is not empty.
                        if (seek >= f.getStartTime() && seek < f.getEndTime()
                                || (progress == 1f && seek == f.getEndTime())) {
                            CanvasDrawHelper.drawTimeline(canvas, f, seek, outRect, paint);
                        } else {
                            // A fragment's player is stopped only once seek is more than 10 past
                            // its end, not as soon as it ends.
                            if (seek > f.getEndTime() + 10
                                    && f instanceof AEFragmentTimeLine) {
                                ((AEFragmentTimeLine) f).stopPlayer();
                            }
                        }
                    }
                }
            }).setTimelineRange(0, duration);
            // The new layer gets the current filter chain, with true on the first filter only,
            // before commit.
            for (int idx = 0, count = filterConfigs.size(); idx < count; idx++) {
                VisualFilterConfig filter = filterConfigs.get(idx);
                customDraw.addFilter(filter.getId(), filter.build(), idx == 0);
            }
            customDraw.commit();
            // The finished layer is registered with the playback manager.
            playbackManager.addCustomDraw(customDraw);
        }
    }

    /**
     * 添加配乐。
     *
     * @param m 添加的配乐
     * @throws InvalidArgumentException IAE
     */
    public VirtualVideo addMusic(Music m) throws InvalidArgumentException {
        // Adds without sorting.
        return addMusic(m, false);
    }

    /**
     * 设置当前视频配乐效果
     *
     * @param filterType {@link MusicFilterType#MUSIC_FILTER_NORMAL}
     * @return this
     */
    public VirtualVideo setMusicFilter(MusicFilterType filterType,
                                       float volume) {
        return setMusicFilter(filterType, volume, null, null);
    }

    public VirtualVideo addEffect(EffectInfo filterEffectInfo) throws InvalidArgumentException {
        // Needs a filter id other than -1 or an effect type. Apply range 1 queues the resource in
        // overlayEffects, 0 in backPendingSources, and other values only index it by key.
        if (filterEffectInfo != null && (filterEffectInfo.getFilterId() != -1 || filterEffectInfo.getEffectType() != null)) {
            int key = filterEffectInfo.getKey();
            EffectResource mVisualEffect = new EffectResource(filterEffectInfo);
            if (filterEffectInfo.getApplyRange() == 1) {
                overlayEffects.add(mVisualEffect);
            } else if (filterEffectInfo.getApplyRange() == 0) {
                backPendingSources.add(mVisualEffect);
            }
            List<EffectResource> list;
            if (effectsByKey.containsKey(key)) {
                list = effectsByKey.get(key);
            } else {
                list = new ArrayList<EffectResource>();
            }
            if (list != null) {
                list.add(mVisualEffect);
                effectsByKey.put(key, list);
            }
        }

        return this;
    }

    /**
     * 添加配乐。
     *
     * @param m        添加的配乐
     * @param needSort 排列标志
     * @throws InvalidArgumentException IAE
     */
    public VirtualVideo addMusic(Music m, boolean needSort) throws InvalidArgumentException {
        // VirtualAudio fills originalAudios, musicAudios and musicList, logging with this class's
        // tag.
        VirtualAudio.addMusic(m, needSort, originalAudios, musicAudios, musicList, "AlvaZa(VirtualVideo)");
        return this;
    }

    public VirtualVideo clearEffect(EffectInfo filterEffectInfo) {
        // Takes the key's resources out of both pending lists and empties the key's list; the key
        // stays in the map.
        int key = filterEffectInfo.getKey();
        if (effectsByKey.containsKey(key)) {
            List<EffectResource> list = effectsByKey.get(key);
            if (list != null) {
                for (EffectResource mve : list) {
                    backPendingSources.remove(mve);
                }
                for (EffectResource mve : list) {
                    overlayEffects.remove(mve);
                }
                list.clear();
            }
        }
        return this;
    }

    /**
     * 设置配乐滤镜效果
     *
     * @param filterType    滤镜效果
     * @param reverb_option 混响选项
     * @param alt_option    备选混响选项
     * @return this
     */
    public VirtualVideo setMusicFilter(MusicFilterType filterType,
                                       float volume, MusicFilterType.MusicReverbOption[] reverb_option,
                                       MusicFilterType.MusicReverbOption[] alt_option) {
        // Passes no parameter keys or values.
        return setMusicFilter(filterType, volume, reverb_option, alt_option, null, null);
    }

    /**
     * 设置配乐滤镜效果，仅自定义类型时应用参数
     *
     * @param filterType    滤镜类型，为null时按普通处理
     * @param volume        参数，限制在0-1
     * @param reverb_option 混响选项
     * @param alt_option    备选混响选项
     * @param keys          参数键
     * @param values        参数值
     * @return {@link VirtualVideo}。
     */
    public VirtualVideo setMusicFilter(MusicFilterType filterType,
                                       float volume, MusicFilterType.MusicReverbOption[] reverb_option,
                                       MusicFilterType.MusicReverbOption[] alt_option, int[] keys, float[] values) {
        // A null type becomes the normal filter.
        if (filterType == null)
            filterType = MusicFilterType.MUSIC_FILTER_NORMAL;

        MusicReverbConfig cfg = playbackManager.getMusicConfig();
        cfg.setFilterType(filterType);
        // Parameters are stored only for the custom type; the volume is clamped into 0 to 1, so
        // 1.4 becomes 1 and -0.2 becomes 0.
        final boolean isCustom = filterType == MusicFilterType.MUSIC_FILTER_CUSTOM;
        if (isCustom) {
            cfg.setParams(Math.min(1f, Math.max(0f, volume)), reverb_option, alt_option, keys, values);
        }
        // The config is applied to every audio target even when only the type changed.
        applyMusicFilter();
        return this;
    }

    @Override
    public void changeFilter(VisualFilterConfig filterConfig)
            throws InvalidArgumentException {
        // Filter id 0 is applied with the apply flag false; an InvalidArgumentException is printed
        // and thrown again.
        List<VisualFilterConfig> filters = new ArrayList<VisualFilterConfig>();
        filters.add(filterConfig);
        try {
            applyFilterList(filters, filterConfig.getId() != 0);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 设置指定路径原音的音量
     *
     * @param path 音频路径
     * @param k    音量
     */
    public void setOriginalMixFactor(String path, int k) {
        // A null or empty path is ignored; otherwise the level is set on the manager and on
        // original audio whose path matches the string exactly.
        if (!TextUtils.isEmpty(path)) {
            playbackManager.setOriginalMix(path, k);
            for (int i = 0; i < originalAudios.size(); i++) {
                AudioObject audioObject = originalAudios.get(i);
                if (path.equals(audioObject.getPath())) {
                    audioObject.setMixLevel(k);
                }
            }
        }
    }

    /**
     * 更新画中画媒体
     *
     * @param m             内部媒体对象
     * @param type          类型，只支持0和1，其他按0处理
     * @param updateDynamic 动态更新
     */
    private synchronized void updatePipVisual(MediaObject m, @Option int type, boolean updateDynamic) {
        // Does nothing for null media or before build.
        if (m == null || virtualView == null)
            return;

        VisualM v = effectsSource.getVisual(m);
        // Type values other than 0 and 1 become 0.
        if (type != 0 && type != 1)
            type = 0;
        // Existing picture-in-picture visuals are updated in place; new ones are added at
        // getInsertAt(2).
        if (v != null) {
            effectsSource.updateVisual(m, v, false, type, updateDynamic);
        } else {
            effectsSource.addVisual(m, getInsertAt(2), false, type, updateDynamic);
        }

    }

    @Override
    void applyFilterList(List<VisualFilterConfig> filters, boolean apply)
            throws InvalidArgumentException {
        // After the base class stores the filters, they are pushed to the playback manager, the
        // preview renderer and the custom draw layer before refreshAll.
        super.applyFilterList(filters, apply);
        multiFilter = filters != null && filters.size() > 1;
        playbackManager.setFilters(filterConfigs);
        refreshPreviewRenderer();
        applyCustomDrawFilters();
        refreshAll();
    }

    private void prepareSnapshot(final Context context, boolean withWatermark, int maxHeight, final int snapshotSize) throws InvalidStateException {

        // Throws rather than reporting, and getSnapshot turns this into false.
        if (!CoreHelper.isInitialized()) {
            LogUtil.e("AlvaZa  not be initialized.................");
            throw new InvalidStateException(
                    "AlvaZa  not be initialized.");
        }
        // A snapshot editor made earlier is reset and reused instead of made again.
        if (previewEditor == null) {
            previewEditor = new EnhanceVideoEditor();
        } else {
            previewEditor.reset();
        }
        // Target size is capped at 3840; with the watermark flag it is at least 320, so a 200 by
        // 100 bitmap gives 320 with it and 100 without.
        int height = Math.min(3840,
                withWatermark ? Math.max(320, snapshotSize) : snapshotSize);

        previewSize.set(height, 0);
        // 需要加载AE片段时等待异步回调完成
        synchronized (waitLock) {
            // Cleared before loading so a true left from an earlier snapshot cannot skip the wait.
            fragmentLoaded = false;
        }
        // Without the watermark flag loadFragment is never called, so the MV is not loaded for
        // this snapshot.
        if (withWatermark && !fragmentLoader.loadFragment(context, mvId, playbackManager.sceneList(), new AEFragmentBinder.AELoadCallback() {
            @Override
            public void onLoad(AEFragmentInfoImpl info) {
                // The MV is added as an independent all-scene fragment at time 0 before the
                // waiting thread is woken.
                if (info != null) {
                    info.setUseAllScene(true);
                    addAEFragmentInternal(info, 0f, 0f, true);
                }
                synchronized (waitLock) {
                    fragmentLoaded = true;
                    waitLock.notifyAll();
                }
            }
        })) {
            // Reached only when withWatermark is set and loadFragments returned false. In that
            // case the MV info arrives later through onLoad, and this thread blocks on waitLock
            // until the callback calls notifyAll. A true return skips the wait and builds at once.
            synchronized (waitLock) {
                try {
                    while (!fragmentLoaded) {
                        waitLock.wait();
                    }
                } catch (InterruptedException e) {
                    // On interrupt, the flag is restored, the half-made editor is released and
                    // nulled, and the failure is reported as InvalidStateException.
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    previewEditor.release();
                    previewEditor = null;
                    throw new InvalidStateException("Snapshot interrupted.");
                }
            }
        }
        // Builds once the MV fragment, if any, is in place.
        buildPreview(withWatermark, maxHeight);
    }

    private void buildPreview(boolean buildWM, final int maxHeight) {
        // The preview aspect comes from the first fragment only, as width over height in float,
        // e.g. 1080 by 1920 gives 0.5625; with no fragments the old value stays.
        for (AEFragmentTimeLine fragment : aeFragments) {
            previewAspectRatio = fragment.getInfo().getWidth() / (fragment.getInfo().getHeight() + 0f);
            break;
        }
        // Builds with export checks off and no hardware use, preparing with the watermark flag.
        buildEditor(previewEditor, previewAspectRatio, false, false, buildWM);

        boolean autoRepeat = false;
        // With the watermark flag auto-repeat is on; otherwise it is on only if some scene uses
        // combination mode.
        if (!buildWM) {
            for (Scene s : playbackManager.sceneList()) {
                if (s.getPermutationMode() == PermutationMode.COMBINATION_MODE) {
                    autoRepeat = true;
                    break;
                }
            }
        } else {
            autoRepeat = true;
        }
        previewEditor.setAutoRepeat(autoRepeat);
        previewEditor.setTargetHeight(previewSize.max());
        // The ratio passed to the editor is taken from the size that buildEditor has just worked
        // out.
        previewEditor.build(true, (float) previewSize.width / (float) previewSize.height,
                EnhancePlaybackView.getOutputFrameRate(), autoRepeat,
                false, false, maxHeight);

    }

    private void exportWithConfig(final String strOutputFile,
                                  final VideoConfig config, final ExportListener listener) {
        // 更新导出配置信息的尺寸
        previewSize.set(config.getVideoWidth(), config.getVideoHeight());
        LogUtil.i("AlvaZa(VirtualVideo)", "Export config: " + config + " out:" + previewSize);
        // Stores the export ratio so buildVisuals passes it to VisualBuilder.
        aspectRatio = config.getAspectRatio();
        enableHwEncoder = config.isEnableHWEncoder();
        // Hardware use is also off when CoreUtils.hasP returns true, but the field keeps the
        // config's value.
        boolean useHW = enableHwEncoder && !CoreUtils.hasP();
        // Export build: checkConfig true lets buildEditor fit the size to the ratio and possibly
        // turn off the hardware encoder.
        buildEditor(exportEditor, config.getAspectRatio(), useHW,
                true, false);
        // 构建导出参数
        config.enableHWEncoder(enableHwEncoder);
        // The config gets the size buildEditor worked out, which may differ from the requested
        // one.
        config.setVideoSize(previewSize.getWidth(), previewSize.getHeight());
        final String devInfo = " model:" + Build.MODEL + "  manufacturer:" + Build.MANUFACTURER
                + " sdk: " + Build.VERSION.SDK_INT + " release:" + Build.VERSION.RELEASE;
        LogUtil.i("AlvaZa(VirtualVideo)", "Export  fixed config:" + config
                + " \ndevice:" + devInfo);
        // 应用水印
        if (watermarkBuilder != null) {
            // The builder's view is saved to its path first, since the Watermark is made from that
            // file.
            FileCacheManager.saveView(watermarkBuilder.getView(), watermarkBuilder.getPath());
            final Watermark watermark = new Watermark(watermarkBuilder.getPath());
            // Gravity mode places the watermark by gravity and offsets; otherwise its show
            // rectangle is used.
            if (watermarkBuilder.isGravityMode()) {
                watermark.setGravity(watermarkBuilder.getGravity());
                watermark.setXAdj(watermarkBuilder.getXAdj());
                watermark.setYAdj(watermarkBuilder.getYAdj());
            } else {
                watermark.setShowRect(watermarkBuilder.getShowRect());
            }
            watermark.setStartTime(watermarkBuilder.getStartTime());
            watermark.setEndTime(watermarkBuilder.getEndTime());
            applyWatermark(watermark, exportEditor);
        } else if (this.watermark != null) {
            applyWatermark(this.watermark, exportEditor);
        }
        // 应用片尾
        if (trailer != null) {
            // The trailer is applied to the export editor after any watermark.
            applyTrailer(exportEditor);
        }

        // Read before the path check, so the config is used even when the path is then rejected.
        MediaConfig videoConfig = config.getVideoConfiguration();
        // 构建导出路径
        if (TextUtils.isEmpty(strOutputFile))
            throw new IllegalArgumentException("Export filepath is null.");

        // Missing parent folders of the output file are created.
        File file = new File(strOutputFile).getParentFile();
        if (file != null && !file.exists()) {
            file.mkdirs();
        }

        // ExportHelper may return an existing media file that already matches the whole project,
        // in which case it is copied instead of encoded.
        MediaObject exportObject = ExportHelper.buildExportObject(config.getAspectRatio(),
                config.getVideoWidth(), mvId, multiFilter, musicList, watermarkBuilder,
                trailer, playbackManager.sceneList(), exportDurationMs, captions,
                subtitleOverlays, dewatermarks,
                blendEffects, animationEffects, backPendingSources, aeFragments,
                customDraws,
                overlayEffects);

        // A dirty picture-in-picture syncer rules out reuse and forces a full export.
        if (effectsSource.isDirty())
            exportObject = null;
        LogUtil.i("AlvaZa(VirtualVideo)", "Export :" + strOutputFile + ">> " + exportObject);
        // 可直接复用已有文件时，拷贝代替重新编码
        if (exportObject != null && !TextUtils.isEmpty(exportObject.getMediaPath()) && exportObject.getMediaPath().startsWith("/")) {

            // The listener sees a start for the copy path too, before copying begins.
            if (listener != null) {
                listener.onExportStart();
            }
            FileUtils.AsyncCopyFile(new File(exportObject.getMediaPath()), new File(strOutputFile),
                    new FileUtils.IExport2() {
                        @Override
                        public void onError() {
                            // A copy error ends the export and is reported as a cancel.
                            stopExport();
                            if (listener != null) {
                                listener.onExportEnd(WHAT_EXPORT_CANCEL, 0,
                                        "Export cancel");
                            }
                        }

                        @Override
                        public boolean onProgress(int progress, int max) {
                            // While progress is below max, the listener may cancel by returning
                            // false; that stops the export, reports a cancel and returns true.
                            if (progress < max) {
                                if (listener != null && !listener.onExporting(progress, max)) {
                                    stopExport();
                                    listener.onExportEnd(WHAT_EXPORT_CANCEL, 0,
                                            "Export cancel");
                                    return true;
                                }
                                // The export permission is checked on each progress step; losing
                                // it stops the copy with -401 and the auth failure message.
                                if (!AlvaZaAuth.exportEnable()) {
                                    stopExport();
                                    if (listener != null) {
                                        listener.onExportEnd(-401, 0,
                                                AlvaZaAuth.exportFailedMsg());
                                    }
                                    return true;
                                }
                            } else {
                                // Progress that reaches max ends the export and reports
                                // RESULT_SUCCESS.
                                stopExport();
                                if (listener != null) {
                                    listener.onExportEnd(RESULT_SUCCESS, 0, null);
                                }
                            }
                            return false;
                        }
                    });
        } else {
            // Any other case is encoded by the export editor.
            saveExport(strOutputFile, config, videoConfig, listener);
        }
    }

    private void saveExport(String strOutputFile, VideoConfig config,
                            MediaConfig videoConfig, final ExportListener listener) {
        // The flag below makes later progress calls return early once the listener or the
        // permission check has cancelled.
        int r = exportEditor.export(strOutputFile, videoConfig,
                config.getAudioConfiguration(),
                new EnhanceVideoEditor.ExportListener2() {
                    private boolean cancelled;

                    @Override
                    public void onExport(EnhanceVideoEditor editor) {
                        if (listener != null) {
                            listener.onExportStart();
                        }
                    }

                    @Override
                    public void onExport(EnhanceVideoEditor editor,
                                           int progress, int max) {
                        if (cancelled) {
                            return;
                        }
                        if (listener != null && !listener.onExporting(progress, max)) {
                            cancelled = true;
                            exportEditor.cancelExport();
                        }
                        // The permission is checked on each progress call as well, and cancels the
                        // editor export when it is gone.
                        if (!AlvaZaAuth.exportEnable()) {
                            cancelled = true;
                            exportEditor.cancelExport();
                        }
                    }

                    @Override
                    public void onExport(EnhanceVideoEditor editor, int result) {
                        // The final result first ends the export, then is reported by permission
                        // and success: a successful result is passed as is, any other becomes -101
                        // with the raw result as the second value.
                        stopExport();
                        if (AlvaZaAuth.exportEnable()) {
                            if (listener != null) {
                                if (FileCacheManager.isSuccess(result)) {
                                    listener.onExportEnd(result, 0, null);
                                } else {
                                    listener.onExportEnd(-101, result, null);
                                }
                            }
                        } else {
                            android.util.Log.e("AlvaZa(VirtualVideo)", "onSavePost: " + AlvaZaAuth.exportFailedMsg());
                            if (listener != null) {
                                listener.onExportEnd(-401, 0,
                                        AlvaZaAuth.exportFailedMsg());
                            }
                        }

                    }
                }, -1,
                false,
                config.getVideoDescription());

        // A result below RESULT_SUCCESS means export could not start; it ends the export and is
        // reported through the same success check.
        if (r < RESULT_SUCCESS) {
            stopExport();
            if (listener != null) {
                if (FileCacheManager.isSuccess(r)) {
                    listener.onExportEnd(r, 0, null);
                } else {
                    listener.onExportEnd(-101, r, null);
                }
            }
        }
    }

    @Override
    protected void applyWatermark(Watermark watermark, EnhanceVideoEditor b) {
        // Uses the current output size and scenes, so it must follow buildEditor.
        ClipUtils.applyWatermark(watermark, b, previewSize, playbackManager.sceneList());
    }

    private void applyTrailer(EditorCallback b) {
        // The trailer field must be set; callers check it first.
        ClipUtils.applyTrailer(b, trailer);
    }

    private void setupPreview(VirtualVideoView view) {

        // The view is reset and the size worked out from the scenes and the view's aspect, which
        // the MV callback may have set.
        view.reset();
        previewSize.set(view.getPreviewMaxWH(), 0);
        previewAspectRatio = BaseVirtual.getMediaObjectOutSize(playbackManager.sceneList(), view.getPreviewAspectRatio(), previewSize);

        visualList = new ArrayList<VisualM>();
        sceneTemplates.clear();
        // Scene visuals and clip templates are skipped when a fragment uses all scenes.
        if (!hasUseAllSceneFragment()) {
            visualList = buildVisuals(view, false, false);
            sceneVisuals.addAll(visualList);
            List<T> clipData2s = getClipData();
            if (!clipData2s.isEmpty()) {
                sceneTemplates.addAll(clipData2s);
            }
        }

        // The playback manager gets the size before layers that depend on it are built.
        playbackManager.setPreviewSize(previewSize);
        // Background layers go to the front of the visual list before fragments and the custom
        // draw layer are added.
        buildVisualLayers(view.getContext(), visualList, false);
        // Per-scene fragments must exist before buildCustomDrawLayer reads aeFragments.
        buildAeFragments();
        buildCustomDrawLayer(view.getContext(), visualList, false);
        // A new renderer is made for each setup and kept for filter refreshes.
        previewRenderer = new SceneBuilder(view.getExtVirtualView());
        buildEditorScene(view.getContext(), previewRenderer, visualList, sceneTemplates);
        applyVirtualView((BaseVirtualView) view);
        if (trailer != null) {
            applyTrailer(view.getInternalView());
        }
        // Playback starts and seeks to 0 before the build is attached to the view.
        view.start();
        view.seekTo(0f);
        view.setBuildVirtualVideo(this);
        // The scene editor shares visualList with the preview, so scene edits reach it.
        sceneEditor = new SceneEditor(playbackManager, view, visualList, view.getExtVirtualView());
        // From here on, export on this instance throws.
        playbackStarted = true;
    }


    private void buildVisualLayers(Context context, List<VisualM> visualM,
                                   boolean fixedOutputSize) {

        // Emptied first so a rebuild does not keep old layers.
        backgroundObjects.clear();
        for (MediaObject m : backgroundMedia) {
            ImageObject mVisual;
            if (m.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                // Durations are seconds turned into truncated milliseconds, e.g. 2.5 becomes 2500.
                mVisual = new ImageObject(m.getMediaPath(),
                        (int) (m.getIntrinsicDuration() * 1000f), m
                        .getWidthInternal(), m.getHeightInternal());
            } else if (m.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                mVisual = new VideoObject(m.getMediaPath(),
                        (int) (m.getIntrinsicDuration() * 1000f),
                        m.getWidthInternal(), m.getHeightInternal(), m
                        .isHasAudio());
            } else {
                // Media of other types are skipped.
                continue;
            }
            // Each background layer covers the whole output size, as both rectangles passed to the
            // binder.
            Rect rect = new Rect(0, 0, previewSize.width, previewSize.height);
            MediaBinder.bind(context, mVisual, m, fixedOutputSize, rect, new Rect(rect), false, false);
            if (m.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                VideoObject videoObject = (VideoObject) mVisual;
                int trimDuration = videoObject.getEndTimeMs() - videoObject.getStartTimeMs();
                // The video loops when its trimmed span is positive and longer than original minus
                // current duration; 1000 to 4000 gives 3000, and with both durations at 10000 the
                // limit is 0, so it loops.
                if (trimDuration > 0 && trimDuration > videoObject.getOriginalDuration() - videoObject.getCurrentDuration()) {
                    videoObject.setLooping(true);
                }
                // Trim and timeline ranges are set only when their end is after their start.
                if (m.getTrimEnd() > m.getTrimStart()) {
                    videoObject.setTrimRange(MiscUtils.s2ms(m.getTrimStart()),
                            MiscUtils.s2ms(m.getTrimEnd()));
                }
                if (m.getTimelineTo() > m.getTimelineFrom()) {
                    videoObject.setTimelineRange(MiscUtils.s2ms(m.getTimelineFrom()),
                            MiscUtils.s2ms(m.getTimelineTo()));
                }
                videoObject.setAudioMute(m.isAudioMute());
                videoObject.setMixFactor(m.getMixFactor());
                videoObject.setMixFactorPoints(MusicFilterHelper.toPoints(m.getMixFactorPoints()));
                videoObject.setSpeed(m.getSpeed(), m.getSpeedHoldPitch());
                videoObject.setSpeedCurvePoints(m.getSpeedCurvePoints());
                videoObject.setForceSWDecoder(m.isForceSWDecoder());
                // Mix type is 2 for an independent mix factor, otherwise 0.
                int mixType = 0;
                if (m.isIndependentMixFactor()) {
                    mixType = 2;
                }
                videoObject.setMixType(mixType);
            }
            backgroundObjects.add(mVisual);
        }
        // Inserted at index 0, so background layers come before the visuals already in the list.
        visualM.addAll(0, backgroundObjects);
    }

    /**
     * 构建编辑器
     *
     * @param editor      编辑器
     * @param aspectRatio 宽高比
     * @param useHW       是否硬编码
     * @param checkConfig 是否为导出
     * @param prepare     是否预加载
     */
    private synchronized void buildEditor(EnhanceVideoEditor editor,
                                          float aspectRatio, boolean useHW, boolean checkConfig, boolean prepare) {
        // 构建尺寸
        LogUtil.i("AlvaZa(VirtualVideo)", "build: " + checkConfig + " " + aspectRatio + "  " + previewSize);
        // An export with a positive ratio fits the size through FileCacheManager; otherwise the
        // size comes from the scenes, or from computeOutputSize when there are none, with hardware
        // use passed only outside export.
        if (checkConfig && aspectRatio > 0f) {
            FileCacheManager.applyAspect(aspectRatio, useHW, previewSize);
        } else {
            if (playbackManager.sceneList().size() == 0) {
                computeOutputSize(aspectRatio, previewSize, checkConfig ? false : useHW);
            } else {
                BaseVirtual.getMediaObjectOutSize(playbackManager.sceneList(), aspectRatio,
                        previewSize, checkConfig ? false : useHW, false);
            }
        }
        LogUtil.i("AlvaZa(VirtualVideo)", "build: " + previewSize);
        // 修复当前使用的编码器配置
        if (checkConfig) {
            // When checkSize reports true for the export size, the hardware encoder is turned off,
            // and exportWithConfig writes this back into the config.
            if (FileCacheManager.checkSize(previewSize, useHW)) {
                enableHwEncoder = false;
            }
            LogUtil.i("AlvaZa(VirtualVideo)", "build:" + useHW + " aspectRatio:"
                    + aspectRatio
                    + " mOutputSize:" + previewSize);
        }
        // 构建可视图层和效果图层
        List<VisualM> objects = new ArrayList<VisualM>();
        List<T> clipDatas = new ArrayList<>();
        // Scene visuals and clip templates are skipped when a fragment uses all scenes, as in
        // setupPreview.
        if (!hasUseAllSceneFragment()) {
            objects = buildVisuals(editor, !checkConfig, prepare);
            sceneVisuals.addAll(objects);

            clipDatas = getClipData();
        }
        // Output size is fixed only outside export, and fragments are prepared only for export.
        buildVisualLayers(EnhanceVideoEditor.getContext(), objects, !checkConfig);
        buildAeFragments();
        buildCustomDrawLayer(EnhanceVideoEditor.getContext(), objects, checkConfig);
        // The returned count is used below as the content length in milliseconds.
        int count = buildEditorScene(EnhanceVideoEditor.getContext(), new SceneBuilder(editor), objects, clipDatas);
        if (endMediaController != null) {
            MediaObject m = endMediaController.getMedia();
            if (m != null) {
                // 片尾未指定有效时间线时，接在内容之后
                if (!(m.getTimelineFrom() >= 0 && m.getTimelineFrom() < m.getTimelineTo())) {
                    float seek = 0;
                    if (customDraw != null) {
                        seek = MiscUtils.ms2s(Math.max(count, customDraw.getDurationMs()));
                    } else {
                        seek = MiscUtils.ms2s(count);
                    }

                    m.setTimelineRange(seek, seek + m.getDuration());
                }
                // End media visuals go straight to the editor, after the scene build.
                for (VisualM vm : endMediaController.getVisuals(EnhanceVideoEditor.getContext(), previewSize, false)) {
                    editor.addDataSource(vm);
                }
            }
        }
    }

    private int buildEditorScene(Context context, SceneBuilder sceneBuilder,
                                 List<VisualM> visualM, List<T> clipData) {
        // Overlay effects are built into clipEffects and pending effects into animationEffects,
        // appended to what those lists already hold.
        List<AnimationEffects> before = toAnimationEffects(overlayEffects);
        if (before.size() > 0)
            clipEffects.addAll(before);
        List<VisualM> dynamicMedias = effectsSource.getVisuals(context, previewSize, false);
        List<AnimationEffects> after = toAnimationEffects(backPendingSources);
        if (after.size() > 0)
            animationEffects.addAll(after);
        // Visuals, both effect lists, picture-in-picture media, the custom layer and particles go
        // to the builder before doodles and the main build.
        sceneBuilder.addVisuals(visualM, clipEffects, dynamicMedias, animationEffects, customDraw, particles);
        // 设置涂鸦
        sceneBuilder.setDoodles(doodles, previewSize.width, previewSize.height);
        mainVisuals.clear();
        // The main visuals are chosen by whether the builder reports itself ready.
        mainVisuals.addAll(getMainVisuals(!sceneBuilder.isReady()));
        effectList.clear();
        effectList.addAll(getVisualFilters());
        clipList.clear();
        clipList.addAll(getMusicFilters());
        // Overlay visuals are taken from visualSource at the current size.
        List<VisualM> overlayVisuals = visualSource.getVisuals(context, previewSize, false);
        // 构建编辑器脚本工程
        sceneBuilder.build(ready, mvId, hasChanges, musicFactor, mediaObjects, visualLayers,
                blendEffects, filterConfigs, clipList, effectList, getBlendVisuals(),
                mainVisuals, clipData, overlayVisuals);
        // Audio is added after the main build, then everything is refreshed.
        sceneBuilder.addAudio(originalAudios, musicAudios);
        refreshAll();
        return sceneBuilder.getCount();
    }


    /**
     * 获取资源构成中间对象。
     *
     * @param caller      调用者
     * @param previewMode 是否为预览模式
     * @return 构造预览所需的中间临时对象。
     */
    private List<VisualM> buildVisuals(Object caller, boolean previewMode, boolean limit) {
        // Context comes from the editor class, whatever the caller is.
        Context context = EnhanceVideoEditor.getContext();
        this.previewMode = previewMode;
        sceneVisuals.clear();
        mediaList.clear();
        EditorCallback virtualView;
        // A preview view gives its internal view as callback, an editor is its own callback, and
        // anything else gives null.
        if (caller instanceof VirtualVideoView) {
            VirtualVideoView videoView = (VirtualVideoView) caller;
            virtualView = videoView.getInternalView();
        } else if (caller instanceof EnhanceVideoEditor) {
            virtualView = (EditorCallback) caller;
        } else {
            virtualView = null;
        }
        helper = new VisualBuilder(context, previewSize, aspectRatio,
                enableHwEncoder, exportDurationMs, originalAudios,
                fragmentLoader, backPendingSources, playbackManager);
        try {
            return helper.build(this.previewMode, limit);
        } finally {
            // The callback is set even if building throws, but only outside preview mode or when
            // limit is true.
            if (!previewMode || limit) {
                playbackManager.setEditorCallback(virtualView);
            }
        }
    }

    private List<AnimationEffects> toAnimationEffects(List<EffectResource> source) {
        // Builds animation effects from resources through VirtualUtils.
        return VirtualUtils.buildEffects(source);
    }

    /**
     * Sets the trim end on the caller's info before adding it.
     */
    private VirtualVideo addAEFragmentInternal(AEFragmentInfo fragmentInfo, float time, float trimOut, boolean indie) {
        fragmentInfo.setTrimEnd(trimOut);
        addAEFragmentInternal(fragmentInfo, time, indie);
        return this;
    }

    private VirtualVideo addAEFragmentInternal(AEFragmentInfo fragmentInfo, float time, boolean indie) {
        // The info is cast to AEFragmentInfoImpl, so other implementations throw
        // ClassCastException.
        aeFragments.add(new AEFragmentTimeLine((AEFragmentInfoImpl) fragmentInfo,
                time, fragmentInfo.getTrimStart(), fragmentInfo.getTrimEnd(),
                indie));
        // A non-independent use-all-scene fragment replaces the MV, so the MV id goes back to 0;
        // independent ones from onLoad leave it.
        if (fragmentInfo.isUseAllScene() && !indie) {
            mvId = 0;
        }
        return this;
    }

    /**
     * 计算输出尺寸
     *
     * @param aspectRatio 指定宽高比
     * @param size        输出尺寸
     * @return 返回宽高比
     */
    private float computeOutputSize(float aspectRatio, Size size,
                                    boolean fixBySystem) {
        // With scenes, the size comes from their media; otherwise from the first fragment or the
        // given size.
        if (playbackManager.sceneList().size() > 0) {
            return BaseVirtual.getMediaObjectOutSize(playbackManager.sceneList(), aspectRatio,
                    size, fixBySystem, false);
        } else {
            if (aeFragments.size() > 0) {
                // Height is the size's shorter side, or 540 when unset.
                int height = size.min() > 0 ? size.min() : 540;
                if (aspectRatio <= 0) {
                    // Without a ratio, the first fragment's width over height is used; 1080 by 540
                    // gives 2 and size 1080 by 540, and 540 by 1080 gives 0.5 and size 540 by
                    // 1080.
                    AEFragmentInfo info = aeFragments.get(0).getAEFragmentInfo();
                    float fAspect = info.getWidth()
                            / (info.getHeight() + 0f);
                    if (fAspect >= 1) {
                        size.set((int) (height * fAspect), height);
                    } else {
                        size.set(height, (int) (height / fAspect));
                    }
                    return fAspect;
                } else {
                    // A given ratio works the same way, with the shorter side fixed to height.
                    if (aspectRatio >= 1) {
                        size.set((int) (height * aspectRatio), height);
                    } else {
                        size.set(height, (int) (height / aspectRatio));
                    }
                    return aspectRatio;
                }
            } else {
                // With no scenes and no fragments, an existing size keeps its ratio; an empty one
                // becomes 540 by 540 with ratio 1.
                if (size.max() > 0) {
                    return size.getWidth() / (size.getHeight() + 0f);
                }
                size.set(540, 540);
                return 1f;
            }
        }
    }

    /**
     * 获取预览尺寸回调
     */
    public interface PreviewSizeCallBack {
        /**
         * 获取预览尺寸
         *
         * @param size size对象
         */
        void onPreivewSize(Size size);
    }

}
