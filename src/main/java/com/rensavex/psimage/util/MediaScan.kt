/*
 * Asks the system media scanner to index one file path, then broadcasts a scan-file intent
 * carrying the URI it returns. A null context or a null or empty path does nothing.
 */
package com.rensavex.psimage.util

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection

object MediaScan {

    /**
     * 媒体扫描 使保存到系统的文件夹中的新文件能被快速看到
     */
    @JvmStatic
    fun scanMedia(context: Context?, path: String?){
        context?.let{ ctx ->
            path?.takeIf { it.isNotEmpty() }?.let{ p ->
                MediaScannerConnection.scanFile(ctx, arrayOf(p), null) { _, uri ->
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    intent.data = uri
                    ctx.sendBroadcast(intent)
                }
            }
        }
    }
}
