// Stand-in (not the real engine): a texture made elsewhere (camera or decoder) of the native GL layer (see BasicTexture).
package com.alvaza.gles;

public class ExtTexture extends BasicTexture {
    private final int target;

    public ExtTexture(GLES20Canvas canvas, int target, int textureId) {
        super(textureId, 0, 0);
        this.target = target;
    }

    public int getTarget() {
        return target;
    }
}
