/*
 * Holds audio reverb and filter settings: a wet/dry level, two option arrays, integer and float
 * parameter arrays, an offset, a filter type, a name and a filter string. A second set of
 * accessors, named for apulsator, echo and sample and gain EQ, reads and writes the same fields.
 * reset returns every field to its default.
 */
package com.alvaza.models.internal;

import com.alvaza.models.MusicFilterType;

/**
 * 音频混响细节参数
 */

public class MusicReverbConfig {
    private MusicFilterType.MusicReverbOption[] reverbOptions;
    private MusicFilterType.MusicReverbOption[] reverbOptionsAlt;
    private int[] intParams;
    private float[] floatParams;

    /**
     * Default 0.5, restored by reset; setApulsatorDB and getApulsatorDb also write and read this
     * field.
     */
    private float wetDry = 0.5f;

    private float offset = 0f; //放置的偏移

    private MusicFilterType filterType;

    private String name = null;

    public MusicReverbConfig() {
    }

    public float getOffset() {
        return offset;
    }

    public MusicFilterType.MusicReverbOption[] getReverbOptionsAlt() {
        return reverbOptionsAlt;
    }

    public String getName() {
        return name;
    }

    /**
     * Stores the arrays by reference, so later changes by the caller to those arrays show through
     * the getters.
     */
    public void set(float wetDry, MusicFilterType.MusicReverbOption[] reverbOptions, MusicFilterType.MusicReverbOption[] reverbOptionsAlt, int[] intParams, float[] floatParams) {
        this.wetDry = wetDry;
        this.reverbOptions = reverbOptions;
        this.reverbOptionsAlt = reverbOptionsAlt;
        this.intParams = intParams;
        this.floatParams = floatParams;
    }

    public int[] getIntParams() {
        return intParams;
    }

    public MusicFilterType.MusicReverbOption[] getReverbOptions() {
        return reverbOptions;
    }

    public float[] getFloatParams() {
        return floatParams;
    }

    public float getWetDry() {
        return wetDry;
    }

    public MusicFilterType getFilterType() {
        return filterType;
    }

    public void reset() {
        reverbOptions = null;
        reverbOptionsAlt = null;
        filterType = null;
        wetDry = 0.5f;
        offset = 0f;
        name = null;
        intParams = null;
        floatParams = null;
        extraArgs = null;
    }

    public void setFilterType(MusicFilterType filterType) {
        this.filterType = filterType;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setName(String name) {
        this.name = name;
    }
    private String extraArgs;

    public String getExtraArgs() {
        return extraArgs;
    }

    /**
     * Kept in extraArgs, read back by getExtraArgs and cleared to null by reset.
     */
    public void setFFmpegFilter(String filter) {
        extraArgs = filter;
    }

    public void setApulsatorDB(float value) {
        wetDry = value;
    }

    public float getApulsatorDb() {
        return getWetDry();
    }

    /**
     * Maps echoOptions to reverbOptions, reverbOptions to reverbOptionsAlt, sampleEq to intParams
     * and gainEq to floatParams, with apulsatorDB as the wet/dry level.
     */
    public void setParams(float apulsatorDB, MusicFilterType.MusicReverbOption[] echoOptions, MusicFilterType.MusicReverbOption[] reverbOptions, int[] sampleEq, float[] gainEq) {
        set(apulsatorDB, echoOptions, reverbOptions, sampleEq, gainEq);
    }

    public MusicFilterType getMusicFilterType() {
        return getFilterType();
    }

    public MusicFilterType.MusicReverbOption[] getEchoOptions() {
        return getReverbOptions();
    }

    public int[] getSampleEq() {
        return getIntParams();
    }

    public float[] getGainEq() {
        return getFloatParams();
    }
}
