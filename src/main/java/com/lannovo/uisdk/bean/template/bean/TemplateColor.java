/*
 * Keeps one packed ARGB colour, black until it is read or set, and writes it to config.json as
 * four 0..255 channels; getData ignores the folder, since a colour has no files.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.graphics.Color;

import com.lannovo.uisdk.bean.template.BaseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A colour of a template (a plain background), kept as its red, green, blue and alpha (0..255).
 */
public class TemplateColor implements BaseInfo<Integer> {
    private static final String KEY_R = "r";
    private static final String KEY_G = "g";
    private static final String KEY_B = "b";
    private static final String KEY_A = "a";

    private int color = Color.BLACK;

    @Override
    public boolean moveFile(String oldFolder, String newFolder, String relativePath) {
        // a colour has no files
        return true;
    }

    @Override
    public boolean readJson(JSONObject json) {
        if (json == null) {
            return false;
        }
        // Alpha defaults to 255 and each missing colour channel to 0, so {"r":255} reads as opaque
        // red, 0xFFFF0000.
        color = Color.argb(json.optInt(KEY_A, 255), json.optInt(KEY_R), json.optInt(KEY_G), json.optInt(KEY_B));
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Color.red and the others unpack the int, so opaque red writes r 255, g 0, b 0 and a
            // 255.
            json.put(KEY_R, Color.red(color));
            json.put(KEY_G, Color.green(color));
            json.put(KEY_B, Color.blue(color));
            json.put(KEY_A, Color.alpha(color));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public Integer getData(String basePath) {
        return color;
    }

    @Override
    public boolean setData(Integer data) {
        // A null colour is refused, and the kept colour stays as it was.
        if (data == null) {
            return false;
        }
        color = data;
        return true;
    }
}
