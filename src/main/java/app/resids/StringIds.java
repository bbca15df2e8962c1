/*
 * Holds string resource ids for the record screens: the app name, a dialog hint, the exit message
 * and the permission-denied texts.
 */
package app.resids;

import com.rensavex.psimage.R;

/**
 * String ids of the camera record screens.
 */
public final class StringIds {

    /**
     * Only app_name maps to a resource without the camera_ prefix.
     */
    public static final int app_name = R.string.app_name;
    public static final int dialog_hint = R.string.camera_dialog_hint;
    public static final int record_exit_message = R.string.camera_record_exit_message;
    public static final int permission_denied_title = R.string.camera_permission_denied_title;
    public static final int permission_denied_message = R.string.camera_permission_denied_message;
    public static final int permission_settings = R.string.camera_permission_settings;
}
