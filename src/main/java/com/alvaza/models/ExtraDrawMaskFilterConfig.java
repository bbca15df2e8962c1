package com.alvaza.models;

/**
 * How a mask is smoothed and blended into a frame (edge-preserving filter sigmas, the coverage
 * range kept, blend mode, light wrapping and flags).
 */
public class ExtraDrawMaskFilterConfig {
    public float sigmaSpace;
    public float sigmaColor;
    public float coverageMin;
    public float coverageMax = 1f;
    public int blendMode;
    public float lightWrapping;
    public int flags;
}
