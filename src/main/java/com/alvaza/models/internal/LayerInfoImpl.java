/*
 * Describes one animation layer: name, reference id, layer duration, type, media, path, aspect
 * ratio and a list of timelines whose start and end are fractions of a duration. The layer's own
 * start and end are the smallest start fraction and largest end fraction across its timelines,
 * scaled by the layer duration. Layers order by the start time of their earliest timeline, and the
 * nested TimeLineImpl clamps fractions and treats timelines as equal when their scaled times agree
 * within a small tolerance. Copies duplicate the media object and the timeline list but reuse the
 * timeline objects.
 */
package com.alvaza.models.internal;

import android.graphics.RectF;

import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LayerInfoImpl implements AEFragmentInfo.LayerInfo, Comparable {

    private String name;
    private String refId;
    private float mDuration;
    private AEFragmentInfo.LayerType mLayerType = AEFragmentInfo.LayerType.UNKNOWN;
    private List<AEFragmentInfo.TimeLine> timeLines;

    private String path;
    private MediaObject mMediaObject;
    private float aspectRatio = 1.0f;


    /**
     * The media object is copied through its own copy(), and the list is new, so adding or
     * removing timelines on the copy leaves the source untouched; the TimeLine objects inside are
     * shared. The callback is not carried over and starts null.
     */
    private LayerInfoImpl(LayerInfoImpl layerInfo) {
        name = layerInfo.name;
        refId = layerInfo.refId;
        mDuration = layerInfo.mDuration;
        mLayerType = layerInfo.mLayerType;
        path = layerInfo.path;
        if (null != layerInfo.mMediaObject) {
            mMediaObject = layerInfo.mMediaObject.copy();
        }
        timeLines = new ArrayList<>();
        if (null != layerInfo.timeLines) {
            timeLines.addAll(layerInfo.timeLines);
        }
        aspectRatio = layerInfo.aspectRatio;
    }

    public LayerInfoImpl(String name, String refId, float mDuration) {
        this.name = name;
        this.refId = refId;
        this.mDuration = mDuration;
        timeLines = new ArrayList<>();
    }

    /**
     * Width divided by height: a 1920 by 1080 rect gives about 1.778, and null resets the ratio to
     * 1.0.
     */
    public void setAspectRatioFrom(RectF rect) {
        if (null != rect) {
            aspectRatio = rect.width() / rect.height();
        } else {
            aspectRatio = 1.0f;
        }
    }

    public void addTimeLine(AEFragmentInfo.TimeLine timeLine) {
        timeLines.add(timeLine);
    }


    /**
     * Checks every ordered pair, skipping pairs that line2.equals calls the same; for TimeLineImpl
     * that also skips two distinct timelines whose start and end agree within 1e-4, so duplicates
     * never count as overlapping. Ranges that only touch do not overlap: 0..1 and 1..2 fail
     * because 1 > 1 is false, while 0..2 and 1..3 overlap.
     */
    public boolean hasOverlap() {
        boolean hasOverlap = false;
        for (AEFragmentInfo.TimeLine line1 : timeLines) {
            for (AEFragmentInfo.TimeLine line2 : timeLines) {
                if (!line2.equals(line1)) {
                    // if startA < endB and endA > startB then it overlaps
                    if (line1.getStartTime() < line2.getEndTime() && line1.getEndTime() > line2.getStartTime()) {
                        hasOverlap = true;
                        break;
                    }
                }
            }
            if (hasOverlap) {
                break;
            }
        }
        return hasOverlap;
    }

    /**
     * Used only by getSortedTimeLines.
     */
    private static final Comparator<AEFragmentInfo.TimeLine> START_TIME_ORDER = new Comparator<AEFragmentInfo.TimeLine>() {
        @Override
        public int compare(AEFragmentInfo.TimeLine e1, AEFragmentInfo.TimeLine e2) {
            return Float.compare(e1.getStartTime(), e2.getStartTime());
        }
    };

    /**
     * Compares the start times of each layer's earliest timeline; if either layer has no timelines
     * the result is 0, so such a layer ranks equal to every other layer.
     */
    public int compareByStart(LayerInfoImpl other) {
        AEFragmentInfo.TimeLine left = this.getEarliestTimeLine();
        AEFragmentInfo.TimeLine right = other.getEarliestTimeLine();
        if (left == null || right == null) {
            return 0;
        }

        if (left.getStartTime() < right.getStartTime()) {
            return -1;
        }
        if (left.getStartTime() == right.getStartTime()) {
            return 0;
        }
        return 1;
    }

    /**
     * Sorts a copy and leaves the stored order as added; Collections.sort is stable, so timelines
     * with equal starts keep their insertion order.
     */
    public List<AEFragmentInfo.TimeLine> getSortedTimeLines() {
        List<AEFragmentInfo.TimeLine> sortedTimeLines = new ArrayList<>(this.timeLines);
        Collections.sort(sortedTimeLines, START_TIME_ORDER);
        return sortedTimeLines;
    }

    /**
     * Throws ClassCastException when given anything other than a LayerInfoImpl.
     */
    @Override
    public int compareTo(Object other) {
        return compareByStart((LayerInfoImpl) other);
    }


    @Override
    public AEFragmentInfo.LayerInfo copy() {
        return duplicate();
    }

    public LayerInfoImpl duplicate() {
        return new LayerInfoImpl(this);
    }


    @Override
    public float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Example: timelines with fractions 0.2..0.5 and 0.4..0.9 on a layer duration of 10 give an
     * end of 9 and a start of 2. With no timelines the end is 0 while the start equals the full
     * duration.
     */
    @Override
    public float getEndTime() {
        return getMaxEndFraction() * mDuration;
    }

    @Override
    public AEFragmentInfo.LayerType getLayerType() {
        return mLayerType;
    }

    @Override
    public AEFragmentInfo.LayerInfo setLayerType(AEFragmentInfo.LayerType type) {
        this.mLayerType = type;
        return this;
    }

    @Override
    public MediaObject getMediaObject() {
        return mMediaObject;
    }

    @Override
    public void setMediaObject(MediaObject m) {
        this.mMediaObject = m;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getRefId() {
        return refId;
    }

    @Override
    public float getStartTime() {
        return getMinStartFraction() * mDuration;
    }

    @Override
    public void setCallBack(AEFragmentInfo.LayerCallBack callBack) {
        this.callback = callBack;
    }

    /**
     * Returns the live list, so callers that modify it change this layer.
     */
    @Override
    public List<AEFragmentInfo.TimeLine> getTimeLine() {
        return timeLines;
    }

    /**
     * Earliest by absolute start time; equal starts are broken by the earlier end, and on a full
     * tie the first in list order wins. Returns null for an empty list.
     */
    public AEFragmentInfo.TimeLine getEarliestTimeLine() {
        if (timeLines == null || timeLines.size() <= 0) {
            return null;
        }
        AEFragmentInfo.TimeLine min = timeLines.get(0);
        for (int i = 1, s = timeLines.size(); i < s; i++) {
            AEFragmentInfo.TimeLine item = timeLines.get(i);
            if (item.getStartTime() < min.getStartTime() || (item.getStartTime() == min.getStartTime() && item.getEndTime() < min.getEndTime())) {
                min = item;
            }
        }
        return min;
    }

    /**
     * Starts from 1 and only lowers it, so with clamped fractions the result stays in 0..1. Every
     * timeline must be a TimeLineImpl or the cast throws ClassCastException; the same holds for
     * getMaxEndFraction and for toString, which reaches both through the time getters.
     */
    public float getMinStartFraction() {
        float min = 1;
        for (AEFragmentInfo.TimeLine t : getTimeLine()) {
            TimeLineImpl timeLine = (TimeLineImpl) t;
            if (timeLine.getStartFraction() < min) {
                min = timeLine.getStartFraction();
            }
        }
        return min;
    }

    /**
     * Starts from 0, so an empty list yields 0.
     */
    public float getMaxEndFraction() {
        float max = 0;
        for (AEFragmentInfo.TimeLine t : getTimeLine()) {
            TimeLineImpl timeLine = (TimeLineImpl) t;
            if (timeLine.getEndFraction() > max) {
                max = timeLine.getEndFraction();
            }
        }
        return max;
    }

    @Override
    public String toString() {
        return "LayerInfoImpl{" + "hash='" + hashCode() + '\'' +
                ", name='" + name + '\'' +
                ", refId='" + refId + '\'' +
                ", mDuration=" + mDuration +
                ", path='" + path + '\'' +
                ", mLayerType=" + mLayerType +
                ", mMediaObject=" + mMediaObject +
                ", mAspectRatio=" + aspectRatio +
                " ,line=" + getStartTime() + " <>" + getEndTime() +
                '}';
    }

    private AEFragmentInfo.LayerCallBack callback;

    public AEFragmentInfo.LayerCallBack getCallBack() {
        return callback;
    }

    /**
     * A timeline stored as start and end fractions of its own duration; its times are those
     * fractions multiplied by that duration.
     */
    public static class TimeLineImpl implements AEFragmentInfo.TimeLine {

        private float startFraction, endFraction;
        private float duration;


        /**
         * Fractions are clamped to 0..1, e.g. -0.2 becomes 0 and 1.5 becomes 1; the duration is
         * stored unchanged.
         */
        public TimeLineImpl(float startFraction, float endFraction, float duration) {
            this.startFraction = Math.min(1, Math.max(0, startFraction));
            this.endFraction = Math.min(1, Math.max(0, endFraction));
            this.duration = duration;
        }

        public float getStartFraction() {
            return startFraction;
        }


        @Override
        public float getEndTime() {
            return this.endFraction * duration;
        }


        @Override
        public float getStartTime() {
            return startFraction * duration;
        }

        public float getEndFraction() {
            return endFraction;
        }

        /**
         * Two timelines are equal when their scaled start and end times each differ by less than
         * 1e-4, even if fractions and durations differ: 0.5 of 4 and 0.25 of 8 both start at 2.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof AEFragmentInfo.TimeLine)) {
                return super.equals(obj);
            }
            AEFragmentInfo.TimeLine line = (AEFragmentInfo.TimeLine) obj;
            return approxEquals(this.getStartTime(), line.getStartTime())
                    && approxEquals(this.getEndTime(), line.getEndTime());
        }

        @Override
        public String toString() {
            return "Timeline{" + "start:" + startFraction + "end:" + endFraction + '}';
        }

        /**
         * Absolute tolerance, the same however large the values are.
         */
        boolean approxEquals(float f1, float f2) {
            return Math.abs(f1 - f2) < 1e-4;
        }
    }
}
