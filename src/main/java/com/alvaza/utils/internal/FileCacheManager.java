package com.alvaza.utils.internal;

public class FileCacheManager {
    public static java.lang.String getCacheRoot() {
        return null;
    }
    public static boolean isCacheValid(java.lang.String p0, long p1) {
        return false;
    }
    public static void markCacheDone(java.lang.String p0) {
    }
    public static void init(android.content.Context p0, java.lang.String p1, java.io.File p2, boolean p3) {
    }
    public static com.alvaza.internal.editor.utils.EditorUtils.TextProvider getTempDir() {
        return null;
    }
    public static java.lang.String getDataDir() {
        return null;
    }
    public static void clearCache() {
    }
    public static boolean isPathOpSupported() {
        return false;
    }
    public static float getMediaInfo(java.lang.String p0, com.alvaza.models.VideoConfig p1, boolean p2) {
        return 0;
    }
    public static float getMediaObjectOutSize(java.util.List<com.alvaza.models.Scene> p0, float p1, com.alvaza.BaseVirtual.Size p2, boolean p3) {
        return 0;
    }
    public static void applyAspectRatio(float p0, boolean p1, com.alvaza.BaseVirtual.Size p2) {
    }
    public static boolean fixSize(com.alvaza.BaseVirtual.Size p0, boolean p1) {
        return false;
    }
    public static void cacheSegment(com.alvaza.models.MediaObject p0, com.alvaza.internal.editor.modal.MGroup p1) {
    }
    public static boolean isSuccess(int p0) {
        return false;
    }
    public static void applyAspect(float p0, boolean p1, com.alvaza.BaseVirtual.Size p2) {
    }
    public static boolean checkSize(com.alvaza.BaseVirtual.Size p0, boolean p1) {
        return false;
    }
    public static void addMediaEffects(com.alvaza.models.MediaObject p0, float p1, com.alvaza.internal.editor.modal.ImageObject p2, java.util.ArrayList<com.alvaza.internal.editor.modal.VisualM.EffectParams> p3) {
    }
    public static void cacheImages(com.alvaza.models.MediaObject p0, float p1, java.util.List<com.alvaza.internal.editor.modal.ImageObject> p2) {
    }
    public static void apply(com.alvaza.models.MediaObject p0, java.lang.Object p1, java.util.List<com.alvaza.internal.editor.modal.ImageObject> p2) {
    }
    public static void prepareWatermark(java.lang.Object p0, java.lang.Object p1) {
    }
    public static void saveView(java.lang.Object p0, java.lang.Object p1) {
    }
}
