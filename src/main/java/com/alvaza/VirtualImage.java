/*
 * Composes a still image from scenes, AE fragments, background media, picture-in-picture and
 * overlay layers, effects, filters, watermarks and a trailer. The result goes either to a
 * VirtualImageView for preview, or to an off-screen editor used for snapshots and export. Both
 * build paths run the same chain: resolve the output size into previewSize, rebuild the fragment
 * list, create scene visuals unless a fragment uses all scenes, put background media at the front,
 * append fragment visuals with a custom draw frame, then hand everything to a RenderBridge in
 * applyEffectsToEditor. build binds the object to a view and sets playbackBound, after which
 * export throws. getSnapshot prepares previewEditor lazily, and export builds exportEditor and
 * saves one captured frame. clearAll, also reached through reset, releases editors, audio,
 * animations and layers so the object can be built again.
 */
package com.alvaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.alvaza.annotation.Option;
import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.exception.SnapshotOnMainThreadException;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.EditorCallback;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.ClipData2;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.listener.ExportListener;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BaseVisualFilterConfig;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.ImageConfig;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.PEScene;
import com.alvaza.models.Pip;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.doodle.Doodle;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.models.WatermarkBuilder;
import com.alvaza.models.internal.AEFragmentTimeLine;
import com.alvaza.models.internal.EffectResource;
import com.alvaza.models.internal.FragmentTimeLine;
import com.alvaza.utils.Log;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.UriUtils;
import com.alvaza.utils.internal.ClipLayoutHelper;
import com.alvaza.utils.internal.CanvasDrawHelper;
import com.alvaza.utils.internal.CoreInitializer;
import com.alvaza.utils.internal.FileCacheManager;
import com.alvaza.utils.internal.AEFragmentBinder;
import com.alvaza.utils.internal.FrameProvider;
import com.alvaza.utils.internal.ImageBuildUtils;
import com.alvaza.utils.internal.VirtualUtils;
import com.alvaza.utils.internal.MediaBinder;
import com.alvaza.utils.internal.MusicFilterHelper;
import com.alvaza.utils.internal.RenderBridge;
import com.alvaza.utils.internal.SourceHolder;
import com.alvaza.utils.internal.TimelineSyncer;
import com.alvaza.utils.internal.VisualBuildHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 静图合成器，创建图像类
 * Image Composite Category
 *
 * 完整构造静图的过程
 */
public final class VirtualImage extends BaseVirtual<SourceHolder.ImageSceneHolder, PEImageObject> {
    /**
     * Result code passed to ExportListener.onExportEnd when capturing or saving the exported frame
     * fails; a successful export reports RESULT_SUCCESS instead.
     */
    public static int RESULT_ERROR = -1;
    private List<Music> musics = new ArrayList<>();
    private WatermarkBuilder watermarkBuilder;
    private List<M> mediaItems = new ArrayList<>();
    /**
     * Handed to VisualBuildHelper on every createVisuals call; nothing in this class changes it
     * from 0.
     */
    private int mode = 0;
    /**
     * Rebuilt by buildFragmentList before each build, with at most one AE fragment per scene and
     * start times shifted onto the joined scene timeline; size resolution, configurePreview and
     * the custom draw frame all read it.
     */
    private List<AEFragmentTimeLine> fragments = new ArrayList<>();
    /**
     * Image or video media queued by addBackgroundMedia; addImageSources turns them into sources
     * on every build, and clearAll empties the list.
     */
    private List<MediaObject> backgroundMedia = new ArrayList<>();
    /**
     * Set by createVisuals to its frtp argument; while it is false, clearAll also unbinds image
     * objects from every scene's media.
     */
    private boolean inPreview = false;
    private List<VisualM> visualList;
    private Watermark watermark;
    private Trailer trailer;
    private FrameProvider frameProvider;
    /**
     * Set at the end of buildPreview and cleared only by clearAll; export throws
     * IllegalArgumentException while it is true.
     */
    private boolean playbackBound; // 如果绑定播放器 ，则不能同时用于render
    /**
     * -1 until startExportFlow stores the export width divided by height; clearAll restores -1,
     * and createVisuals passes the current value to VisualBuildHelper.
     */
    private float aspectRatio = -1;
    /**
     * Set back to true at the start of each export and to false when FileCacheManager.fixSize
     * passes in buildEditor, which happens before createVisuals so VisualBuildHelper sees the
     * updated value.
     */
    private boolean fitSize = true;

    /**
     * Custom draw frame for AE fragments, created by buildFragmentVisuals only when fragments
     * exist; refreshDrawFrames and the end-media placement in buildEditor treat null as having no
     * fragment frame.
     */
    private CustomDrawM drawM;
    /**
     * Holds at most one end media object: setEndMedia clears it before adding. Only buildEditor
     * turns it into visuals, so it reaches snapshot and export editors but not a view bound by
     * build.
     */
    private TimelineSyncer endMedia;
    /**
     * Bridge to the bound view's ext view, kept so that filter changes after build reach the
     * running preview through notifyRenderer; editor builds use a separate RenderBridge that is
     * not stored.
     */
    private RenderBridge renderer;
    private List<ClipData2> textLayers = new ArrayList<>();
    private List<AudioObject> trackAudio = new ArrayList<>();
    private List<AudioObject> audioObjects = new ArrayList<>();
    /**
     * Replaced on each createVisuals call with a helper holding the current size, ratio, fitSize,
     * mode, audio list and pending effects.
     */
    public VisualBuildHelper helper;
    private List<Watermark> watermarks = new ArrayList<>();
    /**
     * Index from effect type to the resources added by addEffect(type, ...), so that
     * clearEffect(type) can find them again in the pending lists.
     */
    private Map<EffectType, List<EffectResource>> effectsByType = new HashMap<>();
    /**
     * Index from EffectInfo key to the resources added by addEffect(EffectInfo), used by
     * clearEffect(EffectInfo); entries are emptied there but never removed.
     */
    private Map<Integer, List<EffectResource>> effectsByKey = new HashMap<>();
    /**
     * Animations built from backPendingSources on each applyEffectsToEditor call; they are
     * appended, not replaced, so only clearEffects with a view and clearAll release them.
     */
    private List<AnimationEffects> clipAnimations = new ArrayList<>();
    private List<BlendEffectObject> blendEffects = new ArrayList<>();
    private SourceHolder.ImageSceneHolder sceneHolder;
    /**
     * Effects whose apply range is 1; applyEffectsToEditor converts them into overallAnimations.
     */
    private List<EffectResource> overallEffects = new ArrayList<>();
    private List<AnimationEffects> overallAnimations = new ArrayList<>();
    /**
     * Passed unchanged to bridge.apply together with sequence; the constructor and clearAll set it
     * to true and sequence to 0.
     */
    private boolean needsRebuild;
    private int sequence;
    /**
     * Aspect used by configurePreview for snapshot builds, taken from the first fragment, or from
     * the view's size resolution in buildPreview; clearAll resets it to 0.
     */
    private float outputAspect;
    private List<ImageObject> imageObjects = new ArrayList<>();
    /**
     * Cleared and refilled from buildResultList on every applyEffectsToEditor call.
     */
    private List<VisualM> resultList = new ArrayList<>();
    private List<VisualM> stickers = new ArrayList<>();
    private List<VisualM> effectTargets = new ArrayList<>();
    private Object renderInfo;

    private AEFragmentBinder fragmentBuilder;
    /**
     * Stacking order of layers added through addPip, bottom first; it mixes pictures, doodles and
     * caption templates, and restackPips pushes only the pictures into the picture-in-picture
     * source.
     */
    private final List<Pip> pips = new ArrayList<>();

    /**
     * Empties the effect indexes and pending lists without releasing anything; clearAll and
     * clearEffects with a view release the built animations before calling it.
     */
    private void clearEffectLists() {
        effectsByType.clear();
        effectsByKey.clear();
        clipAnimations.clear();
        backPendingSources.clear();
        overallEffects.clear();
        overallAnimations.clear();
    }

