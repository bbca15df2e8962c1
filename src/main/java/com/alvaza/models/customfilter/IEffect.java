package com.alvaza.models.customfilter;

/** A registered custom effect: its engine id, its colour and its length in seconds. */
public interface IEffect {
    int getColor();

    float getDuration();

    int getId();
}
