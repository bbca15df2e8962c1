/*
 * Binds the media of a theme's scenes to the layers of a loaded AE fragment so that each
 * AEFragmentTimeLine can render them. loadFragment stores the chosen theme and scenes and starts
 * an asynchronous load that reports to an AELoadCallback. prepareTimelines then calls
 * prepareTimeLine for each timeline, which does four things in order: it flattens the scene media,
 * decides whether audio is required from layer overlaps, and builds an MGroup for each layer whose
 * media needs processing. It then installs an ImageAssetDelegate that serves those groups or
 * decoded bitmaps on demand, and records sorted start and end TimePoints before syncing the
 * player. The fields mediaObjects, refIds and active are shared between these steps and the
 * delegate, so loadFragment must run before prepareTimelines.
 */
package com.alvaza.utils.internal;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.BaseVirtual;
import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.graphics.BitmapExFactory;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.Media;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.models.internal.AEFragmentTimeLine;
import com.alvaza.models.internal.LayerInfoImpl;
import com.alvaza.models.theme.ThemeInfo;
import com.alvaza.recorder.modal.CameraMedia;
import com.alvaza.utils.AEFragmentUtils;
import com.alvaza.utils.MiscUtils;

import e.b.a.ImageAsset;
import e.b.a.ImageAssetDelegate;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AEFragmentBinder {
    private String TAG = "ApplyLottieHandler";
    /**
     * Theme picked by loadFragment; it supplies the frame rate and the path list searched by
     * findResourcePath.
     */
    private ThemeInfo      currentMV;
    private List<Scene>    scenes;
    /**
     * Flat list of every scene's media in scene order, rebuilt on each prepareTimeLine call; in
     * all-scene mode index i is paired with editable layer i and with refIds index i.
     */
    private List<MediaObject> mediaObjects;
    /**
     * Distinct non-empty ref ids of the editable layers in first-seen order, rebuilt by
     * prepareTimeLine and read by findMediaByRef.
     */
    private List<String> refIds;
    /**
     * While true, the asset delegate returns null for every start resource and the all-scene
     * branch re-times the first scene's media; releaseTimelines sets it back to false.
     */
    private boolean         active     = false;
    /**
     * Read only by buildGroup to choose its time range; prepareTimeLine decides its own mode from
     * the timeline's isUseAllScene() instead.
     */
    private boolean         useAllScene= false;
    
    /**
     * Longest-side limit handed to the bitmap decoders; prepareTimelines replaces it before any
     * timeline is prepared.
     */
    private int imageSizeLimit = CoreHelper.getAEImageSizeLimit();
    private int getImageSizeLimit(){
        return imageSizeLimit;
    }
    public int getFps(){
        // Falls back to 30 when no theme was found for the index.
        return currentMV !=null?currentMV.getFps():30;
    }

    public boolean isUseAllScene() {
        return useAllScene;
    }
    
    /**
     * True when the filter list is null, empty, or holds exactly one filter whose id is 0; &&
     * binds tighter than ||, so the size-one and id-zero checks form a single case.
     */
    private boolean hasNoEffects(MediaObject m){
        boolean simple = false;
        if (m.getFilterList() == null || m.getFilterList().size() <= 0 || m.getFilterList().size() == 1
                && m.getFilterList().get(0).getId() == 0) {
            simple = true;
        }
        return simple;
    }

    public void setUseAllScene(boolean useAllScene) {
        this.useAllScene = useAllScene;
    }

    public AEFragmentBinder() {
        refIds = new ArrayList<>();
    }

    /**
     * 清理timeline。
     */
    public void releaseTimelines( List<AEFragmentTimeLine> ms){
        for(AEFragmentTimeLine m:ms){
            if(m!=null){
                m.release();
            }
        }
        active = false;
    }
    /**
     * Returns true when no load was started: no theme, empty name, no callback, no file at that
     * name, or AEFragmentUtils.load threw InvalidArgumentException. Returns false when the load is
     * running and the callback will later receive the info or null. Theme and scenes are stored
     * even when it returns true.
     */
    public boolean loadFragment(Context context,int theme_index,List<Scene> scenes,  final AELoadCallback callback) {
        currentMV = CoreHelper.getCurrentMV(theme_index);
        this.scenes = scenes;
        String filename = currentMV!=null? currentMV.getName():null;
        // The theme name is used directly as the file path to load.
        if (TextUtils.isEmpty(filename)||callback==null || !FileUtils.isExist(filename)) {
            return true;
        }
        try {
            AEFragmentUtils.load(filename, new AEFragmentUtils.AEFragmentListener() {

                @Override
                public void onLoadComplete(AEFragmentInfo info) {
                    // The listener's info is cast to the implementation type the callback expects.
                    callback.onLoad((AEFragmentInfoImpl) info);
                }

                @Override
                public void onLoadFailed(int errorCode, String msg) {
                    // Any load error reaches the callback as null; the error code and message are
                    // dropped.
                    callback.onLoad(null);
                }
            });
            return false;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Finds the first layer with this ref id and keeps its name up to the first dot; for example
     * "img_3.png" becomes "img_3", which is matched by substring against the theme paths. The
     * first containing path wins, so "img_30.png" could match if listed first. Layer names must
     * contain a dot, since indexOf returning -1 makes substring throw. The method returns null
     * when there is no theme or path list.
     */
    private String findResourcePath(String refId, List<LayerInfoImpl> infos) {
        for (LayerInfoImpl layerInfo : infos) {
            if (layerInfo.getRefId().equals(refId) && currentMV != null) {
                if (currentMV.getPathList() == null) {
                    break;
                }
                String name = layerInfo.getName().substring(0, layerInfo.getName().indexOf("."));
                for (String path : currentMV.getPathList()) {
                    if (!TextUtils.isEmpty(path) && path.contains(name)) {
                        return path;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 准备ae场景
     */
    public void prepareTimelines(Context mContext,List<AEFragmentTimeLine> aeFragTimeLineInfos,int sizeLimit,boolean filter,BaseVirtual.Size export_size){
        // With filter the caller's limit is used for bitmap decoding, otherwise the CoreHelper
        // default is used; either way every timeline's frameLimit gets the caller's value.
        imageSizeLimit =filter?sizeLimit: CoreHelper.getAEImageSizeLimit();
        for (AEFragmentTimeLine aetl : aeFragTimeLineInfos) {
            prepareTimeLine(mContext, aetl,filter,export_size);
            aetl.info.frameLimit = sizeLimit;
        }
    }
    
    /**
     * 停止播放
     */
    public void stopPlayers( List<AEFragmentTimeLine> aeFragTimeLineInfos){
        // Stops each timeline's player, skipping null entries.
        for (AEFragmentTimeLine aetl : aeFragTimeLineInfos) {
            if (aetl != null) {
                aetl.stopPlayer();
            }
        }
    }

    /**
     * 把媒体对象编译成效果。
     */
    private void buildGroup(AEFragmentTimeLine aeFragTimeLineInfo, LayerInfoImpl layerInfo,
                            MediaObject mediaObject, BaseVirtual.Size export_size)  {
        // Bound image objects are cleared first so that rebuilding a group does not pile up
        // objects from earlier passes.
        mediaObject.cleanBindedImageObjectInternal();
        // Camera media binds itself to the timeline and layer; no group is built for it.
        if (mediaObject instanceof CameraMedia) {
            aeFragTimeLineInfo.info.setRenderType(0);
            CameraMedia cameraMedia = ((CameraMedia) mediaObject);
            cameraMedia.bindTimeLine(aeFragTimeLineInfo, layerInfo);
            return;
        }
        // 图层在时间线结束之后才开始，跳过
        if (layerInfo.getStartTime() > aeFragTimeLineInfo.getEndTime()) {
            return ;
        }
        aeFragTimeLineInfo.info.setRenderType(0);
        MGroup groupM = new MGroup();
        List<AEFragmentInfo.TimeLine> timelines = layerInfo.getTimeLine();
        float layerStartTime = layerInfo.getStartTime();
        groupM.setRefId(layerInfo.getRefId());
        // Several timeline entries make an animated multi-layer group; a single entry makes a
        // fixed, non-animated one.
        if (timelines.size() > 1) {
            groupM.setMultiLayer(true);
            groupM.setAnimated(true);
        } else {
            groupM.setAnimated(false);
            groupM.setFixed(true);
        }

        if (useAllScene) {
            // In all-scene mode the group runs from 0 up to the smaller of the media trim end and
            // the timeline's source duration.
            groupM.setTimeRange(MiscUtils.s2ms(0.0f),
                    MiscUtils.s2ms(Math.min(mediaObject.getTrimEnd(),
                            aeFragTimeLineInfo.getSourceDuration())));
        } else {
            // The layer start is moved from fragment time into output time. With layer start 3.0,
            // timeline trim start 1.0 and timeline start 10.0, the start is 12.0. With layer end
            // 6.0 and timeline end 5.0, the end is min(6,5) - 1 + 10 = 14.0.
            float layerStart = layerInfo.getStartTime()- aeFragTimeLineInfo.getTrimStart();
            layerStart = layerStart + aeFragTimeLineInfo.getStartTime();
            int startMs = MiscUtils.s2ms(layerStart);
            float end = Math.min(layerInfo.getEndTime(),aeFragTimeLineInfo.getEndTime())- aeFragTimeLineInfo.getTrimStart();
            end = end + aeFragTimeLineInfo.getStartTime();
            groupM.setTimeRange(startMs, MiscUtils.s2ms(end));
        }
        final int gduration = groupM.getEndTime() - groupM.getStartTime();
        // A zero or negative span builds nothing, and the media keeps no group since its objects
        // were already cleared.
        if(gduration<=0){
            return ;
        }
        
        for (AEFragmentInfo.TimeLine t : timelines) {
            // Each timeline entry gets a fresh image object from the media's internal object.
            ImageObject mediaImageObject = mediaObject.getInternalObj().createImageObject();
            final boolean isv = mediaImageObject instanceof VideoObject;
            if(isv){
                ((VideoObject)mediaImageObject).setForceSWDecoder(CoreHelper.isForceSWDecoder());
                
                mediaImageObject.setPrepared(true);
            }
            // With a valid trim the source starts at trimStart and covers at most gduration
            // without passing trimEnd. If s2ms gives 2000 and 4000 with gduration 5000, the range
            // is 2000 to 4000. Otherwise the range starts at 0 and covers the smaller of gduration
            // and the intrinsic duration.
            if (mediaObject.getTrimStart() < mediaObject.getTrimEnd()) {
                final int ms = MiscUtils.s2ms(mediaObject.getTrimStart());
                mediaImageObject.setSourceRange(ms, Math.min(ms + gduration,
                        MiscUtils.s2ms(mediaObject.getTrimEnd())));
            } else {
                mediaImageObject.setSourceRange(0,
                        Math.min(gduration, MiscUtils.s2ms(mediaObject.getIntrinsicDuration())));
            }
            // Adds the internal angle to the complement of the show angle; internal 90 with show
            // 90 gives 360, which fixRect reduces modulo 360.
            mediaImageObject.setRotation(mediaObject.getAngleInternal() + (360 - mediaObject.getShowAngle()));
            MediaSegmentWriter.write(mediaImageObject, mediaObject);
            mediaImageObject.setLayerType(0);
            Rect clipRect = mediaObject.getClipRect();
            // Without a clip the whole media is fitted to the layer aspect ratio; with one, the
            // clip is matched to that ratio and rotated.
            if (clipRect == null || clipRect.isEmpty()) {
                fixRect(mediaObject, mediaImageObject, layerInfo.getAspectRatio());
            } else {
                applyClip(mediaObject, layerInfo.getAspectRatio(), mediaImageObject);
            }
            // Each timeline entry becomes its own image object, timed relative to the layer start.
            // With layerStartTime 2.0 and an entry from 2.5 to 8.0, times start at 0.5 seconds and the end
            // is capped at gduration.
            int ts =  MiscUtils.s2ms(t.getStartTime() - layerStartTime);
            int te =  MiscUtils.s2ms(t.getEndTime() - layerStartTime);
            mediaImageObject.setTimeRange(ts, Math.min(gduration, te));
            FileCacheManager.apply(mediaObject, layerInfo.getAspectRatio(), Collections.singletonList(mediaImageObject));
            mediaImageObject.setPrepared(true);
            if(isv){
                VideoObject vo = (VideoObject) mediaImageObject;
                vo.setAudioLinked(true);
                // A separate audio object is made only when neither the timeline nor the media is
                // muted. It plays the same source range at the group start plus the image object's
                // offsets, which places it in output time.
                if(!aeFragTimeLineInfo.isAudioMuted()&&!mediaObject.isAudioMute()){
                    Media m = EnhanceVideoEditor.createMedia(null,mediaImageObject.getSourcePath(),true);
                    if(m instanceof AudioObject){
                        AudioObject ao = (AudioObject) m;
                        ao.setEnabled(true);
                        ao.setSourceRange(mediaImageObject.getStartPos(),mediaImageObject.getEndPos());
                        ao.setTimeRange((groupM.getStartTime()+mediaImageObject.getStartOffset()),
                                (groupM.getStartTime()+mediaImageObject.getEndOffset()));
                        ao.setPrimaryMode(2);
                        ao.setMixFactor(mediaObject.getMixFactor());
                        ao.setCurve(MusicFilterHelper.buildCurve(mediaObject.getMixFactorPoints()));
                        // The audio object is registered on both the media and the timeline.
                        mediaObject.addBindedAudioObjectInternal(ao);
                        aeFragTimeLineInfo.addAudioObject(ao);
                    }
                }
            }
            // An object with an inverted time or source range is logged and left out, so a group
            // can end up with fewer images than entries.
            if (mediaImageObject.getStartOffset() > mediaImageObject.getEndOffset() || mediaImageObject
                    .getStartPos() > mediaImageObject.getEndPos()) {
                Log.e(TAG, "buildAsMGroup: imageObject: "+ mediaImageObject);
            } else {
                groupM.addImage(mediaImageObject);
            }
            // A terminal internal object contributes only the first timeline entry.
            if (mediaObject.getInternalObj().isTerminal()) {
                break;
            }
        }
        // An empty or inverted group is logged and kept off the timeline, yet it is still set on
        // the media's internal object and applied.
        if (groupM.getStartTime() >= groupM.getEndTime() || groupM.getDuration()<=0) {
            Log.e(TAG, "buildAsMGroup: groupM: " + groupM);
        } else {
            aeFragTimeLineInfo.addGroup(groupM);
        }
        mediaObject.getInternalObj().setGroup(groupM);
        mediaObject.getInternalObj().applyChanges();
    }
    /**
     * Builds a rect of the layer's aspect ratio from the media size, swapping width and height
     * when the rotation is 90 or 270; the same rect is set as both frame rects.
     */
    private void fixRect(MediaObject mediaObject, ImageObject imageObject, float aspectRatio) {
        Rect rect = new Rect();
        int rotation = imageObject.getRotation() % 360;
        if (rotation == 90 || rotation == 270) {
            MiscUtils.fixClipRect(aspectRatio, mediaObject.getHeight(), mediaObject.getWidth(), rect);
        } else {
            MiscUtils.fixClipRect(aspectRatio, mediaObject.getWidth(), mediaObject.getHeight(), rect);
        }
        imageObject.setFrameRect(rect, rect);
    }

    /**
     * 剪切
     */
    private void applyClip(MediaObject mediaObject, float aspectRatio, ImageObject mediaImageObject) {
        // The clip is used as is when its ratio is within 0.01 of the layer ratio, or of its
        // inverse for land-rotated media. Otherwise a centred rect of the layer ratio is cut from
        // it. In both cases the result is then rotated by the show angle.
        Rect rt = mediaObject.getClipRect();
        RectF f = mediaObject.getClipRectF();
        boolean b;
        Rect rt1 = null;
        // A zero-height clip gives an infinite or NaN ratio, which never passes the 0.01 test, so
        // computeClipRect is used.
        float clipRatio = f.width() / f.height();
        if (mediaObject.checkIsLandRotate()) {
            b = Math.abs(clipRatio - (1 / aspectRatio)) < 0.01f;
            if (b) {
                rt1 = rt;
            } else {
                rt1 = computeClipRect(mediaObject.getShowAngle(), aspectRatio, rt);
            }
        } else {
            b = Math.abs(clipRatio - aspectRatio) < 0.01f;
            if (b) {
                rt1 = rt;
            } else {
                rt1 = computeClipRect(mediaObject.getShowAngle(), aspectRatio, rt);
            }
        }
        rotateRect(rt1, mediaImageObject, mediaObject.getShowAngle(),
                mediaObject.getWidth(), mediaObject.getHeight());
    }

    /**
     * Maps the rect into the frame of the media rotated by showAngle, where width and height are
     * the unrotated media size. At 90 with width 1000, rect (10,20,110,70) becomes
     * (20,890,70,990). Angles other than 90, 180 and 270 keep the rect unchanged.
     */
    private void rotateRect(Rect rect, ImageObject mediaImageObject, int showAngle, int width, int height) {
        Rect hehe = new Rect(rect);
        if (showAngle == 90) {
            hehe.left = rect.top;
            hehe.top = width - rect.right;
            hehe.right = hehe.left + rect.height();
            hehe.bottom = hehe.top + rect.width();
        } else if (showAngle == 180) {
            hehe.left = width - rect.right;
            hehe.top = height - rect.bottom;
            hehe.right = hehe.left + rect.width();
            hehe.bottom = hehe.top + rect.height();
        } else if (showAngle == 270) {
            hehe.left = height - rect.bottom;
            hehe.top = rect.left;
            hehe.right = hehe.left + rect.height();
            hehe.bottom = hehe.top + rect.width();
        } else {
            hehe = new Rect(rect);
        }
        // A separate copy is passed as the second rect so the two frame rects are not the same
        // object.
        mediaImageObject.setFrameRect(hehe, new Rect(hehe));
    }

    /**
     * 计算出剪切的位置。
     */

    private Rect computeClipRect(int angle, float aspectRatio, Rect rt) {
        // fixClipRect fits a frame of the target ratio, inverted for 90 and 270, into the clip
        // size; the frame is then centred on the clip. For clip (0,0,1600,900), a 900 by 900 frame
        // gives left 800 - 450 = 350 and top 450 - 450 = 0, so the result is (350,0,1250,900).
        Rect frame = new Rect();
        if (angle == 90 || angle == 270) {
            // 上下翻转了，所以ratio也需要反转
            MiscUtils.fixClipRect(1 / aspectRatio, rt.width(), rt.height(), frame);
        } else {
            MiscUtils.fixClipRect(aspectRatio, rt.width(), rt.height(), frame);
        }
        Rect res = new Rect();
        res.left = (int) Math.floor(
                rt.centerX() - (frame.centerX() - frame.left));
        res.top = (int) Math.floor(
                rt.centerY() - (frame.centerY() - frame.top));
        res.right = res.left + frame.width();
        res.bottom = res.top + frame.height();
        return res;
    }

    /**
     * 媒体是否需要编译成独立的图层组
     */
    private boolean needsAeProcessing(MediaObject mediaObject) {
        // True for video, for any effect beyond hasNoEffects, for a terminal internal object, for
        // a non-zero show angle or angle, and for a motion image of image type (&& binds tighter).
        // A plain still image returns false and is served later as a bitmap by the delegate.
        return mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE
                || !hasNoEffects(mediaObject) || mediaObject.getInternalObj().isTerminal() || mediaObject
                .getShowAngle() != 0 || mediaObject.getAngle() != 0 || mediaObject.isMotionImage()
                && mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
    }

    /**
     * 准备时间轴信息
     */
    public void prepareTimeLine(Context context, AEFragmentTimeLine aeFragTimeLineInfo,boolean getsize,BaseVirtual.Size export_size){
        // The player is created and the layer lists rebuilt before reading the editable and
        // non-editable layers.
        aeFragTimeLineInfo.createPlayer(context,getsize);
        aeFragTimeLineInfo.info.rebuildLayerLists();
        List<LayerInfoImpl> editableLayerInfos = aeFragTimeLineInfo.info.getEditableLayers();
        List<LayerInfoImpl> noneEditLayerInfos = aeFragTimeLineInfo.info.getNoneEditLayers();
        mediaObjects =new ArrayList<>();
        if(scenes!=null ){
            final int sise = scenes.size();
           
            // Null scenes and scenes without media are skipped while flattening.
            for(int i=0;i<sise;i++){
                final Scene s=scenes.get(i);
                if(s!=null&&s.getAllMedia()!=null){
                    final int msize = s.getAllMedia().size();
                    for(int j=0;j<msize;j++){
                        mediaObjects.add(s.getAllMedia().get(j));
                    }
                }
            }
        }

        refIds.clear();
        for (int i = 0; i < editableLayerInfos.size(); i++) {
            LayerInfoImpl layerInfo = editableLayerInfos.get(i);
            if (layerInfo == null) {
                continue;
            }
            String refId = layerInfo.getRefId();
            if (!TextUtils.isEmpty(refId) && !refIds.contains(refId)) {
                refIds.add(refId);
            }
        }
        // The timeline is reset before groups, audio and points are added again.
        aeFragTimeLineInfo.reset();
        boolean useAllScene = aeFragTimeLineInfo.info.isUseAllScene();
        LogUtil.i(TAG, "prepareAEFragTimeLineInfo: " + useAllScene + " editableLayerInfos:"+ editableLayerInfos.size()+" noneEditLayerInfos:"+noneEditLayerInfos.size()+" mMediaObjects:"+mediaObjects.size());
        if (!useAllScene) {
            // 进行重叠检测，然后重新编译图片。
            for (LayerInfoImpl layerInfo : editableLayerInfos) {

                // First pass: the first layer that needs processing and overlaps another marks the
                // timeline as needing audio, and the loop stops there. A layer without media is
                // judged from a temporary MediaObject built from its path, if that file exists.
                MediaObject mediaObject = layerInfo.getMediaObject();
                LogUtil.i(TAG, "prepareAEFragTimeLineInfo: item: " + layerInfo.getName() + " >"+ layerInfo.getRefId()+ " "+mediaObject +" "+layerInfo.getPath());
                boolean needed;
                if (mediaObject != null && needsAeProcessing(mediaObject)) {
                    needed = true;
                } else if (FileUtils.isExist(layerInfo.getPath())) {
                    try {
                        needed = needsAeProcessing(new MediaObject(layerInfo.getPath()));
                    } catch (InvalidArgumentException e) {
                        Log.w(TAG, "prepareAEFragTimeLineInfo: a: "+layerInfo.getPath());
                        needed = false;
                    }
                } else {
                    needed = false;
                }
                if (needed && layerInfo.hasOverlap()) {
                    aeFragTimeLineInfo.setAudioRequired(true);
                    break;
                }
            }
            // Second pass builds the groups. Here a non-empty path is enough to try a MediaObject,
            // and a constructor failure leaves the layer without a group.
            for (LayerInfoImpl layerInfo : editableLayerInfos) {
                if(layerInfo!=null){
                    MediaObject mediaObject = layerInfo.getMediaObject();

                    if(mediaObject==null && !TextUtils.isEmpty(layerInfo.getPath())){
                        try {
                            mediaObject = new MediaObject(layerInfo.getPath());
                        } catch (InvalidArgumentException e) {
                            LogUtil.w(TAG, "prepareAEFragTimeLineInfo: b: "+layerInfo.getPath());
                        }
                    }
                    if (mediaObject!=null && needsAeProcessing(mediaObject) ) {
                        buildGroup(aeFragTimeLineInfo, layerInfo, mediaObject, export_size);
                    }
                }
                
            }
        } else {
            final int ssize= mediaObjects.size();
            if(active){
                // 1 更新reftimeline
                for(int i=0;i<scenes.get(0).getAllMedia().size();i++){
                    LayerInfoImpl info = editableLayerInfos.get(i);
                    scenes.get(0).getAllMedia().get(i).setTimelineRange(info.getStartTime(),info.getEndTime());
                }
            }
            float endi=1;
            int esize = editableLayerInfos.size();
            // The trim end fraction comes from the first editable layer past the media count. It
            // falls back to 1.0 when it is outside (0,1), when active, or when the timeline is not
            // the first scene. With 3 media, 5 layers and fraction 0.4 on layer 3, the trim runs
            // from 0 to 0.4.
            float start = ssize<esize?editableLayerInfos.get(ssize).getMinStartFraction():1.0f;
            if(start<=0.0f||start>=1.0f||active||!aeFragTimeLineInfo.firstScene){
                start = endi;
            }
            //2 检测重叠
            int total = Math.min(mediaObjects.size(),editableLayerInfos.size());
            // Media and layers are paired by index; an overlap on a paired layer that needs
            // processing requires audio.
            for(int i=0;i<total;i++){
                if (needsAeProcessing(mediaObjects.get(i)) ) {
                    if(editableLayerInfos.get(i).hasOverlap()){
                        aeFragTimeLineInfo.setAudioRequired(true);
                        break;
                    }
                }
            }

            // 4 编译
            for(int i=0;i<total;i++){
                MediaObject mo = mediaObjects.get(i);
                if (needsAeProcessing(mo) ) {
                    buildGroup(aeFragTimeLineInfo, editableLayerInfos.get(i), mo,export_size);
                }
            }
            aeFragTimeLineInfo.setTrimProgress(0.0f,start);
        }
        // The loader is installed after the groups exist, because the delegate looks them up; the
        // points are filled last and the player is synced.
        setupLoader(aeFragTimeLineInfo);

        fillPoints(useAllScene,aeFragTimeLineInfo, noneEditLayerInfos, editableLayerInfos);
    }

    /**
     * Start points come from editable layers: the layer's media, else its path, else, in all-scene
     * mode only, the media found by ref id. Layers with none of these are skipped. End points
     * cover 0 to the fragment duration for non-editable layers.
     */
    private void fillPoints(boolean useAllScene, AEFragmentTimeLine info,
                            List<LayerInfoImpl> noneEditLayerInfos, List<LayerInfoImpl> editableLayerInfos) {
        float duration = info.info.getDuration();
        for (int i = 0, size = editableLayerInfos.size(); i < size; i++) {
            LayerInfoImpl layerInfo = editableLayerInfos.get(i);
            float startTime = layerInfo.getStartTime();
            float endTime = layerInfo.getEndTime();
            if (layerInfo.getMediaObject() != null) {
                info.getStartPoints().add(new TimePoint(startTime,  endTime, layerInfo.getRefId(),
                        layerInfo.getMediaObject(),layerInfo));
            } else if (!TextUtils.isEmpty(layerInfo.getPath())) {
                info.getStartPoints().add(new TimePoint(startTime,  endTime, layerInfo.getRefId(), layerInfo.getPath(),layerInfo));
            } else if (useAllScene) {
                MediaObject mediaObject = findMediaByRef(
                        layerInfo.getRefId(), editableLayerInfos);
                info.getStartPoints().add(new TimePoint(startTime,  endTime, layerInfo.getRefId(), mediaObject,layerInfo));
            }
        }
        // Collections.sort is stable, so points with equal start times keep their insertion order.
        Collections.sort(info.getStartPoints(), new Comparator<TimePoint>() {
            @Override
            public int compare(TimePoint o1, TimePoint o2) {
                return Float.compare(o1.getStartTime(), o2.getStartTime());
            }
        });
        if (noneEditLayerInfos != null) {
            for (int i = 0, size = noneEditLayerInfos.size(); i < size; i++) {
                LayerInfoImpl layerInfo = noneEditLayerInfos.get(i);
                if (layerInfo.getMediaObject() != null) {
                    info.getEndPoints().add(new TimePoint(0.0f, duration, layerInfo.getRefId(),
                            layerInfo.getMediaObject(),layerInfo));
                } else if (!TextUtils.isEmpty(layerInfo.getPath())) {
                    info.getEndPoints().add(new TimePoint(0.0f, duration, layerInfo.getRefId(), layerInfo.getPath(),layerInfo));
                } else {
                    // A non-editable layer with neither media nor path falls back to a theme path
                    // matched by its name; nothing is added if no path matches.
                    String path = findResourcePath(layerInfo.getRefId(), noneEditLayerInfos);
                    if (!TextUtils.isEmpty(path)) {
                        info.getEndPoints().add(new TimePoint(0.0f, duration, layerInfo.getRefId(), path,layerInfo));
                    }
                }
            }
        }
        info.syncPlayer();
    }

    /**
     * 设置加载器，可以协助提供图片
     */
    private void setupLoader(final AEFragmentTimeLine info) {
        info.getLoader().setImageAssetDelegate(new ImageAssetDelegate() {

            // File names whose decoded bitmap was null; they are skipped until clearMissing
            // empties the list.
            private ArrayList<String> missingKeys = new ArrayList<>();

            // Returns the path of the first start point with this ref id; this can be null when
            // that point carries a media object.
            private String findPath(List<TimePoint> start, String refId) {
                String path = null;
                for (int i = 0, size = start.size(); i < size; i++) {
                    TimePoint point = start.get(i);
                    if (point.getRefId().equals(refId)) {
                        return point.getPath();
                    }
                }
                return path;
            }

            @Override
            public ImageAssetDelegate.AssetContent<?> fetchResource(ImageAsset layerInfo) {
                // While active, every request returns null. A getFileName() value that once produced no
                // bitmap is skipped until clearMissing() clears the list.
                if (active || missingKeys.contains(layerInfo.getFileName())) {
                    LogUtil.w(TAG, "fetchResource: "+ active+ " "+ layerInfo.getFileName());
                    return null;
                }
                // Media is preferred. A group built for the same ref id is returned as group
                // content; otherwise a bitmap is decoded from the media within the size limit.
                MediaObject mg = findMediaObject(info.getStartPoints(), layerInfo.getId());
                ImageAssetDelegate.AssetContent<?> r = null;
                // 优选media
                if (mg != null ) {
                    for (MGroup gs : info.getGroups()) {
                        Object rf = gs.getRefId();
                        if (rf != null && rf.equals(layerInfo.getId())) {
                            r = ImageAssetDelegate.GroupContent.of(gs, layerInfo(layerInfo));
                            break;
                        }
                    }
                    if (r == null) {
                        r = ImageAssetDelegate.BitmapContent.of(MediaBitmapLoader.decodeMediaBitmap(mg, layerInfo, getImageSizeLimit()),layerInfo(layerInfo));
                    }
                } else {
                    // This loop has no break, so the last group with a matching ref id is the one
                    // returned.
                    String path = findPath(info.getStartPoints(), layerInfo.getId());
                    if (!TextUtils.isEmpty(path)) {
                        r=null;
                        for (MGroup gs : info.getGroups()) {
                            Object rf = gs.getRefId();
                            if (rf != null && rf.equals(layerInfo.getId())) {
                                r = ImageAssetDelegate.GroupContent.of(gs, info.info.findLayer(layerInfo.getId()));
                            }
                        }
                        if (r == null) {
                            r = ImageAssetDelegate.BitmapContent.of(MediaBitmapLoader.decodeFileBitmap(path, layerInfo, getImageSizeLimit()), layerInfo(layerInfo));
                        }
                    } else {
                        // With neither media nor path, the image is looked up in the fragment's
                        // images folder.
                        r = loadFromFolder(layerInfo);
                    }
                }
                // 缺图的资源下次不再重试
                if (r instanceof ImageAssetDelegate.BitmapContent && r.getContent() == null) {
                    missingKeys.add(layerInfo.getFileName());
                    r = null;
                }
                return r;
            }

            @Override
            public void clearMissing() {
                missingKeys.clear();
            }
            private ImageAssetDelegate.AssetContent<?> loadFromFolder(ImageAsset layerInfo) {
                String path = info.getInfo().getImagesFolder();
                // Only an absolute folder is used. The file name is getDirName() followed directly by getFileName().
                if(TextUtils.isEmpty(path)||!path.startsWith("/")){
                    return null;
                }
                ImageAssetDelegate.AssetContent<?> r;
                try {
                    // Any exception while building or decoding the file is printed and turned into
                    // a null result.
                    File file = new File(path,layerInfo.getDirName()+layerInfo.getFileName());
                    if(FileUtils.isExist(file.getAbsolutePath())){
                        r = ImageAssetDelegate.BitmapContent.of(MediaBitmapLoader.decodeFileBitmap(file.getAbsolutePath(),layerInfo,getImageSizeLimit()),layerInfo(layerInfo));
                    } else {
                        r=null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    r = null;
                }
                return r;
            }
            private AEFragmentInfo.LayerInfo layerInfo(ImageAsset layerInfo) {
                // Resolves the fragment layer whose id equals the asset id, for use as the
                // content's layer info.
                return info.info.findLayer(layerInfo.getId());
            }

            /**
             * 获取指定refid的照片媒体。
             */
            private MediaObject findMediaObject(List<TimePoint> startTimes, String refId) {
                // Returns the media of the first start point with this ref id; null sends
                // fetchResource to the path branch.
                for (int i = 0, size = startTimes.size(); i < size; i++) {
                    TimePoint point = startTimes.get(i);
                    if (point.getRefId().equals(refId)) {
                        return point.getMediaObject();
                    }
                }
                return null;
            }

            @Override
            public ImageAssetDelegate.AssetContent<?> fetchEndResource(ImageAsset layerInfo) {
                ImageAssetDelegate.AssetContent<?> r;
                // End resources are decoded from their path without the size limit and are never
                // recorded as missing; otherwise the images folder is tried.
                String path = findPath(info.getEndPoints(), layerInfo.getId());
                if (!TextUtils.isEmpty(path)) {
                    r = ImageAssetDelegate.BitmapContent.of(BitmapExFactory.decodeFile(path), layerInfo(layerInfo));
                } else{
                   r  =loadFromFolder(layerInfo);
                } 
                return r;
            }
        });
    }

    /**
     * The ref id's position in refIds is used as an index into mediaObjects, searching only up to
     * the shorter list. With refIds [a,b,c] and two media, ref c gives null.
     */
    private MediaObject findMediaByRef(String refId, List<LayerInfoImpl> start) {
        int size = mediaObjects.size();
        size = Math.min(refIds.size(),size);
        int locate = -1;
        for (int i = 0; i < size; i++) {
            if (refId.equals(refIds.get(i))) {
                locate = i;
                break;
            }
        }
        if (locate != -1 && mediaObjects.size() > locate) {
            return mediaObjects.get(locate);
        }
        return null;
    }

    /**
     * 设置首部标志
     */
    public void setFirstFlags(List<AEFragmentTimeLine> aeFragTimeLineInfos){
        for (AEFragmentTimeLine aetl : aeFragTimeLineInfos) {
            if (aetl != null) {
                // A timeline counts as first only when its start time is exactly 0.0.
                aetl.setFirst(aetl.getStartTime() == 0.0f);
            }
        }
    }

    /**
     * Receives the loaded fragment info, or null when loading failed.
     */
    public interface AELoadCallback {
        void onLoad(AEFragmentInfoImpl info);
    }
}
