package com.alvaza.models;

/**
 * An outline drawn around a cut-out: the stroke filter (by id) and the line width (0..1 of the
 * shorter side).
 */
public class MattingStrokeObject {
    private final int filterId;
    private float line;

    public MattingStrokeObject(int filterId) {
        this.filterId = filterId;
    }

    public int getFilterId() {
        return filterId;
    }

    public MattingStrokeObject setLine(float line) {
        this.line = line;
        return this;
    }

    public float getLine() {
        return line;
    }

    /** The stroke as a timed effect over the whole layer. */
    EffectInfo toEffect(float duration) {
        EffectInfo effect = new EffectInfo(filterId).setTimelineRange(0, duration);
        VisualFilterConfig config = new VisualFilterConfig(filterId, line);
        return effect.setFilterConfig(config);
    }
}
