/*
 * Holds the layout resource ids of the lite camera's menu fragment and its camera, tone, filter
 * and mode popups under short names.
 */
package app.resids;

import com.rensavex.psimage.R;

/**
 * Layout ids of the lite camera's menu and popups.
 */
public final class LayoutIds {

    public static final int menu = R.layout.camera_lite_fragment_menu;
    public static final int cameraMenuPopup = R.layout.camera_lite_popup_camera_menu;
    public static final int toneMenuPopup = R.layout.camera_lite_popup_tone;
    public static final int filterMenuPopup = R.layout.camera_lite_popup_filter;
    public static final int modePopup = R.layout.camera_popup_mode;
}
