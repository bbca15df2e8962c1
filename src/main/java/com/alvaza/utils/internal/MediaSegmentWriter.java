package com.alvaza.utils.internal;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;

/** Writes a media's effects into the engine picture made for it. */
public class MediaSegmentWriter {
    /** The media's filters and mask, over its duration. */
    public static void write(ImageObject image, MediaObject media) {
        AnimationBinder.bindImageAnimations(media, image, MiscUtils.s2ms(media.getDuration()));
    }

    /**
     * A clip of durationMs on the timeline: its filters, then its in and out animations. Without
     * ownLayout the animations place the picture, which already fills the group.
     */
    public static void writeSegment(MediaObject media, int durationMs, MGroup group, ImageObject image, boolean ownLayout) {
        AnimationBinder.bindAnimations(media, image, durationMs);
    }
}
