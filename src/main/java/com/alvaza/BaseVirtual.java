/*
 * Holds the editable layers of a video project and pushes changes to them into a bound preview
 * view. The layers are main visuals, front and back animation effects, captions with their SEO
 * entries, mosaic/blur and watermark dewatermark objects, doodles, particles and filter configs.
 * Most update methods follow one sequence: remove the item's previous internal object from the
 * view, record the item in its list, build a new internal object, and insert it before a reference
 * visual that getVisualAt finds by walking the layer order. Caption insertion and removal go
 * through the playback manager in extVirtual and share the seoObjects list. Several methods do
 * nothing until bindView has set hostView, and the static helpers forward media probing and
 * snapshots to the editor and cache utilities.
 */
package com.alvaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.annotation.Keep;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.doodle.Doodle;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.Particle;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterInterface;
import com.alvaza.models.Watermark;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.models.internal.CaptionItem;
import com.alvaza.models.internal.EffectResource;
import com.alvaza.models.internal.MosaicEffect;
import com.alvaza.utils.Log;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.CaptionSegmentHelper;
import com.alvaza.utils.internal.FileCacheManager;
import com.alvaza.models.internal.Refreshable;
import com.alvaza.utils.internal.Refresher;
import com.alvaza.utils.internal.TimelineSyncer;
import com.alvaza.utils.internal.VirtualUtils;
import com.alvaza.utils.internal.group.GroupOperations;
import com.alvaza.utils.internal.group.MGroupOperator;
import com.alvaza.utils.internal.playback.AbstractPlaybackManager;

import java.util.ArrayList;
import java.util.List;

/**
 * E is the playback-manager type kept in extVirtual; every caption insert, remove and fast update
 * in this class goes through that object.
 */
