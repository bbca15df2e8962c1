/*
 * Holds every element of a photo template as one Template* bean list or field per kind, and
 * converts between three forms: live editor state (setShortImage, setReplaceList), a template
 * folder with config.json plus copied asset subfolders (writeInfo, readInfo), and editor objects
 * rebuilt from that folder (getShortInfoImp, getReplace). Saving runs moveFile, then rebuilds
 * mMediaInfoList from scenes and pips, then serialises with toJson. Loading runs toInfo on the
 * file text and then counts how many pictures, videos and texts a user must supply. mLocalPath is
 * the base against which the rebuilt objects resolve their files. getShortInfoImp caches its
 * result, and getReplace does so once it finds an unlocked entry; no setter here resets either
 * cache.
 */
package com.lannovo.uisdk.bean.template;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lannovo.bean.template.LockingType;
import com.lannovo.bean.template.ReplaceType;
import com.lannovo.image2.PathUtils;
import com.lannovo.uisdk.bean.ExtImageInfo;
import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.bean.FrameInfo;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.GraffitiInfo;
import com.lannovo.uisdk.bean.model.StickerInfo;
import com.lannovo.uisdk.bean.model.WordInfoExt;
import com.lannovo.uisdk.bean.model.doodle.DoodleInfo;
import com.lannovo.uisdk.bean.template.bean.TemplateBase;
import com.lannovo.uisdk.bean.template.bean.TemplateColor;
import com.lannovo.uisdk.bean.template.bean.TemplateDoodle;
import com.lannovo.uisdk.bean.template.bean.TemplateDoodle2;
import com.lannovo.uisdk.bean.template.bean.TemplateFilter;
import com.lannovo.uisdk.bean.template.bean.TemplateFrame;
import com.lannovo.uisdk.bean.template.bean.TemplateMedia;
import com.lannovo.uisdk.bean.template.bean.TemplateMediaInfo;
import com.lannovo.uisdk.bean.template.bean.TemplateOverlay;
import com.lannovo.uisdk.bean.template.bean.TemplatePip;
import com.lannovo.uisdk.bean.template.bean.TemplateScenes;
import com.lannovo.uisdk.bean.template.bean.TemplateSticker;
import com.lannovo.uisdk.bean.template.bean.TemplateToning;
import com.lannovo.uisdk.bean.template.bean.TemplateWordExt;
import com.lannovo.uisdk.bean.template.group.GroupInfo;
import com.lannovo.uisdk.ui.template.replace.TemplateElements;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MediaType;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.PEScene;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指描述模版所有物质的信息
 */
public class TemplateInfo {
    private static final String TAG = "TemplateInfo";
    /**
     * File names inside a template folder: writeInfo writes CONFIG there, and moveFile copies the
     * cover image to COVER.
     */
    public static final String CONFIG = "config.json";
    public static final String COVER = "cover.jpg";
    public static final String VIDEO = "video.mp4";

    /**
     * Top-level keys of config.json; each list that toJson writes under a key is read back from
     * the same key in toInfo.
     */
    private static final String KEY_DOODLE_PEN = "doodlePens";
    private static final String KEY_DOODLE = "doodles";
    private static final String KEY_BG = "bg";
    private static final String KEY_FILTER = "filter";
    private static final String KEY_PIP = "pips";
    private static final String KEY_OVERLAY = "overlays";
    private static final String KEY_MOSAICS = "mosaics";
    private static final String KEY_EFFECT = "specialEffects";
    private static final String KEY_STICKER = "stickers";
    private static final String KEY_WORD_EXT = "subtitleExs";
    private static final String KEY_TONING = "adjust";
    private static final String KEY_FRAME = "frames";

    private static final String KEY_WATERMARKS = "logoOverlay";
    private static final String KEY_MEDIA_INFO = "mediaInfo";

    /**
     * Read only by toInfo, and only for configs whose base version is below 3; toJson never writes
     * it, so a saved template carries its background under KEY_BG instead.
     */
    @Deprecated
    private static final String KEY_SCENES = "scenes";


    /**
     * 所有替换媒体
     */
    private final ArrayList<ReplaceMedia> mReplaceList = new ArrayList<>();
    /**
     * 替换媒体(过滤掉 locking)
     */
    private final ArrayList<ReplaceMedia> mReplaceMediaList = new ArrayList<>();

    /**
     * Set through setContext and handed to doodle, pip and scene beans via setContent just before
     * their moveFile, so set it before writeInfo.
     */
    private Context mContext;
    private boolean mWriteGroup = false;
    /**
     * Set by readInfo to the folder that was read, or derived once in getPath; getReplace and
     * getShortInfoImp read the field directly rather than through getPath.
     */
    private String mLocalPath;          //本地目录 不写入info中
    /**
     * When non-empty, moveFile copies this file into the template folder as COVER before any other
     * asset.
     */
    private String mShowCoverPath;

