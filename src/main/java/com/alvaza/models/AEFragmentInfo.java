package com.alvaza.models;

public interface AEFragmentInfo {
    default int getWidth() {
        return 0;
    }
    default int getHeight() {
        return 0;
    }
    default com.alvaza.models.AEFragmentInfo copy() {
        return this;
    }
    default float getDuration() {
        return 0;
    }
    default float getFPS() {
        return 0;
    }
    default java.lang.String getVersion() {
        return null;
    }
    default java.util.List<com.alvaza.models.AEFragmentInfo.LayerInfo> getLayers() {
        return null;
    }
    default float getTrimEnd() {
        return 0;
    }
    default float getTrimStart() {
        return 0;
    }
    default boolean isUseAllScene() {
        return false;
    }
    default void setImagesFolder(java.lang.String p0) {
    }
    default void setRenderType(int p0) {
    }
    default void setTrimEnd(float p0) {
    }
    default void setTrimStart(float p0) {
    }
    default com.alvaza.models.AEFragmentInfo setUseAllScene(boolean p0) {
        return this;
    }
    default float getAspect() {
        return 0;
    }
    default java.util.List<com.alvaza.models.internal.LayerInfoImpl> getNonEditableLayers() {
        return null;
    }
    default com.alvaza.models.AEFragmentInfo.LayerInfo getLayer(java.lang.String p0) {
        return null;
    }
    public static interface TimeLine {
        boolean firstScene = false;
        default com.alvaza.models.internal.AEFragmentInfoImpl getFragment() {
            return null;
        }
        default float getConfig() {
            return 0;
        }
        default float getExtendedEndTime() {
            return 0;
        }
        default java.util.List<com.alvaza.internal.editor.modal.VisualM> getVisuals() {
            return null;
        }
        default float getStartTime() {
            return 0;
        }
        default float getEndTime() {
            return 0;
        }
        default float getStart() {
            return 0;
        }
        default float getEnd() {
            return 0;
        }
        default float getChildDuration() {
            return 0;
        }
        default float getOffset() {
            return 0;
        }
        default boolean isAudioMuted() {
            return false;
        }
        default void initialize(android.content.Context p0, boolean p1) {
        }
        default void setAudioRequired(boolean p0) {
        }
        default void setTimeWindow(float p0, float p1) {
        }
        default e.b.a.o getLoader() {
            return null;
        }
        default void setFirst(boolean p0) {
        }
        default void stopPlayer(boolean p0) {
        }
        default void recycle(boolean p0) {
        }
    }
    public static class FlexibleTimeParam {
        public float getFixedEnd() {
            return 0;
        }
        public float getFixedStart() {
            return 0;
        }
        public boolean isFixedStartVisibility() {
            return false;
        }
    }
    public static interface LayerInfo {
        default com.alvaza.models.AEFragmentInfo.LayerInfo copy() {
            return this;
        }
        default com.alvaza.models.AEFragmentInfo.LayerType getLayerType() {
            return null;
        }
        default java.lang.String getName() {
            return null;
        }
        default java.lang.String getRefId() {
            return null;
        }
        default float getAspectRatio() {
            return 0;
        }
        default float getEndTime() {
            return 0;
        }
        default com.alvaza.models.AEFragmentInfo.LayerInfo setLayerType(com.alvaza.models.AEFragmentInfo.LayerType p0) {
            return this;
        }
        default com.alvaza.models.MediaObject getMediaObject() {
            return null;
        }
        default void setMediaObject(com.alvaza.models.MediaObject p0) {
        }
        default java.lang.String getPath() {
            return null;
        }
        default void setPath(java.lang.String p0) {
        }
        default float getStartTime() {
            return 0;
        }
        default void setCallBack(com.alvaza.models.AEFragmentInfo.LayerCallBack p0) {
        }
        default java.util.List<com.alvaza.models.AEFragmentInfo.TimeLine> getTimeLine() {
            return null;
        }
        default void setBounds(android.graphics.RectF p0) {
        }
        default java.util.List<com.alvaza.models.AEFragmentInfo.TimeLine> getTimeLines() {
            return null;
        }
        default float getStartRatio() {
            return 0;
        }
    }
    public static enum LayerType {
        NONE_EDIT, EDIT, UNKNOWN;
    }
    public static class LayerCallBack {
    }
}
