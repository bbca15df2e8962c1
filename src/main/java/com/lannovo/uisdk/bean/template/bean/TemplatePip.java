/*
 * Describes one picture-in-picture slot of a template: an identifier used to match it during
 * editing, a group id, the replaceable media and an optional background. It is filled from JSON or
 * from an editor ReplaceMedia. It turns back into a CollageInfo for display or into a ReplaceMedia
 * for replacing, both built from the media's image object resolved against a root folder. moveFile
 * forwards to the media and then to the background so that their files follow the template.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.content.Context;
import android.text.TextUtils;

import com.lannovo.bean.template.LockingType;
import com.lannovo.bean.template.ReplaceType;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.alvaza.models.PEImageObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 画中画
 */

public class TemplatePip {
    public int groupId;

    /**
     * 用于编辑界面替换
     */
    public String identifier;
    /**
     * 需要替换的视频
     */
    public TemplateMedia media;

    /**
     * Cached by getReplace after its first successful build.
     */
    private ReplaceMedia mReplaceMedia;

    private TemplatePipBg mPipBg;

    private final static String KEY_IDENTIFIER = "identifier";
    private final static String KEY_GROUP = "groupId";
    private final static String KEY_MEDIA = "media";
    private final static String KEY_MEDIA_BACKGROUND = "background";


    /**
     * A new CollageInfo is built on every call. Returns null when there is no media or its image
     * object cannot be made. The background, if any, is applied to the collage through mPipBg.
     */
    public CollageInfo getCollage(String root) {
        CollageInfo collageInfo = null;
        if (media != null) {
            PEImageObject imageObject = media.getData(root);
            if (imageObject == null) {
                return null;
            }
            collageInfo = new CollageInfo(imageObject);
            collageInfo.identifier = identifier;
            collageInfo.groupId = groupId;
            if (mPipBg != null)
                mPipBg.getData(root, collageInfo);
        }
        return collageInfo;
    }

    public int getGroupId() {
        return groupId;
    }

    public ReplaceMedia getReplace(int startTime, String root) {
        if (media == null) {
            return null;
        }

        // Built once; later calls return the same object and ignore the startTime and root passed.
        if (mReplaceMedia == null) {
            PEImageObject imageObject = media.getData(root);
            if (imageObject == null) {
                return null;
            }
            mReplaceMedia = new ReplaceMedia(ReplaceType.TypePip);
            mReplaceMedia.setLockingType(media.replaceType);
            mReplaceMedia.setDuration(0);
            mReplaceMedia.setPosition(startTime);
            mReplaceMedia.setGroup(groupId);
            mReplaceMedia.setCover(imageObject.getMediaPath());
            // Only a locked slot gets the image object attached and the locking flag set; other
            // types carry just the cover path.
            if (media.replaceType == LockingType.Locking) {
                mReplaceMedia.setLocking(true);
                mReplaceMedia.setMediaObject(imageObject);
            }
        }

        return mReplaceMedia;
    }

    public boolean moveFile(String oldFolder, String currentFolder, String newFolder) {
        if (media != null) {
            // Returns false only when there is no media. When the media moves and a background
            // exists, the background's result is returned; otherwise the result is true, even when
            // the media move fails.
            if (media.moveFile(oldFolder, currentFolder, newFolder)) {
                if (mPipBg != null)
                    return mPipBg.moveFile(oldFolder, currentFolder, newFolder);
            }
            return true;
        }
        return false;
    }

    /**
     * 读取TemplatePip json
     */
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null)
            return false;
        identifier = jsonObject.optString(KEY_IDENTIFIER);

        groupId = jsonObject.optInt(KEY_GROUP);

        // A media object is created even when its key is absent, while the background is created
        // only when its key exists.
        media = new TemplateMedia();
        media.readJson(jsonObject.optJSONObject(KEY_MEDIA));

        if (jsonObject.has(KEY_MEDIA_BACKGROUND)) {
            mPipBg = new TemplatePipBg();
            mPipBg.readJson(jsonObject.optJSONObject(KEY_MEDIA_BACKGROUND));
        }
        return true;
    }


    public void setContent(Context context) {
        if (media != null) {
            media.setContext(context);
        }
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * 设置基本数据
     *
     * @param replaceMedia 图片或视频
     */
    public void setMedia(ReplaceMedia replaceMedia) {
        if (replaceMedia == null) {
            return;
        }
        // Without an identifier, one is built as "pip_" plus the ReplaceMedia's hash code.
        if (replaceMedia.getIdentifier() == null) {
            identifier = "pip_" + replaceMedia.hashCode();
        } else
            identifier = replaceMedia.getIdentifier();
        groupId = replaceMedia.getGroup();
        media = new TemplateMedia();
        media.setReplace(replaceMedia);
        PEImageObject imageObject = replaceMedia.getBackgroundMedia();
        // A background image takes precedence over a color, and Integer.MIN_VALUE marks that there
        // is no color. With neither, any earlier background is kept.
        if (imageObject != null) {
            //设置背景模糊
            mPipBg = new TemplatePipBg();
            mPipBg.setData(imageObject);
        } else if (replaceMedia.getBackgroundColor() != Integer.MIN_VALUE) {
            //设置背景颜色
            mPipBg = new TemplatePipBg();
            mPipBg.setData(replaceMedia.getBackgroundColor());
        }

    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_IDENTIFIER, identifier);
            json.put(KEY_GROUP, groupId);

            // Media and background are left out of the JSON when absent, matching readJson, which
            // creates the background only when its key is present.
            if (media != null) {
                json.put(KEY_MEDIA, media.toJson());
            }
            if (mPipBg != null) {
                json.put(KEY_MEDIA_BACKGROUND, mPipBg.toJson());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public String toString() {
        return "TemplatePip{" +
                "identifier='" + identifier + '\'' +
                ", groupId=" + groupId +
                ", media=" + media +
                ", mReplaceMedia=" + mReplaceMedia +
                ", mPipBg=" + mPipBg +
                '}';
    }


    public boolean updatePath(String identifier, String newPath) {
        if (TextUtils.isEmpty(identifier))
            return false;
        // Only a matching, non-empty identifier with a non-empty new path changes the media path;
        // every other case returns false.
        if (identifier.equals(this.identifier)) {
            if (!TextUtils.isEmpty(newPath)) {
                media.updatePath(newPath);
                return true;
            }
        }
        return false;
    }
}
