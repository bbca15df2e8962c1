package com.lannovo.uisdk.util.helper;

import android.text.TextUtils;

import com.lannovo.uisdk.bean.model.StyleInfo;

import java.util.ArrayList;
import java.util.List;

/** The sticker styles available on this device (downloaded or made from templates), found by style id and resource id. */
public class StyleDownloadManager {
    private static final StyleDownloadManager INSTANCE = new StyleDownloadManager();
    private final List<StyleInfo> styles = new ArrayList<>();

    public static StyleDownloadManager getInstance() {
        return INSTANCE;
    }

    /** Adds the style, replacing one with the same style id. */
    public synchronized void saveStyle(StyleInfo info) {
        for (int i = 0; i < styles.size(); i++) {
            if (styles.get(i).pid == info.pid) {
                styles.set(i, info);
                return;
            }
        }
        styles.add(info);
    }

    /** The style with this id; when the resource id is given it must match too. Null when none. */
    public synchronized StyleInfo findStyle(int styleId, String resourceId) {
        for (StyleInfo info : styles) {
            if (info.pid == styleId && (TextUtils.isEmpty(resourceId) || resourceId.equals(info.resourceId))) {
                return info;
            }
        }
        return null;
    }
}
