package com.lannovo.uisdk.util.helper;

import android.graphics.Bitmap;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.VisualFilterConfig;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.PipBgParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Backgrounds of picture-in-picture layers: a blurred picture or a plain color behind the layer.
 * The background object carries a PipBgParam tag (its path, or empty with its color), which the
 * template export reads back.
 */
public class PipBackgroundUtils {
    /** The engine's blur filter; its default value is the blur intensity. */
    public static final int FILTER_BLUR = 65548;

    /** Puts a blur of the given intensity first in the object's filters (replacing an earlier blur). */
    public static void applyBlur(PEImageObject object, float intensity) {
        List<VisualFilterConfig> list = new ArrayList<>();
        List<VisualFilterConfig> old = object.getFilterList();
        if (old != null) {
            for (VisualFilterConfig config : old) {
                if (config.getId() != FILTER_BLUR) list.add(config);
            }
        }
        list.add(0, new VisualFilterConfig(FILTER_BLUR).setDefaultValue(intensity));
        try {
            object.changeFilterList(list);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /** Marks the layer's picture with the segmentation type (0 for none) so that its subject is cut out over the background. */
    public static void applySegment(CollageInfo collageInfo, int segmentType) {
        ImageObHelper.getImageOb(collageInfo.getImageObject()).setSegment(segmentType);
    }

    /** What is behind the layer's picture: 0 nothing, 1 a background (canvas), 2 a sky. */
    public static void setBackgroundType(CollageInfo collageInfo, int type) {
        ImageObHelper.getImageOb(collageInfo.getImageObject()).setBackgroundType(type);
    }

    /** The picture at path, blurred, becomes the layer's background. */
    public static void setBlurBackground(CollageInfo collageInfo, float intensity, String path) {
        try {
            PEImageObject bg = new PEImageObject(path);
            bg.setTag(new PipBgParam(path, 0));
            applyBlur(bg, intensity);
            collageInfo.setBG(bg);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /** A plain picture of the color becomes the layer's background. */
    public static void setColorBackground(CollageInfo collageInfo, Integer color) {
        int value = color == null ? 0 : color;
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(value);
        try {
            PEImageObject bg = new PEImageObject(bitmap);
            bg.setTag(new PipBgParam("", value));
            collageInfo.setBG(bg);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }
}
