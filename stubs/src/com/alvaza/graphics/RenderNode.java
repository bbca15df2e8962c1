// Stand-in (not the real engine): RenderNode of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
package com.alvaza.graphics;

public class RenderNode {
    public static com.alvaza.graphics.RenderNode createRootNode() {
        return null;
    }
    public void destroy() {
    }
    public com.alvaza.graphics.Canvas start(int p0, int p1) {
        return null;
    }
    public void end(com.alvaza.graphics.Canvas p0) {
    }
}
