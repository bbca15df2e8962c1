/*
 * Gives the lock and lock-type icons of template slots short names. Each field is copied from R
 * when the class is initialised, so pointing one of these fields at another drawable changes every
 * screen that uses it without editing any call sites.
 */
package com.lannovo.res;

import com.lannovo.template.R;

/** Icons of the template screens; the same values as R.drawable. */
public final class DrawableRes2 {
    public static final int LOCKING_IMAGE = R.drawable.lannovo_template_locking_image;
    public static final int LOCKING_VIDEO = R.drawable.lannovo_template_locking_video;
    public static final int LOCK = R.drawable.lannovo_template_lock;
    public static final int LOCK_SELECTED = R.drawable.lannovo_template_lock_selected;
    public static final int UNLOCK = R.drawable.lannovo_template_unlock;
    public static final int d = R.drawable.d;
    public static final int g = R.drawable.g;
    public static final int h = R.drawable.h;
    public static final int i = R.drawable.i;
    public static final int j = R.drawable.j;
    public static final int k = R.drawable.k;
    public static final int l = R.drawable.l;
    public static final int m = R.drawable.m;
}
