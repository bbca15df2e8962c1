/*
 * Loads the items of one album folder for the picker grid, as mixed media, photos only or videos
 * only, and wraps each item in an AlbumItem with a duration and a media type. A bucket id of "0",
 * the id the bucket loaders give their summary entry, leaves the query unfiltered so every folder
 * is included. Videos are filtered by path, id, validity, a minimum length of 1500 and excluded
 * suffixes, while images are added as they come. Each list is closed once it has been read.
 */
package com.lannovo.album.uisdk.viewmodel.repository2

import android.content.ContentResolver
import android.text.TextUtils
import com.lannovo.album.api.bean.MediaType2
import com.lannovo.album.uisdk.bean.AlbumItem
import com.lannovo.album.uisdk.ui.activity.AlbumActivity
import com.alvaza.base.gallery.IVideo
import com.alvaza.base.gallery.ImageManager

object MediaLoader {
    val instance get() = this

    /**
     * 获取所有图片和视频。
     */
    suspend fun loadMedia(resolver: ContentResolver, bucketId: String): List<AlbumItem> {
        val params = ImageManager.allMedia(true, true)
        // Any id other than "0" narrows the query to that single folder.
        if (bucketId != "0") params.mBucketId = bucketId
        val mediaImageList = ImageManager.makeImageList(resolver, params)
        val data: MutableList<AlbumItem> = ArrayList()
        if (mediaImageList != null) {
            val count = mediaImageList.count
            for (i in 0 until count) {
                val image = mediaImageList.getImageAt(i)
                // Only IVideo items are filtered; every other item is added as an image with
                // duration 0.
                if (image is IVideo) {
                    val dataPath = image.dataPath
                    if (TextUtils.isEmpty(dataPath) || !image.isValid || image.id <= 0) continue
                    // 过滤时长小于1.5秒的视频
                    val duration = image.duration
                    if (duration < 1500) continue

                    // 过滤指定格式
                    var isFilter = false
                    val filterList = AlbumActivity.excludeHelper.excludedSuffixes()
                    for (item in filterList) {
                        if (dataPath.endsWith(item)) {
                            isFilter = true
                            break
                        }
                    }
                    if (isFilter) continue
                    // The video's duration is kept as a Long: a 2000 clip is stored as 2000, while
                    // a 1499 clip was dropped above.
                    data.add(AlbumItem(image, duration.toLong(), MediaType2.TYPE_VIDEO))
                } else {
                    data.add(AlbumItem(image, 0, MediaType2.TYPE_IMAGE))
                }
            }
            mediaImageList.close()
        }
        return data
    }

    /**
     * 获取所有图片
     */
    suspend fun loadPhotos(resolver: ContentResolver, bucketId: String): List<AlbumItem> {
        val params = ImageManager.allPhotos(true)
        if (bucketId != "0") params.mBucketId = bucketId
        val photoImageList = ImageManager.makeImageList(resolver, params)
        val data: MutableList<AlbumItem> = ArrayList()
        if (photoImageList != null) {
            val count = photoImageList.count
            for (i in 0 until count) {
                val image = photoImageList.getImageAt(i)
                // Each photo in the list is added with duration 0 and no filter.
                data.add(AlbumItem(image, 0, MediaType2.TYPE_IMAGE))
            }
            photoImageList.close()
        }
        return data
    }

    /**
     * 获取所有的视频
     */
    suspend fun loadVideos(resolver: ContentResolver, bucketId: String): List<AlbumItem> {
        val params = ImageManager.allVideos(true, true)
        if (bucketId != "0") params.mBucketId = bucketId
        val videoImageList = ImageManager.makeImageList(resolver, params)
        val data: MutableList<AlbumItem> = ArrayList()
        if (videoImageList != null) {
            val count = videoImageList.count
            for (i in 0 until count) {
                val image = videoImageList.getImageAt(i)
                val dataPath = image.dataPath
                if (TextUtils.isEmpty(dataPath) || !image.isValid || image.id <= 0) continue

                // 过滤时长小于1.5秒的视频
                val duration = (image as IVideo).duration
                if (duration < 1500) continue

                // 过滤指定格式
                var isFilter = false
                val filterList = AlbumActivity.excludeHelper.excludedSuffixes()
                for (item in filterList) {
                    if (dataPath.endsWith(item)) {
                        isFilter = true
                        break
                    }
                }
                if (isFilter) continue
                // Videos keep their list order, with the duration converted to a Long as in
                // loadMedia.
                data.add(AlbumItem(image, duration.toLong(), MediaType2.TYPE_VIDEO))
            }
            videoImageList.close()
        }
        return data
    }
}
