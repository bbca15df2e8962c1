package com.lannovo.uisdk.util.manager;

import com.lannovo.uisdk.bean.model.StyleInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The text (bubble) styles available to the text panel, including those registered by templates. */
public class TextStyleManager {
    private static final TextStyleManager INSTANCE = new TextStyleManager();
    private final List<StyleInfo> styles = new ArrayList<>();

    public static TextStyleManager getInstance() {
        return INSTANCE;
    }

    /** Adds the style, replacing one with the same style id. */
    public synchronized void addStyle(StyleInfo info) {
        for (int i = 0; i < styles.size(); i++) {
            if (styles.get(i).pid == info.pid) {
                styles.set(i, info);
                return;
            }
        }
        styles.add(info);
    }

    public void add(StyleInfo info) {
        addStyle(info);
    }

    /** The folder of the sample style kept on the device. */
    public String getDefaultPath() {
        return new File(com.lannovo.image2.PathUtils.getFontResourceDir(), "text_sample").getAbsolutePath();
    }

    /** The style shows from the local sample folder, without a download. */
    public void applyDefault(StyleInfo info, String path) {
        info.isdownloaded = true;
        info.mlocalpath = path;
    }

    /** The sample style ("text_sample") goes first. */
    public synchronized void addDefault(StyleInfo info) {
        styles.remove(getStyle(info.pid));
        styles.add(0, info);
    }

    public synchronized StyleInfo getStyle(int pid) {
        for (StyleInfo info : styles) {
            if (info.pid == pid) return info;
        }
        return null;
    }
}
