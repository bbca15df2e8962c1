package com.rensavex.psimage.loginAndVip.ui

import android.content.Context
import android.content.Intent
import android.view.View
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rensavex.psimage.R
import com.rensavex.psimage.account.UserManager
import com.rensavex.psimage.base.BaseActivity
import com.rensavex.psimage.loginAndVip.model.UserEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The way in to sign-in: account and password (LoginActivity, which also registers and signs in
 * with WeChat) or an SMS code (LoginCodeActivity). "isBuy" goes on to them, so that after signing in
 * a user who is not VIP reaches the VIP screen. It closes once a user is signed in.
 */
class LoginIndexActivity : BaseActivity() {
    private var isBuy = false

    override fun getLayoutId(): Int = R.layout.login_activity_index

    override fun init() {
        registerEventBus()
        isBuy = intent.getBooleanExtra("isBuy", false)
        findViewById<QMUITopBarLayout>(R.id.topBar).apply {
            setTitle("登录/注册")
            addLeftBackImageButton().setOnClickListener { finish() }
        }
        findViewById<View>(R.id.btn_login_account).setOnClickListener {
            LoginActivity.start(this, isBuy)
        }
        findViewById<View>(R.id.btn_login_code).setOnClickListener {
            startActivity(Intent(this, LoginCodeActivity::class.java).putExtra("isBuy", isBuy))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(event: UserEvent) {
        if (UserManager.getInstance().isLoggedIn()) {
            finish()
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context?, isBuy: Boolean) {
            context?.startActivity(Intent(context, LoginIndexActivity::class.java).putExtra("isBuy", isBuy))
        }

        @JvmStatic
        fun show(context: Context?, isBuy: Boolean) = start(context, isBuy)
    }
}