    /**
     * Result of getShortInfoImp, built on its first call and never cleared in this class, so later
     * list edits do not reach it.
     */
    private TemplateElements mVirtualmp;

    /**
     * Base metadata read and written with the rest of config.json; its name seeds getPath, its
     * version picks the legacy scene path in toInfo, and it stores the picture, video and text
     * counts.
     */
    private final TemplateBase mTemplateBase = new TemplateBase();
    /**
     * 这里指的是那些需要后期替换的信息
     */
    private final ArrayList<TemplateMediaInfo> mMediaInfoList = new ArrayList<>();

    /**
     * 文字信息
     */
    private final ArrayList<TemplateWordExt> mWordExtList = new ArrayList<>();

    /**
     * 贴纸
     */
    private final ArrayList<TemplateSticker> mStickerList = new ArrayList<>();
    /**
     * 涂鸦 新的
     */
    private final ArrayList<TemplateDoodle2> mDoodleNewList = new ArrayList<>();
    /**
     * 涂鸦 旧的
     */
    private final ArrayList<TemplateDoodle> mDoodleList = new ArrayList<>();

    /**
     * 背景颜色
     */
    private TemplateColor mTemplateColor;
    /**
     * 调色
     */
    private TemplateToning mToning = null;
    /**
     * 滤镜
     */
    private TemplateFilter mFilter = null;

    /**
     * 图片
     */
    private final ArrayList<TemplatePip> mPipList = new ArrayList<>();
    /**
     * 覆盖
     */
    private final ArrayList<TemplateOverlay> mOverLayList = new ArrayList<>();
    /**
     * 边框
     */
    private final ArrayList<TemplateFrame> mFrameList = new ArrayList<>();
    /**
     * 背景
     */
    private final ArrayList<TemplateScenes> mScenesList = new ArrayList<>();


    private final ArrayList<GroupInfo> mGroupInfoList = new ArrayList<>();


    public TemplateInfo() {
    }

    /**
     * Scenes are tried first, each given val wrapped in a one-element list; the first scene that
     * reports an update ends the method, so pips are never tried. Otherwise pips are tried in
     * order and the loop stops at the first one that accepts the key.
     */
    public void updateMedia(String key, String val) {
        if (mScenesList.size() > 0) {
            ArrayList<String> list = new ArrayList<>();
            list.add(val);
            for (TemplateScenes info : mScenesList) {
                if (info.updatePath(key, list)) return;
            }
        }
        if (mPipList.size() > 0) {
            for (TemplatePip info : mPipList) {
                if (info.updatePath(key, val)) break;
            }
        }
    }

