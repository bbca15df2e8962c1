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
}
