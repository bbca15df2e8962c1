/*
 * Holds a table from DownloadStatus ordinal to case number, filled with the same four values as
 * the other download status tables in this package.
 */
package com.dalrivio.veflow.ui.adapter;

import app.download.DownloadStatus;

public final class DownloadStatusMapFour {
    public static final int[] downloadStatusCase;

    static {
        // One slot per constant; for example, downloadStatusCase[DOWN_FAIL.ordinal()] yields 2
        // while unassigned slots hold 0.
        downloadStatusCase = new int[DownloadStatus.values().length];

        downloadStatusCase[DownloadStatus.DOWN_ING.ordinal()] = 1;

        downloadStatusCase[DownloadStatus.DOWN_FAIL.ordinal()] = 2;

        downloadStatusCase[DownloadStatus.DOWN_SUCCESS.ordinal()] = 3;

        downloadStatusCase[DownloadStatus.DOWN_NONE.ordinal()] = 4;
    }
}
