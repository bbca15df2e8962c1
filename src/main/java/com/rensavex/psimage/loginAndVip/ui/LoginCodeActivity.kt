/*
 * Runs a phone-number login screen in which an SMS code is requested, checked against the code the
 * server returned, and then used to register or log in. Requesting a code posts a signed form to
 * sms/sendcode.action. On success it stores the returned code, the number and the send time in
 * memory and in preferences, and starts a main-thread countdown that re-enables the request button
 * after 60 seconds. On creation those saved values are read back, so the countdown and the code
 * check survive a restart. Submitting tries registration with the number and falls back to
 * password login when the server answers code 1. Both paths save the user, clear the stored code
 * and return RESULT_OK.
 */
package com.rensavex.psimage.loginAndVip.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rensavex.psimage.App
import com.rensavex.psimage.R
import com.rensavex.psimage.ViewIds
import com.rensavex.psimage.account.HashUtil
import com.rensavex.psimage.account.UserManager
import com.rensavex.psimage.activity.PrivacyActivity
import com.rensavex.psimage.base.BaseActivity
import com.rensavex.psimage.loginAndVip.model.ApiModel
import com.rensavex.psimage.loginAndVip.model.CodeLoginModel
import com.rensavex.psimage.loginAndVip.model.User
import com.rensavex.psimage.util.SharedPreferencesUtils
import com.rensavex.psimage.view.LoginBanner
import com.rxjava.rxlife.RxLife

import rxhttp.wrapper.param.RxHttp

import kotlin.random.Random

import org.jetbrains.anko.startActivity

/**
 * Lint suppression covers the countdown labels, which are built by string concatenation.
 */
@SuppressLint("SetTextI18n")
class LoginCodeActivity : BaseActivity() {
    private lateinit var mSpUtils: SharedPreferencesUtils
    /**
     * Epoch milliseconds of the last successful code send; 0 means no countdown is running, either
     * because nothing was sent or because it was cleared after login or expiry.
     */
    private var lastSendTime: Long = 0
    /**
     * Number the current code was sent to; submitLoginForm compares the typed number against it.
     */
    private var mobile: String = ""
    /**
     * Code returned by the send request; submission compares the typed code with it locally before
     * any network call.
     */
    private var savedCode: String = ""
    /**
     * Read from the "isBuy" extra; decides whether a non-VIP user is sent on to VipActivity after
     * login.
     */
    private var fromBuy = false
    private val countdownHandler = CountdownHandler()
    private lateinit var mPasswordLogin: ActivityResultLauncher<Intent>

