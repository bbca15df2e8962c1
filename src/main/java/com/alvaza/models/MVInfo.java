package com.alvaza.models;

/**
 * A registered MV theme as callers see it.
 */
public interface MVInfo {
    float getAspectRatio();

    float getHeadDuration();

    String getIcon();

    int getId();

    float getLastDuration();

    String getName();
}
