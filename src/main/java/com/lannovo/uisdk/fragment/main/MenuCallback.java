package com.lannovo.uisdk.fragment.main;

import com.lannovo.uisdk.bean.model.WordInfoExt;

/**
 * The editor's side of the text menu.
 */
public interface MenuCallback {
    /** Opens the text panel on a caption (null for a new one) at the page of type. */
    void onText(WordInfoExt info, Type type);

    /** Opens the position, rotation and size panel of the selected element. */
    void onRectAdjust();
}
