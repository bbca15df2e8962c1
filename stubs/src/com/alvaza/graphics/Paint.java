// Stand-in (not the real engine): Paint of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
package com.alvaza.graphics;

public class Paint {
    public void setAntiAlias(boolean p0) {
    }
    public void setColor(int p0) {
    }
}
