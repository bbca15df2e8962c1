/*
 * Holds an aspect ratio and a background flag, both set once in the constructor and read through
 * getters.
 */
package com.lannovo.uisdk.export;

public class Result {
    /**
     * 比例
     */
    float asp;

    /**
     * 是否有背景
     */
    boolean hasBg;

    public Result(float asp, boolean hasBg) {
        this.asp = asp;
        this.hasBg = hasBg;
    }

    public float getAsp() {
        return asp;
    }

    public boolean isHasBg() {
        return hasBg;
    }
}
