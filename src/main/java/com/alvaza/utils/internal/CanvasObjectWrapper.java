package com.alvaza.utils.internal;

import com.alvaza.graphics.Canvas;
import com.alvaza.models.CanvasObject;

/**
 * A canvas object that is re-pointed at the current frame's canvas before each draw.
 */
public class CanvasObjectWrapper extends CanvasObject {
    public CanvasObjectWrapper() {
    }

    public CanvasObjectWrapper(Canvas canvas) {
        this.canvas = canvas;
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }
}
