/*
 * Runs a login screen that offers account-and-password sign-in, WeChat sign-in and a link to
 * registration. init wires the views: the login button stays disabled until both text fields hold
 * text, and the agreement sentence gets tappable spans that also tick the agreement box.
 * loginBtnClick routes taps, and login checks the input before loginReq posts a hashed password
 * and saves the user that comes back. The WeChat path chains loginWechat, getWechatToken,
 * getWechatUserInfo and wechatWebReg; on code 1 the last falls back to the two-argument
 * loginWechat. Every view is reached through findCachedView, which remembers each lookup by id.
 */
package com.rensavex.psimage.loginAndVip.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rensavex.psimage.App
import com.rensavex.psimage.R
import com.rensavex.psimage.ViewIds
import com.rensavex.psimage.activity.PrivacyActivity
import com.rensavex.psimage.account.HashUtil
import com.rensavex.psimage.account.UserManager
import com.rensavex.psimage.base.BaseActivity
import com.rensavex.psimage.loginAndVip.WechatLogin
import com.rensavex.psimage.loginAndVip.model.ApiModel
import com.rensavex.psimage.loginAndVip.wechatpay.WechatLoginModel
import com.rensavex.psimage.loginAndVip.wechatpay.WechatUserInfo
import com.rensavex.psimage.view.LoginBanner
import com.rxjava.rxlife.RxLife
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import rxhttp.wrapper.param.RxHttp

import kotlin.jvm.JvmStatic

import org.jetbrains.anko.startActivity

class LoginActivity : BaseActivity() {

    /**
     * Read from the launching intent at the end of init and forwarded to RegisterActivity. When
     * true, a successful login by a user who is not a VIP also opens VipActivity as this screen
     * closes.
     */
    private var isBuy: Boolean = false
    /**
     * The AndroidX result API must be registered before the activity is started, so this is
     * assigned in init and only launched later from loginBtnClick.
     */
    private lateinit var registerLauncher: ActivityResultLauncher<Intent>

    override fun init() {

        (findCachedView(ViewIds.topBar) as QMUITopBarLayout).addLeftBackImageButton().setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        (findCachedView(ViewIds.banner) as LoginBanner).initBanner(this)

        // When RegisterActivity returns RESULT_OK, this screen closes as well, so the user is not
        // left on the login form after registering. Any other result code keeps it open.
        registerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if(it.resultCode == Activity.RESULT_OK){
                finish()
            }
        }

        (findCachedView(ViewIds.qib_login) as QMUIAlphaImageButton).isEnabled=false

