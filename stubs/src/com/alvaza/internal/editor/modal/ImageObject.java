// Stand-in (not the real engine): ImageObject of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
package com.alvaza.internal.editor.modal;

/**
 * Most setters here have empty bodies and most getters return fixed values; only path, mode,
 * opacity, matrix, colour and position are kept, with mode and opacity going into the Media
 * property bag under keys 20 and 21.
 */
public class ImageObject extends com.alvaza.internal.editor.modal.VisualM {
    public boolean loading;
    public com.alvaza.internal.editor.modal.ChangeFlags state = new com.alvaza.internal.editor.modal.ChangeFlags();
    public ImageObject() {
    }
    /**
     * Width and height are ignored, so getWidth and getHeight stay 0 for an object built this way.
     */
    public ImageObject(java.lang.String path, int duration, int width, int height) {
        setMediaPath(path);
        setMediaDuration(duration);
    }
    public ImageObject(int p0, byte[] p1, int p2, int p3) {
    }
    public ImageObject(int p0, int p1, int p2) {
    }
    public ImageObject(int p0) {
    }
    public ImageObject(java.lang.String p0, int p1, java.lang.Object p2, java.lang.Object p3) {
    }
    public ImageObject(int p0, java.lang.Object p1, java.lang.Object p2, java.lang.Object p3) {
    }
    public ImageObject(java.lang.Object p0, int p1, java.lang.Object p2, java.lang.Object p3) {
    }
    public void setFrameCount(int p0) {
    }
    public ImageObject setMode(int mode) {
        native_setData(20, mode);
        return this;
    }
    public boolean setTrimRange(int p0, int p1) {
        return false;
    }
    public void setSourceRange(int p0, int p1) {
    }
    public void setClipRect(android.graphics.Rect p0, android.graphics.Rect p1) {
    }
    public void setKeyFrameTimes(int p0, int p1) {
    }
    public void setRect(android.graphics.Rect p0, java.lang.Object p1) {
    }
    public void addFrame(long p0, java.lang.String p1) {
    }
    public void setMediaDuration(int p0) {
    }
    public void setRects(android.graphics.Rect p0, android.graphics.Rect p1) {
    }
    public void setAnimated(boolean p0) {
    }
    public void setEffectCount(int p0) {
    }
    public int getAnimIndex() {
        return 0;
    }
    public int getAnimCount() {
        return 0;
    }
    public void setFormat(int p0) {
    }
    public void setFlagThree(boolean p0) {
    }
    public void setHash(int p0) {
    }
    public void setParamList(java.util.List<com.alvaza.internal.editor.modal.VisualM.EffectParams> p0) {
    }
    public void setMainMediaEnabled(boolean p0) {
    }
    /**
     * Succeeds only when the path names an existing file, but the path is stored even when it does
     * not.
     */
    public boolean loadFromPath(int index, long timeline, java.lang.String path) {
        setMediaPath(path);
        return path != null && new java.io.File(path).exists();
    }
    /** The native editor's own placeholder media; the stand-in editor holds none. */
    public boolean loadFromEditor(int index, long timeline, android.content.Context context) {
        return false;
    }
    public void setIntParam(int p0, int p1) {
    }
    public void setSharedSource(boolean p0) {
    }
    public void setShowRect(android.graphics.Rect p0, android.graphics.Rect p1) {
    }
    public void setZOrder(int p0) {
    }
    public void setPrepared(boolean p0) {
    }
    public void setLayerType(int p0) {
    }
    public java.lang.String getSourcePath() {
        return null;
    }
    public int getStartPos() {
        return 0;
    }
    public int getEndPos() {
        return 0;
    }
    public int getStartOffset() {
        return 0;
    }
    public int getEndOffset() {
        return 0;
    }
    public int getRotation() {
        return 0;
    }
    public void setFrameRect(android.graphics.Rect p0, android.graphics.Rect p1) {
    }
    public void setKind(int p0) {
    }
    public void setRepeatFlags(boolean p0, boolean p1) {
    }
    public void setPlayFlags(boolean p0, boolean p1) {
    }
    public void setVisible(boolean p0) {
    }
    public long computeStamp(int p0) {
        return 0;
    }
    public void setBoldFlag(long p0) {
    }
    public void clearBoldFlag(long p0) {
    }
    public void attachEditor(int p0, int p1, com.alvaza.internal.editor.EnhanceVideoEditor p2) {
    }
    public java.lang.Object encodeRect(android.graphics.RectF p0) {
        return null;
    }
    public boolean addMediaFilePath(long p0, java.lang.String p1) {
        return false;
    }
    public void markDirty() {
    }
    public boolean isBoldFlag(long p0) {
        return false;
    }
    public void setIntrinsicSize(int p0, int p1) {
    }
    public void setEnableRepeat(boolean p0) {
    }
    public void setBackgroundVisible(java.lang.Object p0) {
    }
    public void setSpeed(java.lang.Object p0) {
    }
    public void setShowAngle(int p0) {
    }
    public ImageObject setOpacity(float opacity) {
        // The float is stored as its raw bit pattern, so reading key 21 back with
        // native_getInteger gives those bits, not the opacity.
        native_setData(21, Float.floatToIntBits(opacity));
        return this;
    }
    private final android.graphics.Matrix matrix = new android.graphics.Matrix();
    public void setMatrix(android.graphics.Matrix m) {
        matrix.set(m);
    }
    public android.graphics.Matrix getMatrix() {
        return matrix;
    }
    private int color;
    /** A solid colour source (the scene background). */
    public ImageObject setColor(int color) {
        this.color = color;
        return this;
    }
    public int getColor() {
        return color;
    }
    private final android.graphics.Point position = new android.graphics.Point();
    /** Where the picture is placed in its rectangle during a move animation. */
    public void setPosition(int x, int y) {
        position.set(x, y);
    }
    public android.graphics.Point getPosition() {
        return position;
    }
}
