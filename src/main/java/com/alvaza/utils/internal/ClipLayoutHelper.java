package com.alvaza.utils.internal;

import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;

/**
 * Lays a media out in its scene: the media's clip rectangle (a part of the source) is shown in its
 * show rectangle (a part of the scene, in 0..1 of the scene rectangle).
 */
public class ClipLayoutHelper {

    public static VisualM createVisual(boolean preview, MediaObject media, Rect srcRect, Rect sceneRect, int zOrder, boolean fit) {
        return createImageObject(preview, media, srcRect, sceneRect, zOrder, fit);
    }

    /** Builds the media's image object and binds it to the media. */
    public static ImageObject createImageObject(boolean preview, MediaObject media, Rect srcRect, Rect sceneRect, int zOrder, boolean fit) {
        ImageObject image = media.getInternalObj().createImageObject();
        layout(image, media, sceneRect, zOrder);
        media.bindImageObjectInternal(image, media.getOutputAspectRatio());
        // the media's extra-draw listener now hears the frames of this image
        media.getInternalObj().updateDrawReceivers();
        return image;
    }

    /** Shows the media's clip in its show rectangle of the scene, and binds the image to the media. */
    public static void layout(ImageObject image, MediaObject media, Rect sceneRect, int zOrder) {
        Rect clip = toSourceRect(media);
        Rect show = toSceneRect(media.getShowRectF(), sceneRect);
        image.setShowRect(clip, show);
        image.setRectangles(clip, show);
        image.setZOrder(zOrder);
        media.getInternalObj().setBindImageObject(image);
    }

    /** Places an image in a group: the image keeps its own rectangles, the group takes the scene's. */
    public static MediaBinding.MediaBindingResult bindLayout(MediaObject media, MGroup group, ImageObject image, Rect srcRect, Rect sceneRect) {
        if (group != null) {
            group.setRectangles(srcRect, sceneRect);
        }
        return new MediaBinding.MediaBindingResult(media, group, image);
    }

    public static void applyHdr(ImageObject image, ImageObject source, Object config) {
        if (image != null && source != null) {
            image.setRectangles(source.getCropRect(), null);
        }
    }

    private static Rect toSourceRect(MediaObject media) {
        RectF clip = media.getClipRectF();
        int w = media.getWidthInternal(), h = media.getHeightInternal();
        if (clip == null || clip.isEmpty()) {
            return new Rect(0, 0, w, h);
        }
        // A clip within 0..1 is relative to the source size.
        if (clip.right <= 1 && clip.bottom <= 1) {
            return new Rect(Math.round(clip.left * w), Math.round(clip.top * h), Math.round(clip.right * w), Math.round(clip.bottom * h));
        }
        return new Rect(Math.round(clip.left), Math.round(clip.top), Math.round(clip.right), Math.round(clip.bottom));
    }

    private static Rect toSceneRect(RectF show, Rect sceneRect) {
        if (sceneRect == null) {
            return null;
        }
        if (show == null || show.isEmpty()) {
            return new Rect(sceneRect);
        }
        return new Rect(sceneRect.left + Math.round(show.left * sceneRect.width()),
                sceneRect.top + Math.round(show.top * sceneRect.height()),
                sceneRect.left + Math.round(show.right * sceneRect.width()),
                sceneRect.top + Math.round(show.bottom * sceneRect.height()));
    }
}
