/*
 * Keeps one caption element of a template in a form that can be written to and read from JSON, and
 * converts it to and from the editor's live WordInfoExt object. setData fills the fields from a
 * live object on export, toJson writes them, readJson reads them back, and getData builds a
 * WordInfoExt from them once and caches it. moveFile copies the caption items' files and the
 * bubble folder into a target directory and rewrites bubblePath to the local form. Timeline values
 * are kept in seconds here and in milliseconds in WordInfoExt.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.text.TextUtils;

import com.lannovo.image2.PathUtils;
import com.lannovo.uisdk.bean.model.StyleInfo;
import com.lannovo.uisdk.bean.model.WordInfoExt;
import com.lannovo.uisdk.bean.model.flower.Flower;
import com.lannovo.uisdk.bean.template.BaseInfo;
import com.lannovo.uisdk.util.ViewFinder;
import com.lannovo.uisdk.util.manager.TextStyleManager;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateWordExt implements BaseInfo<WordInfoExt> {
    /**
     * Display rectangle of the caption, written under "showRectF" and passed to the caption as its
     * original rectangle in getData.
     */
    public final SizeInfo showInfo = new SizeInfo();
    /**
     * One entry per caption label; toJson returns an empty object when this is empty.
     */
    public final ArrayList<WordItem> itemList = new ArrayList<>();
    public String identifier;
    public String identifierScene;
    public int groupId;
    public String bubbleCategoryId;
    public String bubbleResourceId;
    public float timelineFrom, timelineTo;
    public float scale;
    public int angle;
    public String speechPath;
    /**
     * 记录某个元素最新的顶置时间戳
     */
    public long nLatestZOrderOnTopTime = 0;
    /**
     * Set by moveFile so that a copy which has already succeeded is not repeated; a failure leaves
     * it false so a later call tries again.
     */
    private boolean mSuccess;
    /**
     * 唯一id
     */
    public int id;
    /**
     * Folder of the bubble style; after a successful moveFile it becomes localPath plus the folder
     * name.
     */
    public String bubblePath;
    private static final String TAG = "TemplateWordExt";
    /**
     * JSON keys shared by readJson and toJson; a key renamed in one place must be renamed in the
     * other.
     */
    private static final String KEY_IDENTIFIER = "identifier";
    private static final String KEY_IDENTIFIER_SCENE = "identifierScene";
    private static final String KEY_SHOW = "showRectF";
    private static final String KEY_BUBBLE = "folderPath";
    private static final String KEY_BUBBLE_CATEGORY = "networkCategoryId";
    private static final String KEY_BUBBLE_RESOURCE = "networkResourceId";
    private static final String KEY_WORD_ITEM = "wordItem";
    private static final String KEY_TIME_LINE_FROM = "timelineFrom";
    private static final String KEY_TIME_LINE_TO = "timelineTo";
    private static final String KEY_ANGLE = "angle";
    private static final String KEY_SCALE = "scale";
    //关键帧
    private static final String KEY_ANIM_KEYFRAME = "keyFrameAnimates";
    //自定义
    private static final String KEY_ANIM_CUSTOM = "animates";
    private static final String KEY_GROUP_ID = "groupId";
    private static final String KEY_LATEST_ZORDERONTOPTIME = "nLatestZOrderOnTopTime";
    private static final String KEY_SPEECH_PATH = "speechPath";

    @Override
    public boolean moveFile(String rootPath, String directPath, String localPath) {
        if (mSuccess) {
            return true;
        }
        // Set to true before the copy so the onError callback below can mark the run as failed.
        mSuccess = true;

        for (WordItem wordItem : itemList) {
            if (!wordItem.moveFile(rootPath, directPath, localPath)) {
                mSuccess = false;
                return false;
            }
        }

        // Stays null when there is no bubble, so bubblePath is left unchanged at the end.
        String fileName = null;
        if (!TextUtils.isEmpty(bubblePath)) {
            File source = new File(bubblePath);
            fileName = source.getName();
            // The copy is synchronous, so mSuccess already reflects any onError call when the
            // check below runs.
            FileUtils.syncCopyFolder(source, new File(directPath, fileName), new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int current, int max) {
                    return false;
                }
            });

            if (!mSuccess) {
                return false;
            }
        }

        // For example, bubblePath "/x/bubbles/b1" with localPath "res" becomes "res/b1".
        if (!TextUtils.isEmpty(fileName)) {
            bubblePath = localPath + "/" + fileName;
        }
        return true;
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        // A null object is rejected, and the fields keep their current values.
        if (jsonObject == null)
            return false;
        identifier = jsonObject.optString(KEY_IDENTIFIER);
        identifierScene = jsonObject.optString(KEY_IDENTIFIER_SCENE);
        groupId = jsonObject.optInt(KEY_GROUP_ID);
        // optDouble yields NaN for a missing key, and NaN fails the "< 0" test, so a missing start
        // stays NaN and toJson later leaves it out.
        timelineFrom = (float) jsonObject.optDouble(KEY_TIME_LINE_FROM);
        if (timelineFrom < 0) {
            timelineFrom = 0;
        }

        // No clamp here; a missing end also stays NaN.
        timelineTo = (float) jsonObject.optDouble(KEY_TIME_LINE_TO);
        angle = jsonObject.optInt(KEY_ANGLE);
        scale = (float) jsonObject.optDouble(KEY_SCALE);
        showInfo.readJson(jsonObject.optJSONObject(KEY_SHOW));
        bubblePath = jsonObject.optString(KEY_BUBBLE);
        bubbleCategoryId = jsonObject.optString(KEY_BUBBLE_CATEGORY);
        bubbleResourceId = jsonObject.optString(KEY_BUBBLE_RESOURCE);

        // Cleared first so that reading twice does not add the items again; items whose readJson
        // returns false are dropped.
        itemList.clear();
        JSONArray itemJson = jsonObject.optJSONArray(KEY_WORD_ITEM);
        if (itemJson != null && itemJson.length() > 0) {
            for (int i = 0; i < itemJson.length(); i++) {
                WordItem item = new WordItem();
                if (item.readJson(itemJson.optJSONObject(i))) {
                    itemList.add(item);
                }
            }
        }
        speechPath = jsonObject.optString(KEY_SPEECH_PATH);
        nLatestZOrderOnTopTime = jsonObject.optLong(KEY_LATEST_ZORDERONTOPTIME);
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // An element with no items is written as {}.
        if (itemList.size() <= 0) {
            return jsonObject;
        }
        try {
            jsonObject.put(KEY_IDENTIFIER, identifier);
            jsonObject.put(KEY_IDENTIFIER_SCENE, identifierScene);
            jsonObject.put(KEY_GROUP_ID, groupId);
            // NaN values, which come from keys missing in readJson, are left out rather than
            // written.
            if (!Float.isNaN(timelineFrom)) {
                jsonObject.put(KEY_TIME_LINE_FROM, timelineFrom);
            }
            if (!Float.isNaN(timelineTo)) {
                jsonObject.put(KEY_TIME_LINE_TO, timelineTo);
            }
            jsonObject.put(KEY_ANGLE, angle);
            if (!Float.isNaN(scale)) {
                jsonObject.put(KEY_SCALE, scale);
            }
            jsonObject.put(KEY_SHOW, showInfo.toJson());
            jsonObject.put(KEY_BUBBLE, bubblePath);
            jsonObject.put(KEY_BUBBLE_CATEGORY, bubbleCategoryId);
            jsonObject.put(KEY_BUBBLE_RESOURCE, bubbleResourceId);
            if (itemList.size() > 0) {
                JSONArray array = new JSONArray();
                for (WordItem item : itemList) {
                    array.put(item.toJson());
                }
                jsonObject.put(KEY_WORD_ITEM, array);
            }
            jsonObject.put(KEY_SPEECH_PATH, speechPath);
            jsonObject.put(KEY_LATEST_ZORDERONTOPTIME, nLatestZOrderOnTopTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Built once by getData and returned on each later call, so the path passed to later calls and
     * later changes to the fields have no effect on it.
     */
    private WordInfoExt mWordInfoExt;

    /**
     * 从模板导出的json获取数据时
     */
    @Override
    public WordInfoExt getData(String path) {
        if (mWordInfoExt == null) {
            mWordInfoExt = new WordInfoExt();
            // Seconds are converted to milliseconds, the reverse of what setData does.
            mWordInfoExt.setTimeline(ViewFinder.secondsToMs(timelineFrom), ViewFinder.secondsToMs(timelineTo));
            for (WordItem wordItem : itemList) {
                CaptionItem item = wordItem.getData(path);
                mWordInfoExt.getCaption().addLabel(item);

                // A flower is applied only when the item has a flower path and its category is not
                // "-1"; with several such items the last one is the one left set.
                if (!TextUtils.isEmpty(wordItem.flowerPath) && !"-1".equals(wordItem.flowerCategoryId)) {
                    String subPath = PathUtils.resolvePath(path, wordItem.flowerPath);
                    Flower flower = new Flower(wordItem.flowerResourceId, null);
                    flower.setLocalPath(subPath);
                    // The id comes from the hash of the resolved path, so the same folder always
                    // gets the same id.
                    flower.setId(String.valueOf(subPath.hashCode()));
                    // keep the caption's text color when applying the flower style
                    int textColor = mWordInfoExt.getCaption().getCaptionItem().getTextColor();
                    mWordInfoExt.setFlower(flower);
                    mWordInfoExt.getCaption().getCaptionItem().setTextColor(textColor);
                }
            }
            // readJson fills these through optString, which gives "" rather than null, so this
            // fallback pair applies only when they were left null some other way.
            if (bubbleCategoryId == null || bubbleResourceId == null) {
                bubbleCategoryId = "16239885";
                bubbleResourceId = "1000001";
            }
            if (!TextUtils.isEmpty(bubblePath)) {
                String subPath = PathUtils.resolvePath(path, bubblePath);
                File file = new File(subPath, "config.json");
                // The style is registered only when the folder holds config.json, but the bubble
                // is still set on the caption below either way.
                if (subPath != null && FileUtils.isExist(file)) {
                    StyleInfo styleInfo = new StyleInfo(true);
                    styleInfo.pid = subPath.hashCode();
                    styleInfo.mlocalpath = file.getParent();
                    styleInfo.category = bubbleCategoryId;
                    styleInfo.resourceId = bubbleResourceId;
                    styleInfo.isdownloaded = true;

                    TextStyleManager.getInstance().addStyle(styleInfo);
                }
                // The bubble folder is set on the caption with the resolved path.
                mWordInfoExt.setBubble(bubbleCategoryId, bubbleResourceId, subPath);
            }
            CaptionExtObject captionExtObject = mWordInfoExt.getCaption();
            // The stored angle is negated back; setData negated it on export, so an angle of 30 is
            // stored as -30 and restored as 30.
            captionExtObject.setRotateCaption(-angle);
            captionExtObject.setOriginalRectF(null, showInfo.getShowRectF());
            mWordInfoExt.setRecoverScale(scale);

            mWordInfoExt.setIdentifier(identifier);
            mWordInfoExt.setIdentifierScene(identifierScene);
            mWordInfoExt.setGroupId(groupId);
            mWordInfoExt.setLatestZOrderOnTopTime(nLatestZOrderOnTopTime);
        }
        return mWordInfoExt;
    }

    /**
     * 导出时
     */
    @Override
    public boolean setData(WordInfoExt wordInfoExt) {
        // Nothing is changed for null input.
        if (wordInfoExt == null) {
            return false;
        }
        CaptionExtObject captionExtObject = wordInfoExt.getCaption();
        // For example, an element with id 7 gets the identifier "subtitle_7".
        this.identifier = "subtitle_" + wordInfoExt.getId();
        // Milliseconds become seconds for the stored timeline.
        this.timelineFrom = ViewFinder.msToSeconds(wordInfoExt.getStart());
        this.timelineTo = ViewFinder.msToSeconds(wordInfoExt.getEnd());
        // The sign is flipped here and flipped back in getData.
        this.angle = -wordInfoExt.getAngle();
        this.scale = captionExtObject.getScale();
        this.showInfo.setShowRectF(captionExtObject.getShowRectF());
        this.bubblePath = wordInfoExt.getBubblePath();
        this.bubbleCategoryId = wordInfoExt.getCategory();
        this.bubbleResourceId = wordInfoExt.getResourceId();
        // The list is rebuilt from the live caption's items, one WordItem per CaptionItem.
        this.itemList.clear();
        ArrayList<CaptionItem> items = captionExtObject.getCaptionAll();
        if (items != null && items.size() > 0) {
            for (CaptionItem item : items) {
                WordItem wordItem = new WordItem();
                wordItem.setData(item);
                // Each item gets the element's single flower.
                wordItem.setFlower(wordInfoExt.getFlower());
                itemList.add(wordItem);
            }
        }
        captionExtObject.getKeyFrameAnimateList();

        // The id is kept on the object but is not written by toJson.
        id = wordInfoExt.getId();
        identifierScene = wordInfoExt.getIdentifierScene();
        nLatestZOrderOnTopTime = wordInfoExt.getZOrderOnTopTime();
        return true;
    }
}
