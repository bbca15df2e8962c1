/*
 * Callbacks for each tint editing tool chosen in the menu.
 */
package com.lannovo.uisdk.ui.tint;

public interface TintMenuListener {

    void onFilterSelected();

    void onToneSelected();

    void onHslSelected();

    void onCurveSelected();

    void onToneSeparationSelected();

    void onPortraitSelected();

    void onBorderSelected();
}
