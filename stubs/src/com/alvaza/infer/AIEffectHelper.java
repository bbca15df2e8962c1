// Stand-in (not the real engine): reads a face sticker package for the native AI effect library.
package com.alvaza.infer;

import com.alvaza.infer.bean.Sticker;

import java.io.File;

public class AIEffectHelper {
    /** A sticker for an unpacked sticker folder, or null when there is none. */
    public static Sticker parse(String dataPath) {
        return dataPath != null && new File(dataPath).exists() ? new Sticker(dataPath) : null;
    }
}
