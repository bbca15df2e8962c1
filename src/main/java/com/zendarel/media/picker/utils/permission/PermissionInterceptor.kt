/*
 * Runs a permission request for the library and decides how to ask: directly with a description
 * popup, straight to the system prompt, or after a confirmation dialog for special permissions.
 * Results are then passed on to the caller's callback. The library calls launchPermissionRequest
 * first, then grantedPermissionRequest or deniedPermissionRequest with the outcome, and
 * finishPermissionRequest at the end. mRequestFlag is set when a request starts and cleared on
 * finish, so the delayed popup appears only while a request is still open. Before each popup or
 * dialog uses mTitle, it is rewritten with the names of the permissions that are currently denied.
 */
package com.zendarel.media.picker.utils.permission

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import com.zendarel.media.picker.R
import com.hjq.permissions.IPermissionInterceptor
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.OnPermissionPageCallback
import com.hjq.permissions.PermissionFragment
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

class PermissionInterceptor(private var mTitle: String, private val mContent: String) : IPermissionInterceptor {
    /**
     * Created on the first show and reused for later shows by this interceptor; only its texts are
     * refreshed.
     */
    private var mPermissionPopup: PopupWindow? = null

    private var mRequestFlag = false
    /**
     * Uses the main looper so the delayed popup runs on the UI thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    override fun launchPermissionRequest(activity: Activity, allPermissions: List<String>, callback: OnPermissionCallback?) {
        mRequestFlag = true
        val deniedPermissionList = XXPermissions.getDenied(activity, allPermissions)
        val orientation = activity.resources.configuration.orientation
        // The title names only the still-denied permissions, so with two requested and one already
        // granted, only the other one's name is shown.
        mTitle = PermissionNameConvert.getPermissionString(deniedPermissionList.toMutableList())
        // The direct path needs portrait; in any other orientation special permissions go through the dialog.
        var allFound = orientation == Configuration.ORIENTATION_PORTRAIT
        val specialPermissionList = ArrayList<String>()
        val commonPermissionList = ArrayList<String>()

        for (permission in allPermissions) {
            if (XXPermissions.isSpecial(permission) || isManagerExternalStorage(permission)) {
                specialPermissionList.add(permission)
            } else {
                commonPermissionList.add(permission)
            }
            // The first ungranted special permission clears the flag; the loop goes on so every
            // permission is sorted into a list. MANAGE_EXTERNAL_STORAGE below Android
            // 11 never clears it.
            if (XXPermissions.isSpecial(permission) && !XXPermissions.isGranted(
                    activity,
                    permission
                ) && !isManagerExternalStorage(
                    permission
                )
            ) {
                allFound = false
            }
        }

        // 根据当前的屏幕方向以及所申请的权限，判断是否需要显示权限申请中转页
        if (allFound) {
            // Only the denied permissions are requested here, so granted ones are not asked again.
            launchPermissionAndShowPop(activity, ArrayList(deniedPermissionList), callback)
            return
        }


        if (specialPermissionList.isEmpty()) {
            // With no special permission, the common ones go straight to the system prompt with no
            // popup, and this list can include ones already granted.
            PermissionFragment.launch(activity, commonPermissionList, this, callback)
            return
        }
        // Back and outside touches can't close the dialog, so the user must pick one of the two
        // actions.
        QMUIDialog.MessageDialogBuilder(activity)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setTitle(mTitle)
            .setMessage(mContent)
            .addAction("取消") { dialog: QMUIDialog, _: Int ->
                dialog.dismiss()
                if (callback != null) {
                    // Cancel reports only the special permissions as denied, with doNotAskAgain
                    // false; the common ones are never requested.
                    callback.onDenied(specialPermissionList, false)
                }
            }
            .addAction("前往授权") { dialog: QMUIDialog, _: Int ->
                dialog.dismiss()
                // Special permissions are requested first, and the common ones wait for this inner
                // callback.
                PermissionFragment.launch(
                    activity, specialPermissionList, this,
                    object : OnPermissionCallback {

                        override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                            // Common permissions follow only when every special one was granted; a
                            // partial grant is forwarded as onGranted with allGranted false, and
                            // the common list is not asked.
                            if (allGranted && commonPermissionList.isNotEmpty()) {
                                // 发起普通权限的申请
                                launchPermissionAndShowPop(activity, commonPermissionList, callback)
                            } else {
                                // 执行回调方法
                                callback?.onGranted(permissions, allGranted)
                            }
                        }

                        override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
                            callback?.onDenied(permissions, doNotAskAgain)
                        }
                    }
                )

            }
            .show()
    }

    /**
     * 申请某些权限时弹出弹窗
     *
     * @param activity 界面
     * @param listPermission 权限
     * @param callback 回调
     */
    private fun launchPermissionAndShowPop(
        activity: Activity,
        listPermission: java.util.ArrayList<String>,
        callback: OnPermissionCallback?,
    ) {
        mRequestFlag = true
        PermissionFragment.launch(activity, listPermission, this, callback)
        // The popup waits 300 ms; if finishPermissionRequest clears the flag before then, the
        // runnable returns and nothing is shown.
        mHandler.postDelayed(Runnable {
            if (!mRequestFlag) {
                return@Runnable
            }
            // The activity may be closing by the time the delay ends, so no popup is attached to
            // its window then.
            if (activity.isFinishing || activity.isDestroyed) {
                return@Runnable
            }
            showPopupWindow(activity, activity.window.decorView as ViewGroup)
        }, 300)
    }