public abstract class BaseVirtual<E extends AbstractPlaybackManager, X>
		implements VisualFilterInterface {

	public static final float CAPTION_STATIC_SHOW_MIN_DURATION = 2.0F;

	public static int INFO_WHAT_GET_VIDEO_HIGHTLIGHTS = 201;

	/**
	 * 视频预处理的通知事件
	 */
	public static final int INFO_WHAT_PLAYBACK_PREPARING = 2;
	/**
	 * 播放帧率的通知
	 */
	public static final int INFO_WHAT_PLAYBACK_FPS = 3;
	/**
	 * 播放器开始输出第一帧的通知
	 */
	public static final int INFO_WHAT_PLAYBACK_FIRST_FRAME = 4;

	public static final int INFO_WHAT_RESTART_WHILE_AUTO_REPEAT = 202;

	public static final int RESULT_APPVERIFY_ERROR = -401;

	/**
	 * 导出完成
	 */
	public static int RESULT_SUCCESS;
	/**
	 * 导出取消
	 */
	public static int WHAT_EXPORT_CANCEL = -8;

	/**
	 * 通用无效的操作
	 */
	public static final int WHAT_INVALID_OPERATION = -2;

	/**
	 * 无效参数
	 */
	public static final int WHAT_INVALID_PARAM = -4;

	/**
	 * 请添加媒体对象后在进行操作
	 */
	public static final int WHAT_EDITOR_NO_MEDIA = -9;
	/**
	 * 请添加媒体对象后在进行操作
	 */
	public static final int RESULT_EDITOR_NO_MEDIA = -9;
	/**
	 * 编辑器尚未初始化
	 */
	public static final int WHAT_EDITOR_NO_INITIALIZED = -10;

	/**
	 * 调用核心接口失败
	 */
	public static final int WHAT_CORE_API_CALL_FAILED = -7;

	/**
	 * 工程创建失败
	 */
	public static final int WHAT_CODE_BUILD_FAILED = -11;

	/**
	 * 内部异常
	 */
	public static final int WHAT_CODE_CORE_INTERNAL = -101;
	/**
	 * Shares the value -401 with RESULT_APPVERIFY_ERROR, so a result of -401 alone cannot tell the
	 * two cases apart.
	 */
	public static final int WHAT_CODE_AUTH_FAILED = -401;
	public static final int RESULT_CORE_ERROR_OPEN_VIDEO_ENCODER = -260;
	public static final int RESULT_CORE_ERROR_OPEN_AUDIO_ENCODER = -261;
	public static final int RESULT_CORE_ERROR_OPEN_VIDEO_DECODER = -262;
	public static final int RESULT_CORE_ERROR_OPEN_AUDIO_DECODER = -263;
	public static final int RESULT_CORE_ERROR_ENCODE_VIDEO = -264;
	public static final int RESULT_CORE_ERROR_ENCODE_AUDIO = -265;
	public static final int RESULT_CORE_ERROR_DECODE_VIDEO = -266;
	public static final int RESULT_CORE_ERROR_DECODE_AUDIO = -267;
	public static final int RESULT_CORE_ERROR_UNKNOWN = -257;
	public static final int RESULT_CORE_ERROR_WRITE_FILE = -272;
	public static final int RESULT_CORE_ERROR_LOAD_IMAGE = -274;
	public static final int RESULT_CORE_ERROR_LOAD_VIDEO = -275;
	public static final int RESULT_CORE_ERROR_LOW_DISK = -281;

	int currentMVId = 0;
	int volume = 100;
	boolean hasChanges = false;
	float previewAspectRatio = 0;
	/**
	 * Starts at 0x0 until set elsewhere; caption SEOs, mosaic SEOs and applyPreviewSize all read
	 * it, so their geometry follows whatever size it holds at call time.
	 */
	Size previewSize = new Size(0, 0);
	/**
	 * Supplies the top visual that getVisualAt returns for layer 7, the last layer in the walk.
	 */
	TimelineSyncer visualSource;

	/**
	 * getVisualAt maps these lists to layers: 0 is mainVisuals, 1 is frontEffects, 3 is
	 * backEffects, 5 is mediaVisuals and 6 is mosaicVisuals; seoObjects is layer 4.
	 */
	List<VisualM> mainVisuals = new ArrayList<>();
	List<VisualM> filterVisuals = new ArrayList<>();
	List<M> mediaVisuals = new ArrayList<>();
	/**
	 * Gives the top visual for layer 2 in getVisualAt and is synced at the start of updateEffects
	 * before old effects are removed.
	 */
	TimelineSyncer effectsSource;
	List<AnimationEffects> backEffects = new ArrayList<>();
	List<AnimationEffects> frontEffects = new ArrayList<>();

	boolean enableTitlingAndSpEffectOuter;

	/**
	 * Mixed list of SEO and CaptionSeo entries; extVirtual edits it during caption insert and
	 * remove, and its first entry is layer 4's reference in getVisualAt.
	 */
	List<Object> seoObjects = new ArrayList<>();
	List<BlendVisualM> mosaicVisuals = new ArrayList<>();
	/**
	 * updateEffects rebuilds these into effects on every call without emptying them, so repeated
	 * calls recreate the same set.
	 */
	List<EffectResource> backPendingSources = new ArrayList<>();
	List<EffectResource> frontPendingSources = new ArrayList<>();
	List<Doodle> doodles = new ArrayList<>();

	/**
	 * Each entry may carry one bound internal object: an AnimationEffects for watermark type or a
	 * MosaicEffect for mosaic/blur type. removeDewatermarkEffect uses that binding to find what to
	 * tear down.
	 */
	List<DewatermarkObject> dewatermarks = new ArrayList<>();
	List<AnimationEffects> watermarkEffects = new ArrayList<>();

	List<CaptionItem> captions = new ArrayList<>();
	/**
	 * Passed to VirtualUtils.buildCaptionSeos together with captions and previewSize.
	 */
	Refresher captionHelper = new Refresher();

	/**
	 * Holds lite captions whose isAppliedByMask is true; addCaptionLiteObject routes those here
	 * instead of into captions.
	 */
	List<CaptionLiteObject> subtitleOverlays = new ArrayList<>();
	List<Particle> particles = new ArrayList<>();
	boolean mvFilterEnabled;

	List<VisualFilterConfig> filterConfigs = new ArrayList<>();

	EnhanceVideoEditor previewEditor;
	/**
	 * Only the export editor is touched by cancelExport and releaseEditor; releaseEditor nulls it,
	 * so a later cancelExport does nothing.
	 */
	EnhanceVideoEditor exportEditor;

	/**
	 * Set by bindView; updateDoodle, deleteDoodle, updateCaptionExtObject and the template
	 * overload of deleteSubtitleObject return without effect while it is null.
	 */
	BaseVirtualView hostView;
	E extVirtual;
	VirtualImageView previewView;
	VirtualVideoView virtualView;

	/**
	 * Only logs when the core helper reports it is not initialized; construction still goes on.
	 */
	BaseVirtual() {
		if (!CoreHelper.isInitialized()) {
			LogUtil.e("BaseVirtual", "AlvaZa  not be initialized....");
		}
	}

	public static Music createMusic(String path) {
		return new Music(path);
	}

	public static float getMediaInfo(String path, VideoConfig vc) {
		return getMediaInfo(path, vc, false);
	}

	public static float getMediaInfo(String path, VideoConfig vc, boolean getBitrate) {
		return FileCacheManager.getMediaInfo(path, vc, getBitrate);
	}

	/**
	 * A zero side is replaced by a 16:9-derived width, and the caller's Size is modified in place.
	 * For example, 0x1920 becomes width max(0,1920)=1920, then round(1920/16*9)=1080, with height
	 * 0; 1280x0 becomes 720x0.
	 */
	public static float getMediaObjectOutSize(List<Scene> scenes, float videoTotalDuration, Size videoSize) {
		if (videoSize.width == 0 || videoSize.height == 0) {
			videoSize.width = Math.max(videoSize.width, videoSize.height);
			videoSize.width = Math.round(videoSize.width / 16.0f * 9.0f);
			videoSize.height = 0;
		}
		return getMediaObjectOutSize(scenes, videoTotalDuration, videoSize, false, false);
	}

	public static float getMediaObjectOutSize(List<Scene> scenes, float videoTotalDuration,
							  Size videoSize, boolean getBitrate, boolean isExport) {
		return FileCacheManager.getMediaObjectOutSize(scenes, videoTotalDuration, videoSize, getBitrate);
	}

	public static boolean getSnapShot(String videoPath, float timeSecond, Bitmap bitmap) {
		// Seconds become whole milliseconds by truncation, so 1.2345 s is requested as 1234 ms.
		return EnhanceVideoEditor.getSnapShot(videoPath, bitmap, (int) (timeSecond * 1000), false);
	}

	public static boolean getSnapShot(String videoPath, float timeSecond, Bitmap bitmap, boolean forCut) {
		return EnhanceVideoEditor.getSnapShot(videoPath, bitmap, (int) (timeSecond * 1000), forCut);
	}

	public static boolean getSnapShot(String videoPath, String outJpeg, float timeSecond, int timeOut, int size) {
		return VirtualUtils.getSnapShot(videoPath, outJpeg, timeSecond, timeOut, size);
	}

	public int getCurrentMVId() {
		return currentMVId;
	}

	public E getExtVirtual() {
		return extVirtual;
	}

	public final VisualM getInsertAt(int position) {
		return getVisualAt(position, false);
	}

	public boolean getSnapshot(Context context, float timeSecond, Bitmap bitmap) {
		return getSnapshot(context, timeSecond, bitmap, false);
	}

	/**
	 * Chains down with a fixed default color and then keepCache false into the abstract
	 * six-argument getSnapshot.
	 */
	public synchronized boolean getSnapshot(Context context, float timeSecond, Bitmap bitmap, boolean isSkipVET) {
		return getSnapshot(context, timeSecond, bitmap, isSkipVET, -16777216);
	}

	public synchronized boolean getSnapshot(Context context, float timeSecond, Bitmap bitmap, boolean isSkipVET, int color) {
		return getSnapshot(context, timeSecond, bitmap, isSkipVET, false, color);
	}

	public boolean isEnableTitlingAndSpEffectOuter() {
		return enableTitlingAndSpEffectOuter;
	}

	public boolean isMVFilterEnabled() {
		return mvFilterEnabled;
	}

	/**
	 * Builds one effect per watermark-type dewatermark and skips entries whose createEffect
	 * returns null. Each built effect is bound back to its dewatermark so a later removal can find
	 * it.
	 */
	protected List<AnimationEffects> getWatermarkEffects() {
		List<AnimationEffects> effectsList = new ArrayList<>();
		int size = dewatermarks.size();
		for (int i = 0; i < size; i++) {
			DewatermarkObject dewatermark = dewatermarks.get(i);
			if (dewatermark.getType() == DewatermarkObject.Type.watermark) {
				AnimationEffects effect = dewatermark.createEffect();
				if (effect != null) {
					dewatermark.bindInternalObject(effect);
					effectsList.add(effect);
				}
			}
		}
		return effectsList;
	}

	public void release() {
		reset();
	}

	public void setEnableTitlingAndSpEffectOuter(boolean enableTitlingAndSpEffectOuter) {
		this.enableTitlingAndSpEffectOuter = enableTitlingAndSpEffectOuter;
	}

	public BaseVirtual<E, X> setMVFilterEnabled(boolean enable) {
		mvFilterEnabled = enable;
		return this;
	}

	public void setPreviewAspectRatio(float previewAspectRatio) {
		this.previewAspectRatio = previewAspectRatio;
	}

	public abstract void reset();

	/**
	 * Returns a new list and leaves mosaicVisuals untouched; each mosaic or blur entry is also
	 * bound to a fresh MosaicEffect as a side effect of addMosaicVisual.
	 */
	protected List<BlendVisualM> collectMosaicVisuals() {
		ArrayList<BlendVisualM> visualMS = new ArrayList<>();
		int size = dewatermarks.size();
		for (int i = 0; i < size; i++) {
			DewatermarkObject dewatermark = dewatermarks.get(i);
			addMosaicVisual(dewatermark, visualMS);
		}
		return visualMS;
	}

	/**
	 * Recycles and empties the overlay lists, and clears the filter and media lists without
	 * recycling their entries.
	 */
	void clearAll() {

		if (filterVisuals != null) {
			filterVisuals.clear();
		}
		filterConfigs.clear();
		if (mediaVisuals != null) {
			mediaVisuals.clear();
		}

		for (Doodle d : doodles) {
			d.recycle();
		}
		doodles.clear();

		for (AnimationEffects effects : watermarkEffects) {
			effects.recycle();
		}
		watermarkEffects.clear();

		for (DewatermarkObject object : dewatermarks) {
			object.recycle();
		}
		dewatermarks.clear();

		for (VisualM mosaic : mosaicVisuals) {
			mosaic.recycle();
		}
		mosaicVisuals.clear();

		// Caption items are only unbound, not recycled; for a CaptionExtObject, each of its lite
		// children is unbound instead.
		for (CaptionItem ci : captions) {
			if (ci instanceof CaptionLiteObject) {
				((CaptionLiteObject) ci).bindInternalObject(null);
			} else if (ci instanceof CaptionObject) {
				((CaptionObject) ci).bindInternalObject(null);
			} else if (ci instanceof CaptionExtObject) {
				List<CaptionLiteObject> subs = ((CaptionExtObject) ci).getCaptionLiteList();
				for (CaptionLiteObject sub : subs) {
					sub.bindInternalObject(null);
				}
			}
		}
		captions.clear();

		// Only SEO and CaptionSeo entries are recycled; any other object type is dropped by the
		// clear below.
		for (Object o : seoObjects) {
			if (o instanceof SEO) {
				((SEO) o).recycle();
			} else if (o instanceof CaptionSeo) {
				((CaptionSeo) o).recycle();
			}
		}

		seoObjects.clear();
		for (CaptionLiteObject object : subtitleOverlays) {
			object.bindInternalObject(null);
		}
		subtitleOverlays.clear();

		for (Particle p : particles) {
			p.recycle();
		}
		particles.clear();
	}

	/**
	 * Replaces the stored configs with a copy of the given list; a null list leaves filterConfigs
	 * empty.
	 */
	void applyFilterList(List<VisualFilterConfig> configs, boolean apply) throws InvalidArgumentException {
		filterConfigs.clear();
		for (int i = 0; configs != null && i < configs.size(); i++) {
			filterConfigs.add(configs.get(i));
		}
	}

	public BaseVirtual<E, X> addCaption(CaptionObject caption) {
		captions.add(caption);
		return this;
	}

	public void addCaptionLiteObject(CaptionLiteObject subtitle) {
		// The assert only runs when JVM assertions are enabled; otherwise a null subtitle fails at
		// getPath. A subtitle with an empty path is logged and not stored.
		assert subtitle != null;
		if (!TextUtils.isEmpty(subtitle.getPath())) {
			if (subtitle.isAppliedByMask()) {
				subtitleOverlays.add(subtitle);
			} else {
				captions.add(subtitle);
			}
		} else {
			Log.w("BaseVirtual", "Add subtitle failed,path not exists.");
		}
	}

	public void addDewatermark(DewatermarkObject waterObject) {
		dewatermarks.add(waterObject);
	}

	/**
	 * Returns true only when the doodle was not already present. updateDoodle relies on this so
	 * the doodle object is added to the view once.
	 */
	public final boolean addDoodle(Doodle _doodle) {
		if (!doodles.contains(_doodle)) {
			doodles.add(_doodle);
			return true;
		}
		return false;
	}

	/**
	 * Duplicates are ignored. A transparent template goes just before the first non-transparent
	 * CaptionExtObject; for example, adding transparent T to [A transparent, B opaque] gives [A,
	 * T, B]. Anything else, or a transparent template with no opaque one present, is appended.
	 */
	public final BaseVirtual<E, X> addSubTemplate(CaptionExtObject template) {
		if (captions.contains(template)) {
			return this;
		}
		if (template.isTransparent()) {
			// transparent templates go before the first non-transparent one
			for (int i = 0; i < captions.size(); i++) {
				Object object = captions.get(i);
				if (object instanceof CaptionExtObject
						&& !((CaptionExtObject) object).isTransparent()) {
					captions.add(i, template);
					return this;
				}
			}
		}
		captions.add(template);
		return this;
	}

	public void applyZOrderOnTop(CaptionItem object) {
		if (object instanceof CaptionLiteObject) {
		} else {

		}
	}

	public void cancelExport() {
		if (exportEditor != null) {
			exportEditor.cancelExport();
		}
	}

	/**
	 * No-op until a view is bound.
	 */
	void notifyChanged() {
		if (hostView != null) {
			hostView.refresh();
		}
	}

	void refreshAll() {
		notifyChanged();
	}

	void stopExport() {
		cancelExport();
	}

	/**
	 * Shallow copy, so callers can reorder the list without changing mainVisuals, but the VisualM
	 * objects are shared.
	 */
	List<VisualM> buildResultList(boolean forExport) {
		return new ArrayList<>(mainVisuals);
	}

	/**
	 * Returns the live list regardless of the flag, so edits by the caller change this object's
	 * state.
	 */
	List<VisualM> getMainVisuals(boolean ready) {
		return mainVisuals;
	}

	List<VisualM> getVisualFilters() {
		return filterVisuals;
	}

	List<AudioObject> getMusicFilters() {
		return new ArrayList<>();
	}

	List<BlendVisualM> buildMosaicVisuals() {
		List<BlendVisualM> targets = new ArrayList<>();
		for (DewatermarkObject object : dewatermarks) {
			addMosaicVisual(object, targets);
		}
		return targets;
	}

	List<AnimationEffects> buildWatermarkEffects() {
		List<AnimationEffects> effects = new ArrayList<>();
		for (DewatermarkObject object : dewatermarks) {
			if (object.getType() == DewatermarkObject.Type.watermark) {
				AnimationEffects effect = object.createEffect();
				if (effect != null) {
					object.bindInternalObject(effect);
					effects.add(effect);
				}
			}
		}
		return effects;
	}

	/**
	 * Stores the view and immediately pushes the current previewSize into it.
	 */
	void bindView(BaseVirtualView view) {
		hostView = view;
		applyPreviewSize(view);
	}

	void applyVirtualView(BaseVirtualView view) {
		bindView(view);
	}

	protected void applyPreviewSize(BaseVirtualView previewView) {
		// Passes the longer side and the width/height ratio; a 1920x1080 preview gives 1920 and
		// about 1.778.
		previewView.setPreviewSize(previewSize.max(), previewSize.width * 1.0f / previewSize.height, false);
	}

	/**
	 * Rebuilds the caption SEO list from captions at the current previewSize through
	 * captionHelper.
	 */
	List<Object> buildCaptionSeos(boolean newBuild) {
		return VirtualUtils.buildCaptionSeos(captions, previewSize, captionHelper, newBuild);
	}

	void releaseEditor() {
		if (exportEditor != null) {
			exportEditor.release();
			exportEditor = null;
		}
	}

	/**
	 * The caption is dropped from captions first, and then extVirtual removes its internal objects
	 * from the view's group and from seoObjects.
	 */
	public void deleteCaption(BaseVirtualView virtualView, CaptionObject caption) {
		if (caption != null && virtualView != null) {
			if (captions.contains(caption)) {
				captions.remove(caption);
			}
			extVirtual.removeCaption(virtualView.getExtVirtualView(), caption, seoObjects);
		}
	}

	/**
	 * The list entry is removed before teardown, and the view may be null; in that case only the
	 * bound internal object is recycled or released.
	 */
	public void deleteDewatermark(BaseVirtualView virtualView, DewatermarkObject object) {
		if (object != null) {
			dewatermarks.remove(object);
			removeDewatermarkEffect(virtualView, object);
		}
	}

	/**
	 * The doodle's object is removed from the view before recycle, because recycle may invalidate
	 * what getDoodleObject returns.
	 */
	public final void deleteDoodle(Doodle doodle) {
		if (doodle != null && hostView != null) {
			hostView.getExtVirtualView().removeDoodle(doodle.getDoodleObject(), false);
			doodle.recycle();
			doodles.remove(doodle);
			hostView.refresh();
		}
	}

	/**
	 * A template applied to a scene is edited inside that scene's M group; otherwise it goes into
	 * the host view's group, so hostView must be bound.
	 */
	private GroupOperations resolveGroup(CaptionExtObject captionExtObject) {
		GroupOperations gd;
		Scene scene = captionExtObject.getApplyScene();
		if (scene != null) {
			gd = new MGroupOperator(scene.getExtScene().getMGroup());
		} else {
			gd = hostView.getExtVirtualView();
		}
		return gd;
	}

	public void deleteSubtitleObject(CaptionLiteObject subtitle) {
		deleteSubtitleObject(hostView, subtitle);
	}

	public void fastCaptionLite(CaptionLiteObject subtitle) {
		extVirtual.fastCaptionLite(subtitle);
	}

	public void fastCaptionLiteRect(CaptionLiteObject subtitle) {
		extVirtual.fastCaptionLiteRect(subtitle);
	}

	/**
	 * Garbage collection triggers release, which runs the subclass reset; super.finalize runs even
	 * if that throws.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			release();
		} finally {
			super.finalize();
		}
	}

	abstract void applyWatermark(Watermark waterMark, EnhanceVideoEditor tmpEditor);

	/**
	 * Only mosaic and blur entries that have a lite object produce output. Their timeline start
	 * and end pass through MiscUtils.s2ms, and binding the MosaicEffect back to the entry lets
	 * removeDewatermarkEffect find it later.
	 */
	void addMosaicVisual(DewatermarkObject waterObject, List<BlendVisualM> targets) {
		if (waterObject.getType() == DewatermarkObject.Type.mosaic || waterObject.getType() == DewatermarkObject.Type.blur) {
			CaptionLiteObject captionLite = waterObject.getLiteObject();
			if (captionLite != null) {
				SEO seo = CaptionSegmentHelper.createSeo(captionLite, previewSize);
				MosaicEffect mosaic = new MosaicEffect(seo,
						MiscUtils.s2ms(waterObject.getTimelineStart()),
						MiscUtils.s2ms(waterObject.getTimelineEnd()),
						waterObject.getType(), waterObject.getValue());

				waterObject.bindInternalObject(mosaic);
				BlendVisualM blendVisualM = mosaic.createBlendVisualM();
				targets.add(blendVisualM);
			}
		}
	}

	/**
	 * The caption is always dropped from captions; its view objects are removed only when a view
	 * is given.
	 */
	public void deleteSubtitleObject(BaseVirtualView previewView, CaptionLiteObject subtitle) {
		if (subtitle != null) {
			captions.remove(subtitle);
			if (previewView != null) {
				extVirtual.removeCaption(previewView.getExtVirtualView(), subtitle, seoObjects);
			}
		}
	}

	abstract boolean getSnapshot(Context context, float timeSecond, Bitmap bitmap, boolean isSkipVET, boolean keepCache, int color);

	private List<AnimationEffects> toAnimationEffects(List<EffectResource> pending) {
		return VirtualUtils.buildEffects(pending);
	}

	/**
	 * Argument order differs from the other overloads: eliminateBlackEdge goes into the isSkipVET
	 * slot and fullScreenshot into keepCache.
	 */
	public synchronized boolean getSnapshot(Context context, float timeSecond, Bitmap bitmap, boolean fullScreenshot, boolean eliminateBlackEdge) {
		return getSnapshot(context, timeSecond, bitmap, eliminateBlackEdge, fullScreenshot, -16777216);
	}

	/**
	 * Registers the template with addSubTemplate, then chooses a reference visual to insert
	 * before. When changeLiteObject is false, the old internal objects are removed first, and a
	 * transparent template is placed by the SEO entry at its stacking position.
	 */
	public final void updateCaptionExtObject(CaptionExtObject template, boolean changeLiteObject) {
		if (template != null && hostView != null) {
			addSubTemplate(template);
			VisualM refObject = null;
			GroupOperations gd = resolveGroup(template);
			if (!changeLiteObject) {
				extVirtual.removeCaption(gd, template, seoObjects);
				if (template.isTransparent() && seoObjects.size() > 0) {
					// count the leading transparent templates to find the insert position
					int count = -1;
					for (int i = 0; i < captions.size(); i++) {
						Object object = captions.get(i);
						if (object instanceof CaptionExtObject
								&& !((CaptionExtObject) object).isTransparent()) {
							break;
						} else {
							count++;
						}
					}
					if (count < seoObjects.size()) {
						// Math.max guards count == -1, which happens when captions starts with an
						// opaque template.
						Object object = seoObjects.get(Math.max(0, count));
						if (object instanceof CaptionSeo) {
							refObject = ((CaptionSeo) object).getInsertAt();
						}
					}

				}
			}
			if (refObject == null) {
				// Fallback when no CaptionSeo reference was found: the first visual below the
				// caption layer.
				refObject = getInsertAt(4);
			}
			extVirtual.insertCaption(gd, template,
					seoObjects, refObject, changeLiteObject);
		}
	}

	/**
	 * Remove-then-insert keeps one set of internal objects per caption; a caption not yet listed
	 * is added first.
	 */
	public void updateCaption(BaseVirtualView virtualView, CaptionObject caption) {
		if (caption != null && virtualView != null) {
			if (!captions.contains(caption)) {
				captions.add(caption);
			}
			extVirtual.removeCaption(virtualView.getExtVirtualView(), caption, seoObjects);
			extVirtual.insertCaption(virtualView.getExtVirtualView(), caption,
					seoObjects, getInsertAt(4));
		}
	}

	public void updateDewatermark(BaseVirtualView virtualView, DewatermarkObject object) {
		if (object != null && virtualView != null) {
			// Drops any previous binding first so a type change or repeated update does not leave
			// a stale effect in the view.
			removeDewatermarkEffect(virtualView, object);
			if (!dewatermarks.contains(object)) {
				dewatermarks.add(object);
			}
			if (object.getType() == DewatermarkObject.Type.mosaic
					|| object.getType() == DewatermarkObject.Type.blur) {
				// addMosaicVisual appends to mosaicVisuals and binds a new MosaicEffect, which is
				// read back just below.
				addMosaicVisual(object, mosaicVisuals);
				Object internalObject = object.getBindInternalObject();
				if (internalObject instanceof MosaicEffect) {
					MosaicEffect mosaic = (MosaicEffect) internalObject;
					M m = mosaic.getMedia();
					// A zero or negative time span is recorded but never inserted into the view.
					if (m.getStart() < m.getEnd()) {
						virtualView.insertVisual(mosaic.getBlendVisual(), getInsertAt(6), false, false);
					}
				}
			} else if (object.getType() == DewatermarkObject.Type.watermark) {
				// For watermark type, a null effect means nothing is inserted, but the view is
				// still refreshed; the mosaic branch does not refresh.
				AnimationEffects effects = object.createEffect();
				if (effects != null) {
					object.bindInternalObject(effects);
					watermarkEffects.add(effects);
					virtualView.insertVisual(effects, getInsertAt(6), false, false);
				}
				virtualView.refresh();
			}
		}
	}

	/**
	 * The preview size is applied before the doodle is added or refreshed, so its config is
	 * computed against the bound view's dimensions.
	 */
	public final void updateDoodle(Doodle doodle) {
		if (doodle != null && hostView != null) {
			doodle.setPreviewSize(hostView.getPreviewWidth(), hostView.getPreviewHeight());
			if (addDoodle(doodle)) {
				hostView.getExtVirtualView().addDoodle(doodle.getDoodleObject(),
						false);
			}
			doodle.refreshConfig(false);
			doodle.refresh(false, true);
			hostView.refresh();
		}
	}

	/**
	 * Removes the current effects from the view and inserts the effects built from the pending sources.
	 * */
	public void updateEffects(BaseVirtualView virtualView) {
		// Front effects are inserted before getInsertAt(1) and back effects before getInsertAt(3).
		// That reference is recomputed for each effect, so it follows the current state of the
		// lower layers.
		effectsSource.sync();
		for (AnimationEffects effect : frontEffects) {
			virtualView.removeVisual(effect, false);
			effect.recycle();
		}
		frontEffects.clear();

		for (AnimationEffects effect : backEffects) {
			virtualView.removeVisual(effect, false);
			effect.recycle();
		}
		backEffects.clear();

		List<AnimationEffects> builtEffects = toAnimationEffects(frontPendingSources);
		if (builtEffects.size() > 0) {
			frontEffects.addAll(builtEffects);
			for (AnimationEffects effect : builtEffects) {
				virtualView.insertVisual(effect, getInsertAt(1), false, false);
			}
		}
		builtEffects = toAnimationEffects(backPendingSources);
		if (builtEffects.size() > 0) {
			backEffects.addAll(builtEffects);
			for (AnimationEffects effect : builtEffects) {
				virtualView.insertVisual(effect, getInsertAt(3), false, false);
			}
		}
		virtualView.refresh();
	}

	public void updateSubtitleObject(CaptionLiteObject subtitle) {
		updateSubtitleObject(hostView, subtitle);
	}

	/**
	 * The same remove-then-insert sequence as updateCaption, placed before the first visual below
	 * layer 4.
	 */
	public void updateSubtitleObject(BaseVirtualView previewView, CaptionLiteObject subtitle) {
		if (subtitle != null && previewView != null) {
			if (!captions.contains(subtitle)) {
				captions.add(subtitle);
			}

			extVirtual.removeCaption(previewView.getExtVirtualView(), subtitle, seoObjects);
			extVirtual.insertCaption(previewView.getExtVirtualView(), subtitle,
					seoObjects, getInsertAt(4));
		}
	}

	/**
	 * Every filter visual receives all configs in list order, and the third argument is true only
	 * for the first config (i == 0). With no configs, only enableFlag runs.
	 */
	void applyFilterConfigs() {
		for (VisualM filterVisual : filterVisuals) {
			for (int i = 0; i < filterConfigs.size(); i++) {
				VisualFilterConfig config = filterConfigs.get(i);
				filterVisual.applyFilter(config.getId(), config.build(), i == 0);
			}
			filterVisual.enableFlag();
		}
	}

	/**
	 * Unbinds first and then tears down by type: watermark effects leave watermarkEffects and are
	 * recycled, while mosaics leave mosaicVisuals and are released. Any other bound type is just
	 * unbound.
	 */
	private void removeDewatermarkEffect(BaseVirtualView virtualView, DewatermarkObject object) {
		Object internalObject = object.getBindInternalObject();
		object.bindInternalObject(null);
		if (internalObject instanceof AnimationEffects) {
			AnimationEffects effects = (AnimationEffects) internalObject;
			watermarkEffects.remove(effects);
			if (virtualView != null) {
				virtualView.removeVisual(effects, false);
			}
			effects.recycle();
		} else if (internalObject instanceof MosaicEffect) {
			MosaicEffect mosaic = (MosaicEffect) internalObject;
			if (virtualView != null) {
				virtualView.removeVisual(mosaic.getBlendVisual(), false);
			}
			mosaicVisuals.remove(mosaic.getBlendVisual());
			mosaic.release();
		}
	}

	/**
	 * Removal happens in the same group that resolveGroup chose at insertion, so scene-applied
	 * templates are taken out of their scene group.
	 */
	public final void deleteSubtitleObject(CaptionExtObject template) {
		if (template != null && hostView != null) {
			GroupOperations gd;
			gd = resolveGroup(template);
			extVirtual.removeCaption(gd, template, seoObjects);
			captions.remove(template);
		}
	}

	/**
	 * Returns the first visual of the given layer, falling through to the next layer in order
	 * when that layer is empty or {@code getExisted} is false.
	 */
	final VisualM getVisualAt(int visualOrder, boolean getExisted) {
		// Recursive calls always pass true, so getExisted=false only skips the requested layer.
		// With enableTitlingAndSpEffectOuter false the walk is 0,1,2,3,4,5,6,7. With it true,
		// layer 3 goes on to 5,6,4,7; for example, getInsertAt(3) then tries mediaVisuals,
		// mosaics, seoObjects and finally visualSource.
		if (visualOrder == 0) {//main;
			if (getExisted && mainVisuals.size() > 0) {
				return mainVisuals.get(0);
			}
			return getVisualAt(1, true);
		} else if (visualOrder == 1) {
			if (getExisted && frontEffects.size() > 0) {
				return frontEffects.get(0);
			}
			return getVisualAt(2, true);
		} else if (visualOrder == 2) {
			VisualM topRefObject = null;
			if (getExisted) {
				topRefObject = effectsSource.getTopVisual();
			}
			if (topRefObject != null) {
				return topRefObject;
			}
			return getVisualAt(3, true);
		} else if (visualOrder == 3) {
			if (getExisted && backEffects.size() > 0) {
				return backEffects.get(0);
			} else if (enableTitlingAndSpEffectOuter) {
				return getVisualAt(5, true);
			} else {
				return getVisualAt(4, true);
			}
		} else if (visualOrder == 5) {
			if (getExisted && mediaVisuals != null && mediaVisuals.size() > 0) {
				return (VisualM) mediaVisuals.get(0);
			} else {
				return getVisualAt(6, true);
			}
		} else if (visualOrder == 6) {
			if (getExisted && mosaicVisuals.size() > 0) {
				return mosaicVisuals.get(0);
			} else if (enableTitlingAndSpEffectOuter) {
				return getVisualAt(4, true);
			}
			return getVisualAt(7, true);
		} else if (visualOrder == 4) {
			// Only an SEO or a CaptionSeo first entry yields a reference; any other type falls
			// through to the next layer.
			if (getExisted && seoObjects.size() > 0) {
				Object visual = seoObjects.get(0);
				if (visual instanceof SEO) {
					return (SEO) visual;
				} else if (visual instanceof CaptionSeo) {
					return ((CaptionSeo) visual).getInsertAt();
				}
			}
			if (enableTitlingAndSpEffectOuter) {
				return getVisualAt(7, true);
			} else {
				return getVisualAt(5, true);
			}
		} else if (visualOrder == 7) {
			VisualM topRefObject = null;
			if (getExisted) {
				topRefObject = visualSource.getTopVisual();
			}
			if (topRefObject != null) {
				return topRefObject;
			}
		}
		// Reached when layer 7 has no top visual or visualOrder is outside 0 to 7; callers then
		// pass null as the reference.
		return null;
	}

	/**
	 * Integer size that adds accessors and helpers on top of the editor's Size fields.
	 */
	@Keep
	public static class Size extends EnhanceVideoEditor.Size {

		public Size(int w, int h) {
			super(w, h);
		}

		protected Size(EnhanceVideoEditor.Size size) {
			this(size.width, size.height);
		}

		public int getHeight() {
			return height;
		}

		public int getWidth() {
			return width;
		}

		public int max() {
			return Math.max(width, height);
		}

		/**
		 * Prefers the smaller of two positive sides, otherwise whichever side is positive:
		 * 1280x720 gives 720, 1280x0 gives 1280, and 0x720 gives 720.
		 */
		public int min() {
			if (width > 0 && height > 0) {
				return Math.min(width, height);
			}
			if (width > 0) {
				return width;
			}
			return height;
		}

		public void set(int w, int h) {
			width = w;
			height = h;
		}

		public String toString() {
			return "Size w:" + width + ",h:" + height;
		}
	}

	/**
	 * Float size that can travel in a Parcel; the width is always written and read before the
	 * height.
	 */
	@Keep
	public static class SizeF implements Parcelable {
		public static final Creator<SizeF> CREATOR = new Creator<SizeF>() {
			@Override
			public SizeF createFromParcel(Parcel source) {
				return new SizeF(source);
			}

			@Override
			public SizeF[] newArray(int size) {
				return new SizeF[size];
			}
		};
		private float width;
		private float height;

		public SizeF(float w, float h) {
			width = w;
			height = h;
		}

		public SizeF(SizeF size) {
			this(size.width, size.height);
		}

		/**
		 * Java evaluates arguments left to right, so the first float read becomes width, matching
		 * writeToParcel.
		 */
		protected SizeF(Parcel in) {
			this(in.readFloat(), in.readFloat());
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public float getHeight() {
			return height;
		}

		public float getWidth() {
			return width;
		}

		public float max() {
			return Math.max(width, height);
		}

		public void set(float w, float h) {
			width = w;
			height = h;
		}

		@Override
		public String toString() {
			// The prefix comes from Object.toString, which gives the class name and hash code.
			return super.toString() + " w:" + width + ",h:" + height;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeFloat(width);
			dest.writeFloat(height);
		}
	}
}
