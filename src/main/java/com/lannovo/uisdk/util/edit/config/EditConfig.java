package com.lannovo.uisdk.util.edit.config;

import com.alvaza.models.PEImageObject;

/**
 * The editor's edit configuration (FragmentProvider.getConfig): the preview's background follows
 * the edit's whole-image state (ExtImageInfo), redrawn when a panel puts a background on it or
 * takes it off.
 */
public class EditConfig {
    private final Runnable redraw;

    public EditConfig(Runnable redraw) {
        this.redraw = redraw;
    }

    /**
     * Shows the background that the panel has just set on the edit; blur tells that it is the
     * picture's own blur, whose level its filters carry.
     */
    public void applyBackground(PEImageObject background, boolean blur) {
        redraw.run();
    }

    /** Shows the preview without the background the panel was showing. */
    public void clearBackground() {
        redraw.run();
    }
}