    /**
     * The scene holder also becomes extVirtual, and both effectsSource (picture-in-picture) and
     * visualSource (overlays) are built on it; the fragment binder is created once here and kept
     * across clearAll.
     */
    public VirtualImage() {
        needsRebuild = true;
        sequence = 0;
        hasChanges = false;
        fragmentBuilder = new AEFragmentBinder();
        extVirtual = sceneHolder = new SourceHolder.ImageSceneHolder(this, captionHelper);
        effectsSource = new TimelineSyncer(sceneHolder);
        visualSource = new TimelineSyncer(sceneHolder);
    }

    /**
     * Rebuilds fragments from the scenes in order: only the first AE fragment of each scene is
     * copied, with its start moved by the total duration of earlier scenes. Example: scenes of 2 s
     * and 3 s whose fragments both start at 0.5 s give fragments starting at 0.5 s and 2.5 s.
     */
    private void buildFragmentList() {
        fragments.clear();
        int size = sceneHolder.getScenes().size();
        // 累计偏移按秒计
        float offset = 0;
        for(int i = 0; i < size; i ++) {
            Scene scene = sceneHolder.getScenes().get(i);
            List<AEFragmentTimeLine> aeFragmentTimeLines = scene.getAllAEFragmentList();
            if(aeFragmentTimeLines != null) {
                // Math.min(1, size) caps the inner loop at one pass, so any further fragments in
                // the same scene are not copied.
                int ss = Math.min(1, aeFragmentTimeLines.size());
                for(int j = 0; j < ss; j ++) {
                    AEFragmentTimeLine fragmentTimeLine = aeFragmentTimeLines.get(j);
                    AEFragmentTimeLine add = new AEFragmentTimeLine(fragmentTimeLine.getInfo(), fragmentTimeLine.getStartTime() + offset, 0, fragmentTimeLine.getTrimEnd(), false);
                    fragments.add(add);
                }
            }
            // Added after the scene's fragment is copied, so each fragment is shifted only by the
            // scenes before it; scenes without fragments still advance the offset.
            offset += scene.getDuration();
        }
    }

    /**
     * True when any fragment in the rebuilt list reports isUseAllScene; both build paths then skip
     * creating scene visuals and text layers, keeping only background and fragment visuals.
     */
    private boolean hasAllSceneFragment(){
        for (AEFragmentTimeLine fragmentTimeLine : fragments) {
            if(fragmentTimeLine.info.isUseAllScene()){
                return true;
            }
        }
        return false;
    }

    /**
     * 更新画中画
     *
     * @param flag 0 或 1，其他值按 0 处理
     */
    synchronized private void updatePipInternal(PEImageObject pipObject, @Option int flag, boolean newClip) {
        // Before build has set previewView nothing happens, so a picture must already be in
        // effectsSource through addPIPMediaObject to appear when build runs.
        if (pipObject == null || previewView == null)
            return;
        VisualM item = effectsSource.findVisual(pipObject.getInternal());
        // Any flag other than 0 or 1 is normalised to 0 before it reaches the source.
        flag = flag == 0 || flag == 1 ? flag : 0;
        // An existing visual for the object is updated in place; otherwise a new one is inserted
        // at the position that getInsertAt(2) returns.
        if (item != null)
            effectsSource.updateVisual(pipObject.getInternal(), item, false, flag, newClip);
        else
            effectsSource.insertVisual(pipObject.getInternal(), getInsertAt(2), false, flag, newClip);
    }

    private List<BlendVisualM> getBlendVisuals() {
        // Built fresh from blendEffects and the current previewSize on each call, so it must run
        // after the size is resolved.
        return ImageBuildUtils.buildBlendVisuals(blendEffects, previewSize);
    }

    private void notifyRenderer() {
        // The renderer exists only after build, so filter changes made before build are applied
        // when applyEffectsToEditor later passes filterConfigs to bridge.apply.
        if (renderer != null) {
            renderer.updateFilters(renderInfo, effectTargets, filterConfigs);
        }
    }

    private void refreshDrawFrames() {
        // drawM exists only when fragments were built; each filter is sent again by id, with true
        // only for the first, and applyFilters then commits the set.
        if (drawM != null) {
            for (int i = 0; i < filterConfigs.size(); i++) {
                drawM.setFilter(filterConfigs.get(i).getId(), filterConfigs.get(i).build(), i == 0);
            }
            drawM.applyFilters();
        }
    }

    /**
     * 更新叠加项
     *
     * @param flag 0 或 1，其他值按 0 处理
     */
    synchronized private void updateOverlayInternal(PEImageObject mediaObject, @Option int flag, boolean newClip) {
        // Same flow as the picture-in-picture update but on visualSource: no effect before build,
        // and a missing visual is inserted at getInsertAt(7).
        if (mediaObject == null || previewView == null)
            return;
        VisualM item = visualSource.findVisual(mediaObject.getInternal());
        flag = flag == 0 || flag == 1 ? flag : 0;
        if (item != null)
            visualSource.updateVisual(mediaObject.getInternal(), item, false, flag, newClip);
        else
            visualSource.insertVisual(mediaObject.getInternal(), getInsertAt(7), false, flag, newClip);
    }

    private List<ClipData2> getTextLayers() {
        // Depends on mainVisuals, so both build paths call it only after createVisuals has filled
        // that list.
        return ImageBuildUtils.buildTextLayers(sceneHolder.getScenes(), mainVisuals);
    }

    @Override
    synchronized void clearAll() {
        super.clearAll();
        // Restores the sizing and binding defaults; with playbackBound false, export is allowed
        // again.
        aspectRatio = -1;
        outputAspect = 0;
        playbackBound = false;
        hasChanges = false;
        sequence = 0;
        blendEffects.clear();

        if (visualList != null) {
            visualList.clear();
        }
        // Audio objects are released before their lists are cleared; both lists are filled again
        // by fragment building and VisualBuildHelper on the next build.
        for (AudioObject audioObject : audioObjects) {
            audioObject.release();
        }
        audioObjects.clear();

        for (AudioObject audioObject : trackAudio) {
            audioObject.release();
        }
        trackAudio.clear();

        for(AnimationEffects animationEffect : clipAnimations) {
            animationEffect.release();
        }
        clipAnimations.clear();

        backPendingSources.clear();

        for(AnimationEffects animationEffect : overallAnimations) {
            animationEffect.release();
        }
        overallAnimations.clear();
        overallEffects.clear();

        // Music entries only lose their audio object reference here, since those objects were
        // released above.
        for (Music m : musics) {
            m.setAudioObject(null);
        }
        musics.clear();
        clearEffectLists();

        for (M mediaItem : mediaItems)
            mediaItem.release();
        mediaItems.clear();
        // Skipped when the last createVisuals ran in preview mode (frtp true, as for snapshot
        // editors); otherwise each media object of each scene is unbound from its image object.
        if (!inPreview) {
            final int size = sceneHolder.getScenes().size();
            for (int i = 0; i < size; i++) {// scene
                final Scene scene = sceneHolder.getScenes().get(i);
                List<MediaObject> objects = scene.getAllMedia();
                if (objects != null) {
                    int s_size = objects.size();
                    for (int j = 0; j < s_size; j++) {
                        objects.get(j).cleanBindedImageObjectInternal();
                    }
                }
            }
        }
        // Nulling the editors matters: export reports "Exporting" while exportEditor is set, and
        // getSnapshot prepares a new editor only when previewEditor is null.
        if (exportEditor != null) {
            exportEditor.release();
            exportEditor = null;
        }

        if (previewEditor != null) {
            previewEditor.release();
            previewEditor = null;
        }

        backgroundMedia.clear();
        // Set back to true so the next bridge.apply receives the same flag as a freshly
        // constructed object.
        needsRebuild = true;

        if (drawM != null) {
            drawM.release();
            drawM = null;
        }

        if (endMedia != null) {
            endMedia.clear();
            endMedia = null;
        }

        effectsSource.clear();
        visualSource.clear();
        // Removes all scenes as well, so setPEScene must be called again before the next build.
        sceneHolder.clearScenes();

        if (watermarks != null) {
            watermarks.clear();
        }

        // Dropped so that no frame provider from the previous binding outlives it.
        frameProvider = null;


        if (textLayers != null && !textLayers.isEmpty()) {
            for (ClipData2 textLayer : textLayers) {
                textLayer.release();
            }
            textLayers.clear();
        }
        System.gc();
    }

