package com.lannovo.uisdk.ui.home.erase;

import com.alvaza.models.PEImageObject;

import java.util.List;

/**
 * One step of the erase screen: the picture after it and the marks that made it.
 */
public class EraseStep {
    private final PEImageObject image;
    private final List<Object> marks;

    public EraseStep(PEImageObject image, List<Object> marks) {
        this.image = image;
        this.marks = marks;
    }

    public PEImageObject get() {
        return image;
    }

    public List<Object> getMarks() {
        return marks;
    }
}
