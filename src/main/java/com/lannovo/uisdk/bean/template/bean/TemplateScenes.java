/*
 * Holds one template scene: a list of TemplateMedia items plus a background that is either a color
 * (type 0) or an image path with blur, show rect and angle (type 1). It is filled from JSON
 * through readJson or readSingleMediaJson, or from an editor ReplaceMedia through setMedia. It is
 * written back out through toSingleMediaJson or toPip. getReplace and getScene turn the stored
 * data into engine objects and cache the result on the first call, so later edits to the fields do
 * not reach an object that is already built. moveFile and updatePath pass file relocation on to
 * each media item in list order.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.content.Context;
import android.text.TextUtils;

import com.lannovo.bean.template.LockingType;
import com.lannovo.bean.template.ReplaceType;
import com.lannovo.image2.PathUtils;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.lannovo.uisdk.util.ViewFinder;
import com.lannovo.uisdk.util.helper.PipBackgroundUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.PEScene;
import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateScenes {

    private static final String KEY_BACKGROUND = "background";
    private static final String KEY_IDENTIFIER = "identifier";
    private static final String KEY_DEFAULT = "isDefault";
    private static final String KEY_GROUP = "groupId";
    private static final String KEY_MEDIA = "media";
    private static final String KEY_BACKGROUND_PATH = "imagePath";
    private static final String KEY_BACKGROUND_COLOR = "color";
    private static final String KEY_BACKGROUND_TYPE = "type";
    private static final String KEY_BACKGROUND_BLUR = "blurIntensity";
    private static final String KEY_BACKGROUND_SHOW_RECTF = "showRectF";
    private static final String KEY_BACKGROUND_ROTATE = "rotate";
    private static final String TAG = "TemplateScenes";
    /**
     * Ordered media items. readJson, readSingleMediaJson and setMedia each clear the list before
     * refilling it, and updatePath pairs its paths with the items by this order.
     */
    private final ArrayList<TemplateMedia> mediaList = new ArrayList<>();
    public String identifier;
    public boolean isDefault;

    public int groupId;

    //看背景类型
    public int type = -1; //0 色彩 1 图片
    /**
     * Used only when type is 0; getReplace turns it into a background color value through
     * getData(basePath).
     */
    public TemplateColor color;

    /**
     * Read from JSON for type 1 backgrounds and set by setMedia from the background's filter list.
     * Neither getReplace nor getScene reads this field; getScene uses each media item's own
     * blurIntensity instead.
     */
    public float blurIntensity;
    /**
     * Background image path, resolved against basePath in getReplace. setMedia stores the
     * background's media path as given.
     */
    public String imagePath;

    /**
     * Applied to the background image in getReplace only when the media tag is an ImageOb with
     * segment 2.
     */
    public final SizeInfo bgShowRectF = new SizeInfo();
    /**
     * Kept in 0..359 when set by setMedia; readJson stores the JSON value unchanged.
     */
    public int bgShowAngle = 0;

    /**
     * Built once by getReplace and returned unchanged afterwards.
     */
    private ReplaceMedia mReplaceMedia;
    private PEScene mScene;
    /**
     * True after a moveFile pass in which every item succeeded; it makes repeated calls return at
     * once.
     */
    private boolean mSuccess;

    public ArrayList<TemplateMedia> getMediaList() {
        return mediaList;
    }

    /**
     * Builds the replace entry lazily: the first call creates it from the media list and
     * background fields, and later calls return the cached object, ignoring position and basePath.
     * Each non-null item creates a fresh ReplaceMedia, so with several items the last non-null one
     * decides the result. An empty or all-null list returns null.
     */
    public ReplaceMedia getReplace(int position, String basePath) {
        if (mReplaceMedia == null) {
            for (int j = 0; j < mediaList.size(); j++) {
                TemplateMedia m = mediaList.get(j);
                if (m != null) {
                    PEImageObject mediaObject = m.getData(basePath);
                    mReplaceMedia = new ReplaceMedia(ReplaceType.TypeBG);

                    mReplaceMedia.setLockingType(m.replaceType);
                    mReplaceMedia.setDuration(ViewFinder.getDuration(3));
                    mReplaceMedia.setPosition(position);
                    mReplaceMedia.setGroup(groupId);

                    //锁定
                    mReplaceMedia.setCover(mediaObject.getMediaPath());
                    // Only a locked item carries its media object into the entry; the cover path
                    // is set for every item.
                    if (m.replaceType == LockingType.Locking) {
                        mReplaceMedia.setLocking(true);
                        mReplaceMedia.setMediaObject(mediaObject);
                    }

                    //背景
                    if (type == 0) {
                        // Color background: with no parsed color, the entry gets no background
                        // color.
                        if (color != null) {
                            mReplaceMedia.setBackgroundColor(color.getData(basePath));
                        }
                    } else if (type == 1 && !TextUtils.isEmpty(imagePath)) {
                        // Image background: the path is resolved against basePath, and an
                        // InvalidArgumentException while building the image leaves the entry
                        // without background media.
                        try {
                            String bgPath = PathUtils.resolvePath(basePath, imagePath);
                            PEImageObject bgImage = new PEImageObject(bgPath);
                            //带segmen标记
                            if (mediaObject.getTag() instanceof ImageOb) {
                                ImageOb ob = (ImageOb) mediaObject.getTag();
                                // Segment 1 fills by expanding while keeping the aspect ratio,
                                // segment 2 uses the stored show rect and angle, and any other
                                // segment value applies neither.
                                if (ob.getSegment() == 1) {
                                    bgImage.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                                } else if (ob.getSegment() == 2) {
                                    bgImage.setShowRectF(bgShowRectF.getShowRectF());
                                    bgImage.setShowAngle(bgShowAngle);
                                }
                            } else {
                                // A media object without an ImageOb tag always gets the expanding
                                // fit.
                                bgImage.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);

                            }
                            mReplaceMedia.setBackgroundMedia(bgImage);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return mReplaceMedia;
    }

    /**
     * Builds the scene once, and only when the list is non-empty; with an empty list it returns
     * null until items exist. Each item's image has its tag cleared, then either gets the item's
     * blur applied (blurIntensity above 0) or has its filter list cleared, before being passed to
     * setPEImage in list order.
     */
    public PEScene getScene(String basePath) {
        if (mScene == null && mediaList.size() > 0) {
            mScene = new PEScene();
            for (TemplateMedia item : mediaList) {
                PEImageObject mediaObject = item.getData(basePath);
                // Items whose getData returns null are skipped.
                if (mediaObject != null) {
                    mediaObject.setTag(null);
                    if (item.blurIntensity > 0) {
                        PipBackgroundUtils.applyBlur(mediaObject, item.blurIntensity);
                    } else {
                        try {
                            mediaObject.changeFilterList(null);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    mScene.setPEImage(mediaObject);
                }
            }
        }
        return mScene;
    }

    /**
     * Moves every item's files in order and stops at the first failure. mSuccess is set before the
     * loop and reset on failure, so a failed call leaves it false and the next call starts again
     * from the first item. A completed call makes later calls return true without touching any
     * files.
     */
    public boolean moveFile(String srcPath, String dstPath, String folder) {
        if (mSuccess) return true;
        mSuccess = true;
        for (int i = 0; i < mediaList.size(); i++) {
            final boolean success = mediaList.get(i).moveFile(srcPath, dstPath, folder);
            if (!success) {
                mSuccess = false;
                return false;
            }
        }
        return true;
    }


    /**
     * Replaces identifier, isDefault, groupId and the media list from the JSON, dropping items
     * whose own readJson fails. With no background object, type and the background fields keep
     * their previous values. A background without a type key reads as 0, because optInt defaults
     * to 0, so it is handled as a color. Returns false only for null input.
     */
    @Deprecated
    public boolean readJson(JSONObject json) {
        if (json == null) {
            return false;
        } else {
            identifier = json.optString(KEY_IDENTIFIER);
            isDefault = json.optBoolean(KEY_DEFAULT);
            groupId = json.optInt(KEY_GROUP);

            mediaList.clear();
            JSONArray mediaArray = json.optJSONArray(KEY_MEDIA);
            if (mediaArray != null) {
                for (int i = 0; i < mediaArray.length(); i++) {
                    TemplateMedia item = new TemplateMedia();
                    final boolean isSuccess = item.readJson(mediaArray.optJSONObject(i));
                    if (isSuccess) {
                        mediaList.add(item);
                    }
                }
            }
            JSONObject background = json.optJSONObject(KEY_BACKGROUND);
            if (background != null) {
                type = background.optInt(KEY_BACKGROUND_TYPE);
                if (type == 0) {
                    // A type 0 background without a color key leaves color at its previous value.
                    if (background.has(KEY_BACKGROUND_COLOR)) {
                        color = new TemplateColor();
                        color.readJson(background.optJSONObject(KEY_BACKGROUND_COLOR));
                    }
                } else if (type == 1) {
                    // optDouble gives NaN when the key is missing.
                    blurIntensity = (float) background.optDouble(KEY_BACKGROUND_BLUR);
                    imagePath = background.optString(KEY_BACKGROUND_PATH);
                    bgShowRectF.readJson(background.optJSONObject(KEY_BACKGROUND_SHOW_RECTF));
                    bgShowAngle = background.optInt(KEY_BACKGROUND_ROTATE);
                }
            }
        }
        return true;
    }

    /**
     * Counterpart of toSingleMediaJson: clears the list and loads at most one item from the media
     * object. groupId is read only when that object exists, and the call returns true even when
     * the item fails to parse and the list stays empty.
     */
    public boolean readSingleMediaJson(JSONObject json) {
        if (json == null) {
            return false;
        } else {
            mediaList.clear();

            JSONObject objectJSONObject = json.optJSONObject(KEY_MEDIA);
            if (objectJSONObject != null) {
                TemplateMedia item = new TemplateMedia();
                final boolean isSuccess = item.readJson(objectJSONObject);
                if (isSuccess) {
                    mediaList.add(item);
                }
                groupId = json.optInt(KEY_GROUP);
            }

        }
        return true;
    }

    /**
     * Passes the context to each current media item; items added afterwards do not receive it.
     */
    public void setContent(Context context) {
        for (int i = 0; i < mediaList.size(); i++) {
            mediaList.get(i).setContext(context);
        }
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }


    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * Rebuilds the scene from one editor entry, so the list becomes a single item wrapping it. The
     * entry's identifier is adopted, or when it has none, a new "scene_" id is generated and
     * written back to the entry so both share it. Null input changes nothing.
     */
    public void setMedia(ReplaceMedia item) {
        if (item == null) return;
        if (item.getIdentifier() == null) {
            this.identifier = "scene_" + ViewFinder.generateId();
            item.setIdentifier(identifier);
        } else {
            this.identifier = item.getIdentifier();
        }
        mediaList.clear();
        TemplateMedia templateMedia = new TemplateMedia();
        templateMedia.setReplace(item);
        groupId = item.getGroup();
        mediaList.add(templateMedia);

        // A background image makes this an image scene. Otherwise a color other than
        // Integer.MIN_VALUE makes it a color scene, and with neither, type keeps its previous
        // value.
        PEImageObject bgMedia = item.getBackgroundMedia();
        if (bgMedia != null) {
            type = 1;
            imagePath = bgMedia.getMediaPath();
            List<VisualFilterConfig> list = bgMedia.getFilterList();
            // When several configs match, the last one's default value wins; with no match,
            // blurIntensity keeps its previous value.
            for (VisualFilterConfig config : list) {
                //模糊滤镜
                if (config.getId() == 65548) {
                    blurIntensity = config.getDefaultValue();
                }
            }

            bgShowRectF.setShowRectF(bgMedia.getShowRectF());
            bgShowAngle = bgMedia.getShowAngle();
            // Normalizes the angle to 0..359. For example, -90 gives (-90 + 360) % 360 = 270, and
            // 450 gives 90.
            bgShowAngle = (bgShowAngle % 360 + 360) % 360;

        } else {
            final int backgroundColor = item.getBackgroundColor();
            if (backgroundColor != Integer.MIN_VALUE) {
                type = 0;
                color = new TemplateColor();
                color.setData(item.getBackgroundColor());
            }
        }

    }


    /**
     * Writes only the first media item, the counterpart of readSingleMediaJson. An empty list gives an empty
     * object.
     */
    public JSONObject toSingleMediaJson() {
        JSONObject object = new JSONObject();
        if (mediaList.size() <= 0) return object;
        try {
            JSONObject media = mediaList.get(0).toJson();
            object.put(KEY_MEDIA, media);
            object.put(KEY_GROUP, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Converts to a TemplatePip carrying only the first media item together with this scene's
     * groupId and identifier; an empty list gives null.
     */
    public TemplatePip toPip() {
        if (mediaList.size() == 0) return null;
        TemplatePip item = new TemplatePip();
        item.groupId = groupId;
        item.identifier = identifier;
        item.media = mediaList.get(0);
        return item;
    }

    @Override
    public String toString() {
        return "TemplateScenes{" +
                "identifier='" + identifier + '\'' +
                ", isDefault=" + isDefault +
                ", groupId=" + groupId +
                ", mediaList=" + mediaList +
                ", type=" + type +
                ", color=" + color +
                ", blurIntensity=" + blurIntensity +
                ", imagePath='" + imagePath + '\'' +
                ", mScene=" + mScene +
                ", mSuccess=" + mSuccess +
                '}';
    }

    /**
     * Replaces media paths only when keyId equals this scene's identifier and paths has exactly
     * one entry per item; path i goes to item i. An empty keyId, a different id, a count mismatch
     * or null paths return false with nothing changed.
     */
    public boolean updatePath(String keyId, ArrayList<String> paths) {
        if (TextUtils.isEmpty(keyId) || !keyId.equals(identifier)) {
            return false;
        }
        if (paths == null || paths.size() != mediaList.size()) {
            return false;
        }
        for (int i = 0; i < paths.size(); i++) {
            mediaList.get(i).updatePath(paths.get(i));
        }
        return true;
    }
}
