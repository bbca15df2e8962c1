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
    /** How the transition moves between its two visuals. */
    protected VisualM.Interpolator2 interpolator = VisualM.Interpolator2.LINER;
    @Override
    protected void readFromParcel(android.os.Parcel in) {
        super.readFromParcel(in);
    }
    public void onLoad(boolean load) {
    }
    /** Applies the clip to the editor; the stand-in renderer has nothing to set up. */
    protected boolean onApply(com.alvaza.internal.editor.EnhanceVideoEditor editor) {
        return true;
    }
    /** The picture of the source group (its first image). */
    public ImageObject getSourceVisual() {
        return sourceGroup != null ? sourceGroup.firstImage() : null;
    }
    public MGroup getSourceGroup(boolean create) {
        if (sourceGroup == null && create) {
            sourceGroup = new MGroup();
        }
        return sourceGroup;
    }
    public ImageObject getTargetVisual() {
        return targetGroup != null ? targetGroup.firstImage() : null;
    }
    public MGroup getTargetGroup(boolean create) {
        if (targetGroup == null && create) {
            targetGroup = new MGroup();
        }
        return targetGroup;
    }
}