        (findCachedView(ViewIds.et_account) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Both watchers evaluate the same condition over both fields, so the button is correct
            // whichever field changed. For example, account "a" with an empty password leaves the
            // button disabled.
            override fun afterTextChanged(s: Editable?) {
                (findCachedView(ViewIds.qib_login) as QMUIAlphaImageButton).isEnabled = ((findCachedView(ViewIds.et_account)) as EditText).length() >0 && ((findCachedView(ViewIds.et_password)) as EditText).length() > 0
            }
        })

        (findCachedView(ViewIds.et_password) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Mirrors the account watcher. Keep the two conditions identical, or the button state
            // will depend on which field was edited last.
            override fun afterTextChanged(s: Editable?) {
                (findCachedView(ViewIds.qib_login) as QMUIAlphaImageButton).isEnabled = ((findCachedView(ViewIds.et_account)) as EditText).length() >0 && ((findCachedView(ViewIds.et_password)) as EditText).length() > 0
            }
        })

        // Creates the WeChat SDK handle for this context and registers the app id with it.
        val wxApi: IWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        wxApi.registerApp("YOUR_WECHAT_APP_ID")
        // hide WeChat login when no app id is configured
        if("YOUR_WECHAT_APP_ID".isEmpty()){
            (findCachedView(ViewIds.qib_wechat) as QMUIAlphaImageButton).visibility=View.GONE
        }

        //生成带超链接的spannable
        val spannable = SpannableStringBuilder()
        spannable.append("登录即表示已阅读并同意《隐私政策》、《用户协议》")
        // Offsets index the appended sentence, where character 11 is the opening bracket of the
        // privacy-policy title and 16 its closing bracket. The span covers 11 to 16 because the
        // end is exclusive. Tapping the span also ticks the agreement box, so opening the document
        // counts as agreeing, and PrivacyActivity is started with 0.
        spannable.setSpan(object : ClickableSpan(){
            override fun onClick(widget: View) {
                ((findCachedView(ViewIds.qib_agree)) as QMUIAlphaImageButton).isSelected=true
                (findCachedView(ViewIds.qib_agree) as QMUIAlphaImageButton).setImageResource(R.mipmap.login_checkbox_sel)
                PrivacyActivity.start(mContext, 0)
            }
        }, 11,17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Covers characters 18 to 23, the bracketed user-agreement title. It skips index 17, the
        // separator between the two titles, and passes 1 to PrivacyActivity.
        spannable.setSpan(object : ClickableSpan(){
            override fun onClick(widget: View) {
                ((findCachedView(ViewIds.qib_agree)) as QMUIAlphaImageButton).isSelected=true
                (findCachedView(ViewIds.qib_agree) as QMUIAlphaImageButton).setImageResource(R.mipmap.login_checkbox_sel)
                PrivacyActivity.start(mContext, 1)
            }
        }, 18,24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        //设置超链接文字颜色
        spannable.setSpan(ForegroundColorSpan(Color.parseColor("#04CAFF")), 11, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The colour spans reuse the ranges of the clickable spans, so the coloured text matches
        // the tap targets. If the sentence changes, all four ranges must move together.
        spannable.setSpan(ForegroundColorSpan(Color.parseColor("#04CAFF")), 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val agreePrompt = findCachedView(ViewIds.tv_agreement) as TextView
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        agreePrompt.movementMethod = LinkMovementMethod.getInstance()
        agreePrompt.text = spannable

        isBuy = intent.getBooleanExtra("isBuy", false)

    }

    override fun getLayoutId(): Int {
        return R.layout.login_activity_login
    }

    /**
     * Compares the tapped view by reference against the cached views and runs the first branch
     * that matches. It covers register, password visibility, login, WeChat, and the agreement box
     * or text.
     */
    fun loginBtnClick(v: View) {
        if(v ==(findCachedView(ViewIds.qtv_register) as QMUIAlphaTextView)){
            var intent = Intent(mContext ,RegisterActivity::class.java)
            intent.putExtra("isBuy", isBuy)
            registerLauncher.launch(intent)
        }else if(v== (findCachedView(ViewIds.qib_password_op) as QMUIAlphaImageButton)){
            (findCachedView(ViewIds.qib_password_op) as QMUIAlphaImageButton).isSelected =
                !((findCachedView(ViewIds.qib_password_op)) as QMUIAlphaImageButton).isSelected
            // In the selected state the password is shown as plain text with the "show" icon.
            // Otherwise it is masked again. Swapping the transformation can move the cursor, so
            // the setSelection call afterwards puts it back at the end of the text.
            if(((findCachedView(ViewIds.qib_password_op) as QMUIAlphaImageButton)).isSelected){
                (findCachedView(ViewIds.qib_password_op) as QMUIAlphaImageButton).setImageResource(R.mipmap.login_password_show)
                ((findCachedView(ViewIds.et_password)) as EditText).transformationMethod = HideReturnsTransformationMethod.getInstance()
            }else{
                (findCachedView(ViewIds.qib_password_op) as QMUIAlphaImageButton).setImageResource(R.mipmap.login_password_hide)
                ((findCachedView(ViewIds.et_password)) as EditText).transformationMethod = PasswordTransformationMethod.getInstance()
            }
            ((findCachedView(ViewIds.et_password)) as EditText).setSelection(((findCachedView(ViewIds.et_password)) as EditText).length())
        }else if(v==(findCachedView(ViewIds.qib_login) as QMUIAlphaImageButton)){
            login()
        }else if(v==(findCachedView(ViewIds.qib_wechat) as QMUIAlphaImageButton)){
            loginWechat()
        }else if(v==(findCachedView(ViewIds.qib_agree) as QMUIAlphaImageButton) || v==(findCachedView(ViewIds.tv_agreement) as TextView)){
            ((findCachedView(ViewIds.qib_agree)) as QMUIAlphaImageButton).isSelected =
                !((findCachedView(ViewIds.qib_agree)) as QMUIAlphaImageButton).isSelected
            // This branch flips the agreement state both ways, while the text spans can only set
            // it to true.
            if(((findCachedView(ViewIds.qib_agree) as QMUIAlphaImageButton)).isSelected){
                (findCachedView(ViewIds.qib_agree) as QMUIAlphaImageButton).setImageResource(R.mipmap.login_checkbox_sel)
            }else{
                (findCachedView(ViewIds.qib_agree) as QMUIAlphaImageButton).setImageResource(R.mipmap.login_checkbox_nor)
            }
        }
    }

    /**
     * The checks run in order: account, then password, then agreement. The first one that fails
     * shows a tip and stops, so loginReq only runs with non-empty fields and the box ticked.
     */
    private fun login() {
        val account = (findCachedView(ViewIds.et_account) as EditText).text.toString()
        if(account.isEmpty()){
            showNormalTip(findCachedView(ViewIds.topBar) as QMUITopBarLayout, "请输入账号")
            return
        }
        val pwd = (findCachedView(ViewIds.et_password) as EditText).text.toString()
        if(pwd.isEmpty()){
            showNormalTip(findCachedView(ViewIds.topBar) as QMUITopBarLayout, "请输入密码")
            return
        }
        if (!(findCachedView(ViewIds.qib_agree) as QMUIAlphaImageButton).isSelected) {
            showNormalTip(findCachedView(ViewIds.topBar) as QMUITopBarLayout, "请阅读并同意隐私政策和用户协议")
            return
        }
        loginReq(account, pwd)
    }

    /**
     * Sends the MD5 of the password instead of the typed text. The same hash is stored on the
     * saved user through setPassword.
     */
    private fun loginReq(account: String, pwd: String) {
        showLoading("正在登录...")
        val hashedPass = HashUtil.md5(pwd)
        val request = RxHttp.postForm("api/dologin")
        request.add("appid", "YOUR_APP_ID")
        request.add("username", account)
        request.add("pwd", hashedPass)
        request.add("packageName", App.getContext().getPackageName())
        // RxLife.toMain delivers both callbacks on the main thread and ties the subscription to
        // this activity's lifecycle, so the view calls inside them run on the UI thread.
        request.asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(object : io.reactivex.rxjava3.functions.Consumer<ApiModel> {
                override fun accept(apiModel: ApiModel?) {
                    hideLoading()
                    // Only code 200 counts as success. Any other code shows the server message, or
                    // a generic network tip when that message is empty.
                    if (apiModel!!.code == 200) {
                        Toast.makeText(this@LoginActivity, "登录成功", Toast.LENGTH_SHORT).show()
                        apiModel.obj.setPassword(hashedPass)
                        UserManager.getInstance().saveUser(apiModel.obj)
                        // The VIP state is read from UserManager after saveUser. For example, with
                        // isBuy true and a non-VIP user, VipActivity opens and then this screen
                        // finishes.
                        if (isBuy && !UserManager.getInstance().isVip()) {
                            startActivity<VipActivity>()
                        }
                        // RESULT_OK tells a caller that launched this screen for a result that the
                        // account login succeeded.
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        if (TextUtils.isEmpty(apiModel.msg)) {
                            showErrorTip(findCachedView(ViewIds.topBar) as QMUITopBarLayout, "网络异常，请重试！")
                        } else {
                            showErrorTip(findCachedView(ViewIds.topBar) as QMUITopBarLayout, apiModel.msg)
                        }
                    }
                }
            }, object : io.reactivex.rxjava3.functions.Consumer<Throwable> {
                override fun accept(throwable: Throwable?) {
                    hideLoading()
                    showErrorTip(findCachedView(ViewIds.topBar) as QMUITopBarLayout, "登录失败")
                }
            })
    }

    /**
     * Refuses to start unless the agreement box is ticked. Then it initialises WechatLogin with
     * the app id: a successful callback passes the authorization code on to getWechatToken, while
     * cancel and error each show a tip. No loading indicator is shown until the token exchange
     * begins.
     */
    private fun loginWechat() {
        if (!(findCachedView(ViewIds.qib_agree) as QMUIAlphaImageButton).isSelected) {
            showNormalTip(findCachedView(ViewIds.topBar) as QMUITopBarLayout, "请阅读并勾选用户协议")
            return
        }
        WechatLogin.init(this, "YOUR_WECHAT_APP_ID")
        WechatLogin.getInstance().wechatLogin(object : WechatLogin.WechatLoginResultCallBack {
            override fun onSuccess(code: String) {
                getWechatToken(code)
            }

            override fun onCancel() {
                showNormalTip(findCachedView(ViewIds.topBar) as QMUITopBarLayout, "用户取消")
            }

            override fun onError() {
                showNormalTip(findCachedView(ViewIds.topBar) as QMUITopBarLayout, "登录失败")
            }
        })
    }

    /**
     * Exchanges the authorization code for an access token and openid at the WeChat OAuth
     * endpoint. The loading indicator shown here is not hidden on success: it stays up through the
     * user-info and registration requests, and each later step hides it on failure or at its final
     * result.
     */
    private fun getWechatToken(code: String) {
        showLoading("正在登录...")
        val url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code)
        val request = RxHttp.get(url)
        request.asClass(WechatLoginModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(object : io.reactivex.rxjava3.functions.Consumer<WechatLoginModel> {
                override fun accept(wechatLoginModel: WechatLoginModel?) {
                    // Passes openid and access_token on, in the argument order getWechatUserInfo
                    // expects (openId first), even though its own URL lists the token first.
                    getWechatUserInfo(wechatLoginModel!!.openid, wechatLoginModel.access_token)
                }
            }, object : io.reactivex.rxjava3.functions.Consumer<Throwable> {
                override fun accept(throwable: Throwable?) {
                    hideLoading()
                    showNormalTip(findCachedView(ViewIds.topBar) as QMUITopBarLayout, "登录失败，请重试")
                }
            })
    }

    /**
     * Fetches the WeChat profile for the openid. An empty or null errcode is taken as success and
     * leads to wechatWebReg. Any errcode, or a request error, hides the loading indicator and
     * shows a retry tip.
     */
    private fun getWechatUserInfo(openId: String, accessToken: String) {
        val url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN", accessToken, openId)
        val request = RxHttp.get(url)
        request.asClass(WechatUserInfo::class.java)
            .to(RxLife.toMain(this))
            .subscribe(object : io.reactivex.rxjava3.functions.Consumer<WechatUserInfo> {
                override fun accept(wechatUserInfo: WechatUserInfo?) {
                    if (wechatUserInfo!!.errcode.isNullOrEmpty()) {
                        wechatWebReg(wechatUserInfo)
                    } else {
                        hideLoading()
                        showNormalTip(findCachedView(ViewIds.topBar) as QMUITopBarLayout, "登录失败，请重试")
                    }
                }
            }, object : io.reactivex.rxjava3.functions.Consumer<Throwable> {
                override fun accept(throwable: Throwable?) {
                    hideLoading()
                    showNormalTip(findCachedView(ViewIds.topBar) as QMUITopBarLayout, "登录失败，请重试")

                }
            })
    }
    /**
     * Registers the WeChat user on the app server, with the openid as username, its MD5 as
     * password and loginType 2. Code 200 saves the returned user the same way loginReq does. Code
     * 1 falls back to logging in with the openid, and leaves the loading indicator up for that
     * request.
     */
    private fun wechatWebReg(wechatUserInfo: WechatUserInfo) {
        val hashedPass = HashUtil.md5(wechatUserInfo.openid)
        val request = RxHttp.postForm("api/doRegister")
        request.add("appid", "YOUR_APP_ID")
        request.add("username", wechatUserInfo.openid)
        request.add("pwd", hashedPass)
        request.add("loginType", "2") //2：微信
        request.add("nickName", wechatUserInfo.nickname)
        request.add("packageName", App.getContext().getPackageName())
        request.asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(object : io.reactivex.rxjava3.functions.Consumer<ApiModel> {
                override fun accept(apiModel: ApiModel) {
                    if (apiModel.code == 200) {
                        hideLoading()
                        Toast.makeText(this@LoginActivity, "登录成功", Toast.LENGTH_SHORT).show()
                        apiModel.obj.setPassword(hashedPass)
                        UserManager.getInstance().saveUser(apiModel.obj)
                        // Unlike loginReq, this reads the VIP flag from the response object, where
                        // 0 means not a VIP.
                        if (isBuy && apiModel.obj.getIsVip() == 0) {
                            startActivity<VipActivity>()
                        }
                        finish()
                    } else if (apiModel.code == 1) {
                        // Passes the openid as both account and password. The overload hashes the
                        // password itself, so the server receives the same MD5 value that
                        // registration sent.
                        loginWechat(wechatUserInfo.openid, wechatUserInfo.openid)
                    } else {
                        hideLoading()
                        if (TextUtils.isEmpty(apiModel.msg)) {
                            showErrorTip(findCachedView(ViewIds.topBar) as QMUITopBarLayout, "网络异常，请重试！")

                        } else {
                            showErrorTip(findCachedView(ViewIds.topBar) as QMUITopBarLayout, apiModel.msg)

                        }
                    }
                }
            }, object : io.reactivex.rxjava3.functions.Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    hideLoading()
                    showErrorTip(findCachedView(ViewIds.topBar) as QMUITopBarLayout, "网络异常，请重试！")

                }
            })
    }


    /**
     * Overload of the WeChat entry point, told apart only by its parameters. It posts to the same
     * dologin endpoint as loginReq, and it hides the loading indicator that getWechatToken showed.
     */
    private fun loginWechat(account: String, pwd: String) {
        val hashedPass = HashUtil.md5(pwd)

        val request = RxHttp.postForm("api/dologin")
        request.add("appid", "YOUR_APP_ID")
        request.add("username", account)
        request.add("pwd", hashedPass)
        request.add("packageName", App.getContext().getPackageName())
        request.asClass(ApiModel::class.java)
                .to(RxLife.toMain(this))
                .subscribe(object : io.reactivex.rxjava3.functions.Consumer<ApiModel> {
                    override fun accept(apiModel: ApiModel?) {
                        hideLoading()
                        if (apiModel!!.code == 200) {
                            Toast.makeText(this@LoginActivity, "登录成功", Toast.LENGTH_SHORT).show()
                            apiModel.obj.setPassword(hashedPass)
                            UserManager.getInstance().saveUser(apiModel.obj)
                            if (isBuy && apiModel.obj.getIsVip() == 0) {
                                startActivity<VipActivity>()
                            }
                            finish()
                        } else {
                            if (TextUtils.isEmpty(apiModel.msg)) {
                                showErrorTip(findCachedView(ViewIds.topBar) as QMUITopBarLayout, "网络异常，请重试！")

                            } else {
                                showErrorTip(findCachedView(ViewIds.topBar) as QMUITopBarLayout, apiModel.msg)
                            }
                        }
                    }
                }, object : io.reactivex.rxjava3.functions.Consumer<Throwable> {
                    override fun accept(throwable: Throwable?) {
                        hideLoading()
                        showErrorTip(findCachedView(ViewIds.topBar) as QMUITopBarLayout, "登录失败")
                    }
                })
    }

    /**
     * Entry point for other screens: a null context does nothing, and isBuy travels as the "isBuy"
     * extra that init reads back.
     */
    companion object {
        @JvmStatic
        fun start(context: Context?, isBuy: Boolean) {
            context?.let { it.startActivity<LoginActivity>("isBuy" to isBuy) }
        }
    }

    /**
     * Created on first use. It maps a view id to the view that findViewById returned for it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The first call for an id asks findViewById and stores the result, and later calls return the
     * stored view. For example, the first topBar lookup searches the hierarchy and the second
     * reads the map. A null result is stored too, but since it fails the null check, an id that is
     * not in the layout is searched again on every call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
