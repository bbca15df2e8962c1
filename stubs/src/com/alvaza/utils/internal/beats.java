// Stand-in (not the real engine): beats of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
package com.alvaza.utils.internal;

public class beats {
    public int GetBeatsCount(java.lang.String p0) {
        return 0;
    }
    public void GetBeatsTime(float[] p0, int p1) {
    }
}