    /**
     * Passes the current fragment list, as left by the last build, to the binder's setFirstFlags.
     */
    void applyFragments() {
        if(fragmentBuilder != null) {
            fragmentBuilder.setFirstFlags(fragments);
        }
    }

    /**
     * 添加背景媒体
     *
     * @param mediaObject 图片或视频资源
     */
    synchronized public void addBackgroundMedia(MediaObject mediaObject) {
        // Only stored; addImageSources turns it into an image or video source during the next
        // build, and types other than image or video are skipped there.
        backgroundMedia.add(mediaObject);
    }

    /**
     * 添加效果
     *
     * @param type  效果类型
     * @param start 单位:秒 效果开始时间
     * @param end   单位:秒 效果结束时间
     * @param args  特效参数，各种特效参数请参考{@link EffectType}
     */
    public void addEffect(EffectType type, float start, float end, Object... args) throws InvalidArgumentException {
        // A null type is ignored. The resource is queued in backPendingSources, converted into a
        // clip animation on the next applyEffectsToEditor, and filed under its type so that
        // clearEffect(type) can remove it; start and end stay in seconds.
        if (type != null) {
            EffectResource s = new EffectResource(null, -1, 0, type, start, end, null, 1, args);
            backPendingSources.add(s);
            List<EffectResource> typesList;
            if (effectsByType.containsKey(type)) {
                typesList = effectsByType.get(type);
            } else {
                typesList = new ArrayList<>();
            }
            if (typesList != null) {
                typesList.add(s);
                effectsByType.put(type, typesList);
            }
        }
    }

    public void addMVEffect(BlendEffectObject object){
        blendEffects.add(object);
    }

    public void addOverLayMediaObject(Object obj) {
        // These Object overloads cast straight to PEImageObject, so any other argument type throws
        // ClassCastException.
        addOverLayMediaObject((PEImageObject) obj);
    }

    public void addPIPMediaObject(Object obj) {
        addPIPMediaObject((PEImageObject) obj);
    }

