package com.alvaza.recorder;

public class RecorderCoreImpl extends RecorderCoreControl {
    public RecorderCoreImpl() {
    }
    public RecorderCoreImpl(java.lang.String p0, com.alvaza.recorder.RecorderPreviewUtil p1, java.lang.Object p2, com.alvaza.recorder.modal.Frame p3, int p4, java.lang.Object p5) {
    }
    private boolean mVisibility;
    public boolean isVisibility() {
        return mVisibility;
    }
    public void setFlexibleParam(com.alvaza.models.AEFragmentInfo.FlexibleTimeParam p0) {
    }
    public void setTimelineRange(float p0, float p1) {
    }
    public void setVisibility(boolean p0) {
        mVisibility = p0;
    }
    public void setDuration(java.lang.Object p0) {
    }
    public void setDuration(float p0) {
    }
}
