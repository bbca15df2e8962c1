// Stand-in (not the real engine): the GL texture classes of the native GL layer below com.alvaza. No GL context
// exists here: a texture is an id and its settings, nothing is uploaded.
package com.alvaza.gles;

public abstract class BasicTexture {
    private static int nextId = 1;
    protected int id;
    protected int width, height;
    private boolean opaque = true;
    private boolean flipVertically = true;
    private boolean recycled;

    protected BasicTexture(int id, int width, int height) {
        this.id = id != 0 ? id : nextId++;
        this.width = width;
        this.height = height;
    }

    public int getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
    }

    public boolean isOpaque() {
        return opaque;
    }

    public void setFlipperVertically(boolean flip) {
        flipVertically = flip;
    }

    public boolean isFlippedVertically() {
        return flipVertically;
    }

    public void recycle() {
        recycled = true;
    }

    public boolean isRecycled() {
        return recycled;
    }
}