    /**
     * 是否为 Android 11 以下版本上申请的管理所有文件权限
     */
    private fun isManagerExternalStorage(permission: String): Boolean {
        // True only below API 30 for exactly this permission string; from Android 11 on, only the
        // library's isSpecial sorts it.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) && TextUtils.equals("android.permission.MANAGE_EXTERNAL_STORAGE", permission)
    }

    override fun grantedPermissionRequest(activity: Activity, allPermissions: List<String>, grantedPermissions: List<String>, allGranted: Boolean, callback: OnPermissionCallback?) {
        // Forwards the outcome unchanged; allGranted false means some permissions were refused.
        callback?.onGranted(grantedPermissions, allGranted);
    }

    override fun deniedPermissionRequest(activity: Activity, allPermissions: List<String>, deniedPermissions: List<String>, doNotAskAgain: Boolean, callback: OnPermissionCallback?) {
        // The caller hears of the denial before any settings dialog appears.
        callback?.onDenied(deniedPermissions, doNotAskAgain)
        if (doNotAskAgain) {
            // The title is reset to just the permanently denied permissions, so the dialog names
            // what must be granted in settings.
            mTitle = PermissionNameConvert.getPermissionString(deniedPermissions.toMutableList())
            // 如果是被永久拒绝就提示前往应用权限系统设置页面
            showPermissionSettingDialog(activity, allPermissions, deniedPermissions, callback)
        } else {
            // A denial that can still be asked again only shows a toast and starts no retry.
            Toast.makeText(activity, "未授予权限，会导致功能无法使用", Toast.LENGTH_SHORT).show()
        }
    }

    override fun finishPermissionRequest(activity: Activity, allPermissions: List<String>, skipRequest: Boolean, callback: OnPermissionCallback?) {
        // Clearing the flag stops a pending delayed popup, and a popup already showing is closed.
        mRequestFlag = false
        dismissPopupWindow()
    }

    private fun showPopupWindow(activity: Activity, decorView: ViewGroup) {
        // 仅首次显示时创建弹窗
        if (mPermissionPopup == null) {
            val contentView = LayoutInflater.from(activity).inflate(R.layout.media_picker_popup_permission_description, decorView, false)
            mPermissionPopup = PopupWindow(activity)
            mPermissionPopup?.apply {
                this.contentView = contentView
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                animationStyle = android.R.style.Animation_Dialog
                isTouchable = true // 设置 PopupWindow 可被点击
                isOutsideTouchable = true // 设置 PopupWindow 以外的区域被触摸时 PopupWindow 消失
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
        mPermissionPopup?.apply {
            // Texts are set on every show so a reused popup carries the current mTitle.
            contentView.findViewById<TextView>(R.id.mediaPicker_permission_title).text = mTitle
            contentView.findViewById<TextView>(R.id.mediaPicker_permission_content).text = mContent
            // Shown at the top of the decor view at full width and content height.
            showAtLocation(decorView, Gravity.TOP, 0, 0)
        }
    }

    fun dismissPopupWindow() {
        // Does nothing if no popup was ever made or it is already hidden, so repeated calls have
        // no effect.
        val permissionPopup = mPermissionPopup ?: return
        if (!permissionPopup.isShowing) {
            return
        }
        permissionPopup.dismiss()
    }

    fun showPermissionSettingDialog(activity: Activity?, allPermissions: List<String>, deniedPermissions: List<String>, callback: OnPermissionCallback?) {
        // Nothing is shown for a missing or closing activity, and the caller gets no further
        // callback.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            return
        }

        QMUIDialog.MessageDialogBuilder(activity)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setTitle(mTitle)
            .setMessage("获取失败或被禁止，请手动授予权限。\n\n$mContent")
            .addAction("取消") { dialog: QMUIDialog, _: Int ->
                dismissPopupWindow()
                // Cancel ends the flow with no callback beyond the earlier onDenied.
                dialog.dismiss()
            }
            .addAction("前往授权") { dialog: QMUIDialog, _: Int ->
                dialog.dismiss()
                // Opens the system settings page for only the denied permissions.
                XXPermissions.startPermissionActivity(activity, deniedPermissions, object : OnPermissionPageCallback {
                    override fun onGranted() {
                        dismissPopupWindow()
                        if (callback != null) {
                            // Reports every requested permission as granted, so the caller can get
                            // this onGranted after the earlier onDenied from
                            // deniedPermissionRequest.
                            callback.onGranted(allPermissions, true);
                        }
                    }

                    override fun onDenied() {
                        // The denied set is read again: with two denied and one granted in
                        // settings, one remains, and the dialog repeats with that shorter list
                        // until the user grants all or cancels.
                        val stillDenied = XXPermissions.getDenied(activity, allPermissions)
                        mTitle = PermissionNameConvert.getPermissionString(stillDenied)
                        showPermissionSettingDialog(activity, allPermissions, stillDenied, callback);
                    }
                })
            }
            .show()
    }
}
