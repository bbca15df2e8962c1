package com.lannovo.uisdk.listener;

import android.widget.FrameLayout;

import com.lannovo.uisdk.edit.EditDataHandler;
import com.alvaza.VirtualImage;
import com.alvaza.VirtualImageView;

/**
 * The image editor as its panels and menus see it: the preview and its scene, the container over
 * the preview, the edit's data with its undo steps, and leaving the selection.
 */
public interface ImageHandlerListener {
    VirtualImageView getEditor();

    VirtualImage getEditorImage();

    /** The view over the preview that panels put their own views into. */
    FrameLayout getContainer();

    int getCurrentPosition();

    /** The edit's data (layers, watermark) and its undo steps. */
    EditDataHandler getParamHandler();

    /** Leaves the selected layer, sticker or caption and goes back to the main menu. */
    void onExitSelect();

    /** Runs before a menu opens: a pending drag edit is saved first. */
    void preMenu();

    /** The panel's height: pixels above 10, else a share of the screen's height. */
    void setChildFragmentH(float height);
}
