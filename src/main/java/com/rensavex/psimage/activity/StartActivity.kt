/*
 * Gates entry to the app behind the privacy dialog. If PrivacyDialog.showPrivacy returns false,
 * the app goes straight on. Otherwise accepting moves on to the launcher and declining closes the
 * app.
 */
package com.rensavex.psimage.activity

import com.rensavex.psimage.App
import com.rensavex.psimage.R
import com.rensavex.psimage.base.BaseActivity
import com.rensavex.psimage.view.PrivacyDialog
import com.umeng.commonsdk.UMConfigure
import org.jetbrains.anko.internals.AnkoInternals

class StartActivity : BaseActivity() {
    override fun init() {
        if (!PrivacyDialog.showPrivacy(this, object : PrivacyDialog.OnClickBottomListener {
                override fun onPositiveClick() {
                    goToLauncher()
                }

                override fun onNegtiveClick() {
                    finish()
                }
            })) goToLauncher()
    }

    private fun goToLauncher() {
        // The grant result is reported to Umeng as true before the launcher starts, on both the
        // accept path and the no-dialog path.
        UMConfigure.submitPolicyGrantResult(App.getContext(), true)
        AnkoInternals.internalStartActivity(this, LauncherActivity::class.java, arrayOf())
        // Finishing removes this screen from the back stack, so Back from the launcher does not
        // return here.
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_start
    }
}
