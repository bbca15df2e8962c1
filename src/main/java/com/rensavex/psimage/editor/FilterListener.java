package com.rensavex.psimage.editor;

import android.graphics.ColorMatrix;

/** Hears the filter picked in the editor's filter strip. */
public interface FilterListener {
    void onFilterSelected(ColorMatrix filter);
}