    override fun init() {
        findViewById<QMUITopBarLayout>(ViewIds.topbar).apply {
            addLeftBackImageButton().setOnClickListener {
                finish()
            }
            setBackgroundAlpha(0)
        }
        findViewById<LoginBanner>(ViewIds.login_banner).initBanner(this)
        fromBuy = intent.getBooleanExtra("isBuy", false)
        // AndroidX requires this registration before the activity is started. The launcher is used
        // later by the "login by password" click.
        mPasswordLogin =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == RESULT_OK) {
                    // A successful password login is passed through as this screen's own
                    // RESULT_OK, so the caller sees the same result whichever screen finished the
                    // login.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        // The "LoginCodeW" preferences hold mobile, time and code, restored below and cleared
        // again after a successful login.
        mSpUtils = SharedPreferencesUtils(this, "LoginCodeW")
        mobile = mSpUtils.getValue("mobile", "")
        lastSendTime = mSpUtils.getValue("time", 0L)
        savedCode = mSpUtils.getValue("code", "")
        findViewById<EditText>(ViewIds.login_mobile).setText(mobile)
        // Integer seconds since the last send. For example, a send 25 s ago gives 25, and the
        // label shows "35s后重新获取".
        val elapsed = (System.currentTimeMillis() - lastSendTime) / 1000
        // The zero check skips the countdown when nothing is pending. Otherwise a cleared time of
        // 0 would give a huge elapsed value, which fails the < 60 test anyway.
        if (lastSendTime != 0L && elapsed < 60) {
            findViewById<QMUIAlphaTextView>(ViewIds.login_code_get).run {
                text = "${60 - elapsed}s后重新获取"
                isEnabled = false
            }
            countdownHandler.startCountdown()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.login_activity_login_code
    }


    /**
     * 请求短信登录验证码
     */
    private fun requestLoginCode() {
        showLoading("正在获取验证码")
        // nextDouble is in [0,1), so the nonce falls in 100000..999999 and always has six digits.
        // For example, 0.5 gives 550000.
        val nonce = (Random.nextDouble() * 900000 + 100000).toInt().toString()
        val curTime = (System.currentTimeMillis() / 1000).toString()
        // The checksum is built from the app secret, the nonce and the second-resolution time, and
        // is sent with both of them as headers.
        val checkSum = HashUtil.sha1Concat(getString(R.string.CodeAppSecret), nonce, curTime)
        RxHttp.postForm("sms/sendcode.action")
            .addHeader("AppKey", getString(R.string.CodeAppKey))
            .addHeader("Nonce", nonce)
            .addHeader("CurTime", curTime)
            .addHeader("CheckSum", checkSum)
            .addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
            .add("templateid", getString(R.string.CodeTemplateId))
            .add("mobile", mobile)
            .add("codeLen", 6).asClass(CodeLoginModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ codeLogin ->
                dismissLoading()
                // The code, time and number are persisted only on a 200 reply. On failure desc is
                // shown, or msg when desc is empty.
                if (codeLogin.code == 200) {
                    //验证码发送成功，开启计时器
                    showInfoTip(findViewById(ViewIds.topbar), "验证码已发送")
                    savedCode = codeLogin.obj
                    lastSendTime = System.currentTimeMillis()
                    findViewById<QMUIAlphaTextView>(ViewIds.login_code_get).run {
                        text = "60s后重新获取"
                        isEnabled = false
                    }
                    countdownHandler.startCountdown()
                    mSpUtils.putValue("time", lastSendTime)
                    mSpUtils.putValue("code", savedCode)
                    mSpUtils.putValue("mobile", mobile)
                } else {
                    //验证码发送失败
                    val desc = codeLogin.desc
                    showFailTip(
                        findViewById(ViewIds.topbar),
                        if (desc.isNotEmpty()) desc else codeLogin.msg
                    )
                }
            }, { throwable: Throwable? ->
                //验证码发送失败
                dismissLoading()
                showFailTip(findViewById(ViewIds.topbar), "网络异常，请重试！")
            })

    }

