/*
 * Assigns UploadStatue constants case numbers 1 to 4 by ordinal, so FAIL and FAIL_AGAIN get
 * distinct cases 2 and 3 even though both describe failures.
 */
package com.dalrivio.veflow.ui.adapter;

import com.dalrivio.veflow.bean.type.UploadStatue;

public final class UploadStatueSwitchMap {
    public static final int[] uploadStatueCase;

    static {
        // Constants outside the four assigned below read 0 from this zero-filled array.
        uploadStatueCase = new int[UploadStatue.values().length];

        uploadStatueCase[UploadStatue.WAIT.ordinal()] = 1;

        uploadStatueCase[UploadStatue.FAIL.ordinal()] = 2;

        uploadStatueCase[UploadStatue.FAIL_AGAIN.ordinal()] = 3;

        uploadStatueCase[UploadStatue.UPLOAD.ordinal()] = 4;
    }
}