    /**
     * 开始视频预览操作
     * @param videoView 预览窗口
     */
    synchronized public void build(VirtualImageView videoView)
            throws InvalidStateException {
        // A null view is ignored; without an initialized core the view gets onBuildFailed with -10
        // and nothing is built.
        if (videoView == null) {
            return;
        }
        if (!CoreHelper.isInitialized()) {
            LogUtil.e("PECore  not be initialized.................");
            videoView.onBuildFailed(-10, 0, "PECore  not be initialized");
            return;
        }
        // previewView must be set before buildPreview, because the update and delete methods and
        // the addPip refresh do nothing while it is null.
        previewView = videoView;
        videoView.setSceneHolder(sceneHolder);
        buildPreview(videoView);
    }
    /**
     * 切换 AE 滤镜
     *
     * @param id 切换的滤镜  0 代表无滤镜
     * @return 是否成功
     */
    public boolean changeFilter(int id) {
        // Replaces the whole filter list with a single config, where id 0 is passed on as
        // hasFilter false; returns false only when applyFilterList throws
        // InvalidArgumentException.
        List<VisualFilterConfig> configs = new ArrayList<VisualFilterConfig>();
        boolean hasFilter = id != 0;
        VisualFilterConfig filter = new VisualFilterConfig(id);
        configs.add(filter);
        try {
            applyFilterList(configs, hasFilter);
            return true;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 批量AE滤镜
     * @param configs {@link VisualFilterConfig} 对象列表
     * @throws InvalidArgumentException
     */
    @Override
    public void changeFilterList(List<VisualFilterConfig> configs) throws InvalidArgumentException {
        // Passes hasFilter true whatever the configs contain, unlike the single-filter overloads
        // that derive it from the id.
        applyFilterList(configs, true);
    }

    /**
     * 清除某类型的效果
     */
    public void clearEffect(EffectType type) {
        // Removes every resource filed under this type from both pending lists and empties its
        // index list, which stays in the map; animations already built from them are not released
        // here.
        if (effectsByType.containsKey(type)) {
            List<EffectResource> list = effectsByType.get(type);
            if (list != null) {
                for (EffectResource s : list) {
                    backPendingSources.remove(s);
                }
                for (EffectResource s : list) {
                    overallEffects.remove(s);
                }
                list.clear();
            }
        }
    }

    /**
     * 清除所有效果设置
     *
     * @param view 清除的对象，可以为空
     */
    public void clearEffects(VirtualImageView view) {
        // Leaves the preview unrefreshed; use the two-argument form to also refresh the view.
        clearEffects(view, false);
    }

    public void deleteOverLayMediaObject(Object o) {
        deleteOverLayMediaObject((PEImageObject) o);
    }

    public void deletePIPMediaObject(Object o) {
        deletePIPMediaObject((PEImageObject) o);
    }

    /**
     * 开始执行导出
     *
     * @param context    上下文
     * @param filePath   输出路径
     * @param config     导出配置信息
     * @param onProgress 回调
     */
    public void export(Context context, String filePath, ImageConfig config, ExportListener onProgress) {
        // The checks run in order: core not initialized reports -10, a view-bound object throws,
        // an existing exportEditor reports -2, and a failed auth check reports -401.
        if (!PECore.isInitialized()) {
            LogUtil.e("PECore not be initialized.................");
            if (onProgress != null)
                onProgress.onExportEnd(-10, 0, "AlvaZa not be initialized");
            return;
        }

        // build sets playbackBound, so an object already bound to a view cannot export.
        if (playbackBound) {
            throw new IllegalArgumentException("Current object using for playback,Please create new one!");
        }
        // A non-null exportEditor is taken as an export in progress, and a second call is answered
        // with -2 instead of starting another.
        if (exportEditor == null) {
            exportEditor = new EnhanceVideoEditor();
            exportEditor.reset();

            // The editor is created and reset before the auth check; on result 0 the export flow
            // starts, otherwise the listener gets -401 with the auth result as its second
            // argument.
            final int result = AlvaZaAuth.enablePEBase();
            if (result == 0) {
                // 导出鉴权
                AlvaZaAuth.checkExport();
                startExportFlow(context, filePath, new Size(config.getWidth(), config.getHeight()),
                        config.getBackgroundColor(), onProgress);
            } else {
                Log.e("AlvaZa(VirturalImage)", "Export auth failed,result:" + result);
                if (onProgress != null) {
                    onProgress.onExportEnd(-401, result, "AlvaZa auth faild");
                }
            }

        } else {
            Log.e("AlvaZa(VirturalImage)", "Exporting.");
            if (onProgress != null) {
                onProgress.onExportEnd(-2, 0, "Exporting");
            }

        }
    }

    /**
     * 获取所有片段的总时长
     * @return 总时长 单位秒
     */
    public float getDuration(){
        // Summed from the scenes only; fragments, background media and end media are not counted.
        return ImageBuildUtils.getDuration(sceneHolder.getScenes());
    }

    @Override
    public List<VisualFilterConfig> getFilterList() {
        return filterConfigs;
    }

    /**
     * 原始尺寸输出大小
     *
     * @param aspectRatio 宽高比
     * @param outSize     输出尺寸
     * @return 实际输出的宽高比
     */
    public float getMediaObjectOutSize(float aspectRatio, Size outSize) {
        // With scenes, the shared BaseVirtual sizing decides. Otherwise the size comes from the
        // first fragment or from outSize itself. Example: no scenes, a 1080x1920 fragment, ratio 0
        // and an empty outSize keep height 540, so the ratio becomes 0.5625 and outSize becomes
        // 540x960; a 16:9 ratio would give 960x540 instead.
        if (sceneHolder.getScenes().size() > 0) {
            return BaseVirtual.getMediaObjectOutSize(sceneHolder.getScenes(), aspectRatio, outSize, false, false);
        } else {
            // height is the shorter side: it becomes the height when the ratio is at least 1 and
            // the width otherwise, and a positive outSize.min() replaces the default of 540.
            int height = 540;
            if(fragments.size() > 0){
                if (outSize.min() > 0) {
                    height = outSize.min();
                }
                if (aspectRatio <= 0) {
                    AEFragmentInfo info = fragments.get(0).getAEFragmentInfo();
                    aspectRatio = (float)info.getWidth() / (float)info.getHeight();
                    if (aspectRatio >= 1)
                        outSize.set((int) (aspectRatio * height), height);
                    else
                        outSize.set(height, (int) (height / aspectRatio));
                } else {
                    if (aspectRatio >= 1)
                        outSize.set((int) (aspectRatio * height), height);
                    else
                        outSize.set(height, (int) (height / aspectRatio));
                }
            } else {
                // Without fragments, an outSize whose max is positive keeps its dimensions and
                // only the ratio is derived from it; an empty one becomes 540x540 with ratio 1.
                if (outSize.max() > 0) {
                    aspectRatio = (float) outSize.getWidth() / (float) outSize.getHeight();
                } else {
                    aspectRatio = 1;
                    outSize.set(540, 540);
                }
            }
        }
        return aspectRatio;
    }

    /**
     * 获取某时间点的截图
     *
     * @param context 用于生成截图，在已经build的情况可传入null
     * @param second  截图的时间点
     * @param out     输出的bitmap，可以用{@link Bitmap#createBitmap(int, int, Bitmap.Config)}生成
     * @param preview 是否是快速的预览模式
     * @param frtp 是否为快速尺帧模式
     * @param mode 取帧模式
     * @return 生成截图是否成功
     */
    @Override
    synchronized public boolean getSnapshot(Context context, float second, Bitmap out, boolean preview, boolean frtp, int mode) {
        // draw on other thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Snapshots block on rendering, so calls from the main looper throw
            // SnapshotOnMainThreadException.
            Log.w("AlvaZa(VirturalImage)", "Snapshot on main thread.");
            throw new SnapshotOnMainThreadException("Snapshot on main thread.");
        }

        // previewEditor is prepared lazily, sized from the smaller side of the output bitmap; a
        // context is required for that, and false is returned without one or when preparing
        // throws.
        if (previewEditor == null) {
            if (context == null) {
                Log.w("AlvaZa(VirturalImage)", "Context is null while snapshot`s not built.");
                return false;
            }
            try {
                prepareEditor(context, frtp, mode, Math.min(out.getWidth(), out.getHeight()));
            } catch (InvalidStateException e) {
                e.printStackTrace();
                return false;
            }
        }

        // The time is converted from seconds to milliseconds with MiscUtils.s2ms, and the preview
        // flag is passed on to captureSnapshot.
        return previewEditor.captureSnapshot(MiscUtils.s2ms(second), out, preview);
    }

    /**
     * Asks the binder to stop the players of the current fragment list.
     */
    void dispatchFragments() {
        if(fragmentBuilder != null) {
            if(fragments != null) {
                fragmentBuilder.stopPlayers(fragments);
            }
        }
    }

    public void removeMVMusic(boolean bool){
        // Stored in hasChanges, which applyEffectsToEditor hands to bridge.apply on the next
        // build; clearAll resets it to false.
        this.hasChanges = bool;
    }

    @Override
    public void reset() {
        // The preview editor is stopped before clearAll releases it along with everything else.
        if (previewEditor != null) {
            previewEditor.stop();
        }
        clearAll();
    }

    /**
     * 设置一个带时长的图片或者视频资源，添加在拼接文件最后。
     *
     * @param o 场景的图片或者视频资源对象
     */
    public void setEndMedia(MediaObject o) {
        // A null object is ignored, and a new object replaces any earlier end media; its timeline
        // position is settled in buildEditor.
        if (o != null) {
            if (endMedia == null) {
                endMedia = new TimelineSyncer(sceneHolder);
            } else {
                endMedia.clear();
            }
            endMedia.addMediaObject(o);
        }
    }

    /**
     * 添加绘制监听器
     * @param drawListener{@link ExtraDrawFrameListener}
     */
    public void setExtraDrawListener(ExtraDrawFrameListener drawListener){
        // Stored on the scene holder, which every build path hands to the bridge and editors.
        sceneHolder.setExtraDrawListener(drawListener);
    }

    public void setIsZishuo(boolean isFromZishuo) {
        // Sets the binder's use-all-scene flag; buildFragmentVisuals then measures each fragment's
        // end by its source duration instead of its end time.
        fragmentBuilder.setUseAllScene(isFromZishuo);
    }

    public synchronized VirtualImage setPEScene(PEScene scene) {
        // Converts the scene, attaches the scene's image object as its media and appends it to the
        // holder; scenes accumulate until clearAll, and the return value allows chaining.
        Scene sc = scene.getInternal().toScene();
        sc.addMedia(scene.getPEImageObject().getInternal());
        sceneHolder.addScene(sc);
        return this;
    }

    /**
     * 设置片尾Trailer
     *
     * @param trailer {@link Trailer}对象
     */
    public void setTrailer(Trailer trailer) {
        // Applied to the view at the end of build and to the export editor after the watermark.
        this.trailer = trailer;
    }

    /**
     * 设置水印
     *
     * @param watermark {@link Watermark}对象
     */
    public void setWatermark(Watermark watermark) {
        // Used by export only when no WatermarkBuilder has been set.
        this.watermark = watermark;
    }

    public void updateOverLayMediaObject(Object obj) {
        updateOverLayMediaObject((PEImageObject) obj);
    }

    public void updatePIPMediaObject(Object obj) {
        updatePIPMediaObject((PEImageObject) obj);
    }

    /**
     * 添加叠加项
     * @param imageObject 图片对象
     */
    synchronized public void addOverLayMediaObject(PEImageObject imageObject) {
        // Only queues the object in visualSource; the source turns it into visuals during the next
        // applyEffectsToEditor, while updateOverLayMediaObject inserts it into an already built
        // preview.
        visualSource.addMediaObject(imageObject.getInternal());
    }

    /**
     * 添加画中画
     *
     * @param imageObject 图片对象
     */
    synchronized public void addPIPMediaObject(PEImageObject imageObject) {
        // Only queues the object in effectsSource; addPip is the entry point that also keeps
        // pictures stacked with doodles and captions.
        effectsSource.addMediaObject(imageObject.getInternal());
    }

    /**
     * 清除效果
     *
     * @param view 清除的对象，可以为空
     * @param insertDecodeFrame 是否刷新预览
     */
    public void clearEffects(VirtualImageView view, boolean insertDecodeFrame) {
        // With a view, every built clip and overall animation is switched off on it with
        // updateAnimationEffect(false) and then released; without a view only the lists are
        // cleared.
        if (view != null && clipAnimations.size() > 0) {
            for (AnimationEffects effect : clipAnimations) {
                view.updateAnimationEffect(effect, false);
                effect.release();
            }
        }

        if (view != null && overallAnimations.size() > 0) {
            for (AnimationEffects effect : overallAnimations) {
                view.updateAnimationEffect(effect, false);
                effect.release();
            }
        }

        clearEffectLists();
        // The refresh needs both a view and insertDecodeFrame true.
        if (view != null && insertDecodeFrame) {
            view.refresh();
        }
    }

    /**
     * 删除叠加项
     * @param imageObject 图片对象
     */
    synchronized public void deleteOverLayMediaObject(PEImageObject imageObject) {
        // Before build this returns without removing anything; after removal from the overlay
        // source, the object's internal object is recycled.
        if (imageObject == null || previewView == null)
            return;
        visualSource.removeMediaObject(imageObject.getInternal());
        imageObject.getInternal().getInternalObj().recycle();
    }

    /**
     * 删除画中画
     *
     * @param imageObject 图片对象
     */
    synchronized public void deletePIPMediaObject(PEImageObject imageObject) {
        // Same order as the overlay delete, but on the picture-in-picture source.
        if (imageObject == null || previewView == null)
            return;
        effectsSource.removeMediaObject(imageObject.getInternal());
        imageObject.getInternal().getInternalObj().recycle();
    }

    public void setWatermark(WatermarkBuilder watermark) {
        // Takes priority over setWatermark at export: its view is saved to its path first, and
        // then a Watermark is built from that path.
        watermarkBuilder = watermark;
    }

    public void updateOverLayMediaObject(Object obj, boolean flag) {
        this.updateOverLayMediaObject((PEImageObject) obj, flag);
    }

    public void updatePIPMediaObject(Object obj, boolean flag) {
        this.updatePIPMediaObject((PEImageObject) obj, flag);
    }

    /**
     * 更新叠加项
     * @param imageObject 图片对象
     */
    synchronized public void updateOverLayMediaObject(PEImageObject imageObject) {
        // Defaults newClip to true.
        updateOverLayMediaObject(imageObject, true);
    }

    /**
     * 更新画中画
     *
     * @param imageObject 图片对象
     */
    synchronized public void updatePIPMediaObject(PEImageObject imageObject) {
        updatePIPMediaObject(imageObject, true);
    }

    @Override
    public void changeFilter(int filterId, float... params) throws InvalidArgumentException {
        // Prints and swallows any InvalidArgumentException from applyFilterList; id 0 is passed on
        // as hasFilter false.
        BaseVisualFilterConfig filterConfig = new VisualFilterConfig(filterId, params);
        List list = new ArrayList<>();
        list.add(filterConfig);
        try {
            applyFilterList(list, filterConfig.getId() != 0);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新叠加项
     * @param imageObject 图片对象
     */
    synchronized public void updateOverLayMediaObject(PEImageObject imageObject, boolean newClip) {
        // Always passes flag 0.
        updateOverlayInternal(imageObject, 0, newClip);
    }

    /**
     * 更新画中画
     * @param imageObject 图片对象
     */
    synchronized public void updatePIPMediaObject(PEImageObject imageObject, boolean newClip) {
        updatePipInternal(imageObject, 0, newClip);
    }

    public void addPip(Pip pip) {
        // Adds the layer on top and refreshes the preview if one is bound.
        addPip(pip, null, true);
    }

    /**
     * Adds a layer just above insertAt (on top when insertAt is null or not a layer here): a
     * picture becomes a picture-in-picture, a doodle and a caption template join their lists.
     */
    synchronized public void addPip(Pip pip, Pip insertAt, boolean refresh) {
        // Null or an already present layer is ignored. The new layer goes just after insertAt, so
        // it sits above it; indexOf gives -1 for a null or absent insertAt, which puts the layer
        // last. Example: pips [A, B, C] with insertAt B gives [A, B, D, C].
        if (pip == null || pips.contains(pip)) {
            return;
        }
        int at = pips.indexOf(insertAt);
        pips.add(at < 0 ? pips.size() : at + 1, pip);
        // A picture triggers a full restack so that the picture-in-picture source follows pips; a
        // doodle goes through updateDoodle once hostView exists and through addDoodle before that.
        if (pip instanceof PEImageObject) {
            restackPips();
        } else if (pip instanceof Doodle) {
            if (hostView != null) {
                updateDoodle((Doodle) pip);
            } else {
                addDoodle((Doodle) pip);
            }
        } else if (pip instanceof CaptionExtObject) {
            addSubTemplate((CaptionExtObject) pip);
        }
        // Refreshing needs a bound view; before build the layer simply waits for the next build.
        if (refresh && previewView != null) {
            previewView.refresh();
        }
    }

    /** Moves a layer just above insertAt (on top when insertAt is null). */
    synchronized public void updatePIPInsertAt(Pip pip, Pip insertAt, boolean refresh) {
        // Removing first means indexOf runs on the shortened list. Example: moving A above C in
        // [A, B, C] removes A to give [B, C], finds C at index 1 and inserts at 2, giving [B, C,
        // A]. A layer not in pips, or one asked to sit above itself, is left alone.
        if (pip == insertAt || !pips.remove(pip)) {
            return;
        }
        int at = pips.indexOf(insertAt);
        pips.add(at < 0 ? pips.size() : at + 1, pip);
        // Only pictures are restacked; doodles and captions change only their place in pips.
        if (pip instanceof PEImageObject) {
            restackPips();
        }
        if (refresh && previewView != null) {
            previewView.refresh();
        }
    }

    synchronized public void deletePIP(Pip pip, boolean refresh) {
        // A layer not in pips returns at once; otherwise it is removed from the list before its
        // own source forgets it.
        if (!pips.remove(pip)) {
            return;
        }
        if (pip instanceof PEImageObject) {
            dropPicture((PEImageObject) pip);
        } else if (pip instanceof Doodle) {
            deleteDoodle((Doodle) pip);
        } else if (pip instanceof CaptionExtObject) {
            deleteSubtitleObject((CaptionExtObject) pip);
        }
        if (refresh && previewView != null) {
            previewView.refresh();
        }
    }

    /** Takes a picture out of the picture-in-picture source (its visuals too, once the preview is built). */
    private void dropPicture(PEImageObject picture) {
        // Removes the picture through removeMediaObject and then also directly from the source's
        // media list.
        effectsSource.removeMediaObject(picture.getInternal());
        effectsSource.getMediaObjects().remove(picture.getInternal());
    }

    /** Puts the picture layers into the picture-in-picture source in the order of pips, bottom first. */
    private void restackPips() {
        // Every picture is taken out before any is added back, so adding them in pips order leaves
        // the source's media list in the same bottom-first order; other layer types are skipped in
        // both passes.
        for (Pip layer : pips) {
            if (layer instanceof PEImageObject) {
                dropPicture((PEImageObject) layer);
            }
        }
        for (Pip layer : pips) {
            if (layer instanceof PEImageObject) {
                effectsSource.addMediaObject(((PEImageObject) layer).getInternal());
            }
        }
    }


    /**
     * Reports start, then captures and saves one frame on a pool thread and reports progress and
     * the result to the listener; it needs exportEditor already prepared by startExportFlow.
     */
    private void exportImage(final Context context, final String filePath, final Size outputSize, final int backgroundColor, final ExportListener listener) {
        if (listener != null) {
            listener.onExportStart();
        }
        // The export editor repeats, targets the longer side of previewSize, and is built with the
        // width/height ratio, the playback view's output frame rate and the requested background
        // color.
        exportEditor.setAutoRepeat(true);
        exportEditor.setTargetHeight(previewSize.max());
        exportEditor.build(true, previewSize.width / (previewSize.height + 0.0f),
                EnhancePlaybackView.getOutputFrameRate(), true, false, false, backgroundColor);
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

            boolean success = false;

            @Override
            public void onBackground() {
                Bitmap out = null;
                try {
                    out = Bitmap.createBitmap(outputSize.getWidth(), outputSize.getHeight(), Bitmap.Config.ARGB_8888);
                    // One frame at 0.5 s, that is 500 ms, is captured into an ARGB_8888 bitmap of
                    // the requested output size.
                    success = exportEditor.captureSnapshot(MiscUtils.s2ms(0.5f), out, false);
                    // Progress is reported out of 1000: 500 after the capture and 800 after
                    // saving; saving is skipped when the capture fails.
                    publishProgress(500);
                    if (success) {

                        // A URI path is written through the context at quality 100; a plain path
                        // is saved with the png flag set when it ends in png in any letter case.
                        if (UriUtils.isUri(filePath) && context != null) {
                            BitmapUtils.saveBitmapToFile(context, out, 100, Uri.parse(filePath));
                        } else {

                            BitmapUtils.saveBitmapToFile(out, filePath.toLowerCase().endsWith("png"), 100, filePath);
                        }
                        publishProgress(800);
                    }
                } catch (RuntimeException exception) {
                    exception.printStackTrace();
                    success = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                } finally {
                    // The bitmap is recycled whether the capture and save succeeded or threw.
                    if (out != null) {
                        out.recycle();
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // The editor is released before the listener hears the result: success maps to
                // RESULT_SUCCESS and anything else to RESULT_ERROR, both with 0 as the second
                // argument.
                VirtualImage.this.releaseEditor();
                if (listener == null) {
                    return;
                }
                if(success){
                    listener.onExportEnd(VirtualImage.RESULT_SUCCESS, 0, null);
                } else {
                    listener.onExportEnd(RESULT_ERROR, 0, null);
                }
            }

            @Override
            public void onprogressUpdate(int progress) {
                super.onprogressUpdate(progress);
                if (listener != null) {
                    listener.onExporting(progress, 1000);
                }
            }
        });
    }

    @Override
    void applyFilterList(List<VisualFilterConfig> configs, boolean hasFilter) throws InvalidArgumentException {
        // After the base class stores the list, the same filterConfigs go to the scene holder, to
        // the bound preview renderer, and to the fragment draw frame, and then listeners are
        // notified.
        super.applyFilterList(configs, hasFilter);
        sceneHolder.setFilterList(filterConfigs);
        notifyRenderer();
        refreshDrawFrames();
        notifyChanged();
    }

    /**
     * 添加效果
     *
     * @param configs {@link EffectInfo}
     */
    public void addEffect(EffectInfo configs) throws InvalidArgumentException {
        // Ignored when configs is null, or when it has filter id -1 and no effect type.
        if (configs == null || (configs.getFilterId() == -1 && configs.getEffectType() == null))
            return;
        int key = configs.getKey();
        EffectResource src = new EffectResource(configs);
        // Range 1 goes to the overall effects and range 0 to the per-clip pending effects; any
        // other range is only indexed by key and never becomes an animation.
        if (configs.getApplyRange() == 1)
            overallEffects.add(src);
        else if (configs.getApplyRange() == 0)
            backPendingSources.add(src);
        // Indexed by key even when the range matched neither list, so that clearEffect(configs)
        // can find it.
        List<EffectResource> effectList = null;
        if (effectsByKey.containsKey(key)) {
            effectList = effectsByKey.get(key);
        } else {
            effectList = new ArrayList<>();
        }
        if (effectList != null) {
            effectList.add(src);
            effectsByKey.put(key, effectList);
        }
    }

    /**
     * 清除指定的效果
     *
     * @param configs 添加时使用的{@link EffectInfo}
     */
    public void clearEffect(EffectInfo configs) {
        // A null configs throws NullPointerException at getKey; otherwise the key's resources are
        // removed from both pending lists, as in clearEffect(type).
        int key = configs.getKey();
        if (effectsByKey.containsKey(key)) {
            List<EffectResource> list = effectsByKey.get(key);
            if (list != null) {
                for (EffectResource s : list) {
                    backPendingSources.remove(s);
                }
                for (EffectResource s : list) {
                    overallEffects.remove(s);
                }
                list.clear();
            }
        }
    }

    /**
     * 创建任意段视频 AE滤镜、AE滤镜参数、动画 的特效。
     *
     * @param config 创建的{@link VisualFilterConfig}
     */
    @Override
    public void changeFilter(VisualFilterConfig config) throws InvalidArgumentException {
        // Prints and swallows any InvalidArgumentException; id 0 is passed on as hasFilter false.
        List<VisualFilterConfig> configs = new ArrayList<VisualFilterConfig>();
        configs.add(config);
        try {
            applyFilterList(configs, config.getId() != 0);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    private void prepareEditor(Context context, boolean frtp, int mode, int out) throws InvalidStateException {
        // Without an initialized core it throws InvalidStateException, which getSnapshot turns
        // into false.
        if (!CoreHelper.isInitialized()) {
            LogUtil.e("AlvaZa  not be initialized.................");
            throw new InvalidStateException("AlvaZa  not be initialized.");
        }
        // An existing editor is reset and reused rather than replaced.
        if (previewEditor == null) {
            previewEditor = new EnhanceVideoEditor();
        } else {
            previewEditor.reset();
        }
        // In fast mode the size is raised to at least 320, and in both modes it is capped at 3840.
        // Examples: 200 with frtp becomes 320, and 5000 becomes 3840.
        out = Math.min(3840, frtp ? Math.max(320, out) : out);
        // Only the first dimension is set; buildEditor's size resolution then fills in the size
        // from scenes, fragments or the ratio.
        previewSize.set(out, 0);
        configurePreview(frtp, mode);
    }

    private void buildFragmentVisuals(Context context, List<VisualM> result, boolean frtp) {
        // Local copy of the fragment list captured by the draw frame, so later rebuilds of the
        // field do not change what this frame draws.
        List<AEFragmentTimeLine> fragments = new ArrayList<>();
        fragmentBuilder.prepareTimelines(context, this.fragments, previewSize.max(), frtp, previewSize);
        // Float.MIN_VALUE is the smallest positive float, so end starts just above zero rather
        // than at the most negative value.
        float start = Float.MAX_VALUE;
        float end = Float.MIN_VALUE;
        for(AEFragmentTimeLine fragment : this.fragments) {
            start = Math.min(start, fragment.getStartTime());
            // With use-all-scene set, a fragment's end is its source duration instead of its
            // timeline end time.
            if(fragmentBuilder.isUseAllScene()) {
                end = Math.max(end, fragment.getSourceDuration());
            } else {
                end = Math.max(end, fragment.getEndTime());
            }
            fragments.add(fragment);
            // Fragment visual groups are appended after scene and background visuals, and their
            // audio joins audioObjects, which clearAll releases.
            result.addAll(fragment.getGroups());
            audioObjects.addAll(fragment.getAudioObjects());
        }

        if(fragments.size() > 0) {
            // The frame spans from zero to the latest end, since Math.min(start, 0) subtracts
            // nothing when every fragment starts at or after zero; example fragments 0.5–3 s and
            // 2.5–6.5 s give a duration of 6.5 s.
            final float duration = end - Math.min(start, 0f);
            // The custom draw range runs from 0 to the latest end in milliseconds: fragments
            // ending at 6.5 s give pts 6500.
            int pts = (int)(duration * 1000);
            drawM = new CustomDrawM(pts) {

                Paint paint = new Paint();
                @Override
                public void onDraw(Canvas canvas, float time) {
                    paint.setAntiAlias(true);
                    paint.setColor(-1);
                    // time is scaled by the duration into seconds: with a 6.5 s duration, time 0.5
                    // gives per3 3.25, which draws the 2.5–6.5 s fragment and skips the 0.5–3 s
                    // one.
                    float per3 = time * (duration);
                    Rect clipRec = canvas.getClipBounds();
                    for(FragmentTimeLine fragment : fragments) {
                        // A fragment draws while per3 lies in [start, end), and also at exactly
                        // its end when time is 1; an AE fragment whose end is more than 10 behind
                        // per3 has its player stopped.
                        if(per3 >= fragment.getStartTime() && per3 < fragment.getEndTime() || (time == 1 && per3 == fragment.getEndTime())) {
                            CanvasDrawHelper.drawTimeline(canvas, fragment, per3, clipRec, paint);
                        } else if((per3 > fragment.getEndTime() + 10) && fragment instanceof AEFragmentTimeLine) {
                            ((AEFragmentTimeLine)fragment).stopPlayer();
                        }
                    }
                }
            };
            drawM.setTimelineRange(0, pts);
            // The current filters are pushed into the new frame, with true only for the first,
            // just as refreshDrawFrames does on later filter changes.
            int count = filterConfigs.size();
            for(int i = 0; i < count; i ++) {
                VisualFilterConfig config = filterConfigs.get(i);
                drawM.setFilter(config.getId(), config.build(), i == 0);
            }
            drawM.applyFilters();
            // Installing the frame on the scene holder lets both bridge.setVisuals and the editors
            // draw the fragments.
            sceneHolder.setCustomDraw(drawM);
        }
    }

    private void configurePreview(boolean frtp, int mode) {
        for(AEFragmentTimeLine fragment : fragments) {
            // Only the first fragment sets the aspect, because the loop breaks after one pass;
            // with no fragments the previous outputAspect stays.
            outputAspect = (float) fragment.getInfo().getWidth() / (float) (fragment.getInfo().getHeight());
            break;
        }
        // previewEditor is built at outputAspect; its trailing frtp argument arrives in
        // buildEditor as the isCombine parameter, while frtp and strict there are both false.
        buildEditor(previewEditor, outputAspect, false, false,false, frtp);
        // Any scene in COMBINATION_MODE forces combine mode (the editor repeats). This affects only
        // setAutoRepeat and setup, because buildEditor has already run.
        if (!frtp) {
            for (Scene scene : sceneHolder.getScenes()) {
                if (scene.getPermutationMode() == PermutationMode.COMBINATION_MODE) {
                    frtp = true;
                    break;
                }
            }
        }
        // Auto repeat follows the possibly forced frtp, and the target height is the longer side
        // of the resolved previewSize.
        previewEditor.setAutoRepeat(frtp);
        previewEditor.setTargetHeight(previewSize.max());
        previewEditor.build(true, previewSize.width / (float) previewSize.height,
                EnhancePlaybackView.getOutputFrameRate(), frtp, false, false, mode);
    }

    private void startExportFlow(Context context, String filePath, Size size, int backgroundColor, ExportListener listener) {
        // The export size comes straight from ImageConfig, and the aspect is its width divided by
        // height; fitSize is reset so buildEditor can decide it again.
        previewSize.set(size.getWidth(), size.getHeight());
        aspectRatio = previewSize.width / (float) previewSize.height;
        fitSize = true;
        // isCombine is true when CoreUtils.hasP() is false, and it is passed as buildEditor's
        // strict argument.
        boolean isCombine = !(CoreUtils.hasP());
        buildEditor(exportEditor, aspectRatio, false, isCombine, true, false);
        String systemInfo = " model:" + Build.MODEL + "  manufacturer:" + Build.MANUFACTURER + " sdk: " + Build.VERSION.SDK_INT + " release:" + Build.VERSION.RELEASE;
        LogUtil.i("AlvaZa(VirturalImage)", "Export:" + systemInfo);

        // A builder's view is saved to its path and turned into a Watermark placed either by
        // gravity with x and y adjustments or by a show rect, plus its start and end times.
        if (watermarkBuilder != null) {
            // create watermark path by watermarkBuilder
            FileCacheManager.saveView(watermarkBuilder.getView(), watermarkBuilder.getPath());
            Watermark water = new Watermark(watermarkBuilder.getPath());
            if (watermarkBuilder.isGravityMode()) {
                water.setGravity(watermarkBuilder.getGravity());
                water.setXAdj(watermarkBuilder.getXAdj());
                water.setYAdj(watermarkBuilder.getYAdj());
            } else {
                water.setShowRect(watermarkBuilder.getShowRect());
            }
            water.setStartTime(watermarkBuilder.getStartTime());
            water.setEndTime(watermarkBuilder.getEndTime());
            applyWatermark(water, exportEditor);
        } else {
            if (watermark != null) {
                applyWatermark(watermark, exportEditor);
            }
        }
        if (trailer != null) {
            applyTrailer(exportEditor);
        }

        // The path is checked only after the editor is built, and an empty or null path throws
        // IllegalArgumentException.
        if (TextUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("Export filepath is null.");
        }
        // For plain file paths, missing parent directories are created; URI paths are left to the
        // content resolver at save time.
        if (!UriUtils.isUri(filePath)) {
            File file = new File(filePath);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
        }

        exportImage(context, filePath, size, backgroundColor, listener);
    }

    @Override
    protected void applyWatermark(Watermark watermark, EnhanceVideoEditor editor) {
        ImageBuildUtils.applyWatermark(watermark, editor, previewSize, sceneHolder.getScenes());
    }

    private void applyTrailer(EditorCallback editorView) {
        ImageBuildUtils.applyTrailer(editorView, trailer);
    }

    private void buildPreview(final VirtualImageView videoView) {
        videoView.reset();
        // Only the first dimension starts from the view's preview max; getMediaObjectOutSize then
        // fixes the size and returns the aspect stored in outputAspect.
        previewSize.set(videoView.getPreviewMaxWH(), 0);
        outputAspect = BaseVirtual.getMediaObjectOutSize(sceneHolder.getScenes(), videoView.getPreviewAspectRatio(), previewSize);
        LogUtil.i("AlvaZa(VirturalImage)", "addAllDataSource:" + videoView.getPreviewAspectRatio() + " " + previewSize);
        visualList = new ArrayList<>();

        // Text layers are rebuilt from scratch, because they are derived from the new mainVisuals.
        textLayers.clear();
        buildFragmentList();
        // When a fragment uses all scenes, visualList stays empty and no scene text layers are
        // added.
        if(!hasAllSceneFragment()){
            visualList = createVisuals(videoView, false, false);
            mainVisuals.addAll(visualList);
            List<ClipData2> texts = getTextLayers();
            if (!texts.isEmpty()) {
                textLayers.addAll(texts);
            }
        }

        // The output size must be set on the scene holder before background, image and fragment
        // visuals are built against previewSize.
        sceneHolder.setOutputSize(previewSize);
        addBackgroundView(videoView, previewSize);
        // Background media go in at index 0, ahead of the scene visuals, and fragment visuals
        // follow at the end.
        addImageSources(videoView.getContext(), visualList, false);
        buildFragmentVisuals(videoView.getContext(), visualList, false);

        // The bridge is kept in renderer so that later filter changes reach this view through
        // notifyRenderer.
        renderer = new RenderBridge(videoView.getExtVirtualView());
        applyEffectsToEditor(videoView.getContext(), renderer, visualList, textLayers);
        // Binding happens after the bridge has received all visuals and effects, and before the
        // build-complete callback.
        bindView((BaseVirtualView) videoView);
        if (trailer != null) {
            applyTrailer(videoView.getInternalView());
        }

        videoView.onBuildComplete();
        videoView.setProgress(0);
        videoView.setBuildVirtualVideo(this);
        // The frame provider reads the same visualList that was handed to the bridge;
        // playbackBound then blocks export on this object.
        frameProvider = new FrameProvider(sceneHolder, videoView, visualList, videoView.getExtVirtualView());
        playbackBound = true;
    }

    private void addBackgroundView(VirtualImageView videoView, Size previewSize) {
        // Skipped when no global background path is set or the view disables its background
        // holder; creation errors are printed and the view is left without it.
        String pa = CoreInitializer.getBackgroundPath();
        if (!TextUtils.isEmpty(pa) && videoView.isEnableViewBGHolder()) {
            try {
                MediaObject mediaObject = new MediaObject(videoView.getContext(), pa);
                mediaObject.setClearImageDefaultAnimation(true);
                Rect srcRect = new Rect(0, 0, previewSize.width, previewSize.height);
                VisualM item = ClipLayoutHelper.createVisual(false, mediaObject, srcRect, new Rect(srcRect), 0, false);
                RectF showRect = new RectF();
                // The source aspect decides the show rect, which is expanded to cover the whole
                // preview size; the visual goes straight to the ext view rather than into
                // visualList.
                float ar = item.getSourceWidth() * 1.0f / item.getSourceHeight();
                MiscUtils.fixShowRectByExpanding(ar, previewSize.width, previewSize.height, showRect);
                item.setShowRect(showRect);
                item.setFillBackground(true);
                videoView.getExtVirtualView().addVisual(item);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private void addImageSources(Context context, List<VisualM> result, boolean fast) {
        imageObjects.clear();
        for (MediaObject m : backgroundMedia) {
            ImageObject image;
            if (m.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                // Intrinsic durations in seconds become whole milliseconds, so 2.5 s gives 2500.
                image = new ImageObject(m.getMediaPath(), (int) (m.getIntrinsicDuration() * 1000), m.getWidthInternal(), m.getHeightInternal());
            } else if (m.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                image = new VideoObject(m.getMediaPath(), (int) (m.getIntrinsicDuration() * 1000), m.getWidthInternal(), m.getHeightInternal(),
                        m.isHasAudio());
            } else {
                continue;
            }
            Rect srcRect = new Rect(0, 0, previewSize.width, previewSize.height);
            // Each source is bound with the full preview rect as both source and target rect; fast
            // is true for snapshot builds and false for export and view builds.
            MediaBinder.bind(context, image, m, fast, srcRect, new Rect(srcRect), false, false);
            if (m.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                VideoObject videoObject = ((VideoObject) image);
                // Slow seeking is turned on when the source range is longer than the played range.
                // Example: range 0–10000 with play 0–4000 gives diff 10000, which exceeds 4000.
                int diff = videoObject.getRangeEnd() - videoObject.getRangeStart();
                if (diff > 0 && diff > (videoObject.getPlayEnd() - videoObject.getPlayStart())) {
                    videoObject.setSlowSeek(true);
                }
                // Trim and timeline ranges are set only when their end is after their start,
                // converted from seconds to milliseconds.
                if (m.getTrimEnd() > m.getTrimStart()) {
                    videoObject.setTrimRange(MiscUtils.s2ms(m.getTrimStart()), MiscUtils.s2ms(m.getTrimEnd()));
                }
                if (m.getTimelineTo() > m.getTimelineFrom()) {
                    videoObject.setTimelineRange(MiscUtils.s2ms(m.getTimelineFrom()), MiscUtils.s2ms(m.getTimelineTo()));
                }
                // set mute flag
                videoObject.setMute(m.isAudioMute());
                // set image mix factor
                videoObject.setMixFactor(m.getMixFactor());
                videoObject.setMixFactorPoints(MusicFilterHelper.convertPoints(m.getMixFactorPoints()));
                videoObject.setSpeed(m.getSpeed(), m.getSpeedHoldPitch());
                videoObject.setSpeedCurve(m.getSpeedCurvePoints());
                videoObject.setForceSWDecoder(m.isForceSWDecoder());
                // Mix mode 2 is used when the media has an independent mix factor, and 0
                // otherwise.
                videoObject.setMixMode(m.isIndependentMixFactor() ? 2 : 0);
            }
            imageObjects.add(image);
        }
        // Inserted at index 0 in the list order of backgroundMedia, so background sources come
        // before everything already in result.
        result.addAll(0, imageObjects);
    }

    private synchronized void buildEditor(EnhanceVideoEditor videoEditor, float ratio, boolean frtp, boolean strict,  boolean forexport, boolean isCombine) {
        LogUtil.i("AlvaZa(VirturalImage)", "build: " + forexport + " " + ratio + "  " + previewSize);
        // Export with a positive ratio fits previewSize to that ratio; with no scenes, the
        // fragment or default sizing applies; otherwise BaseVirtual sizing applies, with strict
        // forced to false for export.
        if (forexport && ratio > 0) {
            FileCacheManager.applyAspectRatio(ratio, strict, previewSize);
        } else if (sceneHolder.getScenes().size() == 0) {
            getMediaObjectOutSize(ratio, previewSize);
        } else {
            BaseVirtual.getMediaObjectOutSize(sceneHolder.getScenes(), ratio, previewSize, forexport ? false : strict, frtp);
        }
        // For export, a size that FileCacheManager.fixSize passes turns fitSize off before
        // createVisuals reads it.
        if (forexport && previewSize.width > 0 && previewSize.height > 0){
            boolean pass = FileCacheManager.fixSize(previewSize, strict);
            if (pass) {
                fitSize = false;
            }
            LogUtil.i("AlvaZa(VirturalImage)", "build:" + strict + " aspectRatio:" + ratio + " mOutputSize:" + previewSize);
        }


        List<VisualM> result = new ArrayList<>();
        List<ClipData2> texts = new ArrayList<>();

        // The fragment list is rebuilt here as well, so each editor build reflects the current
        // scenes.
        buildFragmentList();
        if(!hasAllSceneFragment()){
            result = createVisuals(videoEditor, !forexport, isCombine);
            mainVisuals.addAll(result);
            texts = getTextLayers();
        }

        // fast is the opposite of forexport, so snapshot editors bind media in fast mode and
        // export editors do not.
        addImageSources(EnhanceVideoEditor.getAppContext(), result, !forexport);
        buildFragmentVisuals(EnhanceVideoEditor.getAppContext(), result, forexport);
        // The bridge duration, in milliseconds, decides where end media without a range is placed.
        int duration = applyEffectsToEditor(EnhanceVideoEditor.getAppContext(), new RenderBridge(videoEditor), result, texts);
        if (endMedia != null) {
            MediaObject o = endMedia.getFirstMediaObject();

            if (o != null) {
                float timeInSecond;
                // End media with a valid timeline range keep it; otherwise they start at the later
                // of the bridge duration and the draw frame's end. Example: duration 4000 and a
                // drawM end of 6500 give a start of 6.5 s and an end of 6.5 s plus the media's
                // duration.
                if (o.getTimelineFrom() >= 0 && o.getTimelineFrom() < o.getTimelineTo()) {
                } else { // 为添加时长
                    if (drawM != null) {
                        timeInSecond = MiscUtils.ms2s(Math.max(duration, drawM.getEnd()));
                    } else {
                        timeInSecond = MiscUtils.ms2s(duration);
                    }
                    o.setTimelineRange(timeInSecond, timeInSecond + o.getDuration());
                }
                // End media visuals are added straight to the editor and not to result, so the
                // bridge above never saw them.
                List<VisualM> endMediaItem = endMedia.buildVisuals(EnhanceVideoEditor.getAppContext(), previewSize, false);
                for (VisualM item : endMediaItem) {
                    videoEditor.addDataSource(item);
                }
            }
        }
    }

    private int applyEffectsToEditor(Context context, RenderBridge bridge, List<VisualM> items, List<ClipData2> textLayers) {
        // apply all source item effects list to surface holder render thread
        List<AnimationEffects> effects = toAnimationEffects(overallEffects);
        if (effects.size() > 0) {
            overallAnimations.addAll(effects);
        }
        // Picture-in-picture visuals are built from effectsSource against the resolved previewSize
        // before they are handed to setVisuals.
        List<VisualM> pips = effectsSource.buildVisuals(context, previewSize, false);

        List<AnimationEffects> counts = toAnimationEffects(backPendingSources);
        if (counts.size() > 0) {
            clipAnimations.addAll(counts);
        }

        bridge.setVisuals(items, overallAnimations, pips, clipAnimations, drawM, particles);

        bridge.setDoodles(doodles, previewSize.width, previewSize.height);


        resultList.clear();
        // buildResultList receives true when the bridge is not in preview, that is, for editor
        // builds.
        resultList.addAll(buildResultList(!bridge.isPreview()));

        // Mosaic visuals and watermark effects are cleared and rebuilt on every call, so repeated
        // builds do not duplicate them.
        mosaicVisuals.clear();
        mosaicVisuals.addAll(buildMosaicVisuals());

        watermarkEffects.clear();
        watermarkEffects.addAll(buildWatermarkEffects());

        // Overlay visuals from visualSource are built last and passed to bridge.apply together
        // with every other collected layer and setting.
        List<VisualM> picInPic = visualSource.buildVisuals(context, previewSize, false);
        bridge.apply(needsRebuild, sequence, hasChanges, stickers, effectTargets, renderInfo, blendEffects, filterConfigs, watermarkEffects, mosaicVisuals, getBlendVisuals(), resultList, textLayers, picInPic);
        bridge.setAudioObjects(audioObjects, trackAudio);
        notifyChanged();
        // Listeners are notified before the bridge's duration is returned to buildEditor for
        // end-media placement.
        return bridge.getDuration();
    }

    private List<VisualM> createVisuals(final Object videoEditor, boolean frtp, boolean isCombine) {

        Context context = EnhanceVideoEditor.getAppContext();
        // Records the mode for clearAll, which skips unbinding scene media after a preview-mode
        // build.
        inPreview = frtp;

        mainVisuals.clear();
        mediaItems.clear();

        EditorCallback callback = null;
        // The editor callback is the view's internal view for a VirtualImageView or the editor
        // itself for an EnhanceVideoEditor; any other type leaves it null.
        if (videoEditor instanceof VirtualImageView)
            callback = ((VirtualImageView) videoEditor).getInternalView();
        else if (videoEditor instanceof EnhanceVideoEditor)
            callback = (EditorCallback) videoEditor;
        helper = new VisualBuildHelper(context, previewSize, aspectRatio, fitSize, mode, audioObjects, fragmentBuilder, backPendingSources, sceneHolder);
        List<VisualM> result;
        try {
            result = helper.build(inPreview, isCombine);
        } finally {
            // In non-preview mode the editor is attached to the scene holder even when
            // helper.build throws, because the attach sits in finally.
            if (!frtp) {
                sceneHolder.attachEditor(callback);
            }
        }
        return result;
    }

    private List<AnimationEffects> toAnimationEffects(List<EffectResource> configs) {
        // Delegates to VirtualUtils.buildEffects; applyEffectsToEditor calls it for both the
        // overall and the per-clip effect lists.
        return VirtualUtils.buildEffects(configs);
    }
}
