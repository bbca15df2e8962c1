// Stand-in (not the real engine): MaskFilter of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
package com.alvaza.graphics;

public class MaskFilter {
    public long nativePtr;
}
