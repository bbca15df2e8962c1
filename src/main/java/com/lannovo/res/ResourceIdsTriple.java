/*
 * Holds three fixed int identifiers and one platform animation style as compile-time constants.
 */
package com.lannovo.res;

public final class ResourceIdsTriple {
    public static final int firstId = 2131755886;
    public static final int secondId = 2131755901;
    public static final int thirdId = 2131755904;
    /** The collage menu's popup animation. */
    public static final int popupAnimation = android.R.style.Animation_Dialog;
}
