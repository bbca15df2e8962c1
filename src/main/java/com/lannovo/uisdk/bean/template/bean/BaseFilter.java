/*
 * Reads and writes a filter description held in a JSON object. readFilter copies the type, path,
 * intensity, network category and resource ids, and an optional nested "extra" object into the
 * public fields, and toJsonFilter writes them back under the same keys. The extra object is
 * written only when mType is nonzero, so a filter read without an extra block is saved without
 * one.
 */
package com.lannovo.uisdk.bean.template.bean;

import org.json.JSONException;
import org.json.JSONObject;

class BaseFilter {


    /**
     * (int)滤镜类型
     */
    public int filterType;

    /**
     * (string)滤镜路径
     */
    public String filterPath;

    /**
     * (float)滤镜强度
     */
    public float filterIntensity;
    public String filterCategoryId;
    public String filterResourceId;
    public int mType;
    public int mStrip;
    static final String KEY_FILTER_TYPE = "filterType";
    static final String KEY_FILTER_PATH = "filterPath";
    static final String KEY_FILTER_INTENSITY = "filterIntensity";
    static final String KEY_CATEGORY_ID = "filterNetworkCategoryId";
    static final String KEY_RESOURCE_ID = "filterNetworkResourceId";
    static final String KEY_EXTRA = "extra";
    static final String KEY_EXTRA_TYPE = "type";
    static final String KEY_EXTRA_STRIP = "strip";
    public static final int LOOKUP = 11;

    public void readFilter(JSONObject jsonObject) {
        if (jsonObject == null)
            return;
        filterType = jsonObject.optInt(KEY_FILTER_TYPE);
        filterPath = jsonObject.optString(KEY_FILTER_PATH);

        // A missing or non-numeric intensity becomes NaN from optDouble, and toJsonFilter later
        // writes it as 0.
        filterIntensity = (float) jsonObject.optDouble(KEY_FILTER_INTENSITY);

        filterCategoryId = jsonObject.optString(KEY_CATEGORY_ID);
        filterResourceId = jsonObject.optString(KEY_RESOURCE_ID);
        JSONObject extra = jsonObject.optJSONObject(KEY_EXTRA);
        // Without an extra object, mType and mStrip keep whatever values they held before the
        // call.
        if (extra != null) {
            mType = extra.optInt(KEY_EXTRA_TYPE);
            mStrip = extra.optInt(KEY_EXTRA_STRIP);
        }
    }

    public void toJsonFilter(JSONObject object) {

        try {
            object.put(KEY_FILTER_TYPE, filterType);
            // NaN is written as 0 because org.json rejects non-finite numbers with a
            // JSONException, which would skip every put after this one.
            object.put(KEY_FILTER_INTENSITY, Float.isNaN(filterIntensity) ? 0 : filterIntensity);
            object.put(KEY_FILTER_PATH, filterPath);
            object.put(KEY_CATEGORY_ID, filterCategoryId);
            object.put(KEY_RESOURCE_ID, filterResourceId);
            if (mType != 0) {
                JSONObject extra = new JSONObject();
                extra.put(KEY_EXTRA_TYPE, mType);
                extra.put(KEY_EXTRA_STRIP, mStrip);
                object.put(KEY_EXTRA, extra);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
