package com.alvaza.models;

public class BlendParameters {
    public java.lang.Object marshall() {
        return null;
    }
}
