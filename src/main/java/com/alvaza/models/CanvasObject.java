package com.alvaza.models;

import com.alvaza.graphics.Canvas;

/**
 * The canvas a custom draw object paints on.
 */
public class CanvasObject {
    protected Canvas canvas;

    public Canvas getCanvas() {
        return canvas;
    }
}
