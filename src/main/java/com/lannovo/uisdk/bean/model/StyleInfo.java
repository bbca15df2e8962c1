package com.lannovo.uisdk.bean.model;

import com.lannovo.uisdk.util.helper.StyleInfoWriter;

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

    public StyleInfo(boolean isText) {
        this.isText = isText;
    }
}
