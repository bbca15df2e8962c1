package com.alvaza.utils.internal;

public class FragmentBuilder {
    public void apply(java.util.List<com.alvaza.models.internal.AEFragmentTimeLine> p0) {
    }
    public void dispatch(java.util.List<com.alvaza.models.internal.AEFragmentTimeLine> p0) {
    }
    public void setZishuo(boolean p0) {
    }
    public void prepare(android.content.Context p0, java.util.List<com.alvaza.models.internal.AEFragmentTimeLine> p1, int p2, boolean p3, com.alvaza.BaseVirtual.Size p4) {
    }
    public boolean useExtendedEnd() {
        return false;
    }
}
