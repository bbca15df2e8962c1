/*
 * Configures Glide for the whole app: a memory cache capped at the smaller of a fixed size and a
 * tenth of the heap limit, a fixed bitmap pool, a 150 MiB disk cache in the internal cache folder
 * GlideCache, and RGB_565 decoding by default. getCacheSize measures that same folder, so the two
 * folder names must stay in step.
 */
package com.rensavex.psimage.config

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.alvaza.base.lib.utils.FileUtils
import java.io.File

@GlideModule
class MyGlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        super.applyOptions(context, builder)

        val memoryCacheSizeBytes = 8000000
        // Example: a 256 MiB heap limit gives 26,843,545, so the 8,000,000 cap wins; a 64 MiB
        // limit gives 6,710,886, which is used instead.
        val maxMemory = Runtime.getRuntime().maxMemory().toInt() / 10
        val size = memoryCacheSizeBytes.coerceAtMost(maxMemory)
        builder.setMemoryCache(LruResourceCache(size.toLong()))
        builder.setBitmapPool(LruBitmapPool(3000000))
        builder.setDiskCache(
            InternalCacheDiskCacheFactory(context, "GlideCache", 150 * 1024 * 1024L)
        )
        // RGB_565 takes two bytes per pixel instead of four but has no alpha channel.
        builder.setDefaultRequestOptions(RequestOptions().format(DecodeFormat.PREFER_RGB_565))//图片类型

    }

    companion object {
        /**
         * 获取缓存大小
         */
        fun getCacheSize(context: Context?): Long {
            // A null context reports 0 instead of failing.
            return if (context != null) {
                FileUtils.getFolderSize(
                    File(
                        context.cacheDir,
                        "GlideCache"
                    )
                )
            } else 0
        }
    }
}
