package com.alvaza.utils.internal;

import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.List;

/** Makes and updates the segments of lite captions animated the older way (not by an animation list). */
public interface SegmentBinder {
    /** Applies the lite's settings to its segments again; with autoAdd the player redraws them. */
    void applyBinding(CaptionLiteObject lite, List<SEO> seos, boolean autoAdd);

    List<SEO> createSegments(CaptionLiteObject lite);
}
