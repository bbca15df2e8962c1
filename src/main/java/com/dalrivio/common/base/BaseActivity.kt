/*
 * Base activity that sets the layout, registers a multi-permission launcher and then, in a
 * coroutine, either calls init directly or runs the permission check first. Missing permissions
 * are requested, optionally after a rationale dialog. Full approval calls onPermissionsReady,
 * which defaults to init. Any refusal opens a dialog leading to the app settings or to finishing.
 * It also reuses one loading dialog and clears Glide's memory cache on destroy.
 */
package com.dalrivio.common.base

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.lannovo.R
import com.lannovo.dialog.LoadingDialog
import com.dalrivio.common.bean.Permission
import com.dalrivio.common.ui.dialog.OptionsDialog
import com.dalrivio.common.ui.dialog.PermissionDialog
import app.callback.ActionCallback
import app.media.LoadingDialogHelper
import app.media.ToastHelper
import kotlinx.coroutines.launch

/**
 * Abstract base activity with permission handling and loading dialogs.
 */
abstract class BaseActivity : com.lannovo.base.BaseActivity() {

    /**
     * Assigned in onCreate through registerPermissionLauncher. Reading it before then throws,
     * because it is lateinit.
     */
    private lateinit var mPermissionsContract: ActivityResultLauncher<Array<String>>
    /**
     * Created on the first showLoading call and reused afterwards.
     */
    private var loadingDialog: LoadingDialog? = null

    /** The tag of this screen's log lines. */
    protected val logTag: String
        get() = javaClass.simpleName

    abstract fun getLayoutId(): Int

    abstract fun init()

    /**
     * Returning null skips the check and calls init. A list, even an empty one, goes through
     * checkPermission.
     */
    protected open suspend fun fetchRequiredPermissions(): List<Permission>? = null

    protected open fun registerPermissionLauncher() {
        // registerForActivityResult must run before the activity is started, which is why this is
        // called from onCreate.
        mPermissionsContract = registerForActivityResult(
                ActivityResultContracts.RequestMultiplePermissions()
        ) { results ->
            var allGranted = true
            for ((perm, granted) in results) {
                if (!granted) {
                    allGranted = false
                    // The rationale result is not used
                    ActivityCompat.shouldShowRequestPermissionRationale(this, perm)
                }
            }
            if (allGranted) onPermissionsReady() else showPermissionDeniedDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        registerPermissionLauncher()
        lifecycleScope.launch {
            // checkPermission returns Unit, which is non-null, so the elvis branch calls init only
            // when no list was fetched.
            fetchRequiredPermissions()?.let { checkPermission(it) } ?: init()
        }
    }

    protected open fun onPermissionsReady() = init()

    protected fun checkPermission(list: List<Permission>, tip: Boolean = false) {
        // Below API 23 permissions are granted at install time, so the check falls through to
        // onPermissionsReady.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val keys = mutableListOf<String>()
            val infos = mutableListOf<Permission>()
            for (p in list) {
                if (checkSelfPermission(p.key) != PackageManager.PERMISSION_GRANTED) {
                    keys.add(p.key)
                    infos.add(p)
                }
            }
            // Only the missing keys are requested. With CAMERA already granted and RECORD_AUDIO
            // missing, only RECORD_AUDIO is asked for. With tip set, the rationale dialog comes
            // first.
            if (keys.isNotEmpty()) {
                if (tip) showPermissionRationale(infos)
                else mPermissionsContract.launch(keys.toTypedArray())
                return
            }
        }
        onPermissionsReady()
    }

    protected open fun onPermissionCancelled() {
        showToast(getString(R.string.common_permission_cancel))
        finish()
    }

    private fun showPermissionDeniedDialog() {
        OptionsDialog.create(
                this,
                getString(R.string.common_dialog_title),
                getString(R.string.common_dialog_message_permission),
                getString(R.string.common_authorization),
                getString(R.string.common_exit),
                false,
                false,
                object : ActionCallback {
                    // The positive button leads to the app's settings page, and the negative one
                    // closes the activity.
                    override fun onSuccess() {
                        openAppSettings()
                    }

                    override fun onFailure() {
                        finish()
                    }
                },
                null
        ).show()
    }

    private fun showPermissionRationale(infos: List<Permission>) {
        lifecycleScope.launch {
            // An empty list skips the dialog and proceeds as if all permissions were granted.
            if (infos.isEmpty()) {
                onPermissionsReady()
            } else {
                PermissionDialog.create(this@BaseActivity, infos, object : ActionCallback {
                    override fun onSuccess() {
                        // Requests exactly the permissions shown in the dialog.
                        mPermissionsContract.launch(infos.map { it.key }.toTypedArray())
                    }

                    override fun onFailure() {
                        // Declining the rationale shows a toast and finishes the activity.
                        onPermissionCancelled()
                    }
                }, null).show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Glide.get(this).clearMemory()
        System.gc()
        System.runFinalization()
    }

    protected fun showToast(msg: String) {
        ToastHelper.show(this, msg)
    }

    protected fun showToastRes(id: Int) {
        showToast(getString(id))
    }

    protected fun showLoading(
        msg: String = getString(R.string.common_loading),
        cancelable: Boolean = false,
        outside: Boolean = false
    ) {
        if (loadingDialog == null)
            // The dialog is built once, so cancelable and outside take effect only on the first
            // call.
            loadingDialog = LoadingDialogHelper.show(
                this@BaseActivity,
                msg,
                cancelable,
                outside
            )
        // Later calls reshow a hidden dialog and replace its message.
        loadingDialog?.showIfHidden()
        loadingDialog?.setMessage(msg)
    }

    protected fun dismissLoading() {
        loadingDialog?.dismissIfShowing()
    }

    /** Opens this app's settings page and closes the activity. */
    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // The package URI points the settings screen at this app.
            data = Uri.fromParts("package", packageName, null)
        }
        startActivity(intent)
        finish()
    }
}
