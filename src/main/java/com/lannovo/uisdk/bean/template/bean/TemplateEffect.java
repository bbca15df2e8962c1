/*
 * Holds one effect entry of a template and converts it between its JSON form, a cached
 * EffectFilterInfo and files on disk. readJson fills the fields and builds the UniformParam
 * keyframe list from the uniformParam array. toJson writes part of that back in a shape readJson
 * can read again. getData resolves folderPath against a base path, asks EffectManager for an id
 * (parsing the folder's config when there is none yet) and caches the result in mEffectInfo;
 * setData replaces that cache instead. moveFile copies the effect folder once into a destination
 * and then repoints folderPath at the new place.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.text.TextUtils;
import android.util.Log;

import com.lannovo.uisdk.bean.EffectFilterInfo;
import com.lannovo.uisdk.bean.template.BaseInfo;
import com.lannovo.uisdk.bean.template.TemplateUtils;
import com.lannovo.uisdk.data.EffectManager;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.UniformParam;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateEffect implements BaseInfo<EffectFilterInfo> {
    public String folderPath;//本地路径
    public String networkResourceId;//云端唯一id
    public String networkCategoryId;//云端模版分类id
    public int nApplyRange;//应用范围
    public String name;//名称
    private int level;//等级
    private String effectType;//特效类型
    public ArrayList<UniformParam> uniformParamList;
    private static final String KEY_EFFECT_TYPE = "type";
    private static final String KEY_NAME = "name";
    private static final String KEY_FOLDER_PATH = "folderPath";
    private static final String KEY_RESOURCE_ID = "networkResourceId";
    private static final String KEY_CATEGORY_ID = "networkCategoryId";
    private static final String KEY_APPLY_RANGE = "nApplyRange";
    private static final String KEY_UNIFORM_PARAM = "uniformParam";
    private static final String TAG = "TemplateEffect";
    /**
     * Cached result of getData, or the copy stored by setData; once set, getData returns it
     * without reading folderPath again, so later changes to folderPath or uniformParamList do not
     * reach it.
     */
    private EffectFilterInfo mEffectInfo;
    /**
     * Set before copying in moveFile and cleared by the copy error callback; while true, later
     * moveFile calls return true without copying again.
     */
    private boolean mSuccess;

    @Override
    public EffectFilterInfo getData(String basePath) {
        if (mEffectInfo == null) {
            String path = TemplateUtils.getPath(basePath, folderPath);
            // A missing folder returns the still-null cache, so nothing is stored and the next
            // call checks the path again.
            if (!FileUtils.isExist(path)) {
                return mEffectInfo;
            }
            int id = EffectManager.getInstance().getId(path);
            // A non-positive id means EffectManager has no entry for this path; parsingConfig is
            // tried once and its id is used only if it is positive.
            if (id <= 0) {
                id = EffectManager.getInstance().parsingConfig(path);//重新初始化
            }

            if (id <= 0) {
                return null;
            }
            // The param list and resource id are attached only when the info is first built, not
            // on later calls.
            mEffectInfo = new EffectFilterInfo(id);
            mEffectInfo.setDir(path);
            mEffectInfo.setParamList(uniformParamList);
            mEffectInfo.setNetworkResourceId(networkResourceId);
        }
        return mEffectInfo;
    }

    @Override
    public boolean setData(EffectFilterInfo data) {
        if (data != null) {
            // The cache is set to data.copy(), while folderPath and uniformParamList are taken
            // from data's own getters and the resource id from the copy.
            mEffectInfo = data.copy();
            folderPath = data.getDir();
            uniformParamList = data.getAllParamList();
            networkResourceId = mEffectInfo.getNetworkResourceId();
            return true;
        }
        return false;
    }

    @Override
    public boolean readJson(JSONObject jsonObj) {
        if (jsonObj == null) {
            return false;
        }

        // Missing keys give empty strings from optString and 0 from optInt, so each of these
        // fields is overwritten on every call.
        folderPath = jsonObj.optString(KEY_FOLDER_PATH);
        networkCategoryId = jsonObj.optString(KEY_CATEGORY_ID);
        networkResourceId = jsonObj.optString(KEY_RESOURCE_ID);
        nApplyRange = jsonObj.optInt(KEY_APPLY_RANGE);
        name = jsonObj.optString(KEY_NAME);
        level = jsonObj.optInt("level");
        effectType = jsonObj.optString(KEY_EFFECT_TYPE);

        JSONArray uniformArray = jsonObj.optJSONArray(KEY_UNIFORM_PARAM);
        // uniformParamList is replaced only when the array has entries; an absent or empty array
        // keeps whatever list was there before.
        if (uniformArray != null && uniformArray.length() > 0) {
            uniformParamList = new ArrayList<>();
            for (int i = 0; i < uniformArray.length(); i++) {
                JSONObject paramJson = uniformArray.optJSONObject(i);
                JSONArray frameArray = paramJson.optJSONArray("frameArray");
                if (frameArray == null || frameArray.length() <= 0) {
                    continue;
                }
                String paramName = paramJson.optString("paramName");
                String type = paramJson.optString("type");
                UniformParam uniformParam = null;
                if ("outlineColor".equals(paramName)) {
                    for (int j = 0; j < frameArray.length(); j++) {
                        JSONObject frameJson = frameArray.optJSONObject(j);
                        // optDouble gives NaN when time is missing, and that NaN is kept as the
                        // frame time.
                        float time = (float) frameJson.optDouble("time");
                        float[] value = initUniformValueFloatArr(frameJson.optJSONArray("value"));
                        if (value != null) {

                            // Frame values are four channels in 0..1, ordered alpha, red, green,
                            // blue, and are packed into one ARGB int; e.g. [1.0, 0.5, 0, 0] gives
                            // alpha 255, red 128 (0.5*255+0.5 = 128), green 0, blue 0, so
                            // 0xFF800000.
                            int alpha = (int) ((value[0] * 255.0f + 0.5f));
                            int red = (int) ((value[1] * 255.0f + 0.5f));
                            int green = (int) ((value[2] * 255.0f + 0.5f));
                            int blue = (int) ((value[3] * 255.0f + 0.5f));

                            int tempColor = (alpha << 24) | (red << 16) | (green << 8) | blue;
                            uniformParam = new UniformParam(paramName, type, tempColor);
                            // Besides the packed color, each channel is also stored as its own
                            // frame at the same time, so four channels give four frames; json
                            // collapses them back into one value array.
                            for (float temp : value) {
                                uniformParam.addFrame(new UniformParam.Frame(time, temp));
                            }
                        }
                    }

                } else {
                    // Types other than float and floatArray still get a param, with no frames, and
                    // it is added to the list.
                    uniformParam = new UniformParam(paramName, type);
                    if ("float".equals(type)) {
                        for (int j = 0; j < frameArray.length(); j++) {
                            JSONObject frameJson = frameArray.optJSONObject(j);
                            float time = (float) frameJson.optDouble("time");
                            float value = (float) frameJson.optDouble("value");
                            uniformParam.addFrame(new UniformParam.Frame(time, value));
                        }
                    } else if ("floatArray".equals(type)) {
                        // Each element of a frame's value array becomes its own Frame at that
                        // frame's time, so value [0.2, 0.4] at time 1 adds two frames at time 1.
                        for (int j = 0; j < frameArray.length(); j++) {
                            JSONObject frameJson = frameArray.optJSONObject(j);
                            float time = (float) frameJson.optDouble("time");
                            float[] value = initUniformValueFloatArr(frameJson.optJSONArray("value"));
                            if (value != null) {
                                for (float temp : value) {
                                    uniformParam.addFrame(new UniformParam.Frame(time, temp));
                                }
                            }
                        }
                    }
                }

                if (uniformParam != null) {
                    uniformParamList.add(uniformParam);
                }
            }
        }
        return true;
    }

    /**
     * Returns null only for a null array; if an element is not a number, getDouble throws, the
     * error is printed, and the partly filled array is returned with the remaining slots left at
     * 0.
     */
    private float[] initUniformValueFloatArr(JSONArray floatArray) {
        float[] floats = null;
        if (floatArray != null) {
            try {
                int len = floatArray.length();
                floats = new float[len];
                for (int i = 0; i < len; i++) {
                    floats[i] = (float) floatArray.getDouble(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return floats;
    }

    @Override
    public JSONObject toJson() {
        // JSON errors while writing are printed, and the object built up to that point is
        // returned.
        JSONObject jsonObject = new JSONObject();
        try {
            json(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private void json(JSONObject jsonObject) throws JSONException {
        // put with a null value leaves the key out. Only these three keys and uniformParam are
        // written; networkCategoryId, nApplyRange, level and type are not, so reading this output
        // back sets them to empty or 0.
        jsonObject.put(KEY_FOLDER_PATH, folderPath);
        jsonObject.put(KEY_RESOURCE_ID, networkResourceId);
        jsonObject.put(KEY_NAME, name);

        if (uniformParamList != null && uniformParamList.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (UniformParam paramItem : uniformParamList) {
                ArrayList<UniformParam.Frame> frameArray = paramItem.getFrameArray();
                // Params with no frames are left out, so the frameless params that readJson
                // creates do not survive a round trip.
                if (frameArray != null && frameArray.size() > 0) {
                    JSONObject paramJson = new JSONObject();
                    JSONArray frameJsonArray = new JSONArray();
                    // Several frames collapse into one JSON frame, except for float params other
                    // than outlineColor, which keep one JSON frame per keyframe. It carries the
                    // first frame's time and every frame's value as an array, which matches how
                    // readJson splits outlineColor and floatArray values.
                    if (frameArray.size() > 1 && ("outlineColor".equals(paramItem.getParamName())
                            || !"float".equals(paramItem.getType()))) {
                        JSONObject frameJson = new JSONObject();
                        frameJson.put("time", frameArray.get(0).time);
                        JSONArray valueArray = new JSONArray();
                        for (UniformParam.Frame item : frameArray) {
                            valueArray.put(item.value);
                        }
                        frameJson.put("value", valueArray);
                        frameJsonArray.put(frameJson);
                    } else {
                        for (UniformParam.Frame item : frameArray) {
                            JSONObject frameJson = new JSONObject();
                            frameJson.put("time", item.time);
                            frameJson.put("value", item.value);
                            frameJsonArray.put(frameJson);
                        }
                    }
                    paramJson.put("paramName", paramItem.getParamName());
                    paramJson.put("type", paramItem.getType());
                    paramJson.put("frameArray", frameJsonArray);
                    jsonArray.put(paramJson);
                }
            }
            jsonObject.put(KEY_UNIFORM_PARAM, jsonArray);
        }

    }

    @Override
    public boolean moveFile(String basePath, String dest, String localPath) {

        // An empty or null folderPath fails before the success flag is touched, so a later call
        // with a valid path can still copy.
        if (TextUtils.isEmpty(folderPath)) {
            Log.e(TAG, "moveFile: " + folderPath + "is null");
            return false;
        }

        if (mSuccess) {
            return true;
        }

        // The flag is set before copying so that either error callback can clear it.
        mSuccess = true;

        File tempFile = new File(folderPath);
        String name = tempFile.getName();

        // A folder named file gets a name built from this object's hash code and the path's hash
        // code instead; e.g. 17 and 42 give 17_42.
        if (name.equals("file")) {
            name = hashCode() + "_" + folderPath.hashCode();
        }
        File newDir = new File(dest, name);

        // listFiles returns null when folderPath is not a directory; in that case the else branch
        // copies tempFile itself.
        File[] files = tempFile.listFiles();

        // With exactly one child, that child is copied to newDir in place of the folder, which
        // drops one level of nesting.
        if (files != null && files.length == 1) {
            FileUtils.syncCopyFolder(files[0], newDir, new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int progress, int max) {
                    return false;
                }
            });
        } else {
            FileUtils.syncCopyFolder(tempFile, newDir, new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int progress, int max) {
                    return false;
                }
            });
        }

        // mSuccess is read right after the copy calls, so it reflects any onError that ran during
        // them.
        if (!mSuccess) {
            Log.e(TAG, "moveFile: " + folderPath + "move error");
            return false;
        }
        // folderPath is rebuilt from localPath and the chosen name rather than from dest.
        folderPath = localPath + "/" + name;
        return true;
    }
}
