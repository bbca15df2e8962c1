package app.download

/**
 * Where a downloadable item stands: not downloaded, downloading, downloaded, or failed.
 */
enum class DownloadStatus {
    DOWN_NONE,
    DOWN_ING,
    DOWN_SUCCESS,
    DOWN_FAIL
}
