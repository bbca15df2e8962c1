// Stand-in (not the real engine): a render-target texture of the native GL layer (see BasicTexture).
package com.alvaza.gles;

public class RawTexture extends BasicTexture {
    public RawTexture(int width, int height, boolean opaque) {
        super(0, width, height);
        setOpaque(opaque);
    }
}
