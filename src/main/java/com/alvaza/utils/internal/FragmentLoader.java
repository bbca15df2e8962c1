package com.alvaza.utils.internal;

public class FragmentLoader {
    private boolean mUseAllScene;
    public void saveFragments(java.util.List<com.alvaza.models.internal.AEFragmentTimeLine> p0) {
    }
    public void release(java.util.List<com.alvaza.models.internal.AEFragmentTimeLine> p0) {
    }
    public int getFrameRate() {
        return 0;
    }
    /**
     * Loads the AE fragment of MV p1. False means it comes later through p3; true means there is
     * none to wait for. No MV resource pack is held here, so no MV fragment is loaded.
     */
    public boolean loadFragments(android.content.Context p0, int p1, java.util.List<com.alvaza.models.Scene> p2, com.alvaza.utils.internal.FragmentLoader.AELoadCallback p3) {
        return true;
    }
    public void restoreFragments(java.util.List<com.alvaza.models.internal.AEFragmentTimeLine> p0) {
    }
    public void setUseAllScene(boolean p0) {
        mUseAllScene = p0;
    }
    public void buildFragments(android.content.Context p0, java.util.List<com.alvaza.models.internal.AEFragmentTimeLine> p1, int p2, boolean p3, com.alvaza.BaseVirtual.Size p4) {
    }
    public boolean isUseAllScene() {
        return mUseAllScene;
    }
    public static interface AELoadCallback {
        void onLoaded(com.alvaza.models.internal.AEFragmentInfoImpl p0);
    }
}
