package com.lannovo.uisdk.util.image;

import com.lannovo.image2.PathUtils;

/** Where the HDR version of a picture is kept: one file per source path, in the image cache. */
public class HdrPathHelper {

    public static String getHdrPath(String mediaPath) {
        return PathUtils.getPath(PathUtils.getImageCacheDir(), "hdr_" + Integer.toHexString(String.valueOf(mediaPath).hashCode()) + ".jpg");
    }
}
