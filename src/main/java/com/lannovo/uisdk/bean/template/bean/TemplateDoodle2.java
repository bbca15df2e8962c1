/*
 * Stores a template's doodle layer as JSON and turns it into a DoodleInfo. readJson only fills the
 * pending step list, angle and show rectangle. getData builds the DoodleInfo from them once and
 * caches it, and setData replaces that cache. toJson and moveFile work only on the cached
 * DoodleInfo, so after readJson alone they see nothing until getData or setData has run.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.graphics.RectF;

import com.lannovo.uisdk.bean.model.doodle.DoodleInfo;
import com.lannovo.uisdk.bean.model.doodle.DoodleStep;
import com.lannovo.uisdk.bean.template.BaseInfo;
import com.alvaza.doodle.DoodleItem;

import app.media.JsonConverter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateDoodle2 implements BaseInfo<DoodleInfo> {
    private static final String KEY_ITEM = "item";
    private static final String KEY_ANGLE = "angle";
    private RectF showRectF;
    private static final String KEY_SHOW = "showRectF";
    private float angle;
    /**
     * Steps parsed by readJson; this stays null when the JSON has no item array, and getData then
     * builds an info without steps.
     */
    private ArrayList<DoodleStep> doodleStepList = null;
    private DoodleInfo mDoodleInfo;

    @Override
    public boolean moveFile(String oldPath, String newPath, String assetsPath) {
        // With no cached info nothing is moved and the call reports success. Otherwise it stops at
        // the first step that fails and returns false, and the earlier steps stay moved.
        if (mDoodleInfo != null) {
            ArrayList<DoodleStep> stepList = mDoodleInfo.getStepList();
            for (DoodleStep step : stepList) {
                if (!step.moveFile(oldPath, newPath, assetsPath)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean readJson(JSONObject object) {
        if (object == null) {
            return false;
        }
        JSONArray itemArray = object.optJSONArray(KEY_ITEM);
        if (itemArray != null) {
            doodleStepList = new ArrayList<>();
            for (int i = 0; i < itemArray.length(); i++) {
                DoodleStep doodleStep = new DoodleStep();
                doodleStep.readJson(itemArray.optJSONObject(i));
                doodleStepList.add(doodleStep);
            }
        }
        // optDouble yields NaN when the key is absent, so a missing angle becomes a NaN float.
        angle = (float) object.optDouble(KEY_ANGLE);
        showRectF = JsonConverter.INSTANCE.jsonToRect(object.optJSONObject(KEY_SHOW));
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        JSONArray itemArray;
        // Without a cached info the result is an empty object. The angle is taken from the doodle
        // itself, not from the angle stored on the info.
        if (mDoodleInfo != null) {
            ArrayList<DoodleStep> stepList = mDoodleInfo.getStepList();
            itemArray = new JSONArray();
            for (DoodleStep step : stepList) {
                itemArray.put(step.toJson());
            }
            try {
                object.put(KEY_ITEM, itemArray);
                object.put(KEY_ANGLE, mDoodleInfo.getDoodle().getAngle());
                object.put(KEY_SHOW, JsonConverter.INSTANCE.rectToJson(mDoodleInfo.getShowRectF()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    @Override
    public DoodleInfo getData(String assetsPath) {
        if (mDoodleInfo == null) {
            mDoodleInfo = new DoodleInfo();
            if (doodleStepList != null) {
                ArrayList<DoodleStep> stepList = new ArrayList<>();
                ArrayList<DoodleItem> itemList = new ArrayList<>();
                for (DoodleStep step : doodleStepList) {
                    // A step whose parse fails is left out of both lists, so step i and item i
                    // always describe the same stroke.
                    if (step.parse(assetsPath)) {
                        stepList.add(step);
                        itemList.add(step.getItem());
                    }
                }
                mDoodleInfo.setStepList(stepList);
                mDoodleInfo.getDoodle().setDoodleList(itemList);
            }
            mDoodleInfo.setAngle(angle);
            mDoodleInfo.setShowRectF(showRectF);
        }
        return mDoodleInfo;
    }

    @Override
    public boolean setData(DoodleInfo doodleInfo) {
        this.mDoodleInfo = doodleInfo;
        return true;
    }
}
