package com.lannovo.uisdk.bean.model;

import com.lannovo.bean.DataBean;
import com.lannovo.uisdk.util.helper.StyleInfoWriter;

import java.io.File;

/** A downloaded style (text bubble or sticker) and its local folder. */
public class StyleInfo {
    /** true for a text (bubble) style, false for a sticker style. */
    public final boolean isText;
    public boolean isdownloaded;
    public String mlocalpath;
    public String code;
    public String caption;
    public int pid;
    public int index;
    public StyleInfoWriter.StyleType st;
    public String category;
    public String resourceId;
    /** The picture that shows the style in a list. */
    public String icon;

    public StyleInfo(boolean isText) {
        this.isText = isText;
    }

    /** A style from the material server: its file (also the seed of its folder) and cover. */
    public StyleInfo(boolean isText, DataBean data) {
        this(isText);
        caption = data.getFile();
        code = data.getId();
        resourceId = data.getId();
        icon = data.getCover();
        pid = caption.hashCode();
        index = pid;
        st = StyleInfoWriter.StyleType.normal;
    }

    /** The config.json of a style folder; null when the folder holds none. */
    public static String getConfigPath(String folder) {
        File config = new File(folder, "config.json");
        return config.isFile() ? config.getAbsolutePath() : null;
    }
}
