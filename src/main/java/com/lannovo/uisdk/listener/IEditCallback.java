package com.lannovo.uisdk.listener;

import com.lannovo.uisdk.edit.EditDragHandler;
import com.lannovo.uisdk.fragment.main.fg.PipLayerHandler;

/**
 * Gives the editor's menus the handlers of what is selected on the preview: the sticker or caption
 * being dragged, and the current picture layer.
 */
public interface IEditCallback {
    EditDragHandler getEditDragHandler();

    PipLayerHandler getPipLayerHandler();
}
