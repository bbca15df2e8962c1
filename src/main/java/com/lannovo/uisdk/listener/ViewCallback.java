/*
 * Supplies three views on request: doodle value group, ThicknessView and diff view.
 */
package com.lannovo.uisdk.listener;

import android.view.View;

import com.lannovo.uisdk.widget.ThicknessView;

public interface ViewCallback {
    public View getDoodleValueGroup();
    public ThicknessView getThicknessView();

    public View getDiffView();
}
