/*
 * Keeps the path, locking type and group id of one replaceable media item. The values come either
 * from JSON or by copying from a scene's first media or a picture-in-picture's media. They are
 * written back to JSON with the locking type stored as its enum ordinal.
 */
package com.lannovo.uisdk.bean.template.bean;

import com.lannovo.bean.template.LockingType;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于保留一些信息
 */
public class TemplateMediaInfo {
    public LockingType replaceType;
    private final static String KEY_PATH = "path";
    private final static String KEY_REPLACE_TYPE = "replaceType";
    private final static String KEY_GROUP = "groupId";
    /**
     * 视频或者图片路径
     */
    public String path;
    public int groupId;

    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null)
            return false;
        path = jsonObject.optString(KEY_PATH);
        int type = jsonObject.optInt(KEY_REPLACE_TYPE);
        // The stored number is the enum ordinal that toJson writes; a missing key gives 0 and so
        // the first constant.
        replaceType = LockingType.values()[type];
        groupId = jsonObject.optInt(KEY_GROUP);
        return true;
    }

    public void setTemplateScenes(TemplateScenes scenes) {
        if (scenes == null)
            return;
        this.groupId = scenes.groupId;
        ArrayList<TemplateMedia> mediaList = scenes.getMediaList();
        // Only the first media of the scene is copied; with an empty list the previous type and
        // path stay as they were.
        if (mediaList.size() > 0) {
            TemplateMedia media = mediaList.get(0);
            this.replaceType = media.replaceType;
            this.path = media.path;
        }
    }

    public void setTemplateOverlay(TemplatePip pip) {
        if (pip == null)
            return;
        this.groupId = pip.groupId;
        TemplateMedia media = pip.media;
        if (media != null) {
            this.replaceType = media.replaceType;
            this.path = media.path;
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_PATH, path);
            // A null type is written as 0, so after reading it back it becomes the first constant
            // rather than null.
            json.put(KEY_REPLACE_TYPE, replaceType == null ? 0 : replaceType.ordinal());
            json.put(KEY_GROUP, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
