package com.lannovo.res;

import com.lannovo.template.R;

/** Icons of the template screens; the same values as R.drawable. */
public final class DrawableRes2 {
    public static final int LOCKING_IMAGE = R.drawable.lannovo_template_locking_image;
    public static final int LOCKING_VIDEO = R.drawable.lannovo_template_locking_video;
    public static final int LOCK = R.drawable.lannovo_template_lock;
    public static final int LOCK_SELECTED = R.drawable.lannovo_template_lock_selected;
    public static final int UNLOCK = R.drawable.lannovo_template_unlock;
}
