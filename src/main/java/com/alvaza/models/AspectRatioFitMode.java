/*
 * Three fit choices whose ordinals follow declaration order, 0 to 2.
 */
package com.alvaza.models;

public enum AspectRatioFitMode {
    KEEP_ASPECTRATIO, IGNORE_ASPECTRATIO, KEEP_ASPECTRATIO_EXPANDING;
}
