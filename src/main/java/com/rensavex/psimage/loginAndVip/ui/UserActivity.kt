/*
 * Shows the current user and reacts to account changes. init registers for events, wires the
 * buttons and fills the views once through refreshUser. Every UserEvent, delivered on the main
 * thread, runs refreshUser again. That rereads UserManager, so the screen redraws or closes
 * without being reopened.
 */
package com.rensavex.psimage.loginAndVip.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rensavex.psimage.R
import com.rensavex.psimage.account.UserManager
import com.rensavex.psimage.base.BaseActivity
import com.rensavex.psimage.loginAndVip.model.UserEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The signed-in user's page: name and VIP state, change password (account users, loginType 1),
 * the VIP screen, and log out.
 */
class UserActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.login_activity_user

    override fun init() {
        // Registration comes first so onUserEvent can receive UserEvents while the screen is
        // alive.
        registerEventBus()
        findViewById<QMUITopBarLayout>(R.id.topBar).apply {
            setTitle("个人中心")
            addLeftBackImageButton().setOnClickListener { finish() }
        }
        findViewById<View>(R.id.btn_change_password).setOnClickListener {
            startActivity(Intent(this, ChangePasswordActivity::class.java))
        }
        findViewById<View>(R.id.btn_open_vip).setOnClickListener { VipActivity.show(this) }
        findViewById<View>(R.id.btn_logout).setOnClickListener {
            QMUIDialog.MessageDialogBuilder(this)
                .setMessage("确定退出登录吗？")
                .addAction("取消") { dialog, _ -> dialog.dismiss() }
                .addAction("退出") { dialog, _ ->
                    dialog.dismiss()
                    // This handler does not finish the screen itself; it closes only when a later
                    // refreshUser finds no current user.
                    UserManager.getInstance().logOut()
                }
                .show()
        }
        refreshUser()
    }

    private fun refreshUser() {
        val user = UserManager.getInstance().getCurrentUser()
        // With no user, whether on first open or after logout, the screen closes before any view
        // is touched.
        if (user == null) {
            finish()
            return
        }
        // Normal (account) logins show the username; every other login type shows nickName.
        findViewById<TextView>(R.id.tv_user).text =
            if (UserManager.LoginType_normal == user.loginType) user.username else user.nickName
        // Only isVip equal to 1 counts as a member; any other value shows 普通用户.
        findViewById<TextView>(R.id.tv_vip).text = if (user.isVip == 1) "会员" else "普通用户"
        findViewById<View>(R.id.btn_change_password).visibility =
            if (UserManager.LoginType_normal == user.loginType) View.VISIBLE else View.GONE
    }

    /**
     * Main thread is required because refreshUser writes to views and may call finish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(event: UserEvent) {
        refreshUser()
    }
}
