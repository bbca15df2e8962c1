package com.lannovo.api.ActivityResultContract;

import android.content.Context;

import com.lannovo.uisdk.bean.image.VirtualIImageInfo;

/**
 * Readies a stored image info for use: its media are read back from the info's folder.
 */
public final class Intent {
    private Intent() {
    }

    public static void restore(Context context, VirtualIImageInfo info) {
        if (info != null) {
            info.restoreData();
        }
    }
}
