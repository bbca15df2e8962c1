package com.lannovo.uisdk.export;

import com.lannovo.uisdk.bean.model.CollageInfo;
import com.alvaza.VirtualImage;
import com.alvaza.models.PEImageObject;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Puts the edit's watermark over the picture, as an overlay of the scene: one a scene.
 */
public class DataManager {
    private static final Map<VirtualImage, PEImageObject> WATERMARKS = new WeakHashMap<>();

    /** The watermark's picture (at its alpha and place) becomes the scene's watermark. */
    public static void updateWatermark(VirtualImage image, CollageInfo watermark) {
        PEImageObject object = watermark.getImageObject();
        PEImageObject old = WATERMARKS.put(image, object);
        if (old != null && old != object) {
            image.deleteOverLayMediaObject(old);
        }
        image.addOverLayMediaObject(object);
    }

    public static void removeWatermark(VirtualImage image) {
        PEImageObject old = WATERMARKS.remove(image);
        if (old != null) {
            image.deleteOverLayMediaObject(old);
        }
    }
}
