package com.alvaza.models.customfilter;

/** A registered custom animation: its engine id, and whether it spans the screen and plays back and forth (kok). */
public interface IAnimation {
    int getId();

    boolean isApplyScreen();

    boolean isKok();
}
