package com.alvaza.models;

public class ExtraDrawMaskFilterConfig {
    public boolean sigmaSpace;
    public boolean sigmaColor;
    public boolean coverageMin;
    public boolean coverageMax;
    public boolean blendMode;
    public boolean lightWrapping;
    public boolean flags;
}
