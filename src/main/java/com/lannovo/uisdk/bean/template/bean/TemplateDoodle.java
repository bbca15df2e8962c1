/*
 * Connects a saved doodle image to GraffitiInfo through the BaseInfo contract. The doodle is
 * stored as a TemplateMedia holding a relative path and a display rectangle. JSON, file moves and
 * the context are passed through to that media, and getData rebuilds a GraffitiInfo under a given
 * root.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.content.Context;

import com.lannovo.image2.PathUtils;
import com.lannovo.uisdk.bean.model.GraffitiInfo;
import com.lannovo.uisdk.bean.template.BaseInfo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.caption.CaptionLiteObject;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateDoodle implements BaseInfo<GraffitiInfo> {

    public TemplateMedia media;

    /**
     * Holds the last object built by getData, which is returned again when media is null.
     */
    private GraffitiInfo mGraffitiInfo;
    private static final String KEY_MEDIA = "media";

    @Override
    public boolean moveFile(String oldRootPath, String rootPath, String relativePath) {
        if (media != null) {
            return media.moveFile(oldRootPath, rootPath, relativePath);
        }
        return false;
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }

        // A media entry that fails to read is dropped, but readJson still returns true, so the
        // doodle itself counts as read.
        media = new TemplateMedia();
        if (!media.readJson(jsonObject.optJSONObject(KEY_MEDIA))) {
            media = null;
        }
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {

            if (media != null)
                jsonObject.put(KEY_MEDIA, media.toJson());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public void setContent(Context context) {
        if (media != null)
            media.setContext(context);
    }

    @Override
    public GraffitiInfo getData(String rootPath) {
        if (media != null) {
            // Each call builds a fresh GraffitiInfo from rootPath joined with the stored relative
            // path, then copies media's display rectangle onto its lite object.
            String path = PathUtils.joinPath(rootPath, media.path);
            mGraffitiInfo = new GraffitiInfo();
            mGraffitiInfo.setPath(path);
            mGraffitiInfo.createObject();
            CaptionLiteObject liteObject = mGraffitiInfo.getLiteObject();
            liteObject.setShowRectF(media.showRectF.getShowRectF());
        }
        return mGraffitiInfo;
    }

    @Override
    public boolean setData(GraffitiInfo data) {
        if (data == null) {
            return false;
        }

        try {
            // PEImageObject is built before media is replaced, so an InvalidArgumentException
            // returns false and leaves the old media untouched.
            PEImageObject imageObject = new PEImageObject(data.getPath());
            media = new TemplateMedia();
            media.setData(imageObject);
            CaptionLiteObject liteObject = data.getLiteObject();
            if (liteObject != null) {
                media.showRectF.setShowRectF(liteObject.getShowRectF());
            }

        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


}
