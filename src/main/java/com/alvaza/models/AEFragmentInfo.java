package com.alvaza.models;

/**
 * An AE (Lottie) fragment: its size, frame rate, trims and layers, some of which take the user's
 * media (editable) and some of which keep their own pictures.
 */
public interface AEFragmentInfo {
    int getWidth();

    int getHeight();

    AEFragmentInfo copy();

    /** The length in seconds. */
    float getDuration();

    float getFPS();

    String getVersion();

    java.util.List<LayerInfo> getLayers();

    float getTrimEnd();

    float getTrimStart();

    boolean isUseAllScene();

    void setImagesFolder(String folder);

    void setRenderType(int renderType);

    void setTrimEnd(float trimEnd);

    void setTrimStart(float trimStart);

    AEFragmentInfo setUseAllScene(boolean useAllScene);

    /** A span of a fragment on a timeline, in seconds. */
    interface TimeLine {
        float getStartTime();

        float getEndTime();
    }

    /**
     * How a fragment is stretched to a longer time: its first fixedStart and last fixedEnd seconds
     * play once, the part between them loops. With fixedStartVisibility off the fixed start is
     * looped with the rest.
     */
    class FlexibleTimeParam {
        private final float fixedStart;
        private final float fixedEnd;
        private final boolean fixedStartVisibility;

        public FlexibleTimeParam(float fixedStart, float fixedEnd, boolean fixedStartVisibility) {
            this.fixedStart = fixedStart;
            this.fixedEnd = fixedEnd;
            this.fixedStartVisibility = fixedStartVisibility;
        }

        public float getFixedEnd() {
            return fixedEnd;
        }

        public float getFixedStart() {
            return fixedStart;
        }

        public boolean isFixedStartVisibility() {
            return fixedStartVisibility;
        }
    }

    /** A layer of the fragment: its name, asset ref id, times and the media put in its place. */
    interface LayerInfo {
        LayerInfo copy();

        LayerType getLayerType();

        String getName();

        String getRefId();

        float getAspectRatio();

        float getEndTime();

        LayerInfo setLayerType(LayerType type);

        MediaObject getMediaObject();

        void setMediaObject(MediaObject mediaObject);

        String getPath();

        void setPath(String path);

        float getStartTime();

        void setCallBack(LayerCallBack callBack);

        java.util.List<TimeLine> getTimeLine();
    }

    enum LayerType {
        NONE_EDIT, EDIT, UNKNOWN;
    }

    class LayerCallBack {
    }
}
