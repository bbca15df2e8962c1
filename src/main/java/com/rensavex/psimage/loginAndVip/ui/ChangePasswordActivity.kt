/*
 * Changes the signed-in user's password from a screen with three password fields: current, new and
 * confirmation. Clicks arrive through changePasswordBtnClick. The three eye buttons each toggle
 * whether their own field is masked. The submit button runs validateInput, which stops at the
 * first failed check and otherwise hands off to requestPasswordChange. That method posts the
 * username with hashed old and new passwords. On code 200 it saves the returned user with the new
 * hash through UserManager and closes the screen. The loading indicator shown before the request
 * is hidden in both the success and error callbacks.
 */
package com.rensavex.psimage.loginAndVip.ui

import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rensavex.psimage.R
import com.rensavex.psimage.ViewIds
import com.rensavex.psimage.account.HashUtil
import com.rensavex.psimage.account.UserManager
import com.rensavex.psimage.base.BaseActivity
import com.rensavex.psimage.loginAndVip.model.ApiModel
import com.rxjava.rxlife.RxLife
import io.reactivex.rxjava3.functions.Consumer
import rxhttp.wrapper.param.RxHttp

class ChangePasswordActivity : BaseActivity() {
    /**
     * Checks run in a fixed order: current password present, new password present, new password at
     * least 6 characters, then confirmation equal to new. The first failure shows a tip on the top
     * bar and returns, so only one message appears per click.
     */
    private fun validateInput() {
        val currentPassword = findViewById<EditText>(ViewIds.login_password).text.toString()
        if (currentPassword.isEmpty()) {
            showFailTip(findViewById<QMUITopBarLayout>(ViewIds.topbar), "请输入当前密码")
            return
        }
        val newPassword = findViewById<EditText>(ViewIds.login_password1).text.toString()
        if (newPassword.isEmpty()) {
            showFailTip(findViewById<QMUITopBarLayout>(ViewIds.topbar), "请输入新密码")
            return
        }
        // String.length counts UTF-16 chars, so "12345" is rejected and "123456" passes.
        if (newPassword.length < 6) {
            showFailTip(findViewById<QMUITopBarLayout>(ViewIds.topbar), "新密码的长度不能少于6个字符")
            return
        }
        val newPassagain = findViewById<EditText>(ViewIds.login_password2).text.toString()
        // The comparison is exact, so a trailing space makes the fields differ. An empty
        // confirmation needs no separate check, because an empty new password has already returned
        // above.
        if (newPassagain != newPassword) {
            showFailTip(findViewById<QMUITopBarLayout>(ViewIds.topbar), "密码不一致")
            return
        }
        requestPasswordChange(currentPassword, newPassword)
    }