    /**
     * 请求登录
     *
     * @param username 用户名
     * @param password 密码
     */
    private fun loginWithPassword(username: String, password: String) { //参数加密
        // The password is hashed before sending, and the same hash is kept on the saved user.
        val md5Password = HashUtil.md5(password)
        RxHttp.postForm("api/dologin")
            .add("appid", "YOUR_APP_ID")
            .add("username", username)
            .add("pwd", md5Password)
            .add("packageName", App.getContext().packageName)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ loginModel: ApiModel ->
                dismissLoading()
                if (loginModel.code == 200) {
                    // Resetting time and code means a later open restores no countdown and no
                    // matching code. The number stays prefilled.
                    mSpUtils.putValue("time", 0L)
                    mSpUtils.putValue("code", "")
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
                    val user: User = loginModel.obj
                    user.password = md5Password
                    UserManager.getInstance().saveUser(user)
                    // VipActivity is started before finish only when the login came from a
                    // purchase and the user is not VIP.
                    if (fromBuy && user.isVip == 0) {
                        startActivity<VipActivity>()
                    }
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    //登录失败
                    if (TextUtils.isEmpty(loginModel.msg)) {
                        showErrorTip(findViewById(ViewIds.topbar), "网络异常，请重试！")
                    } else {
                        showErrorTip(findViewById(ViewIds.topbar), loginModel.msg)
                    }
                }
            }, { throwable: Throwable? ->
                dismissLoading()
                showErrorTip(findViewById(ViewIds.topbar), "登录失败")
            })
    }

    /**
     * 提交登录表单
     */
    private fun submitLoginForm() {
        // Checks run in this order: agreement, empty number, length, empty code, then the code and
        // number match.
        val liAgree = findViewById<ImageView>(ViewIds.login_policy_agree)
        if (!liAgree.isSelected) {
            showFailTip(findViewById(ViewIds.topbar), "请阅读并同意隐私政策和用户协议")
            return
        }
        val etMobile = findViewById<EditText>(ViewIds.login_mobile)
        val mobile = etMobile.text.toString()
        if (mobile.isEmpty()) {
            showFailTip(findViewById(ViewIds.topbar), "请输入手机号码")
            return
        }
        // Only the length is checked; any 11-character input passes.
        if (mobile.length != 11) {
            showFailTip(findViewById(ViewIds.topbar), "手机号码有误")
            return
        }
        val etCode = findViewById<EditText>(ViewIds.login_code)
        val code = etCode.text.toString()
        if (code.isEmpty()) {
            showFailTip(findViewById(ViewIds.topbar), "请输入短信验证码")
            return
        }
        // Both values must match. The typed code must equal the one returned for the send, and the
        // field must still hold the number it was sent to. Changing the number after sending
        // therefore fails here.
        if (savedCode != code || this.mobile != mobile) {
            showInfoTip(findViewById(ViewIds.topbar), "验证码错误")
            return
        }
        showLoading("正在登录")
        // The phone number serves as nickname, username and password alike.
        registerAndLogin(mobile, mobile, mobile)
    }

    /**
     * Registers with loginType "6". Code 200 completes the login, and code 1 falls through to
     * loginWithPassword with the same plain password, which hashes it again itself. Any other code
     * shows the server message.
     */
    private fun registerAndLogin(nickName: String, username: String, pwd: String) {
        val md5Password = HashUtil.md5(pwd)
        RxHttp.postForm("api/doRegister")
            .add("appid", "YOUR_APP_ID")
            .add("username", username)
            .add("pwd", md5Password)
            .add("loginType", "6")
            .add("nickName", nickName)
            .add("packageName", App.getContext().packageName)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ loginModel: ApiModel ->
                if (loginModel.code == 200) {
                    dismissLoading()
                    mSpUtils.putValue("time", 0L)
                    mSpUtils.putValue("code", "")
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
                    val user: User = loginModel.obj
                    user.password = md5Password
                    UserManager.getInstance().saveUser(user)
                    if (fromBuy && user.isVip == 0) {
                        startActivity<VipActivity>()
                    }
                    setResult(Activity.RESULT_OK)
                    finish()
                } else if (loginModel.code == 1) {
                    // The loading dialog is left up on this branch; the follow-up login request
                    // dismisses it.
                    loginWithPassword(username, pwd)
                } else {
                    dismissLoading()
                    if (TextUtils.isEmpty(loginModel.msg)) {
                        showErrorTip(findViewById(ViewIds.topbar), "网络异常，请重试！")
                    } else {
                        showErrorTip(findViewById(ViewIds.topbar), loginModel.msg)
                    }
                }
            }, { throwable: Throwable? ->
                dismissLoading()
                showErrorTip(findViewById(ViewIds.topbar), "网络异常，请重试！")
            })
    }


    /**
     * Runs on the main looper and, as an inner class, reads lastSendTime and the activity's views.
     * Each tick reschedules the next one until 60 seconds have passed.
     */
    private inner class CountdownHandler : Handler(Looper.getMainLooper()) {
        /**
         * Message what-value, used both to post a tick and to remove pending ticks.
         */
        private val COUNT_SECONDS = 257

        fun startCountdown() {
            sendEmptyMessageDelayed(COUNT_SECONDS, 1000)
        }

        fun stopCountdown() {
            removeMessages(COUNT_SECONDS)
        }

        override fun handleMessage(msg: Message) {
            // Seconds are recomputed from lastSendTime on every tick instead of being decremented,
            // so a restored or delayed countdown still shows the true remaining time.
            val time = (System.currentTimeMillis() - lastSendTime) / 1000
            println("time=$time")
            // At 60 s or more the time is reset to 0, the button is re-enabled and no further tick
            // is posted.
            if (time >= 60) {
                lastSendTime = 0
                findViewById<QMUIAlphaTextView>(ViewIds.login_code_get).run {
                    isEnabled = true
                    text = "获取验证码"
                }
            } else {
                findViewById<QMUIAlphaTextView>(ViewIds.login_code_get).text = "${60 - time}s后重新获取"
                startCountdown()
            }
        }
    }

    override fun onDestroy() {
        // Pending ticks are removed so the handler does not update views of a destroyed activity.
        countdownHandler.stopCountdown()
        super.onDestroy()
    }

    /**
     * Dispatches by comparing the clicked view against each view looked up by id; unmatched views
     * do nothing.
     */
    fun loginCodeBtnClick(v: View) {
        when (v) {
            (findViewById<View>(ViewIds.login_code_get)) -> {
                if (!findViewById<ImageView>(ViewIds.login_policy_agree).isSelected) {
                    showFailTip(findViewById(ViewIds.topbar), "请阅读并同意隐私政策和用户协议")
                    return
                }
                // The field is overwritten before validation, so a rejected entry still replaces
                // the number that submission compares against.
                mobile = findViewById<EditText>(ViewIds.login_mobile).text.toString()
                if (mobile.isEmpty()) {
                    showFailTip(findViewById(ViewIds.topbar), "请输入手机号码")
                    return
                }
                if (mobile.length != 11) {
                    showFailTip(findViewById(ViewIds.topbar), "手机号码有误")
                    return
                }
                requestLoginCode()
            }

            (findViewById<View>(ViewIds.login_by_password)) -> {
                // The purchase flag is forwarded so the password screen can make the same VIP
                // decision.
                val intent = Intent(context, LoginActivity::class.java)
                intent.putExtra("isBuy", fromBuy)
                mPasswordLogin.launch(intent)
            }

            (findViewById<View>(ViewIds.login_submit)) -> {
                submitLoginForm()
            }

            (findViewById<View>(ViewIds.login_privacy_policy)) -> {
                // Opening the privacy policy also marks the agreement box as checked, and the user
                // agreement link below does the same.
                findViewById<ImageView>(ViewIds.login_policy_agree).isSelected = true
                findViewById<ImageView>(ViewIds.login_policy_agree)
                    .setImageResource(R.mipmap.login_checkbox_sel)
                PrivacyActivity.start(context, 0)
            }

            (findViewById<View>(ViewIds.login_user_agreement)) -> {
                findViewById<ImageView>(ViewIds.login_policy_agree).isSelected = true
                findViewById<ImageView>(ViewIds.login_policy_agree)
                    .setImageResource(R.mipmap.login_checkbox_sel)
                PrivacyActivity.start(context, 1)
            }

            (findViewById<View>(ViewIds.login_policy_layout)) -> {
                findViewById<ImageView>(ViewIds.login_policy_agree).run {
                    // Toggles agreement and swaps the checkbox image to match the new state.
                    isSelected = !isSelected
                    if (isSelected) {
                        setImageResource(R.mipmap.login_checkbox_sel)
                    } else {
                        setImageResource(R.mipmap.login_checkbox_nor)
                    }
                }
            }

            else -> {}
        }
    }
}
