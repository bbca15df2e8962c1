/*
 * Holds a uniform's numbers as a float array, with an optional timeline span and an interpolation
 * mode, and reads them back as an array, a 4x4 matrix or an integer.
 */
package com.alvaza.customFilter;

import com.alvaza.internal.editor.modal.VisualM;

/**
 * The value of a shader uniform over a part of the timeline (seconds), and how it is interpolated
 * towards the next value.
 */
public class UniformValue {
    /**
     * Never null: a null array given to a constructor becomes an empty one.
     */
    private final float[] value;
    private float timelineFrom, timelineTo;
    /**
     * LINER unless setInterpolation replaces it; the setter returns this so calls can be chained.
     */
    private VisualM.Interpolator2 interpolation = VisualM.Interpolator2.LINER;

    public UniformValue(int value) {
        this(new float[]{value});
    }

    public UniformValue(float[] value) {
        this.value = value == null ? new float[0] : value;
    }

    public UniformValue(float timelineFrom, float timelineTo, float[] value) {
        this(value);
        this.timelineFrom = timelineFrom;
        this.timelineTo = timelineTo;
    }

    public float getTimelineFrom() {
        return timelineFrom;
    }

    public float getTimelineTo() {
        return timelineTo;
    }

    public VisualM.Interpolator2 getInterpolation() {
        return interpolation;
    }

    public UniformValue setInterpolation(VisualM.Interpolator2 interpolation) {
        this.interpolation = interpolation;
        return this;
    }

    public float[] getValue() {
        return value;
    }

    public float[] getFloatArrayValue() {
        return value;
    }

    public android.renderscript.Matrix4f getMat4Value() {
        // Builds a matrix only from exactly 16 numbers; any other length gives a fresh identity
        // matrix.
        return value.length == 16 ? new android.renderscript.Matrix4f(value) : new android.renderscript.Matrix4f();
    }

    public int getIntegerValue() {
        // Truncates the first number toward zero, e.g. 2.7 gives 2 and -2.7 gives -2; an empty
        // array gives 0.
        return value.length > 0 ? (int) value[0] : 0;
    }
}
