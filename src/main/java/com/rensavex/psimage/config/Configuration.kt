/*
 * Builds the settings objects for the album, UI, export, camera and flow components from one set
 * of private constants. Each init method starts a new builder and returns its result, so nothing
 * is shared between calls except the constants. Export and camera settings both use the relative
 * path from getRelativePath, so exported and captured media go under the same folder. The album,
 * camera, UI and flow settings share BASE_URL, and UI and flow also share the upload URL and UUID.
 */
package com.rensavex.psimage.config

import android.os.Environment
import com.lannovo.album.api.AlbumConfig
import com.lannovo.api.manager.ExportConfiguration
import com.lannovo.api.manager.UIConfiguration
import com.dalrivio.camera.entry.CameraConfig
import com.dalrivio.veflow.entry.FlowConfig
import java.io.File

class Configuration {

    /**
     * Joins the standard DCIM folder name with SPACE_NAME, giving "DCIM/ps".
     */
    private fun getRelativePath(): String {
        return Environment.DIRECTORY_DCIM + "/$SPACE_NAME"
    }

    fun initAlbumConfig(): AlbumConfig {
        return AlbumConfig.Builder()
            .setBaseUrl(BASE_URL) //设置网络请求的链接文件
            .setAlbumSupport(2) //选择类型
            .setHideText(true) //隐藏文字贴纸
            .setHideCamera(false) //是否隐藏拍摄
            .setHideEdit(true) //隐藏拼接和模板
            .setHideMaterial(true)//隐藏素材商城
            .setHideCameraSwitch(true) //是否隐藏摄像头切换
            .setLimitMinTime(0f)
            .setLimitNum(1, 1)
            .setFirstShow(2)
            .get()
    }

    fun  initUIConfiguration(): UIConfiguration {
        return UIConfiguration.Builder().setBaseUrl(BASE_URL)
            .setBaseUploadUrl(BASE_UPLOAD_URL)
            .setUUID(UUID)
            .get()
    }

    fun initExportConfiguration(): ExportConfiguration {
        // The absolute save path is the external storage root plus the relative path, and
        // setRelativePath receives that same relative path with the artist name.
        return ExportConfiguration.Builder()
            .setSavePath(File(Environment.getExternalStorageDirectory(), getRelativePath()).absolutePath)
            .saveToAlbum(true)
            .setRelativePath(artist, getRelativePath())
            .setMinSide(MIN_SIDE)
            .get()
    }

    fun initCameraConfig():CameraConfig{
        // Beauty and filter are shown while music and speed are hidden; the watermark is enabled
        // with an empty text.
        return  CameraConfig.Builder()
            .setBaseUrl(BASE_URL)
            .setCameraSupport(1)//选择类型
            .setFirst(0)
            .setLimitTime(0f, 0f)
            .setInsertGallery(true, artist, getRelativePath())
            .setMultiSHoot(false)
            .setMergeMedia(false)
            .setHideBeauty(false)
            .setHideFilter(false)
            .setHideMusic(true)
            .setHideSpeed(true)
            .enabledWatermark(true)
            .setWatermark("")
            .setKeyFrameTime(1)
            .setFrameRate(24)

            .setFaceFront(true)
            .get()
    }

    fun initFlowConfig(): FlowConfig {
        return FlowConfig.Builder()
            .setBaseUrl(BASE_URL)
            .setBaseUploadUrl(BASE_UPLOAD_URL)
            .setUUID(UUID)
            .setVipFunction(false)
            .saveToAlbum(true)
            .get()
    }

    companion object {
         /**
          * Folder name appended to DCIM by getRelativePath.
          */
         private const val SPACE_NAME = "ps"
         /**
          * Passed to the export builder as its minimum side.
          */
         private const val MIN_SIDE = 960
         private const val BASE_URL = "http://203.0.113.10/"
         private const val BASE_UPLOAD_URL = "http://203.0.113.10/"
         private const val UUID = "YOUR_UUID"
         private const val artist = "example_artist"
    }
}
