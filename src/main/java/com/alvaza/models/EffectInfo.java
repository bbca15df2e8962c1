/*
 * Describes one timed effect, built from a filter id, a built-in EffectType or a
 * VisualFilterConfig; a config also sets the filter id from itself. The setters return this, so
 * calls can be chained, as in new EffectInfo(id).setTimelineRange(0, d).setFilterConfig(c). Each
 * instance takes its own key from a counter shared by the class, and onCopy relies on that to give
 * a copy a key different from its source.
 */
package com.alvaza.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A timed effect: a registered filter (by id), a built-in effect type or a filter config, applied
 * from startTime to endTime (seconds) to the clips (range 0) or over everything (range 1).
 */
public class EffectInfo {
    /**
     * Shared by all instances: the first effect made gets key 1 and each later one gets the next
     * value.
     */
    private static int nextKey = 1;
    private final int key = nextKey++;
    /**
     * -1 means no registered filter has been chosen.
     */
    private int filterId = -1;
    private EffectType effectType;
    private VisualFilterConfig filterConfig;
    private int applyRange;
    private float startTime, endTime;
    private MediaObject pipMediaObject;
    private List<UniformParam> uniformParamList = new ArrayList<>();

    public EffectInfo() {
    }

    public EffectInfo(int filterId) {
        this.filterId = filterId;
    }

    public EffectInfo(EffectType effectType) {
        this.effectType = effectType;
    }

    public EffectInfo(VisualFilterConfig filterConfig) {
        setFilterConfig(filterConfig);
    }

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public EffectType getEffectType() {
        return effectType;
    }

    /** Tells this effect apart from every other one made in the process. */
    public int getKey() {
        return key;
    }

    public int getApplyRange() {
        return applyRange;
    }

    public EffectInfo setApplyRange(int applyRange) {
        this.applyRange = applyRange;
        return this;
    }

    public float getDuration() {
        return endTime - startTime;
    }

    public EffectInfo setDuration(float duration) {
        // The end is measured from the current start, so the start must be set first: with start
        // 2, setDuration(3) gives end 5. A later setTimelineRange overrides the end again.
        endTime = startTime + duration;
        return this;
    }

    public VisualFilterConfig getFilterConfig() {
        return filterConfig;
    }

    public EffectInfo setFilterConfig(VisualFilterConfig filterConfig) {
        this.filterConfig = filterConfig;
        // A null config clears the stored config but keeps the previous filter id.
        if (filterConfig != null) {
            filterId = filterConfig.getId();
        }
        return this;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public EffectInfo setTimelineRange(float start, float end) {
        startTime = start;
        endTime = end;
        return this;
    }

    public MediaObject getPIPMediaobject() {
        return pipMediaObject;
    }

    public EffectInfo setPIPMediaobject(MediaObject media) {
        pipMediaObject = media;
        return this;
    }

    public List<UniformParam> getUniformParamList() {
        return uniformParamList;
    }

    public EffectInfo setUniformParamList(List<UniformParam> list) {
        // null becomes a new empty list, so getUniformParamList never returns null. A non-null
        // list is kept as given, not copied.
        uniformParamList = list != null ? list : new ArrayList<>();
        return this;
    }

    /** A copy with its own key; uniform params are copied, configs and media are shared. */
    public EffectInfo onCopy() {
        // The no-arg constructor draws a fresh key, so the copy's key differs from the source's.
        EffectInfo copy = new EffectInfo();
        copy.filterId = filterId;
        copy.effectType = effectType;
        copy.filterConfig = filterConfig;
        copy.applyRange = applyRange;
        copy.startTime = startTime;
        copy.endTime = endTime;
        copy.pipMediaObject = pipMediaObject;
        for (UniformParam param : uniformParamList) {
            copy.uniformParamList.add(param.copy());
        }
        return copy;
    }
}
