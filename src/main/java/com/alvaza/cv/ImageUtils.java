/*
 * Static helper that runs a native HDR pass on one bitmap; the native library is loaded when the
 * class initializes unless CoreHelper reports it is loaded externally.
 */
package com.alvaza.cv;

import android.graphics.Bitmap;

import com.alvaza.CoreHelper;
import com.alvaza.internal.matting.MattingBase;

/**
 * description:(图片工具)
 * <p>
 */
public class ImageUtils {
    static {
        if (!CoreHelper.isLoadLibrayExternal()) {
            System.loadLibrary("AlvaZaInfer");
        }
    }


    /**
     * 对图片应用HDR；单张
     *
     * @param src 原始图片
     * @return 处理后的图片；失败时返回null
     */
    public static Bitmap applyHDRFilter(Bitmap src) {

        // A mutable copy in the same config receives the native output, leaving src untouched.
        final Bitmap dest = src.copy(src.getConfig(), true);
        final int code = MattingBase.native_hdrProcess(src, dest);
        // Negative codes mean failure; the copy is recycled before null is returned.
        if (code >= 0) {
            // succeed
            return dest;
        } else {
            dest.recycle();
            return null;
        }

    }



}
