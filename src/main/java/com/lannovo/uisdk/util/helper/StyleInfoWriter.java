package com.lannovo.uisdk.util.helper;

import com.alvaza.base.lib.utils.FileUtils;
import com.lannovo.uisdk.bean.model.StyleInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/** Writes a style's config.json, the file a style folder is recognised by. */
public class StyleInfoWriter {
    /** The size (pixels) of the preview the styles are placed on. */
    private static int previewWidth;
    private static int previewHeight;

    public static void setSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    /** normal: a style downloaded from the server; special: one made from a template's folder. */
    public enum StyleType {
        normal, special
    }

    /** Writes the style's config.json into its folder. */
    public static boolean write(File folder, StyleInfo info) {
        return writeConfig(new File(folder, "config.json"), info);
    }

    public static boolean writeConfig(File file, StyleInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put("pid", info.pid);
            json.put("index", info.index);
            json.put("code", info.code);
            json.put("caption", info.caption);
            json.put("type", info.st == null ? StyleType.normal.name() : info.st.name());
            json.put("category", info.category);
            json.put("resourceId", info.resourceId);
        } catch (JSONException e) {
            return false;
        }
        return FileUtils.writeText2File(json.toString(), file);
    }
}
