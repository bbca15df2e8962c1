package com.lannovo.uisdk.bean;

import android.graphics.RectF;

import com.alvaza.models.DewatermarkObject;

/**
 * A region of the mosaic panel: its engine object, its id, its style (the ordinal of a
 * DewatermarkObject.Type), its rect in 0..1 of the canvas (empty until it is placed) and its time
 * range, given in milliseconds. The rect, strength and times go on to the engine object; a refresh
 * puts the region on the preview at once.
 */
public class MOInfo {
    private final DewatermarkObject object = new DewatermarkObject();
    private final RectF showRectF = new RectF();
    private int id;
    private int styleId;

    public DewatermarkObject getObject() {
        return object;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    public void setShowRectF(RectF rectF) {
        showRectF.set(rectF);
        object.setShowRectF(new RectF(rectF));
    }

    /** The strength, 0..1. */
    public void setValue(float value) {
        object.setValue(value);
    }

    public void setTimelineRange(long start, long end, boolean refresh) {
        object.setTimelineRange(start / 1000f, end / 1000f);
        if (refresh) {
            object.apply(true);
        }
    }

    public void setEnd(int end, boolean refresh) {
        setTimelineRange(Math.round(object.getTimelineStart() * 1000), end, refresh);
    }

    /** Takes the other region's id, style, rect, strength and times. */
    public void set(MOInfo other) {
        id = other.id;
        styleId = other.styleId;
        setShowRectF(other.showRectF);
        setValue(other.object.getValue());
        object.setTimelineRange(other.object.getTimelineStart(), other.object.getTimelineEnd());
    }
}
