// Stand-in (not the real engine): RecordMediaPlayer of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
package com.alvaza.recorder;

public class RecordMediaPlayer {
    public static void native_init() {
    }
}
