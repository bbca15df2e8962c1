package com.lannovo.res;

import com.lannovo.template.R;

/** Layouts of the template screens; the same values as R.layout. */
public final class LayoutIds {
    public static final int templateDetail = R.layout.activity_template_detail;
    public static final int templateDetailItem = R.layout.item_template_detail;
    public static final int FOOTER_ITEM = R.layout.item_page_footer;
    public static final int activityTemplateUse = R.layout.activity_template_use;
    public static final int activityInterceptCrop = R.layout.activity_intercept_crop;
    public static final int MEDIA_ITEM = R.layout.item_replace_media;
    public static final int popupCollageMenu = R.layout.popup_collage_menu;
}
