package com.alvaza;

public class VirtualAudio {
    public static void getCadenceTime(java.util.List<com.alvaza.Music> p0, float p1, com.alvaza.VirtualAudio.CadenceTimeCallback p2) {
    }
    public static void addMusic(com.alvaza.Music p0, boolean p1, java.util.List<com.alvaza.internal.editor.modal.AudioObject> p2, java.util.List<com.alvaza.internal.editor.modal.AudioObject> p3, java.util.List<com.alvaza.Music> p4, java.lang.String p5) {
    }
    public static class CadenceTimeCallback {
    }
}
