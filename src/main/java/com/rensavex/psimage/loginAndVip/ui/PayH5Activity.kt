/*
 * Hosts a checkout web page in a WebView and hands payment deep links to the external WeChat or
 * Alipay app. init reads the order URL and pay type from the extras that showIntent puts on the
 * intent, configures the WebView and loads the page. The WebViewClient then sends each navigation
 * either to wechatPay or aliPay, or back into the same WebView. Launching an external app sets
 * mShowTip, and onResume turns that flag into a single result dialog when the user returns; both
 * of the dialog's buttons finish with RESULT_OK.
 */
package com.rensavex.psimage.loginAndVip.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Checkable
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rensavex.psimage.R
import com.rensavex.psimage.base.BaseActivity
import com.rensavex.psimage.util.click.NoFastClickUtils
import com.rensavex.psimage.util.click.getLastClickTime
import com.rensavex.psimage.util.click.setLastClickTime

class PayH5Activity : BaseActivity() {
    /**
     * Set only after an external payment app has been launched; onResume consumes it, so the
     * result dialog appears once per hand-off.
     */
    private var mShowTip = false
    /**
     * Any value other than "wxpay" makes shouldOverrideUrlLoading use the Alipay routing instead
     * of the WeChat routing.
     */
    private var mPayType = "wxpay" //设置默认支付方式

    /**
     * Written in onPause and compared against the current time in onResume.
     */
    private var mPauseTime: Long = 0 //页面暂停的时间戳 (用来限制支付结果提示的弹窗弹出的次数)

    override fun init() {
        val orderUrl = intent.getStringExtra("OrderUrl")
        // Without an order URL there is nothing to load, so the activity closes before any view
        // setup.
        if (orderUrl.isNullOrEmpty()) {
            finish()
            return
        }

        val payType = intent.getStringExtra("PayType")
        if (payType != null) {
            mPayType = payType
        }

        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("确认订单")
        val leftButton = findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton()
        //防止重复点击
        leftButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // A tap within 200 ms of the last accepted tap is ignored, so a tap at 1000 ms after
            // one at 900 ms is dropped; a Checkable button skips this check.
            if (currentTimeMillis - leftButton.getLastClickTime() > 200L || leftButton is Checkable) {
                leftButton.setLastClickTime(currentTimeMillis)
                finish()
            }
        }

        //支持js
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        //设置编码
        findViewById<WebView>(R.id.webView).settings.defaultTextEncodingName = "UTF-8"
        //支持通过自动打开多个窗口
        findViewById<WebView>(R.id.webView).settings.javaScriptCanOpenWindowsAutomatically = true

        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The loading indicator shown just before the first loadUrl is hidden only when
                // progress reaches 100.
                if (newProgress == 100) {
                    hideLoading()
                }
            }
        }

        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            // Every path returns true, so the WebView never navigates on its own; each allowed URL
            // is reloaded explicitly through loadUrl, and an unmatched URL is dropped.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
                val requestUrl = request.url.toString()
                if (mPayType == "wxpay") { //微信支付

                    //微信支付
                    if (requestUrl.startsWith("weixin://")) {
                        wechatPay(requestUrl)
                    }
                    //响应url
                    else {
                        val headers: MutableMap<String, String> = HashMap()
                        headers["Referer"] = "https://www.paysite.example/"
                        findViewById<WebView>(R.id.webView).loadUrl(requestUrl, headers)
                    }

                } else {
                    //支付宝支付
                    if (requestUrl.startsWith("alipays:") || requestUrl.startsWith("alipay")) {
                        aliPay(requestUrl)
                    }
                    //响应url
                    else if (requestUrl.startsWith("http")
                        || requestUrl.startsWith("https")
                    ) {
                        findViewById<WebView>(R.id.webView).loadUrl(requestUrl)
                    }
                }

                return true
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // Cancelling stops the load on any certificate error, so a page with an invalid
                // certificate does not render.
                handler?.cancel() // 拒绝无效证书
            }
        }

        showLoading()
        System.out.println("orderUrl=$orderUrl")
        findViewById<WebView>(R.id.webView).loadUrl(orderUrl)
    }

    //微信支付
    private fun wechatPay(requestUrl: String) {
        try {
            // ACTION_VIEW asks the system for an app that handles the link's scheme; if none is
            // installed, startActivity throws and the error tip is shown instead, leaving mShowTip
            // unset.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(requestUrl)
            mContext.startActivity(intent)

            mShowTip = true
        } catch (e: Exception) {
            e.printStackTrace()

            showErrorTip("请先安装微信，再发起支付")
        }
    }

    //支付宝支付
    private fun aliPay(requestUrl: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(requestUrl)
            mContext.startActivity(intent)

            //提示支付情况
            mShowTip = true

            // Unlike wechatPay, this path reports RESULT_OK to the caller as soon as the app is
            // launched, before the user answers the result dialog.
            setResult(Activity.RESULT_OK)
        } catch (e: Exception) {
            e.printStackTrace()

            showErrorTip("请先安装支付宝，再发起支付")
        }
    }

    override fun onPause() {
        super.onPause()
        println("onPause")

        mPauseTime = System.currentTimeMillis()
    }

    override fun onResume() {
        super.onResume()
        println("onResume")

        //防止重复弹窗提示
        val intervalTime = System.currentTimeMillis() - mPauseTime
        // If resume follows pause within the same millisecond, the tip is skipped; mPauseTime
        // starts at 0, so a resume with no earlier pause always passes.
        if (intervalTime < 1) return

        // The flag is cleared before the dialog opens, so later resumes do not show it again until
        // another payment app is launched.
        if (mShowTip) {
            mShowTip = false
            showTip()
        }

    }


    //支付结果提示
    private fun showTip() {
        val dialog = Dialog(mContext, R.style.CustomDialog)
        // Back and outside touches cannot close the dialog, so the user must pick one of its two
        // buttons.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.login_dialog_pay_result)

        // Both buttons share this listener, so "paid" and "unpaid" lead to the same outcome:
        // RESULT_OK and closing the activity; NoFastClickUtils drops rapid repeat taps.
        val clickListener = View.OnClickListener {
            if (NoFastClickUtils.isFastClick()) return@OnClickListener

            dialog.dismiss()
            setResult(Activity.RESULT_OK)
            finish()
        }
        dialog.findViewById<QMUIAlphaTextView>(R.id.qtv_unpaid).setOnClickListener(clickListener)
        dialog.findViewById<QMUIAlphaTextView>(R.id.qtv_paid).setOnClickListener(clickListener)

        dialog.show()
    }


    override fun getLayoutId(): Int = R.layout.login_activity_pay_h5


    companion object {
        //showIntent
        @JvmStatic //Java调用Companion单例方法
        fun showIntent(context: Context?, orderUrl: String, payType: String): Intent {
            val intent = Intent(context, PayH5Activity::class.java)
            intent.putExtra("PayType", payType)
            intent.putExtra("OrderUrl", orderUrl)

            return intent
        }
    }

}
