// Stand-in (not the real engine): Path of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
package com.alvaza.graphics;

public class Path {
    public int nativePtr;
}
