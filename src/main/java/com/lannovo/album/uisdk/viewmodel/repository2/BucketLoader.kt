/*
 * Builds the folder (bucket) list for the album picker from the media store, in three variants:
 * mixed media, photos only and videos only. Each loader first queries the whole set only to read
 * its bucket ids and names, then closes that list. It then re-queries one bucket at a time, counts
 * the items that pass its filters and keeps the last passing item as that bucket's thumbnail.
 * Buckets with no passing item are dropped, and a summary entry with id "0", the total count and
 * the first passing item overall is put at the head.
 */
package com.lannovo.album.uisdk.viewmodel.repository2

import android.content.ContentResolver
import android.text.TextUtils
import com.lannovo.album.uisdk.bean.DirectoryInfo
import com.lannovo.album.uisdk.ui.activity.AlbumActivity
import com.alvaza.base.gallery.IImage
import com.alvaza.base.gallery.IVideo
import com.alvaza.base.gallery.ImageManager

object BucketLoader {
    /**
     * Returns the object itself, so BucketLoader.instance and BucketLoader reach the same
     * singleton.
     */
    val instance get() = this


    /**
     * 获取所有目录,要过滤掉无效的视频。
     */
    suspend fun loadMediaBuckets(resolver: ContentResolver): List<DirectoryInfo> {
        val params = ImageManager.allMedia(true, true)
        val mediaImageList = ImageManager.makeImageList(resolver, params)
        val bucketNames = mediaImageList?.bucketIds
        mediaImageList?.close()
        val data: MutableList<DirectoryInfo> = ArrayList()
        // all ends up as the first item that passes the filters across every bucket and becomes
        // the summary thumbnail; allCount sums the per-bucket counts.
        var all: IImage? = null
        var allCount = 0
        // If no bucket ids come back, the result stays empty with no summary entry. Otherwise the
        // summary is added even when every bucket was dropped, and then it holds count "0" and a
        // null thumbnail.
        bucketNames?.let {
            for ((bucketId, bucketName) in bucketNames) {
                var count = 0
                val bucketParams = ImageManager.allMedia(true, true)
                // Narrowing the same query to one bucket id yields only that folder's items.
                bucketParams.mBucketId = bucketId
                val bucketList = ImageManager.makeImageList(resolver, bucketParams)
                bucketList?.let { groupItem ->
                    val itemCount = groupItem.count
                    var thumbnail: IImage? = null
                    for (i in 0 until itemCount) {
                        val item = groupItem.getImageAt(i) ?: continue
                        if (item is IVideo) {
                            val dataPath = item.dataPath
                            // A video with an empty path, an invalid state or a non-positive id is
                            // skipped before its duration is read.
                            if (TextUtils.isEmpty(dataPath) || !item.isValid || item.id <= 0) continue

                            // 过滤时长小于1.5秒的视频
                            val duration = item.duration
                            if (duration < 1500) continue

                            // 过滤指定格式
                            var isFilter = false
                            val filterList = AlbumActivity.excludeHelper.excludedSuffixes()
                            for (suffix in filterList) {
                                // endsWith is case-sensitive, so a suffix matches only when its
                                // letter case is the same as in the stored path.
                                if (dataPath.endsWith(suffix)) {
                                    isFilter = true
                                    break
                                }
                            }
                            if (isFilter) continue
                        } else {
                            // Items that are not videos only have to be valid to count.
                            if (!item.isValid) continue
                        }
                        count++
                        if (all == null) {
                            all = item
                            thumbnail = all
                        } else {
                            thumbnail = item
                        }
                    }
                    if (count > 0) {
                        allCount += count
                        // 只有数据存在时才加入到结果中
                        data.add(DirectoryInfo(bucketId, bucketName, count.toString(), thumbnail))
                    }
                    groupItem.close()
                }
            }

            // 汇总项插入到首位
            data.add(0, DirectoryInfo("0", "", allCount.toString(), all))
        }
        return data
    }


