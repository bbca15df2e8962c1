package com.lannovo.res;

import com.lannovo.template.R;

/** Strings of the template screens; the same values as R.string. */
public final class StringRes2 {
    public static final int templateLoadFailed = R.string.lannovo_template_load_failed;
    public static final int networkUnavailable = R.string.common_check_network;
    public static final int TEXT_LOADING = R.string.lannovo_footer_load_more;
    public static final int TEXT_LOADING_ING = R.string.common_loading;
    public static final int TEXT_LOADING_NO = R.string.lannovo_footer_no_more;
    public static final int uploadFileTitle = R.string.lannovo_upload_file_title;
    public static final int uploadCoverTitle = R.string.lannovo_upload_cover_title;
    public static final int save = R.string.lannovo_template_save;
    public static final int replaceFailed = R.string.lannovo_template_replace_failed;
    public static final int promptTitle = R.string.lannovo_template_prompt_title;
    public static final int useMessage = R.string.lannovo_template_use_message;
    public static final int cancel = R.string.lannovo_template_cancel;
    public static final int confirm = R.string.lannovo_template_confirm;
    public static final int loading = R.string.common_loading;
    public static final int processing = R.string.lannovo_template_processing;
    public static final int TEXT_BG = R.string.lannovo_template_type_bg;
    public static final int TEXT_PIP = R.string.lannovo_template_type_pip;
    public static final int TEXT_WATER = R.string.lannovo_template_type_water;
}
