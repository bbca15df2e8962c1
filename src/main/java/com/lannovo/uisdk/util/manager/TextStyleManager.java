package com.lannovo.uisdk.util.manager;

import com.lannovo.uisdk.bean.model.StyleInfo;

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

    public synchronized StyleInfo getStyle(int pid) {
        for (StyleInfo info : styles) {
            if (info.pid == pid) return info;
        }
        return null;
    }
}