    /**
     * 获取所有存在图片的目录
     */
    suspend fun loadPhotoBuckets(resolver: ContentResolver): List<DirectoryInfo> {
        val params = ImageManager.allPhotos(true, true)
        val photoImageList = ImageManager.makeImageList(resolver, params)
        val bucketNames = photoImageList?.bucketIds
        photoImageList?.close()
        val data: MutableList<DirectoryInfo> = ArrayList()
        var all: IImage? = null
        var allCount = 0
        bucketNames?.let {
            bucketNames.forEach { (bucketId, bucketName) ->
                var count = 0
                val bucketParams = ImageManager.allPhotos(true)
                bucketParams.mBucketId = bucketId
                val bucketList = ImageManager.makeImageList(resolver, bucketParams)
                bucketList?.let { groupItem ->
                    val itemCount = groupItem.count
                    var thumbnail: IImage? = null
                    for (i in 0 until itemCount) {
                        val item = groupItem.getImageAt(i)
                        // Photos are checked only for validity, with no path, id, duration or
                        // suffix rule.
                        if (!item.isValid) continue
                        count++
                        if (all == null) {
                            all = item
                            thumbnail = all
                        } else {
                            thumbnail = item
                        }
                    }
                    if (count > 0) {
                        allCount += count
                        // 只有数据存在时才加入到结果中
                        data.add(DirectoryInfo(bucketId, bucketName, count.toString(), thumbnail))
                    }
                    groupItem.close()
                }
            }

            // 汇总项插入到首位
            data.add(0, DirectoryInfo("0", "", allCount.toString(), all))
        }
        return data
    }

    /**
     * 获取所有存在视频的目录
     */
    suspend fun loadVideoBuckets(resolver: ContentResolver): List<DirectoryInfo> {
        val params = ImageManager.allVideos(true, true)
        val videoImageList = ImageManager.makeImageList(resolver, params)
        val bucketNames = videoImageList?.bucketIds
        videoImageList?.close()
        val data: MutableList<DirectoryInfo> = ArrayList()
        var all: IImage? = null
        var allCount = 0
        bucketNames?.let {
            bucketNames.forEach { (bucketId, bucketName) ->
                var count = 0
                val bucketParams = ImageManager.allVideos(true, true)
                bucketParams.mBucketId = bucketId
                val bucketList = ImageManager.makeImageList(resolver, bucketParams)
                bucketList?.let {
//                    数据存在才加入集合
                    val itemCount = it.count
                    var thumbnail: IImage? = null
                    for (i in 0 until itemCount) {
                        val item = it.getImageAt(i)
                        // Every item in this list is read as a video. It counts only if it has a
                        // path, is valid, has a positive id, lasts at least 1500 and does not end
                        // in an excluded suffix.
                        val dataPath = item.dataPath
                        if (TextUtils.isEmpty(dataPath) || !item.isValid || item.id <= 0) continue

                        // 过滤时长小于1.5秒的视频
                        val duration = (item as IVideo).duration
                        if (duration < 1500) continue

                        // 过滤指定格式
                        var isFilter = false
                        val filterList = AlbumActivity.excludeHelper.excludedSuffixes()
                        for (suffix in filterList) {
                            if (dataPath.endsWith(suffix)) {
                                isFilter = true
                                break
                            }
                        }
                        if (isFilter) continue
                        count++
                        if (all == null) {
                            all = item
                            thumbnail = all
                        } else {
                            thumbnail = item
                        }
                    }
                    if (count > 0) {
                        allCount += count
                        // Only buckets with at least one passing video are added, each with its
                        // last passing video as thumbnail.
                        data.add(DirectoryInfo(bucketId, bucketName, count.toString(), thumbnail))
                    }
                    it.close()
                }
            }

            // 汇总项插入到首位
            data.add(0, DirectoryInfo("0", "", allCount.toString(), all))
        }
        return data
    }
}
