/*
 * An Android screen for creating an account. The user enters an account, a password and its
 * confirmation, ticks an agreement box, and submits. registerBtnClick routes each tapped view to a
 * password-visibility toggle, the agreement toggle, or submitForm. submitForm validates the input
 * and only then calls register, which posts the credentials, saves the returned user through
 * UserManager and finishes with RESULT_OK. The agreement flag lives in qib_agree.isSelected: the
 * link spans and the toggle both write it, and submitForm reads it.
 */
package com.rensavex.psimage.loginAndVip.ui

import android.app.Activity
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast
import com.rensavex.psimage.App
import com.rensavex.psimage.R
import com.rensavex.psimage.activity.PrivacyActivity
import com.rensavex.psimage.account.HashUtil
import com.rensavex.psimage.account.UserManager
import com.rensavex.psimage.base.BaseActivity
import com.rensavex.psimage.loginAndVip.model.ApiModel
import com.rxjava.rxlife.RxLife
import rxhttp.wrapper.param.RxHttp
import kotlinx.android.synthetic.main.login_activity_register.*
import org.jetbrains.anko.startActivity

class RegisterActivity : BaseActivity() {
    /**
     * Read in init from the launching intent's "isBuy" extra, defaulting to false. When it is true
     * and the new user has isVip 0, a successful registration opens VipActivity.
     */
    private var isBuy: Boolean = false
    override fun getLayoutId(): Int {
        return R.layout.login_activity_register
    }

    /**
     * Checks run in a fixed order and stop at the first failure with one message: empty account,
     * account shorter than 6 characters, empty password, password shorter than 6, confirmation
     * mismatch, agreement unticked. For example, account "abc" fails at the length check, and no
     * password check runs. Input is not trimmed, so spaces count toward the length.
     */
    private fun submitForm() {
        val account = et_account.text.toString()
        if (account.isEmpty()) {
            showMessage(topBar, "请输入账号")
            return
        }

        if (account.length < 6) {
            showMessage(topBar, "账号的长度不能少于6个字符")
            return
        }

        val pwd = et_password.text.toString()
        if (pwd.isEmpty()) {
            showMessage(topBar, "请输入密码")
            return
        }

        if (pwd.length < 6) {
            showMessage(topBar, "密码的长度不能少于6个字符")
            return
        }

        val pwd1 = et_password1.text.toString()
        if (pwd != pwd1) {
            showMessage(topBar, "密码不一致")
            return
        }

        if (!qib_agree.isSelected) {
            showMessage(topBar, "请阅读并同意隐私政策和用户协议")
            return
        }

        register(account, pwd)
    }

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        val spannableStringBuilder = SpannableStringBuilder()
                .append("登录即表示已阅读并同意《隐私政策》、《用户协议》")
        // Offsets index the 24-character sentence: 11 until 17 is 《隐私政策》 and 18 until 24 is
        // 《用户协议》. Editing the text means updating these offsets and the color spans below. A link
        // tap only sets the agreement (it never clears it) and opens PrivacyActivity with 0 or 1.
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                qib_agree.isSelected = true
                qib_agree.setImageResource(R.mipmap.login_checkbox_sel)
                PrivacyActivity.start(activityContext, 0)
            }
        }, 11, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                qib_agree.isSelected = true
                qib_agree.setImageResource(R.mipmap.login_checkbox_sel)
                PrivacyActivity.start(activityContext, 1)
            }
        }, 18, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#04CAFF")), 11, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#04CAFF")), 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the ClickableSpan handlers never receive taps.
        tv_agreement.movementMethod = LinkMovementMethod.getInstance()
        tv_agreement.text = spannableStringBuilder

        isBuy = intent.getBooleanExtra("isBuy", false)

    }

    private fun register(username: String, password: String) {
        showLoading("请稍后...")
        // Only the MD5 of the password is sent. The same hash replaces the password on the saved
        // user.
        val md5pwd = HashUtil.md5(password)
        val response = RxHttp.postForm("api/doRegister")
        response.add("appid", "YOUR_APP_ID")
        response.add("username", username)
        response.add("pwd", md5pwd)
        response.add("loginType", "1")
        response.add("packageName", App.getContext()!!.packageName)
        // RxLife.toMain delivers results on the main thread and ties the subscription to this
        // activity's lifecycle, so the callbacks can touch views.
        response.asClass(ApiModel::class.java).to(RxLife.toMain(this))
            .subscribe({ apiModel ->
                hideLoading()
                // 200 means success and 1 means the account already exists. Any other code shows
                // the server's msg, or a generic network message when msg is empty.
                if (apiModel.code == 200) {
                    Toast.makeText(this@RegisterActivity, "注册成功", Toast.LENGTH_SHORT).show()
                    val user = apiModel.obj
                    user!!.password=md5pwd
                    UserManager.getInstance().saveUser(user)

                    // VipActivity is started before finish, and RESULT_OK is still returned to the
                    // caller.
                    if (isBuy && user.isVip==0) {
                        startActivity<VipActivity>()
                    }

                    setResult(Activity.RESULT_OK)
                    finish()
                } else if (apiModel.code == 1) {
                    showTip(topBar, "账号已存在")
                } else {
                    if (TextUtils.isEmpty(apiModel.msg)) {
                        showTip(topBar, "网络异常，请重试！")
                    } else {
                        showTip(topBar, apiModel.msg)
                    }
                }
            }
            ) {
                // Any request or parse error lands here, clears the loading dialog and shows the
                // generic network message.
                hideLoading()
                showTip(topBar, "网络异常，请重试！")
            }
    }

    fun registerBtnClick(v: View) {
        // Views are matched by identity, so an unlisted view does nothing.
        if (v === qib_password_op) {
            qib_password_op.isSelected = !qib_password_op.isSelected
            if (qib_password_op.isSelected) {
                qib_password_op.setImageResource(R.mipmap.login_password_show)
                et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                qib_password_op.setImageResource(R.mipmap.login_password_hide)
                et_password.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Moves the cursor back to the end after the show/hide transformation changes.
            et_password.setSelection(et_password.length())
        } else if (v === qib_password_op1) {
            qib_password_op1.isSelected = !qib_password_op1.isSelected
            if (qib_password_op1.isSelected) {
                qib_password_op1.setImageResource(R.mipmap.login_password_show)
                et_password1.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                qib_password_op1.setImageResource(R.mipmap.login_password_hide)
                et_password1.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            et_password1.setSelection(et_password1.length())
        } else if (v === submitButton) {
            submitForm()
        } else if (v === qib_agree || v === tv_agreement) {
            qib_agree.isSelected = !qib_agree.isSelected
            if (qib_agree.isSelected) {
                qib_agree.setImageResource(R.mipmap.login_checkbox_sel)
            } else {
                qib_agree.setImageResource(R.mipmap.login_checkbox_nor)
            }
        }
    }
}
