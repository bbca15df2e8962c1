/*
 * Builds the configuration objects handed to the album, camera, export, flow and UI modules, and
 * creates a new object on each call. Four of them read the server address from the app context at
 * the moment they are built. Export instead points at a save folder under DCIM/pe on external
 * storage, and it decides whether to save to the album from the user's VIP status at that moment.
 * Camera and export pass the same app name and relative path.
 */
package com.rensavex.psimage.config

import android.annotation.SuppressLint
import android.hardware.Camera
import android.os.Environment
import com.lannovo.album.api.AlbumConfig
import com.rensavex.psimage.App
import com.lannovo.api.manager.ExportConfiguration
import com.lannovo.api.manager.UIConfiguration
import com.rensavex.psimage.account.UserManager
import com.dalrivio.camera.entry.CameraConfig
import com.dalrivio.veflow.entry.FlowConfig
import java.io.File

class PeConfigProvider {

    /**
     * Produces "DCIM/pe", a path relative to shared storage, used by both the camera and export
     * builders.
     */
    private fun relativeSavePath() = StringBuilder()
            .append(Environment.DIRECTORY_DCIM).append("/")
            .append("pe")
            .toString()

    /**
     * The album picker allows at most two picks and shows the camera entry, with editing and crop
     * switching on and preview off.
     */
    fun createAlbumConfig(): AlbumConfig {
        val builder = AlbumConfig.Builder()
        // Every builder here gets the server address from the app's base-address setting.
        builder.setUrl(App.getContext().getServerUrl())
        builder.setMaxCount(2)
        builder.setShowCamera(true)
        builder.setShowImage(false)
        builder.setEnablePreview(false) //允许预览
        builder.setEnableEdit(true) //允许图片裁剪编辑
        builder.setEnableCrop(true) //允许图片裁剪状态切换
        builder.setAspectRatio(0f)
        builder.setSizeRange(1,1) //图片尺寸选择
        builder.setQuality(2) //图片质量压缩
        return builder.build()
    }

    fun createCameraConfig(): CameraConfig {
        val cameraConfigBuilder = CameraConfig.Builder()
        cameraConfigBuilder.setUrl(App.getContext().getServerUrl())

        cameraConfigBuilder.setBitrate(1)
        cameraConfigBuilder.setCameraId(Camera.CameraInfo.CAMERA_FACING_BACK)
        cameraConfigBuilder.setFocus(0f, 0f)
        cameraConfigBuilder.setMusic(true, "sampleapp", relativeSavePath())
        cameraConfigBuilder.setFullScreen(false)
        cameraConfigBuilder.setSoundEnabled(false) //关闭声音
        cameraConfigBuilder.setRecordAudio(false) //关闭声音
        cameraConfigBuilder.setRecordVideo(false)
        cameraConfigBuilder.setPauseEnabled(true) //拍照页面是否允许暂停
        cameraConfigBuilder.setTorchEnabled(true)
        cameraConfigBuilder.setAutoFocus(true)
        cameraConfigBuilder.setSuffix("") //后缀设置
        cameraConfigBuilder.setQualityLevel(1)
        cameraConfigBuilder.setQuality(24) //录制质量
        cameraConfigBuilder.setStabilization(true)
        return cameraConfigBuilder.build()
    }

    /**
     * The save path is the absolute form of relativeSavePath under the external storage root.
     */
    @SuppressLint("RtlHardcoded")
    fun createExportConfig(): ExportConfiguration {
        val builder = ExportConfiguration.Builder().setSavePath(
            File(
                Environment.getExternalStorageDirectory(),
                relativeSavePath()
            ).absolutePath
        )
        val userSession = UserManager.getInstance()
        // VIP status is read only once, here, so a configuration built before the user's status
        // changes keeps the old album setting.
        val exportBuilder = builder.saveToAlbum(userSession.isVip())
            .setRelativePath("sampleapp", relativeSavePath())
            .setMinSide(960)
        exportBuilder.useCustomExportGuide(true)
        val exportConfiguration = exportBuilder.get()
        return exportConfiguration
    }

    /**
     * Unlike export, flow output is always saved to the album, whatever the user's VIP status.
     */
    fun createFlowConfig(): FlowConfig {
        val builder = FlowConfig.Builder()
        builder.setBaseUrl(App.getContext().getServerUrl())
                .setBaseUploadUrl(App.getContext().getServerUrl())
                .setUUID("YOUR_APP_UUID")
                .setStickerVer(146)
                .setVipFunction(true)
                .saveToAlbum(true)

        val configuration = builder.get()
        return configuration
    }

    /**
     * Only the base URL is set; everything else stays at the builder's defaults.
     */
    fun createUiConfig(): UIConfiguration {
        val uiConfigurationBuilder = UIConfiguration.Builder()
        uiConfigurationBuilder.setBaseUrl(App.getContext().getServerUrl())

        return uiConfigurationBuilder.get()
    }
}
