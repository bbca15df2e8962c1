package com.alvaza.utils.internal;

import android.content.Context;
import android.graphics.Rect;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.models.MediaObject;

import java.util.Collections;

public class MediaBinder {
    /**
     * Makes the engine picture show the media: its clip in its show rectangle of sceneRect, with
     * its filters, bound to the media.
     */
    public static void bind(Context context, ImageObject image, MediaObject media, boolean fast, Rect srcRect, Rect sceneRect,
                            boolean fit, boolean preview) {
        ClipLayoutHelper.layout(image, media, sceneRect, 0);
        FileCacheManager.apply(media, media.getOutputAspectRatio(), Collections.singletonList(image));
    }
}
