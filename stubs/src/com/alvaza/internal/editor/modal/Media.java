// Stand-in (not the real engine): Media, the native object handle and property bag of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
package com.alvaza.internal.editor.modal;

/**
 * Object state is held in Java: keyed properties in one map, keyed lists in another, flag bits in
 * a long, and a handle from a static counter starting at 1. Many other methods have empty bodies
 * or return fixed values.
 */
public abstract class Media implements android.os.Parcelable {
    private static long nextHandle = 1;
    /** The property bag the native object would hold: key to value, and key to value list. */
    private final java.util.HashMap<Integer, Object> data = new java.util.HashMap<>();
    private final java.util.HashMap<Integer, java.util.List<Object>> arrayData = new java.util.HashMap<>();
    private long flags;
    private String mediaPath;
    public com.alvaza.internal.editor.modal.ChangeFlags notifier = new ChangeFlags();
    public long m_lNativeHandle = nextHandle++;
    /**
     * All four ChangeFlags fields share one instance, so a flag posted through any of them shows
     * in all of them.
     */
    public com.alvaza.internal.editor.modal.ChangeFlags dirtyFlags = notifier;
    public com.alvaza.internal.editor.modal.ChangeFlags handle = notifier;
    public com.alvaza.internal.editor.modal.ChangeFlags changeTracker = notifier;
    public Media() {
    }
    /**
     * Only the two maps, the flags and the path are taken from the source. The map values
     * themselves are shared, not duplicated. The copy gets a new handle from the counter, and its
     * rects, timeline, size and notifier start fresh.
     */
    public Media(com.alvaza.internal.editor.modal.Media other) {
        data.putAll(other.data);
        arrayData.putAll(other.arrayData);
        flags = other.flags;
        mediaPath = other.mediaPath;
    }
    private final android.graphics.Rect inputRect = new android.graphics.Rect(), outputRect = new android.graphics.Rect();
    private final android.graphics.RectF inputRectF = new android.graphics.RectF(), outputRectF = new android.graphics.RectF();
    private int timelineStart, timelineEnd, width, height;
    public void transform(int scale, int cancel, int rotate, boolean apply) {
        data.put(-1, new int[]{scale, cancel, rotate});
    }
    public void setRectangles(android.graphics.Rect input, android.graphics.Rect output) {
        if (input != null) inputRect.set(input);
        if (output != null) outputRect.set(output);
    }
    public void setRectanglesF(android.graphics.RectF input, android.graphics.RectF output) {
        if (input != null) inputRectF.set(input);
        if (output != null) outputRectF.set(output);
    }
    /**
     * The range is stored even when end is before start; the result only reports whether end >=
     * start.
     */
    public boolean setTimeline(int start, int end) {
        timelineStart = start;
        timelineEnd = end;
        return end >= start;
    }
    public int getWidth() {
        return width;
    }
    public int getHeight() {
        return height;
    }
    /**
     * Fields are read in the order writeToParcel writes them: handle, flags, path. The property
     * maps are neither written nor read.
     */
    protected void readFromParcel(android.os.Parcel in) {
        m_lNativeHandle = in.readLong();
        flags = in.readLong();
        mediaPath = in.readString();
    }
    public void writeToParcel(android.os.Parcel out, int flags) {
        out.writeLong(m_lNativeHandle);
        out.writeLong(this.flags);
        out.writeString(mediaPath);
    }
    public int describeContents() {
        return 0;
    }
    protected void setMediaPath(String path) {
        mediaPath = path;
    }
    protected String getMediaPath() {
        return mediaPath;
    }
    /** The file the native object reads its picture or stream from. */
    public String sourcePath() {
        return mediaPath;
    }
    protected int writeParams(int version, com.alvaza.internal.editor.modal.VisualM.EffectParams params, com.alvaza.internal.editor.utils.ParcelWrapper parcel, boolean readonly) {
        if (params != null) {
            params.writeTo(parcel);
        }
        return version;
    }
    private int mIndex;
    private byte[] mHistoryData;
    private int mDuration;
    public void setMimeType(java.lang.String p0) {
    }
    public void refresh() {
    }
    public void onSourceUpdated() {
    }
    public float getSpeed() {
        return 1f;
    }
    public int getId() {
        return (int) m_lNativeHandle;
    }
    public int getSortKey() {
        return 0;
    }
    public void recycle() {
    }
    public boolean hasAutoIndex() {
        return false;
    }
    public void setIndex(int index) {
        mIndex = index;
    }
    public void setLevel(int p0) {
    }
    public void setBounds(android.graphics.RectF p0, android.graphics.RectF p1) {
    }
    public void setFadeTimes(int p0, int p1) {
    }
    public int getStart() {
        return timelineStart;
    }
    public int getEnd() {
        return timelineEnd;
    }
    public void release() {
    }
    public void setProperty(int key, long value) {
        data.put(key, value);
    }
    public long native_getLong(int key) {
        Object v = data.get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }
    public void addFlag(long flag) {
        flags |= flag;
    }
    public void removeFlag(long flag) {
        flags &= ~flag;
    }
    /**
     * True only when every bit of flag is set, so hasFlag(0) is always true.
     */
    public boolean hasFlag(long flag) {
        return (flags & flag) == flag;
    }
    public void native_setData(int key, byte[] value) {
        data.put(key, value);
    }
    public void native_setData(int key, long value) {
        data.put(key, value);
    }
    public void native_setData(int key, java.lang.Object value) {
        data.put(key, value);
    }
    public byte[] native_getByteArray(int key) {
        Object v = data.get(key);
        return v instanceof byte[] ? (byte[]) v : null;
    }
    public int native_getInteger(int key) {
        Object v = data.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }
    public java.lang.String getStringValue(int p0) {
        return null;
    }
    public void addFlag(int flag) {
        flags |= flag;
    }
    public void removeFlag(int flag) {
        flags &= ~flag;
    }
    public void native_setArrayData(int key, int index, java.lang.Object value) {
        java.util.List<Object> l = arrayData.computeIfAbsent(key, k -> new java.util.ArrayList<>());
        while (l.size() <= index) l.add(null);
        l.set(index, value);
    }
    public void setSource(int p0, long p1, java.lang.String p2) {
    }
    public void native_setArrayData(int key, int index, long value) {
        java.util.List<Object> l = arrayData.computeIfAbsent(key, k -> new java.util.ArrayList<>());
        while (l.size() <= index) l.add(null);
        l.set(index, value);
    }
    public int getMediaKind() {
        return 0;
    }
    public void setWidth(int width) {
        this.width = width;
    }
    public void setHeight(int height) {
        this.height = height;
    }
    public void setProperty(int key, int value) {
        data.put(key, value);
    }
    public boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }
    /**
     * Returns 0 when a list existed for the key, -1 otherwise.
     */
    public int native_removeArrayData(int key) {
        return arrayData.remove(key) != null ? 0 : -1;
    }
    public void native_setData(int key, int value) {
        data.put(key, value);
    }
    public long packRect(android.graphics.Rect p0) {
        return 0;
    }
    public float getSourceWidth() {
        return 0;
    }
    public float getSourceHeight() {
        return 0;
    }
    public void setShowRect(android.graphics.RectF p0) {
    }
    public void setFillBackground(boolean p0) {
    }
    public void setOffset(int p0, int p1) {
    }
    public void setLength(int p0) {
    }
    public java.lang.Object toNativeRect(android.graphics.Rect p0) {
        return null;
    }
    public void native_setArrayData(int key, int index, int value) {
        java.util.List<Object> l = arrayData.computeIfAbsent(key, k -> new java.util.ArrayList<>());
        while (l.size() <= index) l.add(null);
        l.set(index, value);
    }
    public int getEndTime() {
        return 0;
    }
    public int getStartTime() {
        return 0;
    }
    public void writeEffectParams(int p0, com.alvaza.internal.editor.modal.VisualM.EffectParams p1, com.alvaza.internal.editor.utils.ParcelWrapper p2) {
    }
    public void startAt(float p0, float p1, float p2) {
    }
    public void paintAt(float p0, float p1, float p2) {
    }
    public void finishPaint() {
    }
    public void fillAt(float p0, float p1, int p2) {
    }
    public void setHistory(java.util.ArrayList<com.alvaza.internal.editor.modal.DoodleObject.BrushOption> p0) {
    }
    public void setViewport(android.graphics.PointF p0, float p1) {
    }
    public void setKeyFrameList(java.util.ArrayList<com.alvaza.internal.editor.modal.VisualM.KeyFrame> p0) {
    }
    public void markDirty(boolean p0) {
    }
    public void setSize(int p0, int p1) {
    }
    private boolean extraDrawEnabled;
    /** Whether the renderer hands each frame of this object to its extra-draw callback. */
    public void setExtraDrawEnabled(boolean enabled) {
        extraDrawEnabled = enabled;
    }
    public boolean isExtraDrawEnabled() {
        return extraDrawEnabled;
    }
    public void clearFlag(long flag) {
        flags &= ~flag;
    }
    protected int getMediaType() {
        return 0;
    }
    public void setFlag(long flag) {
        flags |= flag;
    }
    public com.alvaza.internal.editor.modal.VisualM setParamsAt(int p0, com.alvaza.internal.editor.modal.VisualM.EffectParams p1, boolean p2) {
        return null;
    }
    public void fitTo(int p0, int p1, com.alvaza.internal.editor.EnhanceVideoEditor p2) {
    }
    public void setShowRectangle(android.graphics.Rect p0, android.graphics.Rect p1) {
    }
    public void setShowRectangle(android.graphics.RectF p0, android.graphics.RectF p1) {
    }
    public void setQuad(com.alvaza.internal.editor.modal.Quad2 p0, int p1, int p2) {
    }
    public boolean canApply(int p0, int p1) {
        return false;
    }
    /**
     * Returns this same object rather than a copy, so changes made through M.copy's result reach
     * the original.
     */
    public com.alvaza.internal.editor.modal.Media copy() {
        return this;
    }
    public void setClipRectangle(android.graphics.Rect p0, android.graphics.Rect p1) {
    }
    public void setHistoryEnabled(boolean p0) {
    }
    public void setEmitting(boolean p0) {
    }
    public void setHistoryPointsData(byte[] p0) {
    }
    public void setHistoryData(byte[] historyData) {
        mHistoryData = historyData;
    }
    public int getDuration() {
        return mDuration;
    }
    public byte[] getHistoryData() {
        return mHistoryData;
    }
    public void refresh(boolean p0) {
    }
    public void rebuild() {
    }
    public Media setDuration(int duration) {
        mDuration = duration;
        return this;
    }
    public void setEmitPosition(android.graphics.PointF p0) {
    }
    public void clearTag() {
    }
    public void apply(int p0, int p1, com.alvaza.internal.editor.EnhanceVideoEditor p2) {
    }
    public java.lang.Object toNativeRectF(android.graphics.RectF p0) {
        return null;
    }
    public boolean setTimeRange(int p0, int p1) {
        return false;
    }
    public android.graphics.Rect getCropRect() {
        return inputRect;
    }
    public int getIndex() {
        return mIndex;
    }
    public int getCount() {
        return 0;
    }
    public void setCropRect(android.graphics.Rect p0, java.lang.Object p1) {
    }
    public void setCrop(android.graphics.Rect p0, java.lang.Object p1) {
    }
    public boolean hasContent() {
        return false;
    }
    public void updateEffects(java.util.ArrayList<com.alvaza.internal.editor.modal.VisualM.EffectParams> p0, boolean p1) {
    }
    public void setMaskMedia(java.lang.String p0, int p1, int p2, android.graphics.Rect p3) {
    }
    public void setMaskMedia(java.lang.Object p0, int p1, int p2, java.lang.Object p3) {
    }
    public android.graphics.Rect unpackRect(long p0) {
        return null;
    }
    public void applyFilter(java.lang.Object p0, com.alvaza.internal.editor.modal.VisualM.EffectParams p1, boolean p2) {
    }
    public void setFilter(java.lang.Object p0, com.alvaza.internal.editor.modal.VisualM.EffectParams p1, boolean p2) {
    }
    public void addFilter(java.lang.Object p0, com.alvaza.internal.editor.modal.VisualM.EffectParams p1) {
    }
    public void setEffectParams(int p0, com.alvaza.internal.editor.modal.VisualM.EffectParams p1) {
    }
    public void setBoundFlag(boolean p0) {
    }
    public void setVolume(int p0) {
    }
    public void setSourceRange(int p0, int p1) {
    }
    /** The rect of the given aspect (width/height) that covers width x height, centred (may reach past its edges). */
    public static void centerViewport(float aspect, int width, int height, android.graphics.Rect out) {
        int w = width, h = height;
        if (width < height * aspect) {
            w = Math.round(height * aspect);
        } else {
            h = Math.round(width / aspect);
        }
        out.set((width - w) / 2, (height - h) / 2, (width - w) / 2 + w, (height - h) / 2 + h);
    }
    /** The largest rect of the given aspect (width/height) inside width x height, centred. */
    public static void fitViewport(int width, int height, float aspect, android.graphics.Rect out) {
        int w = width, h = height;
        if (width > height * aspect) {
            w = Math.round(height * aspect);
        } else {
            h = Math.round(width / aspect);
        }
        out.set((width - w) / 2, (height - h) / 2, (width - w) / 2 + w, (height - h) / 2 + h);
    }
    public com.alvaza.internal.editor.modal.Media setRange(int p0, int p1) {
        return this;
    }
    public void setPath(java.lang.String p0) {
    }
    public boolean setTrim(int p0, int p1) {
        return false;
    }
    protected int getLength(boolean p0) {
        return getDuration();
    }
    public java.lang.Object getTrack() {
        return null;
    }
    public void setMixLevel(int p0) {
    }
    public java.lang.Object getPath() {
        return null;
    }
    public int[] getBeatPositions(float p0) {
        return null;
    }
    public int getOffset() {
        return 0;
    }
    public int getSourceDuration() {
        return 0;
    }
    public void setNsLevel(byte p0) {
    }
    public void setMixFactor(java.lang.Object p0) {
    }
    public void setFilter(java.lang.Object p0, com.alvaza.internal.editor.modal.AudioObject.AudioSettings p1) {
    }
    public void setMixFactorPoints(byte[] p0) {
    }
    public void setSpeedCurve(java.lang.Object p0) {
    }
    public void setChannelSelected(java.lang.Object p0) {
    }
    public void setRepeatEnabled(java.lang.Object p0) {
    }
    public void setTimelineRange(int p0, int p1) {
    }
    /** The volume curve (packed mix-factor points). */
    public void setCurve(byte[] curve) {
        data.put(-2, curve);
    }
}
