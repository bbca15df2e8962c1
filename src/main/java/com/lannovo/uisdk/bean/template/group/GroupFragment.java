/*
 * Holds one template fragment, meaning its cover path, scene identifier, overlay and subtitle
 * identifier lists and default flag, and converts it to and from a JSONObject under fixed keys.
 * readJson replaces every field from the object. toJson writes the same keys back, so a fragment
 * written by one can be read by the other.
 */
package com.lannovo.uisdk.bean.template.group;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板的一个片段
 */
public class GroupFragment {

    private static final String KEY_COVER_PATH = "coverPath";
    private static final String KEY_SCENE_IDENTIFIER = "sceneIdentifier";
    private static final String KEY_OVERLAY_IDENTIFIER = "overlayIdentifiers";
    private static final String KEY_SUBTITLE_IDENTIFIER = "subtitleIdentifiers";

    private static final String KEY_DEFAULT = "isDefaultFragment";

    public String coverPath;
    public String sceneIdentifiers;
    public ArrayList<String> overlayList = new ArrayList<>();//贴图集合
    public ArrayList<String> subtitleList = new ArrayList<>();//字幕集合
    //是否是默认的片段
    public boolean isDefaultFragment;

    public GroupFragment() {
    }

    /**
     * The given lists are copied into this object's own lists, so later changes to the arguments
     * do not affect it; a null list leaves the matching list empty.
     */
    public GroupFragment(String coverPath, String sceneIdentifiers, ArrayList<String> overlay, ArrayList<String> subtitle) {
        this.coverPath = coverPath;
        this.sceneIdentifiers = sceneIdentifiers;
        overlayList.clear();
        if (overlay != null) {
            overlayList.addAll(overlay);
        }
        subtitleList.clear();
        if (subtitle != null) {
            subtitleList.addAll(subtitle);
        }
    }

    /**
     * Returns false only for null input, leaving all fields untouched; otherwise every field is
     * overwritten and true is returned.
     */
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) return false;
        isDefaultFragment = jsonObject.optBoolean(KEY_DEFAULT);
        // Missing keys give an empty string here, not null.
        coverPath = jsonObject.optString(KEY_COVER_PATH);
        sceneIdentifiers = jsonObject.optString(KEY_SCENE_IDENTIFIER);
        // Lists are cleared first so reading into a reused instance replaces entries instead of
        // appending to them.
        overlayList.clear();
        JSONArray arrayOverlay = jsonObject.optJSONArray(KEY_OVERLAY_IDENTIFIER);
        if (arrayOverlay != null) {
            for (int i = 0; i < arrayOverlay.length(); i++) {
                overlayList.add(arrayOverlay.optString(i));
            }
        }
        subtitleList.clear();
        JSONArray arraySubtitle = jsonObject.optJSONArray(KEY_SUBTITLE_IDENTIFIER);
        if (arraySubtitle != null) {
            for (int i = 0; i < arraySubtitle.length(); i++) {
                subtitleList.add(arraySubtitle.optString(i));
            }
        }
        return true;
    }

    public void setDefaultFragment(final boolean defaultFragment) {
        isDefaultFragment = defaultFragment;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_DEFAULT, isDefaultFragment);
            jsonObject.put(KEY_COVER_PATH, coverPath);
            jsonObject.put(KEY_SCENE_IDENTIFIER, sceneIdentifiers);
            // Empty lists are left out of the output; readJson treats a missing array as empty, so
            // a round trip keeps them empty.
            if (overlayList.size() > 0) {
                JSONArray arrayOverlay = new JSONArray();
                for (String temp : overlayList) {
                    arrayOverlay.put(temp);
                }
                jsonObject.put(KEY_OVERLAY_IDENTIFIER, arrayOverlay);
            }
            if (subtitleList.size() > 0) {
                JSONArray arraySubtitle = new JSONArray();
                for (String temp : subtitleList) {
                    arraySubtitle.put(temp);
                }
                jsonObject.put(KEY_SUBTITLE_IDENTIFIER, arraySubtitle);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
