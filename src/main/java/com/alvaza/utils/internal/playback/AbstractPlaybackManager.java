/*
 * Holds the scene list, video objects, reverb config and caption binder that playback managers
 * share, and turns editor callbacks into broadcasts. Every caption call is handed to a
 * CaptionBinder built from the Refresher. onExtraDraw either dispatches a reused ExtraDrawIntent
 * through BroadcastRegistry when a media is given, or falls back to the registered
 * ExtraDrawFrameListener. onSource sends a reused LabelStatusUpdatedIntent. releaseResources tears
 * down the video objects, the reverb config and every scene's media before emptying the lists.
 * Subclasses supply createViewWrapper, and the short methods at the end forward to the ones above
 * under other names.
 */
package com.alvaza.utils.internal.playback;

import com.alvaza.BaseVirtual;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EditorCallback;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.ExtraDrawBridge;
import com.alvaza.models.internal.ExtraDrawIntent;
import com.alvaza.models.internal.LabelStatusUpdatedIntent;
import com.alvaza.models.internal.MusicReverbConfig;
import com.alvaza.utils.internal.BroadcastRegistry;
import com.alvaza.utils.internal.Refresher;
import com.alvaza.utils.internal.group.CaptionBinder;
import com.alvaza.utils.internal.group.GroupOperations;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractPlaybackManager implements
        EnhanceVideoEditor.ExtraDrawListener, EnhanceVideoEditor.SourceListener {

    /**
     * Only addScene locks on this; removal, iteration and clearing do not.
     */
    protected final List<Scene> scenes;

    protected final MusicReverbConfig reverbConfig;
    protected final List<VideoObject> videoObjects;
    protected final CaptionBinder captionBinder;

    /**
     * Set by subclasses; VideoPlaybackManager.setViews assigns it.
     */
    protected EnhancePlaybackView playbackView;

    /**
     * Answers onExtraDraw when no media is given; attachCallback also reads it to enable or
     * disable extra drawing.
     */
    private ExtraDrawFrameListener extraDrawListener;
    private BaseVirtual virtual;
    /**
     * Created once and reused on every call, so its frame, playtime and result are overwritten
     * each time and result is read right after dispatch.
     */
    private ExtraDrawIntent extraDrawIntent;
    private LabelStatusUpdatedIntent labelStatusIntent;

    protected AbstractPlaybackManager(Refresher refresher,
                                      BaseVirtual virtual) {
        this.virtual = virtual;
        scenes = new ArrayList<Scene>();
        reverbConfig = new MusicReverbConfig();
        videoObjects = new ArrayList<VideoObject>();
        captionBinder = new CaptionBinder(refresher);
    }

    public List<VideoObject> getVideoObjects() {
        return videoObjects;
    }

    public BaseVirtual getVirtual() {
        return virtual;
    }

    public MusicReverbConfig getReverbConfig() {
        return reverbConfig;
    }

    public void removeScene(Scene iscene) {
        scenes.remove(iscene);
    }

    public List<Scene> getScenes() {
        return scenes;
    }

    public void setSize(BaseVirtual.Size viewSize) {
        captionBinder.setSize(viewSize);
    }

    public void addLiteCaption(CaptionLiteObject captionObject) {
        captionBinder.addLiteCaption(captionObject, false);
    }

    /**
     * The same list is handed to every scene in list order.
     */
    public void changeFilters(final List<VisualFilterConfig> visualFilters)
            throws InvalidArgumentException {
        final int size = scenes.size();
        for (int i = 0; i < size; i++) {
            final Scene scene = scenes.get(i);
            scene.changeFilterList(visualFilters);
        }
    }


    public void setExtraDrawListener(ExtraDrawFrameListener extraDrawListener) {
        this.extraDrawListener = extraDrawListener;
    }

    public void attachCallback(EditorCallback listener) {
        // This manager becomes the callback's extra-draw listener, and extra drawing is enabled
        // only if a frame listener was set before; setting one later does not update the flag.
        if (listener != null) {
            listener.setExtraDrawListener(this);
            listener.setExtraDrawEnabled(extraDrawListener != null);
        }
    }

    /**
     * Overloads taking a VisualM pass it through, and those without it use CaptionBinder's shorter
     * overloads.
     */
    public void bindCaption(PlaybackViewWrapper viewWrapper,
                            CaptionObject captionObject, List<Object> backObject, VisualM visualM) {
        captionBinder.bindCaption(viewWrapper, captionObject, backObject, visualM);
    }


    public void registerCaption(CaptionObject captionObject) {
        captionBinder.registerCaption(captionObject);
    }


    public void registerLiteCaption(CaptionLiteObject captionObject) {
        captionBinder.registerLiteCaption(captionObject, false);
    }

    public void bindLiteCaption(PlaybackViewWrapper viewWrapper,
                                CaptionLiteObject captionObject, List<Object> backObject, VisualM visualM) {
        captionBinder.bindLiteCaption(viewWrapper, captionObject, backObject, visualM);
    }

    public void bindExtCaption(GroupOperations viewWrapper,
                               CaptionExtObject captionExtObject, List<Object> background, VisualM visualM, boolean autoAdd) {
        captionBinder.bindExtCaption(viewWrapper, captionExtObject, background, visualM, autoAdd);
    }


    public void bindCaption(PlaybackViewWrapper viewWrapper,
                            CaptionObject captionObject, List<Object> backObject) {
        captionBinder.bindCaption(viewWrapper, captionObject, backObject);
    }

    public void bindExtCaption(GroupOperations viewWrapper,
                               CaptionExtObject captionExtObject, List<Object> bindObject) {
        captionBinder.bindExtCaption(viewWrapper, captionExtObject, bindObject);
    }

    public void bindLiteCaption(PlaybackViewWrapper viewWrapper,
                                CaptionLiteObject captionObject, List<Object> backObject) {
        captionBinder.bindLiteCaption(viewWrapper, captionObject, backObject);
    }


    @Override
    public long onExtraDraw(EnhanceVideoEditor enhanceVideoEditor, M media, long totalPlaytime, ExtraDrawFrame extraDrawFrame, Object obj) {
        // With a media, the frame goes out through the broadcast and the intent's result after
        // dispatch is returned; without one, the frame listener answers, or 0 when none is set.
        if (media != null) {
            if (extraDrawIntent == null) {
                extraDrawIntent = new ExtraDrawIntent();
            }
            // A bridge is attached only once per frame object, so later calls keep the editor from
            // the first.
            if (extraDrawFrame.internalObj == null) {
                extraDrawFrame.internalObj = new ExtraDrawBridge(enhanceVideoEditor);
            }
            extraDrawIntent.setFrame(media, extraDrawFrame);
            extraDrawIntent.playtime = totalPlaytime;
            BroadcastRegistry.getInstance().dispatch(extraDrawIntent);
            return extraDrawIntent.result;
        } else {
            if (extraDrawListener != null) {
                return extraDrawListener.onDrawFrame(extraDrawFrame, totalPlaytime, obj);
            }
            return 0L;
        }
    }

    @Override
    public void onSource(M object) {
        // Null sources are ignored; otherwise the reused intent is retargeted and sent.
        if (object != null) {
            if (labelStatusIntent == null) {
                labelStatusIntent = new LabelStatusUpdatedIntent();
            }
            labelStatusIntent.setTarget(object);
            BroadcastRegistry.getInstance().send(labelStatusIntent);
        }
    }

    public abstract PlaybackViewWrapper createViewWrapper();


    public synchronized void addScene(final Scene iscene) {
        scenes.add(iscene);
    }

    public void releaseResources() {
        // Order: video objects are recycled and cleared, the reverb config is reset, each scene's
        // media releases its internal object, and then the scene list is cleared.
        for (VideoObject object : videoObjects) {
            object.recycle();
        }
        videoObjects.clear();

        reverbConfig.reset();
        Iterator<Scene> iterator = scenes.iterator();
        while (iterator.hasNext()) {
            final Scene s = iterator.next();
            final List<MediaObject> objectList = s.getAllMedia();
            for (MediaObject object : objectList) {
                object.getInternalObj().release();
            }
        }
        scenes.clear();
    }


    public int indexOfScene(Scene scene) {
        // A null scene returns -1 without searching; otherwise the list's equals-based indexOf is
        // used.
        if (scene == null)
            return -1;

        return scenes.indexOf(scene);
    }

    /**
     * These forward to the methods above under other names; darkness returns the reverb config,
     * getBackgroundColor returns the video object list, and each removeCaption calls the bind
     * overload that takes no VisualM.
     */
    public PlaybackViewWrapper getVideoManager() { return createViewWrapper(); }
    public List<Scene> sceneList() { return getScenes(); }
    public MusicReverbConfig getMusicConfig() { return getReverbConfig(); }
    public MusicReverbConfig darkness() { return getReverbConfig(); }
    public List<VideoObject> getBackgroundColor() { return getVideoObjects(); }
    public void release() { releaseResources(); }
    public void setEditorCallback(EditorCallback listener) { attachCallback(listener); }
    public void setPreviewSize(BaseVirtual.Size size) { setSize(size); }
    public void insertCaption(PlaybackViewWrapper w, CaptionObject c, List<Object> back, VisualM at) { bindCaption(w, c, back, at); }
    public void insertCaption(PlaybackViewWrapper w, CaptionLiteObject c, List<Object> back, VisualM at) { bindLiteCaption(w, c, back, at); }
    public void insertCaption(GroupOperations w, CaptionExtObject c, List<Object> back, VisualM at, boolean autoAdd) { bindExtCaption(w, c, back, at, autoAdd); }
    public void removeCaption(PlaybackViewWrapper w, CaptionObject c, List<Object> back) { bindCaption(w, c, back); }
    public void removeCaption(PlaybackViewWrapper w, CaptionLiteObject c, List<Object> back) { bindLiteCaption(w, c, back); }
    public void removeCaption(GroupOperations w, CaptionExtObject c, List<Object> back) { bindExtCaption(w, c, back); }
    /**
     * Both refresh a lite caption through the binder, passing true or false respectively.
     */
    public void fastCaptionLite(CaptionLiteObject lite) { captionBinder.refreshLite(lite, true); }
    public void fastCaptionLiteRect(CaptionLiteObject lite) { captionBinder.refreshLite(lite, false); }
}
