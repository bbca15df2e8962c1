/*
 * Gives the template screens short constant names for their strings, most taken from the template
 * module's own lannovo_ resources and a few from shared common_ ones. Several names differ from
 * their resource, so the right-hand side, not the field name, tells which text a constant shows.
 */
package com.lannovo.res;

import com.lannovo.template.R;

/** Strings of the template screens; the same values as R.string. */
public final class StringRes2 {
    public static final int templateLoadFailed = R.string.lannovo_template_load_failed;
    /**
     * networkUnavailable reads the shared common_check_network string, whereas no_network further
     * down reads a template-specific one; they are two distinct resources.
     */
    public static final int networkUnavailable = R.string.common_check_network;
    /**
     * The three footer states of a paged list: more to load, loading now, and nothing left.
     * TEXT_LOADING_ING and loading both resolve to common_loading, so they always hold the same
     * id.
     */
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
    /**
     * Named after the TypeBG, TypePip and TypeWater roles of ReplaceType; the remaining four roles
     * (word, title, cover, ending) have no matching TEXT_ constant here.
     */
    public static final int TEXT_BG = R.string.lannovo_template_type_bg;
    public static final int TEXT_PIP = R.string.lannovo_template_type_pip;
    public static final int TEXT_WATER = R.string.lannovo_template_type_water;
    public static final int publish = R.string.lannovo_template_publish;
    public static final int upload = R.string.lannovo_template_upload;
    public static final int lock = R.string.lannovo_template_lock;
    public static final int finish = R.string.lannovo_template_finish;
    public static final int error_background_no_valid = R.string.lannovo_template_error_background;
    public static final int warning_no_group = R.string.lannovo_template_warning_no_group;
    public static final int warning_no_preview = R.string.lannovo_template_warning_no_preview;
    public static final int number = R.string.lannovo_template_number;
    public static final int custom = R.string.lannovo_template_custom;
    public static final int no_network = R.string.lannovo_template_no_network;
    public static final int select_label = R.string.lannovo_template_select_label;
    public static final int template_media_info = R.string.lannovo_template_media_info;
    public static final int backgroundTitle = R.string.lannovo_template_title_bg;
    public static final int collageTitle = R.string.lannovo_template_title_collage;
    public static final int wordTitle = R.string.lannovo_template_title_word;
    /**
     * Messages for the stages of making a template (processing, exporting, uploading and upload
     * progress), each read from its own lannovo_template_make_ resource.
     */
    public static final int processingMessage = R.string.lannovo_template_make_processing;
    public static final int exportingMessage = R.string.lannovo_template_make_exporting;
    public static final int uploadingMessage = R.string.lannovo_template_make_uploading;
    public static final int uploadProgressMessage = R.string.lannovo_template_make_upload_progress;
    /**
     * TEXT_NARRATOR_ON reads group_narrator and TEXT_NARRATOR_OFF reads group_plain, so on and off
     * in these names correspond to those two group texts; the no-group and group-id texts follow.
     */
    public static final int TEXT_NARRATOR_ON = R.string.lannovo_template_group_narrator;
    public static final int TEXT_NARRATOR_OFF = R.string.lannovo_template_group_plain;
    public static final int TEXT_GROUP_NONE = R.string.lannovo_template_group_none;
    public static final int TEXT_GROUP_ID = R.string.lannovo_template_group_id;
    public static final int k = R.string.k;
    public static final int l = R.string.l;
    public static final int o = R.string.o;
    public static final int p = R.string.p;
    public static final int q = R.string.q;
}