    /**
     * 将文件移动到模版下面
     *
     * @return 返回出错项
     */
    private String moveFile(String dir) {

        // Cleared so that only an onError from this run can mark a failure.
        mWriteStatue = null;
        //cover
        if (!TextUtils.isEmpty(mShowCoverPath)) {
            File src = new File(mShowCoverPath);
            File target = new File(dir, TemplateInfo.COVER);
            mTemplateBase.mCover = TemplateInfo.COVER;
            // The check right after this call relies on onError having run before syncCopyFile
            // returns.
            FileUtils.syncCopyFile(src, target, new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mWriteStatue = "cover";
                }

                @Override
                public boolean onProgress(int progress, int max) {
                    return false;
                }
            });
            if (!TextUtils.isEmpty(mWriteStatue))
                return mWriteStatue;
        }


        // Each asset group gets its own subfolder under dir. The first bean whose moveFile returns
        // false stops the whole copy and its group label is returned; files already copied stay in
        // place. Labels and folders differ in places: Subtitle returns "SubtitleExt", Media
        // returns "pip", Bg returns "PEScene".
        if (mStickerList.size() > 0) {
            String outCachePath = TemplateUtils.mkDir(dir, "Sticker");
            for (int i = 0; i < mStickerList.size(); i++) {
                TemplateSticker bean = mStickerList.get(i);
                if (!bean.moveFile(dir, outCachePath, "Sticker")) {
                    return "Sticker";
                }
            }
        }
        // New-style and old-style doodles both copy into the same Doodle subfolder.
        if (mDoodleNewList.size() > 0) {
            String outCachePath = TemplateUtils.mkDir(dir, "Doodle");
            for (int i = 0; i < mDoodleNewList.size(); i++) {
                TemplateDoodle2 bean = mDoodleNewList.get(i);
                if (!bean.moveFile(dir, outCachePath, "Doodle")) {
                    return "Doodle";
                }
            }
        }
        if (mWordExtList.size() > 0) {
            String outCachePath = TemplateUtils.mkDir(dir, "Subtitle");
            for (int i = 0; i < mWordExtList.size(); i++) {
                TemplateWordExt bean = mWordExtList.get(i);
                if (!bean.moveFile(dir, outCachePath, "Subtitle")) {
                    return "SubtitleExt";
                }
            }
        }

        // The filter is a single optional bean, so only one copy is attempted.
        if (mFilter != null) {
            String outCachePath = TemplateUtils.mkDir(dir, "Filter");
            if (!mFilter.moveFile(dir, outCachePath, "Filter")) {
                return "Filter";
            }
        }

        if (mDoodleList.size() > 0) {
            String outCachePath = TemplateUtils.mkDir(dir, "Doodle");
            for (int i = 0; i < mDoodleList.size(); i++) {
                TemplateDoodle bean = mDoodleList.get(i);
                // Context goes in before the copy, since this bean receives it only here.
                bean.setContent(mContext);
                if (!bean.moveFile(dir, outCachePath, "Doodle")) {
                    return "Doodle";
                }
            }
        }

        if (mPipList.size() > 0) {
            String outCachePath = TemplateUtils.mkDir(dir, "Media");
            for (int i = 0; i < mPipList.size(); i++) {
                TemplatePip bean = mPipList.get(i);
                bean.setContent(mContext);
                if (!bean.moveFile(dir, outCachePath, "Media")) {
                    return "pip";
                }
            }
        }

        if (mOverLayList.size() > 0) {
            String outCachePath = TemplateUtils.mkDir(dir, "Overlay");
            for (TemplateOverlay bean : mOverLayList) {
                if (!bean.moveFile(dir, outCachePath, "Overlay")) {
                    return "Overlay";
                }
            }
        }

        if (mFrameList.size() > 0) {
            String outCachePath = TemplateUtils.mkDir(dir, "Frame");
            for (TemplateFrame bean : mFrameList) {
                if (!bean.moveFile(dir, outCachePath, "Frame")) {
                    return "Frame";
                }
            }
        }

        if (mScenesList.size() > 0) {
            String outCachePath = TemplateUtils.mkDir(dir, "Bg");
            for (int i = 0; i < mScenesList.size(); i++) {
                TemplateScenes bean = mScenesList.get(i);
                bean.setContent(mContext);
                if (!bean.moveFile(dir, outCachePath, "Bg")) {
                    return "PEScene";
                }
            }
        }
        // Reaching this line means every copy succeeded, and mWriteStatue is still null, which
        // writeInfo treats as success.
        return mWriteStatue;
    }

    /**
     * 将模版信息写入 config.json
     */
    public synchronized String writeInfo() {

        // getPath may derive the folder from the template name when no folder was read before.
        String dir = getPath();
        Log.e(TAG, "writeInfo: " + dir);
        // Files must be copied before the media list and config are built, so a failed copy
        // leaves config.json unwritten.
        String moveFailure = moveFile(dir);
        Log.e(TAG, "writeInfo: ---" + moveFailure);
        // A copy failure returns a message such as "Move Sticker file" and leaves config.json
        // unwritten; null means the save went through.
        if (!TextUtils.isEmpty(moveFailure)) {
            return "Move " + moveFailure + " file";
        }

        // Media info is rebuilt from the current scenes and pips on each save rather than kept
        // from the last read. Only the first media of a scene decides whether it is listed.
        // Example: a scene whose first media is Locking plus two pips, one Locking, gives one
        // entry, for the unlocked pip.
        mMediaInfoList.clear();
        for (TemplateScenes item : mScenesList) {

            ArrayList<TemplateMedia> medias = item.getMediaList();
            if (medias == null || medias.size() <= 0)
                continue;
            TemplateMedia media = medias.get(0);

            if (media.replaceType != LockingType.Locking) {
                TemplateMediaInfo info = new TemplateMediaInfo();
                info.setTemplateScenes(item);
                mMediaInfoList.add(info);
            }
        }

        for (TemplatePip item : mPipList) {
            // Pips without media cannot be replaced, so they get no media-info entry.
            if (item.media == null) continue;
            if (item.media.replaceType != LockingType.Locking) {
                TemplateMediaInfo info = new TemplateMediaInfo();
                info.setTemplateOverlay(item);
                mMediaInfoList.add(info);
            }
        }

        File file = new File(dir, CONFIG);

        // toJson catches JSONException itself, so a partly built object can still be written here.
        String strV = toJson();

        Log.e(TAG, "writeInfo: " + file.getAbsolutePath());

        FileUtils.writeText2File(strV, file);
        return null;
    }

    @Deprecated
    private void fixOldPEScene(JSONObject json) {
        // A config without the legacy array leaves scenes and colour as toInfo cleared them.
        JSONArray root = json.optJSONArray(KEY_SCENES);
        if (root == null)
            return;
        // Each readable legacy entry is turned into a pip inserted at index 0, so pips already
        // loaded by toInfo move back and the legacy order reverses. Example: legacy entries A, B
        // with loaded pips P give the order B, A, P.
        for (int i = 0; i < root.length(); i++) {
            JSONObject sub = root.optJSONObject(i);
            TemplateScenes info = new TemplateScenes();
            if (!info.readJson(sub))
                continue;
            TemplatePip pip = info.toPip();
            if (pip != null)
                mPipList.add(0, pip);
            // Type 0 sets the background colour, so a later type-0 entry replaces an earlier one;
            // type 1 with an image adds a background scene; any other type only contributes the
            // pip built above.
            if (info.type == 0) {
                mTemplateColor = info.color;
            } else if (info.type == 1) {
                if (!TextUtils.isEmpty(info.imagePath)) {
                    TemplateScenes data = new TemplateScenes();
                    TemplateMedia media = new TemplateMedia();
                    media.blurIntensity = info.blurIntensity;
                    // Position, angle and blur are copied from the legacy fields into a new
                    // single-media scene.
                    media.showRectF.setShowRectF(info.bgShowRectF.getShowRectF());
                    media.rotate = info.bgShowAngle;
                    media.path = info.imagePath;
                    // Marked Locking, so writeInfo leaves this background out of the media info.
                    media.replaceType = LockingType.Locking;
                    data.getMediaList().add(media);
                    mScenesList.add(data);
                }
            }
        }
    }


    private void toExtInfo(JSONObject json) {

        // Colour takes priority: when bg holds a "color" object no media is read, so the scene
        // list ends with at most one entry.
        JSONObject root = json.optJSONObject(KEY_BG);
        mScenesList.clear();
        mTemplateColor = null;
        if (root != null) {
            JSONObject sub = root.optJSONObject("color");
            if (sub != null) {
                mTemplateColor = new TemplateColor();
                mTemplateColor.readJson(sub);
            } else {
                TemplateScenes info = new TemplateScenes();
                if (info.readSingleMediaJson(root)) {
                    mScenesList.add(info);
                }
            }
        }


        // A missing filter or adjust object clears any earlier value instead of keeping it.
        root = json.optJSONObject(KEY_FILTER);
        if (root != null) {
            mFilter = new TemplateFilter();
            mFilter.readJson(root);
        } else
            mFilter = null;

        root = json.optJSONObject(KEY_TONING);
        if (root != null) {
            mToning = new TemplateToning();
            mToning.readJson(root);
        } else
            mToning = null;
    }

    /**
     * 根据图片信息填充模版数据
     */
    public void setShortImage(VirtualIImageInfo mIImageInfo) {
        if (mIImageInfo == null)
            return;
        // A null getExtImageInfo result would throw on the next line; only the outer object is
        // checked.
        ExtImageInfo extImageInfo = mIImageInfo.getExtImageInfo();
        int color = extImageInfo.getBackgroundColor();
        // Integer.MIN_VALUE means no background colour, the same value getBGColor returns when
        // none is set.
        if (color != Integer.MIN_VALUE) {
            mTemplateColor = new TemplateColor();
            mTemplateColor.setData(color);
        } else {
            mTemplateColor = null;
        }

        if (extImageInfo.getFilter() != null) {
            mFilter = new TemplateFilter();
            mFilter.setData(extImageInfo.getFilter());
        } else
            mFilter = null;

        if (extImageInfo.getAdjust() != null) {
            mToning = new TemplateToning();
            mToning.setData(extImageInfo.getAdjust());
        } else
            mToning = null;

        mStickerList.clear();
        List<StickerInfo> stickerInfoList = mIImageInfo.getStickerList();
        if (stickerInfoList != null && stickerInfoList.size() > 0) {
            for (StickerInfo item : stickerInfoList) {
                if (item.getParentWidth() <= 0 || item.getParentHeight() <= 0) {
                    item.setParent(item.getParentWidth(), item.getParentHeight());
                }
                TemplateSticker info = new TemplateSticker();
                // Stickers and new-style doodles are kept only when setData accepts them; words,
                // graffiti, overlays and frames below are added without such a check.
                if (info.setData(item))
                    mStickerList.add(info);
            }
        }

        mDoodleNewList.clear();
        List<DoodleInfo> doodleInfoList = mIImageInfo.getDoodleList();
        if (doodleInfoList != null && doodleInfoList.size() > 0) {
            for (DoodleInfo item : doodleInfoList) {
                TemplateDoodle2 info = new TemplateDoodle2();
                if (info.setData(item))
                    mDoodleNewList.add(info);
            }
        }

        mWordExtList.clear();
        List<WordInfoExt> wordInfoList = mIImageInfo.getWordInfoList();
        if (wordInfoList != null && wordInfoList.size() > 0) {
            for (WordInfoExt item : wordInfoList) {
                TemplateWordExt info = new TemplateWordExt();
                info.setData(item);
                mWordExtList.add(info);
            }
        }

        mDoodleList.clear();
        List<GraffitiInfo> infoList = mIImageInfo.getGraffitiList();
        if (infoList != null && infoList.size() > 0) {
            for (GraffitiInfo item : infoList) {
                TemplateDoodle info = new TemplateDoodle();
                info.setData(item);
                mDoodleList.add(info);
            }
        }

        mOverLayList.clear();
        List<CollageInfo> collageInfos = mIImageInfo.getOverlayList();
        if (collageInfos != null && collageInfos.size() > 0) {
            for (CollageInfo item : collageInfos) {
                TemplateOverlay info = new TemplateOverlay();
                info.setData(item);
                mOverLayList.add(info);
            }
        }

        mFrameList.clear();
        List<FrameInfo> borderList = mIImageInfo.getBorderList();
        if (borderList != null && borderList.size() > 0) {
            for (FrameInfo item : borderList) {
                TemplateFrame info = new TemplateFrame();
                info.setData(item);
                mFrameList.add(info);
            }
        }

    }

    /**
     * @param json 包含所有信息的文件
     */
    private boolean toInfo(String json) {
        // An empty or malformed config returns false. On a JSONException, the lists cleared before
        // the failing point stay empty or half filled, and readInfo then stops without setting
        // mLocalPath.
        if (TextUtils.isEmpty(json))
            return false;
        try {
            JSONObject root = new JSONObject(json);
            // Base metadata is read first, because its version decides the scene branch at the
            // end.
            mTemplateBase.toInfo(root);

            // The list is cleared before entries are added. Entries whose readJson fails are
            // skipped.
            mMediaInfoList.clear();
            JSONArray jarr = root.optJSONArray(KEY_MEDIA_INFO);
            if (jarr != null) {
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject jinfo = jarr.optJSONObject(i);
                    TemplateMediaInfo info = new TemplateMediaInfo();
                    if (info.readJson(jinfo)) {
                        mMediaInfoList.add(info);
                    }
                }
            }
            // Each list follows the same pattern as media info: cleared, then refilled only with
            // entries whose readJson succeeds.
            mStickerList.clear();
            jarr = root.optJSONArray(KEY_STICKER);
            if (jarr != null) {
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject jinfo = jarr.optJSONObject(i);
                    TemplateSticker info = new TemplateSticker();
                    if (info.readJson(jinfo)) {
                        mStickerList.add(info);
                    }
                }
            }

            mDoodleNewList.clear();
            jarr = root.optJSONArray(KEY_DOODLE_PEN);
            if (jarr != null) {
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject jinfo = jarr.optJSONObject(i);
                    TemplateDoodle2 info = new TemplateDoodle2();
                    if (info.readJson(jinfo)) {
                        mDoodleNewList.add(info);
                    }
                }
            }
            mWordExtList.clear();
            jarr = root.optJSONArray(KEY_WORD_EXT);
            if (jarr != null) {
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject jinfo = jarr.optJSONObject(i);
                    TemplateWordExt info = new TemplateWordExt();
                    if (info.readJson(jinfo)) {
                        mWordExtList.add(info);
                    }
                }
            }

            mDoodleList.clear();
            jarr = root.optJSONArray(KEY_DOODLE);
            if (jarr != null) {
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject jinfo = jarr.optJSONObject(i);
                    TemplateDoodle info = new TemplateDoodle();
                    if (info.readJson(jinfo)) {
                        mDoodleList.add(info);
                    }
                }
            }

            mPipList.clear();
            jarr = root.optJSONArray(KEY_PIP);
            if (jarr != null) {
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject jinfo = jarr.optJSONObject(i);
                    TemplatePip info = new TemplatePip();
                    if (info.readJson(jinfo)) {
                        mPipList.add(info);
                    }
                }
            }

            mOverLayList.clear();
            jarr = root.optJSONArray(KEY_OVERLAY);
            if (jarr != null) {
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject jinfo = jarr.optJSONObject(i);
                    TemplateOverlay info = new TemplateOverlay();
                    if (info.readJson(jinfo)) {
                        mOverLayList.add(info);
                    }
                }
            }
            mFrameList.clear();
            jarr = root.optJSONArray(KEY_FRAME);
            if (jarr != null) {
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject jinfo = jarr.optJSONObject(i);
                    TemplateFrame info = new TemplateFrame();
                    if (info.readJson(jinfo)) {
                        mFrameList.add(info);
                    }
                }
            }

            // Cleared here as well as in toExtInfo, because the legacy branch does not run
            // toExtInfo.
            mScenesList.clear();
            mTemplateColor = null;
            // A config older than version 3 that still has the legacy key goes through
            // fixOldPEScene; in that branch bg, filter and adjust are not read.
            if (mTemplateBase.mVersion < 3 && root.has(KEY_SCENES)) {
                fixOldPEScene(root);
            } else
                toExtInfo(root);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Failure label shared between moveFile and its copy callback; null means no failure.
     */
    private String mWriteStatue;

    /**
     * Empty lists are left out of the JSON. Word entries whose toJson returns null are dropped,
     * yet the word key is still written, possibly as an empty array. A JSONException stops
     * filling, and whatever was put before it is still returned.
     */
    private String toJson() {
        JSONObject root = new JSONObject();
        try {
            mTemplateBase.toJson(root);
            if (mMediaInfoList.size() > 0) {
                JSONArray jarr = new JSONArray();
                for (TemplateMediaInfo info : mMediaInfoList) {
                    jarr.put(info.toJson());
                }
                root.put(KEY_MEDIA_INFO, jarr);
            }

            if (mStickerList.size() > 0) {
                JSONArray jarr = new JSONArray();
                for (TemplateSticker info : mStickerList) {
                    jarr.put(info.toJson());
                }
                root.put(KEY_STICKER, jarr);
            }
            if (mDoodleNewList.size() > 0) {
                JSONArray jarr = new JSONArray();
                for (TemplateDoodle2 info : mDoodleNewList) {
                    jarr.put(info.toJson());
                }
                root.put(KEY_DOODLE_PEN, jarr);
            }

            if (mWordExtList.size() > 0) {
                JSONArray jarr = new JSONArray();
                for (TemplateWordExt info : mWordExtList) {
                    JSONObject json = info.toJson();
                    if (json != null)
                        jarr.put(json);
                }
                root.put(KEY_WORD_EXT, jarr);

            }

            if (mDoodleList.size() > 0) {
                JSONArray jarr = new JSONArray();
                for (TemplateDoodle info : mDoodleList) {
                    jarr.put(info.toJson());
                }
                root.put(KEY_DOODLE, jarr);
            }

            if (mToning != null)
                root.put(KEY_TONING, mToning.toJson());
            if (mFilter != null)
                root.put(KEY_FILTER, mFilter.toJson());

            if (mPipList.size() > 0) {
                JSONArray jarr = new JSONArray();
                for (TemplatePip info : mPipList) {
                    jarr.put(info.toJson());
                }
                root.put(KEY_PIP, jarr);
            }
            if (mOverLayList.size() > 0) {
                JSONArray jarr = new JSONArray();
                for (TemplateOverlay info : mOverLayList) {
                    jarr.put(info.toJson());
                }
                root.put(KEY_OVERLAY, jarr);
            }
            if (mFrameList.size() > 0) {
                JSONArray jarr = new JSONArray();
                for (TemplateFrame info : mFrameList) {
                    jarr.put(info.toJson());
                }
                root.put(KEY_FRAME, jarr);
            }
            JSONObject jscenes = null;
            // Background is written as colour when one is set, else as the first scene only.
            // Example: a colour plus two scenes writes just {"color": ...}, and the scenes are
            // lost from config.json.
            if (mTemplateColor != null) {
                jscenes = new JSONObject();
                jscenes.put("color", mTemplateColor.toJson());
            } else if (mScenesList != null && mScenesList.size() > 0) {
                jscenes = mScenesList.get(0).toSingleMediaJson();
            }
            if (jscenes != null) {
                root.put(KEY_BG, jscenes);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Loads srcpath/config.json and derives the counts a user must fill. Image and None entries
     * count as pictures, Video entries as videos, and any other type, such as Locking, is not
     * counted. Example: types Image, None, Video, Locking give 2 pictures and 1 video. The text
     * count is the number of word entries.
     */
    public boolean readInfo(String srcpath) {

        if (TextUtils.isEmpty(srcpath)) {
            return false;
        }
        File localPath = new File(srcpath);

        File src = new File(localPath, CONFIG);
        String cVal = FileUtils.readTxtFile(src);
        if (!toInfo(cVal))
            return false;
        int videoCount = 0;
        int pictureCount = 0;
        for (TemplateMediaInfo item : mMediaInfoList) {
            if (item.replaceType == LockingType.LockingImage) {
                pictureCount++;
            } else if (item.replaceType == LockingType.LockingVideo) {
                videoCount++;
            } else if (item.replaceType == LockingType.LockingNone) {
                pictureCount++;
            }
        }
        mTemplateBase.mPictureNeed = pictureCount;
        mTemplateBase.mVideoNeed = videoCount;
        mTemplateBase.mTextNeed = mWordExtList.size();
        // Set only after a successful parse, so a failed read keeps the previous folder.
        mLocalPath = srcpath;
        return true;
    }

    public String getPath() {
        // The name is read only on the first call; later name changes do not move an already
        // resolved folder.
        if (mLocalPath == null) {
            mLocalPath = PathUtils.getTemplatePath(mTemplateBase.mName);
        }
        return mLocalPath;
    }

    public TemplateBase getBase() {
        return mTemplateBase;
    }

    public int getBGColor() {
        // Integer.MIN_VALUE stands for no background colour.
        return mTemplateColor != null ? mTemplateColor.getData(null) : Integer.MIN_VALUE;
    }

    public ArrayList<TemplateScenes> getScenesList() {
        // The live list is returned, so changes by the caller are saved by the next writeInfo; the
        // pip and word getters below behave the same way.
        return mScenesList;
    }

    public int getWidth() {
        return mTemplateBase.mWidth;
    }

    public int getHeight() {
        return mTemplateBase.mHeight;
    }

    public void setDraft(boolean isDraft) {
        mTemplateBase.mIsDraft = isDraft;
    }

    public void setWriteGroup(boolean writeGroup) {
        mWriteGroup = writeGroup;
    }

    /**
     * Built only while the unlocked list is empty, so after one unlocked entry is found later
     * calls return the same objects; if every entry is locked, both lists are cleared and rebuilt
     * on each call. Scenes come before pips, and each gets its index within its own list. Example:
     * one locked scene and two unlocked pips give 3 entries when mHasVideo is true and 2 when it
     * is false.
     */
    public ArrayList<ReplaceMedia> getReplace(boolean mHasVideo) {
        if (mReplaceMediaList.size() <= 0) {
            mReplaceList.clear();
            mReplaceMediaList.clear();
            for (int i = 0; i < mScenesList.size(); i++) {
                ReplaceMedia m = mScenesList.get(i).getReplace(i, mLocalPath);
                if (m != null) {
                    m.getDuration();
                    if (!m.isLocking())
                        mReplaceMediaList.add(m);
                    mReplaceList.add(m);
                }
            }

            for (int i = 0; i < mPipList.size(); i++) {
                ReplaceMedia m = mPipList.get(i).getReplace(i, mLocalPath);
                if (m != null) {
                    if (!m.isLocking())
                        mReplaceMediaList.add(m);
                    mReplaceList.add(m);
                }
            }
        }

        if (mHasVideo)
            return mReplaceList;
        return mReplaceMediaList;
    }

    public TemplateElements getShortInfoImp() {
        // Built once, from the beans' data resolved against mLocalPath; any bean that returns null
        // is dropped from its list.
        if (mVirtualmp == null) {
            mVirtualmp = new TemplateElements();
            if (mFilter != null) {
                FilterInfo data = mFilter.getData(mLocalPath);
                if (data != null)
                    mVirtualmp.setFilter(data);
            }
            if (mToning != null) {
                FilterInfo data = mToning.getData(mLocalPath);
                if (data != null)
                    mVirtualmp.setAdjust(data);
            }

            ArrayList<GraffitiInfo> graffitiInfos = new ArrayList<>();
            for (TemplateDoodle item : mDoodleList) {
                GraffitiInfo data = item.getData(mLocalPath);
                if (data != null) {
                    graffitiInfos.add(data);
                }
            }
            mVirtualmp.setGraffiti(graffitiInfos);

            ArrayList<StickerInfo> stickerInfos = new ArrayList<>();
            for (TemplateSticker item : mStickerList) {
                StickerInfo data = item.getData(mLocalPath);
                if (data != null) {
                    stickerInfos.add(data);
                }
            }
            mVirtualmp.setStickers(stickerInfos);


            ArrayList<DoodleInfo> doodleInfos = new ArrayList<>();
            for (TemplateDoodle2 item : mDoodleNewList) {
                DoodleInfo data = item.getData(mLocalPath);
                if (data != null) {
                    doodleInfos.add(data);
                }
            }
            mVirtualmp.setDoodles(doodleInfos);

            ArrayList<WordInfoExt> wordInfos = new ArrayList<>();
            for (TemplateWordExt item : mWordExtList) {
                WordInfoExt data = item.getData(mLocalPath);
                if (data != null) {
                    wordInfos.add(data);
                }
            }
            mVirtualmp.setWords(wordInfos);

            // Pips become collages through getCollage, kept apart from the overlay list below.
            ArrayList<CollageInfo> collageInfo = new ArrayList<>();
            for (TemplatePip item : mPipList) {
                CollageInfo data = item.getCollage(mLocalPath);
                if (data != null) {
                    collageInfo.add(data);
                }
            }
            mVirtualmp.setCollages(collageInfo);

            ArrayList<CollageInfo> overlayInfos = new ArrayList<>();
            for (TemplateOverlay item : mOverLayList) {
                CollageInfo data = item.getData(mLocalPath);
                if (data != null) {
                    overlayInfos.add(data);
                }
            }
            mVirtualmp.setOverlays(overlayInfos);

            ArrayList<FrameInfo> frames = new ArrayList<>();
            for (TemplateFrame item : mFrameList) {
                FrameInfo data = item.getData(mLocalPath);
                if (data != null) {
                    frames.add(data);
                }
            }
            mVirtualmp.setFrames(frames);

            ArrayList<PEScene> peScenes = new ArrayList<>();
            for (TemplateScenes item : mScenesList) {
                PEScene data = item.getScene(mLocalPath);
                if (data != null) {
                    peScenes.add(data);
                }
            }

            Log.e(TAG, "getShortInfoImp: " + peScenes);
            // Only the first resolved scene is applied; any later ones are ignored.
            if (peScenes.size() > 0)
                mVirtualmp.setScene(peScenes.get(0));

        }
        return mVirtualmp;
    }

    @Override
    public String toString() {
        return "TemplateInfo{" +
                "mReplaceList=" + mReplaceList +
                ", mReplaceMediaList=" + mReplaceMediaList +
                ", mContext=" + mContext +
                ", mWriteGroup=" + mWriteGroup +
                ", mLocalPath='" + mLocalPath + '\'' +
                ", mShowCoverPath='" + mShowCoverPath + '\'' +
                ", mTemplateBase=" + mTemplateBase +
                ", mMediaInfoList=" + mMediaInfoList +
                ", mWordExtList=" + mWordExtList +
                ", mStickerList=" + mStickerList +
                ", mDoodleList=" + mDoodleList +
                ", mDoodlePenList=" + mDoodleNewList +
                ", mToning=" + mToning +
                ", mFilter=" + mFilter +
                ", mPipList=" + mPipList +
                ", mOverLayList=" + mOverLayList +
                ", mFrameList=" + mFrameList +
                ", mScenesList=" + mScenesList +
                ", mGroupInfoList=" + mGroupInfoList +
                ", mVirtualmp=" + mVirtualmp +
                ", mWriteStatue='" + mWriteStatue + '\'' +
                '}';
    }

    public ArrayList<TemplatePip> getPipList() {
        return mPipList;
    }

    public ArrayList<TemplateWordExt> getWordExtList() {
        return mWordExtList;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * The given entries are copied into the owned list; null or empty just clears it.
     */
    public void setGroupInfoList(ArrayList<GroupInfo> list) {
        mGroupInfoList.clear();
        if (list != null && list.size() > 0)
            mGroupInfoList.addAll(list);
    }

    /**
     * A null list leaves everything unchanged. Otherwise scenes and pips are rebuilt from TypeBG
     * and TypePip items, items without a media object are skipped, and TypeWater items get no
     * bean. Any other type gets neither a bean nor a count.
     */
    public void setReplaceList(List<ReplaceMedia> list) {
        if (list == null)
            return;
        mScenesList.clear();
        mPipList.clear();
        int mPictureCount = 0;
        int mVideoCount = 0;
        for (ReplaceMedia item : list) {
            PEImageObject object = item.getMediaObject();
            ReplaceType dragType = item.getMediaType();
            if (object == null)
                continue;
            if (dragType == ReplaceType.TypeBG) {
                TemplateScenes bean = new TemplateScenes();
                bean.setMedia(item);
                mScenesList.add(bean);
            } else if (dragType == ReplaceType.TypePip) {
                TemplatePip bean = new TemplatePip();
                bean.setMedia(item);
                mPipList.add(bean);
            } else if (dragType == ReplaceType.TypeWater) {
                // 水印只参与计数
            } else
                continue;
            //可替换时候，才去处理这些
            if (item.isLocking())
                continue;

            // Image and Video count directly, while None is counted by the object's own media
            // type. Example: an unlocked None background image, an unlocked None pip video and a
            // locked pip give 1 picture and 1 video.
            LockingType type = item.getLockingType();
            if (type == LockingType.LockingImage) {
                mPictureCount++;
            } else if (type == LockingType.LockingVideo) {
                mVideoCount++;
            } else if (type == LockingType.LockingNone) {
                MediaType mediaType = object.getMediaType();
                if (mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                    mVideoCount++;
                } else {
                    mPictureCount++;
                }
            }
        }
        mTemplateBase.mPictureNeed = mPictureCount;
        mTemplateBase.mVideoNeed = mVideoCount;
        // The text count uses whatever the word list holds at this moment.
        mTemplateBase.mTextNeed = mWordExtList.size();
    }
}
