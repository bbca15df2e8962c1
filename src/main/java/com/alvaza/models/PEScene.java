/*
 * Holds one image layer and a background, and mirrors each background change into an ExtScene,
 * which getInternal exposes. Setting a colour clears the picture background, so getBackground
 * returns null while the colour lives only in the internal scene, read back through
 * getBackgroundColor.
 */
package com.alvaza.models;

import com.alvaza.models.internal.ExtScene;

/**
 * A still-image scene: one image layer over a background (an image, or a colour).
 */
public class PEScene {
    private final ExtScene internal = new ExtScene();
    private PEImageObject image;
    private PEImageObject background;

    public PEScene() {
    }

    public PEScene(PEImageObject image) {
        this.image = image;
    }

    public PEImageObject getPEImageObject() {
        return image;
    }

    public PEScene setPEImage(PEImageObject image) {
        this.image = image;
        return this;
    }

    public PEImageObject getBackground() {
        return background;
    }

    public int getBackgroundColor() {
        return internal.getBgColor();
    }

    public PEScene setBackground(PEImageObject background) {
        this.background = background;
        // A null background passes null to the internal scene instead of calling getInternal on
        // it.
        internal.setBackground(background != null ? background.getInternal() : null);
        return this;
    }

    public PEScene setBackground(int color) {
        background = null;
        internal.setBackground(color);
        return this;
    }

    public ExtScene getInternal() {
        return internal;
    }
}
