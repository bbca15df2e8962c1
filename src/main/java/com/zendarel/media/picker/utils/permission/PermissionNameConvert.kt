package com.zendarel.media.picker.utils.permission

import android.Manifest

/**
 * Names permissions for the user: "存储权限、相机权限" for a list of Android permission names.
 */
object PermissionNameConvert {
    private val names = linkedMapOf(
        Manifest.permission.READ_EXTERNAL_STORAGE to "存储权限",
        Manifest.permission.WRITE_EXTERNAL_STORAGE to "存储权限",
        "android.permission.MANAGE_EXTERNAL_STORAGE" to "所有文件访问权限",
        Manifest.permission.READ_MEDIA_IMAGES to "照片和视频权限",
        Manifest.permission.READ_MEDIA_VIDEO to "照片和视频权限",
        Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED to "照片和视频权限",
        Manifest.permission.READ_MEDIA_AUDIO to "音乐和音频权限",
        Manifest.permission.CAMERA to "相机权限",
        Manifest.permission.RECORD_AUDIO to "麦克风权限",
        Manifest.permission.ACCESS_FINE_LOCATION to "定位权限",
        Manifest.permission.ACCESS_COARSE_LOCATION to "定位权限",
        Manifest.permission.READ_PHONE_STATE to "电话权限",
        Manifest.permission.POST_NOTIFICATIONS to "通知权限"
    )

    /**
     * Each distinct name once, in the order given; an unknown permission is named "权限".
     */
    @JvmStatic
    fun getPermissionString(permissions: List<String>): String {
        return permissions.map { names[it] ?: "权限" }.distinct().joinToString("、")
    }
}
