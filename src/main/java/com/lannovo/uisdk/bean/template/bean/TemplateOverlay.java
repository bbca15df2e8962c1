/*
 * Stores a picture-in-picture image overlay for a template: its image path, display rectangle,
 * rotation and two network ids, all round-tripped through JSON. setData captures these from an
 * existing CollageInfo. moveFile copies the image into one folder and points the path at another.
 * getData turns the stored state back into a CollageInfo, built once and then cached. The angle is
 * stored with the opposite sign to the image object's, and getData negates it again.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.lannovo.image2.PathUtils;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.template.BaseInfo;
import com.lannovo.uisdk.util.helper.ImageObjectUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.PEImageObject;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 画中画类
 */

public class TemplateOverlay implements BaseInfo<CollageInfo> {
    private static final String TAG = "TemplateOverlay";
    /**
     * Set on the first moveFile call that has a path, so the image is copied at most once per
     * instance.
     */
    private boolean mSuccess;
    public String imageFolderPath;
    /**
     * 显示区域
     */
    public final SizeInfo showRectF = new SizeInfo();
    /**
     * 旋转角度
     */
    public int angle;

    private final static String KEY_FOLDER_PATH = "imageFolderPath";
    private final static String KEY_SHOE_RECT_F = "showRectF";
    private final static String KEY_ANGLE = "angle";

    private final static String KEY_CATEGORY_ID = "networkCategoryId";
    private final static String KEY_RESOURCE_ID = "networkResourceId";

    public String networkCategoryId;
    public String networkResourceId;

    @Override
    public boolean moveFile(String oldFolder, String currentFolder, String newFolder) {
        Log.e(TAG, "moveFile: " + oldFolder + " " + currentFolder + " " + newFolder + " imageFolderPath: " + imageFolderPath);
        if (TextUtils.isEmpty(imageFolderPath)) {
            return false;
        }
        // Later calls return true without copying again or rewriting the path a second time.
        if (mSuccess) {
            return true;
        }
        mSuccess = true;
        File sourceFile = new File(imageFolderPath);
        String name = sourceFile.getName();
        File targetFile = new File(currentFolder, name);
        // The copy lands in currentFolder, while the stored path below is rebuilt under newFolder
        // with the same file name; for example, source /a/x.png with newFolder "n" gives
        // "n/x.png".
        FileUtils.syncCopyFile(sourceFile, targetFile, null);
        imageFolderPath = "" + newFolder + "/" + name;
        return true;
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null)
            return false;
        imageFolderPath = jsonObject.optString(KEY_FOLDER_PATH);
        showRectF.readJson(jsonObject.optJSONObject(KEY_SHOE_RECT_F));
        angle = jsonObject.optInt(KEY_ANGLE);
        networkCategoryId = jsonObject.optString(KEY_CATEGORY_ID);
        networkResourceId = jsonObject.optString(KEY_RESOURCE_ID);
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Without a path nothing else is written, not even the rectangle or the angle.
        if (TextUtils.isEmpty(imageFolderPath)) {
            return json;
        }
        try {
            json.put(KEY_FOLDER_PATH, imageFolderPath);

            json.put(KEY_SHOE_RECT_F, showRectF.toJson());

            json.put(KEY_ANGLE, angle);

            json.put(KEY_CATEGORY_ID, networkCategoryId);
            json.put(KEY_RESOURCE_ID, networkResourceId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private CollageInfo mOverlay;

    @Override
    public CollageInfo getData(String root) {
        // Built only once; later calls return the cached overlay whatever root is passed. If
        // resolving the path gives null or the image object throws, nothing is cached and a later
        // call tries again.
        if (mOverlay == null && !TextUtils.isEmpty(imageFolderPath)) {
            String media = PathUtils.resolvePath(root, imageFolderPath);
            if (media == null)
                return mOverlay;
            try {
                PEImageObject imageObject = new PEImageObject(media);
                imageObject.setShowRectF(showRectF.getShowRectF());
                imageObject.setShowAngle(-angle);
                ImageObjectUtils.prepare(imageObject);
                mOverlay = new CollageInfo(imageObject);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        return mOverlay;
    }

    @Override
    public boolean setData(CollageInfo overlay) {
        if (overlay == null) {
            return false;
        }
        PEImageObject imageObject = overlay.getImageObject();
        imageFolderPath = new File(imageObject.getMediaPath()).getAbsolutePath();
        RectF rectF = imageObject.getShowRectF();
        showRectF.setShowRectF(rectF);
        // Normalises the angle into (-180, 180] and then flips its sign; for example 270 stays
        // 270, becomes -90 and is stored as 90, and getData passes -90 back to the image object.
        angle = imageObject.getAngle() % 360;
        angle = (angle + 360) % 360;
        if (angle > 180) {
            angle = angle - 360;
        }
        angle = -angle;
        return true;
    }

}
