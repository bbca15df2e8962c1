/*
 * Declares host hooks for toggling clear, supplying a text parent view and image media, and
 * reporting touch start, move and end.
 */
package com.lannovo.uisdk.ui.home.erase.callback;

import android.view.ViewGroup;

import com.alvaza.models.PEImageObject;

public interface Callback {
    void enableClear(boolean bool);

    ViewGroup getTextParent();

    PEImageObject getBuildMedia();

    void startTouch();

    void moveTouch();

    void endTouch();
}