    private fun requestPasswordChange(curPassword: String, newPassword: String) {
        showLoading("请稍后...")
        // The hash is kept in a local so the same value that is sent is also stored on the user
        // after success.
        val md5NewPassword = HashUtil.md5(newPassword)
        val apiMethod = RxHttp.postForm("api/updatePsw")
        apiMethod.add("appid", "YOUR_APP_ID")
        val session = UserManager.getInstance()
        val currentUser = session.curUser
        apiMethod.add("username", currentUser.username)
        apiMethod.add("oldPsw", HashUtil.md5(curPassword))
        apiMethod.add("newPsw", md5NewPassword)
        // RxLife.toMain ties the subscription to this activity's lifecycle and delivers callbacks
        // on the main thread, which the callbacks rely on to touch views.
        val apiModelObservable = apiMethod.asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
        apiModelObservable.subscribe(Consumer<ApiModel> { response ->
            hideLoading()
            // Only code 200 counts as success. Any other code shows the server's msg, or a generic
            // network-error tip when msg is empty.
            if (response.code == 200) {
                val toast = Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT)
                toast.show()
                val user = response.obj
                // The returned user's password is overwritten with the new hash before saving, so
                // the stored credentials match the password just set.
                user.password = md5NewPassword
                UserManager.getInstance()
                    .saveUser(user)
                finish()
            } else {
                if (TextUtils.isEmpty(response.msg)) {
                    showTip(findViewById<QMUITopBarLayout>(ViewIds.topbar), "网络异常，请重试！")
                } else {
                    showTip(findViewById<QMUITopBarLayout>(ViewIds.topbar), response.msg)
                }
            }
        }, Consumer<Throwable> {
            // This path covers request and parsing failures. The hideLoading call is needed here
            // as well, or the loading indicator would stay up.
            hideLoading()
            showTip(findViewById<QMUITopBarLayout>(ViewIds.topbar), "密码修改失败")
        })
    }


    /**
     * Dispatches by comparing the clicked view with each button looked up by id. The eye buttons
     * pair op with password, op1 with password1 and op2 with password2.
     */
    fun changePasswordBtnClick(v: View) {
        if (v == findViewById<QMUIAlphaImageButton>(ViewIds.login_password_op)) {
            findViewById<QMUIAlphaImageButton>(ViewIds.login_password_op).isSelected = !findViewById<QMUIAlphaImageButton>(
                ViewIds.login_password_op
            ).isSelected
            // The selected state means the text is shown. HideReturnsTransformationMethod displays
            // plain text, while PasswordTransformationMethod masks it.
            if (findViewById<QMUIAlphaImageButton>(ViewIds.login_password_op).isSelected) {
                findViewById<QMUIAlphaImageButton>(ViewIds.login_password_op).setImageResource(
                    R.mipmap.login_password_show
                )
                findViewById<EditText>(ViewIds.login_password).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<QMUIAlphaImageButton>(ViewIds.login_password_op).setImageResource(
                    R.mipmap.login_password_hide
                )
                findViewById<EditText>(ViewIds.login_password).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
            // Moves the cursor to the end of the text after the transformation method is swapped.
            findViewById<EditText>(ViewIds.login_password).setSelection(findViewById<EditText>(ViewIds.login_password).length())
        } else if (v == findViewById<QMUIAlphaImageButton>(ViewIds.login_password_op1)) {
            findViewById<QMUIAlphaImageButton>(ViewIds.login_password_op1).isSelected = !findViewById<QMUIAlphaImageButton>(
                ViewIds.login_password_op1
            ).isSelected
            // Same toggle as above, applied to the new-password field.
            if (findViewById<QMUIAlphaImageButton>(ViewIds.login_password_op1).isSelected) {
                findViewById<QMUIAlphaImageButton>(ViewIds.login_password_op1).setImageResource(
                    R.mipmap.login_password_show
                )
                findViewById<EditText>(ViewIds.login_password1).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<QMUIAlphaImageButton>(ViewIds.login_password_op1).setImageResource(
                    R.mipmap.login_password_hide
                )
                findViewById<EditText>(ViewIds.login_password1).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
            findViewById<EditText>(ViewIds.login_password1).setSelection(findViewById<EditText>(ViewIds.login_password1).length())
        } else if (v == findViewById<QMUIAlphaImageButton>(ViewIds.login_password_op2)) {
            findViewById<QMUIAlphaImageButton>(ViewIds.login_password_op2).isSelected = !findViewById<QMUIAlphaImageButton>(
                ViewIds.login_password_op2
            ).isSelected
            // Same toggle, applied to the confirmation field.
            if (findViewById<QMUIAlphaImageButton>(ViewIds.login_password_op2).isSelected) {
                findViewById<QMUIAlphaImageButton>(ViewIds.login_password_op2).setImageResource(
                    R.mipmap.login_password_show
                )
                findViewById<EditText>(ViewIds.login_password2).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<QMUIAlphaImageButton>(ViewIds.login_password_op2).setImageResource(
                    R.mipmap.login_password_hide
                )
                findViewById<EditText>(ViewIds.login_password2).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
            findViewById<EditText>(ViewIds.login_password2).setSelection(findViewById<EditText>(ViewIds.login_password2).length())
        } else if (v == findViewById<QMUIAlphaTextView>(ViewIds.btn_change_password)) {
            // Submitting only validates here; the network request starts from validateInput once
            // every check passes.
            validateInput()
        }
    }

    override fun getLayoutId(): Int {
        // Layout that must contain every id used through ViewIds in this class.
        return R.layout.login_activity_change_password
    }

    override fun init() {
        // The back arrow just finishes the activity, discarding any typed input.
        findViewById<QMUITopBarLayout>(ViewIds.topbar).addLeftBackImageButton()
            .setOnClickListener { finish() }
        // An alpha of 0 makes the top bar background fully transparent.
        findViewById<QMUITopBarLayout>(ViewIds.topbar).setBackgroundAlpha(0)
    }
}
