package com.alvaza.models.caption;

import java.util.ArrayList;
import java.util.List;

/**
 * A caption made of lite captions (its text and picture layers) shown together from timelineStart
 * to timelineEnd (seconds). While it is bound to a preview it keeps the segments made for its lites.
 */
public class CaptionObject implements com.alvaza.models.internal.CaptionItem {
    private final List<CaptionLiteObject> list = new ArrayList<>();
    private float timelineStart, timelineEnd;
    private Object bindInternalObject;

    public void addCaptionLite(CaptionLiteObject lite) {
        if (lite != null) {
            list.add(lite);
        }
    }

    public List<CaptionLiteObject> getList() {
        return list;
    }

    public void setTimelineRange(float start, float end) {
        timelineStart = start;
        timelineEnd = end;
    }

    public float getTimelineStart() {
        return timelineStart;
    }

    public float getTimelineEnd() {
        return timelineEnd;
    }

    /** Edits go straight to the lites, so leaving edit mode has nothing left to apply. */
    public void quitEditCaptionMode(boolean save, boolean refresh) {
    }

    public void bindInternalObject(Object internalObject) {
        bindInternalObject = internalObject;
    }

    public Object getBindInternalObject() {
        return bindInternalObject;
    }

    /** A copy with copies of the lites, not bound to any preview. */
    public CaptionObject copy() {
        CaptionObject copy = new CaptionObject();
        for (CaptionLiteObject lite : list) {
            copy.list.add(lite.copy());
        }
        copy.timelineStart = timelineStart;
        copy.timelineEnd = timelineEnd;
        return copy;
    }
}
