/*
 * Holds a download's URL, status, failure count and progress, and allows another attempt only
 * while failures stay below three.
 */
package app.download

abstract class DownloadState(
    val url: String,
    var downStatue: DownloadStatus = DownloadStatus.DOWN_NONE,
    /**失败次数*/
    var failNum: Int = 0,
    var downloadProgress: Float = -1f
) {
    fun isCanDown(): Boolean {
        //下载失败次数少于3次并且 url非空可以下载
        return url != "" && failNum < 3
    }

}
