/*
 * Holds a template's frame image as a folder path, a show rectangle and a network resource id, and
 * converts between JSON, a FrameInfo and those fields. getData builds a FrameInfo from the fields
 * once and caches it. setData writes a FrameInfo's media path and rectangle back into the fields.
 * moveFile copies the frame into the template and makes the path relative to the assets path.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.lannovo.image2.PathUtils;
import com.lannovo.uisdk.bean.FrameInfo;
import com.lannovo.uisdk.bean.template.BaseInfo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.PEImageObject;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateFrame implements BaseInfo<FrameInfo> {
    private static final String KEY_FOLDER_PATH = "imageFolderPath";
    private static final String KEY_RESOURCE_ID = "networkResourceId";
    private static final String TAG = "TemplateFrame";
    public String imageFolderPath;
    /**
     * 用于绘制的矩形
     */
    public final SizeInfo showRectF = new SizeInfo();

    private static final String KEY_SHOE_RECT_F = "showRectF";
    private FrameInfo mFrameInfo;
    public String networkResourceId;


    /**
     * Set by the first moveFile that has a path. From then on, moveFile returns true without
     * copying.
     */
    private boolean mSuccess;

    @Override
    public boolean moveFile(String oldPath, String newPath, String assetsPath) {
        Log.e(TAG, "moveFile: " + oldPath + " " + newPath + " " + assetsPath + " imageFolderPath: " + imageFolderPath);
        if (TextUtils.isEmpty(imageFolderPath)) {
            return false;
        }
        if (mSuccess) {
            return true;
        }
        mSuccess = true;
        File src = new File(imageFolderPath);
        String frameName = src.getName();

        File dst = new File(newPath, frameName);
        FileUtils.syncCopyFile(src, dst, null);
        // Example: imageFolderPath a/b/frame.png with assetsPath tpl becomes tpl/frame.png.
        imageFolderPath = assetsPath + "/" + frameName;

        return true;
    }

    @Override
    public boolean readJson(JSONObject object) {
        if (object == null) {
            return false;
        }
        // Missing keys give empty strings, and showRectF is handed null when its key is absent.
        imageFolderPath = object.optString(KEY_FOLDER_PATH);
        showRectF.readJson(object.optJSONObject(KEY_SHOE_RECT_F));
        networkResourceId = object.optString(KEY_RESOURCE_ID);
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        // With no path the frame is written as an empty object, which readJson turns back into
        // empty strings.
        if (TextUtils.isEmpty(imageFolderPath)) {
            return object;
        }
        try {
            object.put(KEY_FOLDER_PATH, imageFolderPath);
            object.put(KEY_SHOE_RECT_F, showRectF.toJson());
            object.put(KEY_RESOURCE_ID, networkResourceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public FrameInfo getData(String assetsPath) {
        if (mFrameInfo == null) {
            if (TextUtils.isEmpty(imageFolderPath)) {
                return mFrameInfo;
            }
            String nFolderPath = PathUtils.resolvePath(assetsPath, imageFolderPath);
            // An unresolved path, or a PEImageObject that rejects the file, leaves mFrameInfo
            // null, so a later call builds again.
            if (nFolderPath == null) {
                return mFrameInfo;
            }
            try {
                PEImageObject peImageObject = new PEImageObject(new File(nFolderPath).getAbsolutePath());
                peImageObject.setShowRectF(showRectF.getShowRectF());
                mFrameInfo = new FrameInfo(peImageObject, networkResourceId);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        return mFrameInfo;
    }

    @Override
    public boolean setData(FrameInfo frameInfo) {
        if (frameInfo != null) {
            PEImageObject imageObject = frameInfo.getPEImageObject();
            // The absolute media path replaces imageFolderPath, while networkResourceId is left as
            // it was.
            String path = new File(imageObject.getMediaPath()).getAbsolutePath();
            imageFolderPath = path;
            RectF rectF = imageObject.getShowRectF();
            showRectF.setShowRectF(rectF);
            return true;
        }
        return false;
    }
}
