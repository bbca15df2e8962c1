/*
 * Wraps the permission library so a caller passes an Activity or Fragment, a purpose text and
 * permission names, and learns through a listener whether every requested permission ended up
 * granted. Both overloads build a PermissionInterceptor titled with the readable names of the
 * requested permissions and using the purpose text as its message. They then map the library's
 * allGranted flag to havePermission or noPermission.
 */
package com.zendarel.media.picker.utils.permission

import android.app.Activity
import androidx.fragment.app.Fragment
import com.hjq.permissions.XXPermissions

object MyPermissionsUtils {

    @JvmStatic
    fun requestPermissionsTurn(
        activity: Activity,
        permissionObjective: String,
        listener: HavePermissionListener?,
        vararg permissions: String
    ) {
        XXPermissions.with(activity)
            .permission(permissions)
            .interceptor(PermissionInterceptor(PermissionNameConvert.getPermissionString(permissions.toMutableList()), permissionObjective))
            .request { _, allGranted ->
                if (allGranted) {
                    // A null listener makes both outcomes silent, though the request and its
                    // dialogs still run.
                    listener?.havePermission()
                } else {
                    listener?.noPermission()
                }
            }
    }

    @JvmStatic
    fun requestPermissionsTurn(
        fragment: Fragment,
        permissionObjective: String,
        listener: HavePermissionListener?,
        vararg permissions: String
    ) {
        XXPermissions.with(fragment)
            .permission(permissions)
            .interceptor(PermissionInterceptor(PermissionNameConvert.getPermissionString(permissions.toMutableList()), permissionObjective))
            .request { _, allGranted ->
                if (allGranted) {
                    listener?.havePermission()
                } else {
                    listener?.noPermission()
                }
            }
    }

    /**
     * Only havePermission must be implemented.
     */
    interface HavePermissionListener {
        fun havePermission()

        /**
         * 缺省类用来选择性覆写所需要的方法，而不是必须把接口中的所有函数都覆写一遍
         */
        fun noPermission() {}
    }
}
