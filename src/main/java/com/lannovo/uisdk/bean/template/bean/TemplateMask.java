/*
 * Keeps a template's mask as a MaskObject and moves it between config.json and the editor.
 * readJson builds the mask from the keys, using defaults for missing ones, and toJson writes it
 * back. getData hands the editor a new object whose picture path is resolved against the template
 * folder, and setData keeps a new object made from the editor's. moveFile copies the picture into
 * a new template and rewrites the kept path to a relative one, which a later toJson then writes.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.text.TextUtils;

import com.lannovo.uisdk.bean.template.BaseInfo;
import com.lannovo.uisdk.bean.template.TemplateUtils;
import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MaskObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The mask of a template's picture (MaskObject): its shape and place, and its mask picture, which is
 * kept in the template folder (relative path) once the template is made.
 */
public class TemplateMask implements BaseInfo<MaskObject> {
    private static final String KEY_ID = "maskId";
    private static final String KEY_NAME = "name";
    private static final String KEY_INVERT = "invert";
    private static final String KEY_ANGLE = "angle";
    private static final String KEY_CORNER = "cornerRadius";
    private static final String KEY_FEATHER = "feather";
    private static final String KEY_DISF = "disf";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_CENTER_X = "centerX";
    private static final String KEY_CENTER_Y = "centerY";
    private static final String KEY_EDGE_SIZE = "edgeSize";
    private static final String KEY_EDGE_COLOR = "edgeColor";
    private static final String KEY_GRAY = "grayMedia";
    private static final String KEY_MEDIA = "mediaPath";

    private MaskObject mask;

    @Override
    public boolean moveFile(String oldFolder, String newFolder, String relativePath) {
        // No mask, or a mask with no picture, means nothing to copy, and that counts as success.
        if (mask == null || TextUtils.isEmpty(mask.getMediaPath())) {
            return true;
        }
        // The kept path is resolved against oldFolder through TemplateUtils.getPath.
        File src = new File(TemplateUtils.getPath(oldFolder, mask.getMediaPath()));
        if (!src.isFile()) {
            return false;
        }
        // A missing source or a failed copy returns false before the path is touched, so the mask
        // still points at the old file.
        if (!FileUtils.syncCopyFile(src, new File(newFolder, src.getName()), null)) {
            return false;
        }
        // For relativePath "mask" and a file m.png, the kept path becomes mask/m.png, joined with
        // the platform separator.
        mask.setMediaPath(relativePath + File.separator + src.getName());
        return true;
    }

    @Override
    public boolean readJson(JSONObject json) {
        if (json == null) {
            // A missing object clears the mask, so getData then returns null and toJson writes an
            // empty object.
            mask = null;
            return false;
        }
        mask = new MaskObject();
        mask.setMaskId(json.optInt(KEY_ID));
        mask.setName(json.optString(KEY_NAME));
        mask.setInvert(json.optBoolean(KEY_INVERT));
        mask.setAngle((float) json.optDouble(KEY_ANGLE, 0));
        mask.setCornerRadius((float) json.optDouble(KEY_CORNER, 0));
        mask.setFeather((float) json.optDouble(KEY_FEATHER, 0));
        mask.setDisf((float) json.optDouble(KEY_DISF, 0));
        // When its key is absent, the size defaults to 1 by 1 and every other number to 0.
        mask.setSize(new BaseVirtual.SizeF((float) json.optDouble(KEY_WIDTH, 1), (float) json.optDouble(KEY_HEIGHT, 1)));
        mask.setCenter((float) json.optDouble(KEY_CENTER_X, 0), (float) json.optDouble(KEY_CENTER_Y, 0));
        mask.setEdgeSize((float) json.optDouble(KEY_EDGE_SIZE, 0));
        mask.setEdgeColor(json.optInt(KEY_EDGE_COLOR));
        mask.setGrayMedia(json.optBoolean(KEY_GRAY));
        String media = json.optString(KEY_MEDIA);
        // optString gives an empty string for a missing key, and that is stored as null, so the
        // mask has no picture.
        mask.setMediaPath(TextUtils.isEmpty(media) ? null : media);
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        if (mask == null) {
            return json;
        }
        try {
            json.put(KEY_ID, mask.getMaskId());
            json.put(KEY_NAME, mask.getName());
            json.put(KEY_INVERT, mask.isInvert());
            json.put(KEY_ANGLE, mask.getAngle());
            json.put(KEY_CORNER, mask.getCornerRadius());
            json.put(KEY_FEATHER, mask.getFeather());
            json.put(KEY_DISF, mask.getDisf());
            json.put(KEY_WIDTH, mask.getSize().getWidth());
            json.put(KEY_HEIGHT, mask.getSize().getHeight());
            json.put(KEY_CENTER_X, mask.getCenter().x);
            json.put(KEY_CENTER_Y, mask.getCenter().y);
            json.put(KEY_EDGE_SIZE, mask.getEdgeSize());
            json.put(KEY_EDGE_COLOR, mask.getEdgeColor());
            json.put(KEY_GRAY, mask.isGrayMedia());
            // org.json drops a key put with null, so a mask without a picture has no mediaPath key
            // in the output.
            json.put(KEY_MEDIA, mask.getMediaPath());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** The mask, its picture found in the template folder dir; null when the template has none. */
    @Override
    public MaskObject getData(String dir) {
        if (mask == null) {
            return null;
        }
        // The path is resolved on a new object, so the kept mask keeps its template-relative path
        // for later writes.
        MaskObject copy = new MaskObject(mask);
        if (!TextUtils.isEmpty(mask.getMediaPath())) {
            copy.setMediaPath(TemplateUtils.getPath(dir, mask.getMediaPath()));
        }
        return copy;
    }

    @Override
    public boolean setData(MaskObject data) {
        if (data == null) {
            return false;
        }
        // Keeps a new MaskObject made from the editor's mask rather than holding that object
        // itself.
        mask = new MaskObject(data);
        return true;
    }
}
