/*
 * Lets template code inflate layouts through short fields rather than resource names. The fields
 * mix styles (camelCase, UPPER_CASE, snake_case), so find a layout by the resource on the right
 * rather than by guessing from the field name.
 */
package com.lannovo.res;

import com.lannovo.template.R;

/** Layouts of the template screens; the same values as R.layout. */
public final class LayoutIds {
    /**
     * The resource names are not uniform either: some carry the lannovo_ prefix and some do not,
     * e.g. activity_template_use beside lannovo_activity_template_make.
     */
    public static final int templateDetail = R.layout.activity_template_detail;
    public static final int templateDetailItem = R.layout.item_template_detail;
    public static final int FOOTER_ITEM = R.layout.item_page_footer;
    public static final int fragmentTemplateWeb = R.layout.lannovo_fragment_template_web;
    public static final int templateItem = R.layout.lannovo_item_template_web;
    public static final int activityTemplateUse = R.layout.activity_template_use;
    public static final int activityInterceptCrop = R.layout.activity_intercept_crop;
    public static final int MEDIA_ITEM = R.layout.item_replace_media;
    public static final int popupCollageMenu = R.layout.popup_collage_menu;
    public static final int activity_template_make = R.layout.lannovo_activity_template_make;
    /**
     * layout_popu_lock inflates the ungroup popup; the lock-type popup is layout_pop_lock_type on
     * the next line.
     */
    public static final int layout_popu_lock = R.layout.lannovo_popup_template_ungroup;
    public static final int layout_pop_lock_type = R.layout.lannovo_popup_template_lock_type;
    public static final int GROUP_ITEM = R.layout.lannovo_item_template_group;
    public static final int FRAGMENT_ITEM = R.layout.lannovo_item_template_fragment;
    public static final int trackItem = R.layout.lannovo_item_template_track;
    public static final int dialogTemplateList = R.layout.lannovo_dialog_template_list;
    public static final int k = R.layout.k;
    public static final int r = R.layout.r;
}
