package com.lannovo.uisdk.beauty.listener;

/**
 * The beauty screen, as its panels see it.
 */
public interface OnBeautyListener {
}
