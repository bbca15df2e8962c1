package com.alvaza.models.theme;

import android.graphics.Matrix;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the MV themes unpacked so far, keyed by their folder; also lends a scratch matrix for
 * theme animation key frames.
 */
public class MVManager {
    public static int minTop;
    public static int minLeft;
    private static final MVManager instance = new MVManager();
    public final Matrix matrix = new Matrix();
    private final Map<String, ThemeInfo> themes = new HashMap<>();

    public static MVManager getInstance() {
        return instance;
    }

    /** Binds the info of an unpacked theme folder to its theme. */
    public synchronized void register(ThemeInfo info, Theme theme, String dir) {
        info.setFolder(dir);
        if (theme.getName() == null && dir != null) {
            theme.setName(new File(dir).getName());
        }
        theme.setInfo(info);
        register(info, dir);
    }

    public synchronized void register(ThemeInfo info, String key) {
        themes.put(key, info);
    }

    public synchronized ThemeInfo get(String key) {
        return themes.get(key);
    }
}
