package com.lannovo.res;

import com.lannovo.template.R;

/** Layouts of the template screens; the same values as R.layout. */
public final class LayoutIds {
    public static final int templateDetail = R.layout.activity_template_detail;
    public static final int templateDetailItem = R.layout.item_template_detail;
    public static final int FOOTER_ITEM = R.layout.item_page_footer;
}
