/*
 * Stores the background behind a picture-in-picture: either a blurred image (path plus blur
 * intensity) or a solid color, together with a display rectangle and network ids. A non-null color
 * marks a color background, and for it moveFile and toJson skip the file handling. readJson and
 * setData choose between the two kinds. getData(root, collageInfo) applies the stored background
 * to a collage through PipBackgroundUtils and caches the resulting image object.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.lannovo.image2.PathUtils;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.PipBgParam;
import com.lannovo.uisdk.bean.template.BaseInfo;
import com.lannovo.uisdk.util.helper.ImageObHelper;
import com.lannovo.uisdk.util.helper.PipBackgroundUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.VisualFilterConfig;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 画中画背景
 */
public class TemplatePipBg implements BaseInfo<PEImageObject> {
    private static final String TAG = "TemplatePipBg";
    /**
     * Set on the first moveFile call with a path, so the image is copied only once per instance.
     */
    private boolean mSuccess;
    public String imageFolderPath;
    /**
     * 显示区域
     */
    public final SizeInfo showRectF = new SizeInfo();
    public float blurIntensity;

    private final static String KEY_BACKGROUND_PATH = "imagePath";
    private final static String KEY_SHOE_RECT_F = "showRectF";
    private final static String KEY_BLUR_INTENSITY = "blurIntensity";
    //颜色
    public final static String KEY_COLOR = "color";

    private final static String KEY_CATEGORY_ID = "networkCategoryId";
    private final static String KEY_RESOURCE_ID = "networkResourceId";

    public TemplateColor color;

    public String networkCategoryId;
    public String networkResourceId;

    @Override
    public boolean moveFile(String oldFolder, String currentFolder, String newFolder) {
        Log.e(TAG, "moveFile: " + oldFolder + " " + currentFolder + " " + newFolder + " imageFolderPath: " + imageFolderPath);
        // A color background has no file to copy, so it counts as moved.
        if (color != null) {
            return true;
        }
        if (TextUtils.isEmpty(imageFolderPath)) {
            return false;
        }
        if (mSuccess) {
            return true;
        }
        mSuccess = true;
        File sourceFile = new File(imageFolderPath);
        String name = sourceFile.getName();
        File targetFile = new File(currentFolder, name);
        FileUtils.syncCopyFile(sourceFile, targetFile, null);
        imageFolderPath = "" + newFolder + "/" + name;
        return true;
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null)
            return false;
        imageFolderPath = jsonObject.optString(KEY_BACKGROUND_PATH);
        // When "imageFolderPath" is present it overrides the value read from "imagePath"; toJson
        // writes only "imagePath".
        if (jsonObject.has("imageFolderPath"))
            imageFolderPath = jsonObject.optString("imageFolderPath");
        showRectF.readJson(jsonObject.optJSONObject(KEY_SHOE_RECT_F));
        if (jsonObject.has(KEY_COLOR)) {
            color = new TemplateColor();
            color.readJson(jsonObject.optJSONObject(KEY_COLOR));
        } else {
            // optDouble gives NaN when the key is missing, and toJson then leaves it out, so an
            // absent intensity stays absent across a round trip.
            blurIntensity = (float) jsonObject.optDouble(KEY_BLUR_INTENSITY);
        }
        networkCategoryId = jsonObject.optString(KEY_CATEGORY_ID);
        networkResourceId = jsonObject.optString(KEY_RESOURCE_ID);
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_SHOE_RECT_F, showRectF.toJson());
            // For a color background the color is written instead of path, blur and network ids,
            // which are left out.
            if (color != null) {
                json.put(KEY_COLOR, color.toJson());
            } else {
                json.put(KEY_BACKGROUND_PATH, imageFolderPath);
                if (!Float.isNaN(blurIntensity))
                    json.put(KEY_BLUR_INTENSITY, blurIntensity);
                json.put(KEY_CATEGORY_ID, networkCategoryId);
                json.put(KEY_RESOURCE_ID, networkResourceId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public PEImageObject getData(String root) {
        // This overload returns null; the background is only built through the two-argument
        // getData.
        return null;
    }

    private PEImageObject mBg;

    public PEImageObject getData(String root, CollageInfo collageInfo) {
        if (mBg == null) {
            // The image path wins over a color, and the segment of the collage's own image is
            // applied before the blur background is set from the resolved file. If the path cannot
            // be resolved, null is returned without caching, so a later call retries. With neither
            // a path nor a color the result stays null.
            if (!TextUtils.isEmpty(imageFolderPath)) {
                String media = PathUtils.resolvePath(root, imageFolderPath);
                if (media == null)
                    return mBg;
                PipBackgroundUtils.applySegment(collageInfo, ImageObHelper.getImageOb(collageInfo.getImageObject())
                        .getSegment());
                PipBackgroundUtils.setBlurBackground(collageInfo, blurIntensity, media);
                mBg = collageInfo.getBG();
            } else if (color != null) {
                PipBackgroundUtils.setColorBackground(collageInfo, color.getData(null));
                mBg = collageInfo.getBG();
            }
        }
        return mBg;
    }


    @Override
    public boolean setData(PEImageObject object) {
        if (object == null) {
            return false;
        }
        // The image object's tag must be a PipBgParam; an empty path there means a color
        // background.
        PipBgParam tag = (PipBgParam) object.getTag();
        if (!TextUtils.isEmpty(tag.getPath())) {
            imageFolderPath = new File(tag.getPath()).getAbsolutePath();
            // The intensity is the default value of the first filter with the matching id; if none
            // matches, blurIntensity keeps its previous value.
            List<VisualFilterConfig> filterConfigs = object.getFilterList();
            if (filterConfigs != null)
                for (VisualFilterConfig filterConfig :
                        filterConfigs) {
                    // 模糊滤镜
                    if (filterConfig.getId() == 65548) {
                        blurIntensity = filterConfig.getDefaultValue();
                        break;
                    }
                }
        } else {
            color = new TemplateColor();
            color.setData(tag.getColor());
        }
        RectF showRectF = object.getShowRectF();
        this.showRectF.setShowRectF(showRectF);
        return true;
    }

    public boolean setData(int color) {
        // Integer.MIN_VALUE is the no-color marker also checked by TemplatePip.setMedia, so it is
        // rejected and nothing changes.
        if (color == Integer.MIN_VALUE) {
            return false;
        }
        this.color = new TemplateColor();
        this.color.setData(color);
        return true;
    }
}
