// Stand-in (not the real engine): ExImageReader of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
package com.alvaza.base.ireader;

public class ExImageReader {
    public static void native_init() {
    }
}
