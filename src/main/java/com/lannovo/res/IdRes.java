package com.lannovo.res;

import com.lannovo.template.R;

/** Ids of the views that the template screens look up; the same values as R.id. */
public final class IdRes {
    public static final int back = R.id.back;
    public static final int headerAction = R.id.headerAction;
    public static final int headerExtra = R.id.headerExtra;
    public static final int recyclerView = R.id.recyclerView;
    public static final int tvTitle = R.id.tvTitle;
    public static final int tvDescription = R.id.tvDescription;
    public static final int tvInfo = R.id.tvInfo;
    public static final int btnDownload = R.id.btnDownload;
    public static final int ivDetailCover = R.id.ivDetailCover;
    public static final int progressLayout = R.id.progressLayout;
    public static final int loadingView = R.id.loadingView;
    public static final int downloadInfo = R.id.downloadInfo;
    public static final int tvProgress = R.id.tvProgress;
    public static final int ivStatus = R.id.ivStatus;
    public static final int FOOTER_TEXT = R.id.footerText;
    public static final int FOOTER_PROGRESS = R.id.footerProgress;
    public static final int wordEditContainer = R.id.wordEditContainer;
    public static final int replaceContent = R.id.replaceContent;
    public static final int replaceRecycler = R.id.replaceRecycler;
    public static final int btnBack = R.id.btnBack;
    public static final int btnSave = R.id.btnSave;
    public static final int previewFrame = R.id.previewFrame;
    public static final int previewContainer = R.id.previewContainer;
    public static final int tabBar = R.id.tabBar;
    public static final int tabMedia = R.id.tabMedia;
    public static final int tabWord = R.id.tabWord;
    public static final int mediaTabLayout = R.id.mediaTabLayout;
    public static final int textNeedView = R.id.textNeedView;
    public static final int draftView = R.id.draftView;
    public static final int btnCancel = R.id.btnCancel;
    public static final int virtualImageView = R.id.virtualImageView;
    public static final int btnSure = R.id.btnSure;
    public static final int btnRotate = R.id.btnRotate;
    public static final int cropContainer = R.id.cropContainer;
    public static final int previewView = R.id.previewView;
    public static final int proportionalCropView = R.id.proportionalCropView;
    public static final int btnDefault = R.id.btnDefault;
    public static final int btnReplace = R.id.btnReplace;
    public static final int btnCrop = R.id.btnCrop;
    public static final int ITEM_STYLE = R.id.itemStyle;
    public static final int COVER_VIEW = R.id.coverView;
    public static final int LOCK_ICON = R.id.lockIcon;
    public static final int TEXT_VIEW = R.id.textView;
    public static final int TYPE_LABEL = R.id.typeLabel;
    public static final int LOCK_TYPE_ICON = R.id.lockTypeIcon;
    public static final int SUB_LABEL = R.id.subLabel;
    public static final int GROUP_INDICATOR = R.id.groupIndicator;
    public static final int INDEX_LABEL = R.id.indexLabel;
}
