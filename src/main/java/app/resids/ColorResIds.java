/*
 * Maps each colour role of the camera widgets to its colour resource id in the generated R class,
 * so widget code refers to a role rather than to the resource's full name.
 */
package app.resids;

import com.rensavex.psimage.R;

/**
 * Colour ids of the camera widgets, by the role each colour plays.
 */
public final class ColorResIds {

    /**
     * Each field is only the R id; the colour itself is defined in the resources.
     */
    public static final int activeColor = R.color.camera_w_active;
    public static final int frameNormal = R.color.camera_w_frame_normal;
    public static final int highlight = R.color.camera_w_highlight;
    public static final int indicatorColor = R.color.camera_w_indicator;
    public static final int menuSelected = R.color.camera_w_menu_selected;
    public static final int menuUnselected = R.color.camera_w_menu_unselected;
    public static final int progress = R.color.camera_w_progress;
    public static final int textColor = R.color.camera_w_text;
    public static final int trackBackground = R.color.camera_w_track_background;
    public static final int trackColor = R.color.camera_w_track;
}
