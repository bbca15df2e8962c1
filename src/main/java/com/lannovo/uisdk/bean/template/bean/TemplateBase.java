/*
 * Describes a template's header: version, name, description, creation time, the relative cover and
 * video paths, the content-need flags, the draft flag and the width and height of the video area.
 * The constructor fills in defaults, toInfo overwrites fields from a parsed JSON object, and
 * toJson writes the fields into a caller-supplied object and returns that same object. The cover
 * and video are stored as relative names and become full paths only when they are joined to a root
 * directory that the caller gives.
 */
package com.lannovo.uisdk.bean.template.bean;

import com.lannovo.image2.PathUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateBase {

    /**
     * (int)模板版本
     */
    public int mVersion;
    /**
     * (string)模板名称
     */
    public String mName;
    /**
     * (string)模板名称描述
     */
    public String mDescription;
    /**
     * (long)模板创建时间
     */
    public long mCreateTime;
    /**
     * (string)模板缩略图 相对路径
     */
    public String mCover;

    /**
     * (string)模板视频 相对路径
     */
    public String mVideo;

    /**
     * (int)是否需要图片
     */
    public int mPictureNeed;

    /**
     * (int)是否需要视频
     */
    public int mVideoNeed;

    /**
     * (int)是否需要文字
     */
    public int mTextNeed;

    /**
     * (bool)是否为草稿
     */
    public boolean mIsDraft;

    /**
     * A new instance writes this value as "ver". toInfo replaces it with the file's value, or with
     * 0 when the key is missing.
     */
    public static final int VERSION = 4;
    private static final String KEY_VER = "ver";
    private static final String KEY_NAME = "name";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_CREATION_TIME = "creationTime";
    private static final String KEY_COVER = "cover";
    private static final String KEY_VIDEO = "video";
    private static final String KEY_PICTURE_NEED = "picture_need";
    private static final String KEY_TEXT_NEED = "text_need";
    private static final String KEY_DRAFT = "draft";
    private static final String KEY_SIZE = "size";

    private static final String KEY_SIZE_WIDTH = "width";
    private static final String KEY_SIZE_HEIGHT = "height";

    /**
     * (int)模板视频区域宽 .
     */
    public int mWidth;
    /**
     * (int)模板视频区域高 .
     */
    public int mHeight;

    /**
     * A new template starts as a draft with the current time, the default cover and video file
     * names, and every need flag at 0. mWidth and mHeight stay 0 until they are set.
     */
    public TemplateBase() {
        mVersion = VERSION;

        mCover = "cover.jpg";
        mVideo = "video.mp4";
        mPictureNeed = 0;
        mVideoNeed = 0;
        mTextNeed = 0;
        mIsDraft = true;
        mCreateTime = System.currentTimeMillis();
    }

    /**
     * Joins the caller's root directory with the stored relative name, for example the root plus
     * the default "cover.jpg". Nothing is cached, so the same instance still works after its
     * folder changes.
     */
    public String getCoverPath(String rootPath) {
        return PathUtils.joinPath(rootPath, mCover);
    }

    public String getVideoPath(String rootPath) {
        return PathUtils.joinPath(rootPath, mVideo);
    }

    /**
     * Only some fields are read. mVideoNeed keeps its constructor value, and missing flags keep
     * their current values. Missing strings become "", and width and height change only when a size
     * object is present.
     */
    public void toInfo(JSONObject jsonObject) {
        if (jsonObject == null)
            return;

        // A missing version or creation time becomes 0, and a missing string becomes an empty
        // string, not the constructor default.
        mVersion = jsonObject.optInt(KEY_VER);
        mName = jsonObject.optString(KEY_NAME);
        mDescription = jsonObject.optString(KEY_DESCRIPTION);
        mCreateTime = jsonObject.optLong(KEY_CREATION_TIME);
        mCover = jsonObject.optString(KEY_COVER);
        mVideo = jsonObject.optString(KEY_VIDEO);
        // These three fall back to their current values. On a new instance, a missing flag
        // therefore stays 0 and a missing draft flag stays true.
        mPictureNeed = jsonObject.optInt(KEY_PICTURE_NEED, mPictureNeed);
        mTextNeed = jsonObject.optInt(KEY_TEXT_NEED, mTextNeed);
        mIsDraft = jsonObject.optBoolean(KEY_DRAFT, mIsDraft);
        JSONObject sizeObject = jsonObject.optJSONObject(KEY_SIZE);
        if (sizeObject != null) {
            mWidth = sizeObject.optInt(KEY_SIZE_WIDTH);
            mHeight = sizeObject.optInt(KEY_SIZE_HEIGHT);
        }

    }


    public JSONObject toJson(JSONObject jsonObject) {
        try {
            jsonObject.put(KEY_VER, mVersion);
            jsonObject.put(KEY_NAME, mName);
            jsonObject.put(KEY_DESCRIPTION, mDescription);
            // The creation time written is the moment of saving, not mCreateTime, so each save
            // refreshes it in the output.
            jsonObject.put(KEY_CREATION_TIME, System.currentTimeMillis());
            jsonObject.put(KEY_COVER, mCover);
            jsonObject.put(KEY_VIDEO, mVideo);
            // mVideoNeed has no key and is not written.
            jsonObject.put(KEY_PICTURE_NEED, mPictureNeed);
            jsonObject.put(KEY_TEXT_NEED, mTextNeed);
            jsonObject.put(KEY_DRAFT, mIsDraft);

            // The size object is always written, holding 0s if width and height were never set.
            JSONObject sizeObject = new JSONObject();
            sizeObject.put(KEY_SIZE_WIDTH, mWidth);
            sizeObject.put(KEY_SIZE_HEIGHT, mHeight);
            jsonObject.put(KEY_SIZE, sizeObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public String toString() {
        return "TemplateBase{" +
                "mVersion=" + mVersion +
                ", mName='" + mName + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mCreateTime=" + mCreateTime +
                ", mCover='" + mCover + '\'' +
                ", mVideo='" + mVideo + '\'' +
                ", mPictureNeed=" + mPictureNeed +
                ", mTextNeed=" + mTextNeed +
                ", mIsDraft=" + mIsDraft +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                '}';
    }
}
