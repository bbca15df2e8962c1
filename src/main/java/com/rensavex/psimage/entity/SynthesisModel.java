/*
 * Mutable holder that pairs a pattern name with a float array. The getter and setter store and
 * return the same array reference, so a caller's later edits to the array show up in the model.
 */
package com.rensavex.psimage.entity;

public class SynthesisModel {
    private String patternName;
    private float[] pattern;

    public SynthesisModel(String patternName, float[] pattern) {
        this.patternName = patternName;
        this.pattern = pattern;
    }

    public float[] getPattern() {
        return pattern;
    }

    public String getPatternName() {
        return patternName;
    }

    public void setPattern(float[] pattern) {
        this.pattern = pattern;
    }

    public void setPatternName(String patternName) {
        this.patternName = patternName;
    }
}
