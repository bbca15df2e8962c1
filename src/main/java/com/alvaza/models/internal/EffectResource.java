/*
 * Holds the parameters of one effect (type, filter config and id, time range, duration in ms,
 * apply range, picture-in-picture media object and extra arguments) and can forward data access to
 * a nested EffectResourceStore. It is built either from an EffectInfo or from explicit values, and
 * only the explicit constructor can attach a store, taken from the first extra argument. copy()
 * produces a field-by-field clone through the private no-argument constructor.
 */
package com.alvaza.models.internal;

import com.alvaza.annotation.EffectApplyRange;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;

import java.util.Arrays;

/**
 * [特效资源]
 *
 */
public final class EffectResource implements EffectResourceStore {
    private EffectType effectType;
    private VisualFilterConfig filterConfig;
    private int filterId = -1;
    private float startTime;
    private float endTime;
    private Object[] extraArgs;

    private EffectResourceStore resourceStore;
    private MediaObject pipMediaObject;
    @EffectApplyRange
    private int applyRange = 1;
    private int durationMs = 0;

    /**
     * Used only by copy(), which fills every field itself.
     */
    private EffectResource() {
    }

    @EffectApplyRange
    public int getApplyRange() {
        return applyRange;
    }


    public int getDurationMs() {
        return durationMs;
    }

    public float getEndTime() {
        return endTime;
    }


    public float getStartTime() {
        return startTime;
    }


    public int getFilterId() {
        return filterId;
    }


    public EffectType getEffectType() {
        return effectType;
    }


    /**
     * Shallow clone: the copy holds the same filter config, store, extra-args array and media
     * object references as this instance, so a change made to one of those objects is seen through
     * both.
     */
    public EffectResource copy() {
        EffectResource resource = new EffectResource();
        resource.effectType = this.effectType;
        resource.filterConfig = this.filterConfig;
        resource.filterId = this.filterId;
        resource.durationMs = this.durationMs;
        resource.startTime = this.startTime;
        resource.endTime = this.endTime;
        resource.resourceStore = this.resourceStore;
        resource.extraArgs = this.extraArgs;
        resource.applyRange = this.applyRange;
        resource.pipMediaObject = this.pipMediaObject;
        return resource;
    }


    /**
     * Returns null when no store was attached, which is always the case for instances built from
     * an EffectInfo.
     */
    @Override
    public Object getData() {
        if (null != resourceStore) {
            return resourceStore.getData();
        }
        return null;
    }

    public MediaObject getPipMediaObject() {
        return pipMediaObject;
    }


    public Object[] getExtraArgs() {
        return extraArgs;
    }


    /**
     * Does nothing without a store; the value is never kept on this object itself.
     */
    @Override
    public void setData(Object data) {
        if (null != resourceStore) {
            resourceStore.setData(data);
        }
    }


    public VisualFilterConfig getFilterConfig() {
        return filterConfig;
    }

    @Override
    public String toString() {
        return "EffectResource{" + "mEffectType=" + effectType + ", nFilterId=" + filterId
                + ", mTimeStart=" + startTime + ", mTimeEnd=" + endTime
                + ", mResourceStore=" + resourceStore + ", extraArgs=" + Arrays.toString(extraArgs)
                + '}';
    }

    /**
     * Leaves extraArgs and resourceStore null. The duration is passed through MiscUtils.s2ms here,
     * whereas the other constructor takes durationMs exactly as given.
     */
    public EffectResource(EffectInfo info) {
        this.filterId = info.getFilterId();
        this.durationMs = MiscUtils.s2ms(info.getDuration());
        this.filterConfig = info.getFilterConfig();
        this.effectType = info.getEffectType();
        this.startTime = info.getStartTime();
        this.endTime = info.getEndTime();
        this.applyRange = info.getApplyRange();
        this.pipMediaObject = info.getPIPMediaobject();
    }


    public EffectResource(VisualFilterConfig filterConfig, int filterId, int durationMs, EffectType effectType,
                          float timeStart, float timeEnd, MediaObject pipMediaObject,
                          @EffectApplyRange int applyRange, Object... extraArgs) {
        this.filterConfig = filterConfig;
        this.filterId = filterId;
        this.durationMs = durationMs;
        this.effectType = effectType;
        this.startTime = timeStart;
        this.endTime = timeEnd;
        this.extraArgs = extraArgs;
        this.applyRange = applyRange;
        this.pipMediaObject = pipMediaObject;
        // Only a store in position 0 is picked up; later arguments are kept in extraArgs but never
        // inspected here.
        if (null != extraArgs && extraArgs.length > 0 && extraArgs[0] != null && extraArgs[0] instanceof EffectResourceStore) {
            this.resourceStore = (EffectResourceStore) extraArgs[0];
        }
    }
}
