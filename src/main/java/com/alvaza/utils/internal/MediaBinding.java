/*
 * Holds the media, group and image that ClipLayoutHelper.bindLayout returns after giving the group
 * the scene rectangles; all three are fixed once the result is built.
 */
package com.alvaza.utils.internal;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.MediaObject;

/**
 * The outcome of placing a media's image in its group.
 */
public class MediaBinding {
    public static class MediaBindingResult {
        private final MediaObject media;
        private final MGroup group;
        private final ImageObject image;

        public MediaBindingResult(MediaObject media, MGroup group, ImageObject image) {
            this.media = media;
            this.group = group;
            this.image = image;
        }

        public ImageObject getBoundImage() {
            return image;
        }

        public MGroup getGroup() {
            return group;
        }

        /**
         * The group plays no part here, so a result with a null group still counts as bound when
         * both media and image are set.
         */
        public boolean isBound() {
            return media != null && image != null;
        }
    }
}
