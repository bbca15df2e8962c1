package com.lannovo.uisdk.bean.template;

import android.graphics.Color;

import com.lannovo.image2.PathUtils;
import com.alvaza.models.BlendParameters;
import com.alvaza.models.VisualFilterConfig;

import java.io.File;

/**
 * Helpers of the template files: folders and paths inside a template, the built-in filters and blend
 * modes kept in a template by number, and the colour that marks a group of replaceable media.
 */
public final class TemplateUtils {
    /** Blend numbers in config.json: none, screen, mask (BlendParameters' modes). */
    private static final int BLEND_NONE = 0;

    /** One colour a group, repeating after the last. */
    private static final int[] GROUP_COLORS = {
            Color.rgb(0xE5, 0x39, 0x35), Color.rgb(0x1E, 0x88, 0xE5), Color.rgb(0x43, 0xA0, 0x47),
            Color.rgb(0xFB, 0x8C, 0x00), Color.rgb(0x8E, 0x24, 0xAA), Color.rgb(0x00, 0xAC, 0xC1)};

    private TemplateUtils() {
    }

    /** The folder name inside dir, made when missing. */
    public static String mkDir(String dir, String name) {
        File folder = new File(dir, name);
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /** A file of the template: path inside the template folder basePath, unless it is absolute. */
    public static String getPath(String basePath, String path) {
        return PathUtils.getAbsolutePath(basePath, path);
    }

    /** The built-in filter kept under this number (a filter id). */
    public static VisualFilterConfig filterTypeToId(int type) {
        if (type == VisualFilterConfig.FILTER_ID_PIXELATE) {
            return new VisualFilterConfig.Pixelate();
        }
        return new VisualFilterConfig(type);
    }

    /** The number a built-in filter is kept under. */
    public static int getFilterType(VisualFilterConfig config) {
        return config.getId();
    }

    public static BlendParameters getBlend(int blendType) {
        switch (blendType) {
            case BlendParameters.MODE_SCREEN:
                return new BlendParameters.Screen();
            case BlendParameters.MODE_MASK:
                return new BlendParameters.Mask();
            default:
                return null;
        }
    }

    public static int getBlendIndex(BlendParameters parameters) {
        return parameters == null ? BLEND_NONE : parameters.getMode();
    }

    /** The colour marking group groupId (1, 2, ...). */
    public static int getGroupColor(int groupId) {
        return GROUP_COLORS[Math.floorMod(groupId - 1, GROUP_COLORS.length)];
    }
}
