// Stand-in (not the real engine): MGroup of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
package com.alvaza.internal.editor.modal;

/**
 * The group keeps a real member list: adders skip null and members already present, lookups search
 * depth-first through nested groups, and most other setters are empty.
 */
public class MGroup extends com.alvaza.internal.editor.modal.VisualM {
    public long m_lNativeHandle;
    /** The group's members, in layer order. */
    private final java.util.List<VisualM> children = new java.util.ArrayList<>();
    public MGroup() {
    }
    public MGroup(java.util.ArrayList<com.alvaza.internal.editor.modal.VisualM> visuals) {
        this((java.util.List<VisualM>) visuals);
    }
    public MGroup(java.util.List<com.alvaza.internal.editor.modal.VisualM> visuals) {
        if (visuals != null) {
            children.addAll(visuals);
        }
    }
    /** The first picture in the group, looking into nested groups. */
    public ImageObject firstImage() {
        for (VisualM child : children) {
            if (child instanceof ImageObject) {
                return (ImageObject) child;
            }
            if (child instanceof MGroup) {
                ImageObject image = ((MGroup) child).firstImage();
                if (image != null) {
                    return image;
                }
            }
        }
        return null;
    }
    public android.graphics.Rect getShowRect() {
        return getCropRect();
    }
    /**
     * This constructor ignores its argument and leaves the group empty.
     */
    public MGroup(com.alvaza.internal.editor.modal.SEO p0) {
    }
    /** The member with this id (the renderer names media by id), looking into nested groups when deep. */
    public VisualM getChild(int id, boolean deep) {
        for (VisualM child : children) {
            if (child.getId() == id) {
                return child;
            }
            // A nested group's own id is checked before its members are searched; with deep false,
            // only direct members are checked.
            if (deep && child instanceof MGroup) {
                VisualM found = ((MGroup) child).getChild(id, true);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
    public VisualM getChild(int id) {
        return getChild(id, true);
    }
    /** The members, in layer order. */
    public java.util.List<VisualM> getChildren() {
        return children;
    }
    public void removeMedia(com.alvaza.internal.editor.modal.VisualM child) {
        children.remove(child);
    }
    public void setChanged(boolean p0) {
    }
    public void setVisible(boolean p0) {
    }
    public void setAspect(float p0) {
    }
    public void addChild(com.alvaza.internal.editor.modal.ImageObject child) {
        if (child != null && !children.contains(child)) children.add(child);
    }
    public void setTimelineRange(int p0, int p1) {
    }
    public void addChild(com.alvaza.internal.editor.modal.MGroup child) {
        if (child != null && !children.contains(child)) children.add(child);
    }
    public void retain() {
    }
    public void ungroup() {
    }
    public void setSkipTransform(boolean p0) {
    }
    public void setAsBackground(boolean p0) {
    }
    public void addVisual(com.alvaza.internal.editor.modal.VisualM child) {
        if (child != null && !children.contains(child)) children.add(child);
    }
    public void removeVisual(com.alvaza.internal.editor.modal.VisualM child) {
        children.remove(child);
    }
    public void add(com.alvaza.internal.editor.modal.VisualM child) {
        if (child != null && !children.contains(child)) children.add(child);
    }
    public java.lang.Object get(int p0) {
        return null;
    }
    public void apply(boolean p0) {
    }
    public java.lang.Object getVisual(int p0) {
        return null;
    }
    public void setRefId(java.lang.String p0) {
    }
    public void setMultiLayer(boolean p0) {
    }
    public void setAnimated(boolean p0) {
    }
    public void setFixed(boolean p0) {
    }
    public void addImage(com.alvaza.internal.editor.modal.ImageObject child) {
        if (child != null && !children.contains(child)) children.add(child);
    }
    public java.lang.Object getRefId() {
        return null;
    }
    public void insert(com.alvaza.internal.editor.modal.ImageObject p0, java.lang.Object p1) {
    }
    public void insertImageObject(com.alvaza.internal.editor.modal.ImageObject p0, java.lang.Object p1) {
    }
}
