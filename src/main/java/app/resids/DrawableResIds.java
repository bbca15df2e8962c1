/*
 * Gathers the drawable resource ids of the camera screens under short names: three permission
 * icons, three tone icons, normal and active pairs for the light meter and the focus thumb, and
 * the seekbar thumb.
 */
package app.resids;

import com.rensavex.psimage.R;

/**
 * Drawable ids of the camera screens and widgets.
 */
public final class DrawableResIds {

    /**
     * The permission icons point at common_ resources; every other field points at a camera_
     * resource.
     */
    public static final int ic_permission_audio = R.drawable.common_ic_permission_audio;
    public static final int ic_permission_camera = R.drawable.common_ic_permission_camera;
    public static final int ic_permission_storage = R.drawable.common_ic_permission_storage;
    public static final int iconHigh = R.drawable.camera_ic_tone_high;
    public static final int iconLow = R.drawable.camera_ic_tone_low;
    public static final int iconMid = R.drawable.camera_ic_tone_mid;
    public static final int lightMeter = R.drawable.camera_light_meter;
    public static final int lightMeterActive = R.drawable.camera_light_meter_active;
    public static final int seekBarThumb = R.drawable.camera_seekbar_thumb;
    public static final int thumb = R.drawable.camera_focus_thumb;
    public static final int thumbActive = R.drawable.camera_focus_thumb_active;
}
