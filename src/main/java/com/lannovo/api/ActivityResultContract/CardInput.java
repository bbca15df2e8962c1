package com.lannovo.api.ActivityResultContract;

import com.alvaza.BaseVirtual;

/**
 * What the ID-photo screen works on: a picture's path and the photo's size in pixels.
 */
public class CardInput {
    public final String path;
    public final BaseVirtual.Size size;

    public CardInput(String path, BaseVirtual.Size size) {
        this.path = path;
        this.size = size;
    }
}
