// Stand-in (not the real engine): ClipData2 of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
package com.alvaza.internal.editor.modal;

public class ClipData2 extends com.alvaza.internal.editor.modal.T {
    public java.lang.Object owner;
    private MGroup sourceGroup, targetGroup;
    public ClipData2() {
    }
    public ClipData2(com.alvaza.internal.editor.modal.MGroup source, com.alvaza.internal.editor.modal.MGroup target) {
        setGroups(source, target);
    }
    /** The clip's own visual: its source group. */
    public VisualM getVisual() {
        return sourceGroup;
    }
    public void release() {
    }
    public java.lang.Object getNativeValue() {
        return null;
    }
    public void setTrackIndex(int p0) {
    }
    public void setGroups(com.alvaza.internal.editor.modal.MGroup source, com.alvaza.internal.editor.modal.MGroup target) {
        sourceGroup = source;
        targetGroup = target;
    }
    public void initGroups(com.alvaza.internal.editor.modal.MGroup source, com.alvaza.internal.editor.modal.MGroup target) {
        setGroups(source, target);
    }
    public void addFlags(long p0) {
    }
    public void removeFlags(long p0) {
    }
    public void native_setData(int p0, java.lang.Object p1) {
    }
    public byte[] native_getByteArray(int p0) {
        return null;
    }
    public void native_setData(int p0, byte[] p1) {
    }
    public void prepare(int p0, int p1, com.alvaza.internal.editor.EnhanceVideoEditor p2) {
    }
    public int getWidth() {
        return 0;
    }
    public int getHeight() {
        return 0;
    }
    public void setClipRect(android.graphics.Rect p0, java.lang.Object p1) {
    }
    public void native_setData(int p0, long p1) {
    }
    public void readFromParcel(android.os.Parcel p0) {
    }
    public void onLoad(boolean p0) {
    }
    public boolean onApply(com.alvaza.internal.editor.EnhanceVideoEditor p0) {
        return false;
    }
    public java.lang.Object getSourceVisual() {
        return null;
    }
    public java.lang.Object getSourceGroup(boolean p0) {
        return null;
    }
    public java.lang.Object getTargetVisual() {
        return null;
    }
    public java.lang.Object getTargetGroup(boolean p0) {
        return null;
    }
}
