/*
 * Loads an order URL in a WebView, sends Alipay links to an external app, and on return shows a
 * dialog whose buttons set RESULT_OK and finish. The WebViewClient routes each navigation;
 * launchPayApp sets launchedPayApp only once the app has started, and onResume consumes that flag
 * so the dialog appears once per launch.
 */
package com.rensavex.psimage.loginAndVip.ui

import android.annotation.SuppressLint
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
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rensavex.psimage.R
import com.rensavex.psimage.ViewIds
import com.rensavex.psimage.base.BaseActivity

@SuppressLint("all")
class AliPayActivity : BaseActivity() {
    companion object {
        fun createIntent(context: Context?, orderUrl: String): Intent? {
            val intent = Intent(context, AliPayActivity::class.java)
            // init reads the URL back from this OrderUrl key.
            intent.putExtra("OrderUrl", orderUrl)
            return intent
        }
    }

    /**
     * True only between a successful payment-app launch and the next onResume.
     */
    private var launchedPayApp = false

    override fun getLayoutId(): Int {
        return R.layout.login_activity_wechat_pay
    }

    override fun init() {
        val orderUrl: String? = intent.getStringExtra("OrderUrl")
        // Without a URL the activity finishes before any view is set up.
        if (orderUrl == null || orderUrl.isEmpty()) {
            finish()
            return
        }
        findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("确认订单")
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton().setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        val webView: WebView = findViewById<WebView>(ViewIds.webView)
        val webSetting = webView.settings

        //支持js
        webSetting.javaScriptEnabled = true
        webSetting.defaultTextEncodingName = "UTF-8"
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Hides the indicator that was shown just before loadUrl once loading reaches 100.
                if (newProgress == 100) {
                    dismissLoading()
                }
            }
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // 证书错误时中止加载
                handler?.cancel()
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest
            ): Boolean {
                val url: String = request.url.toString()
                // Alipay schemes go to the external app; http, which also matches https, reloads
                // in place.
                if(url.startsWith("alipays:") || url.startsWith("alipay")) {
                    launchPayApp(url)
                    return true
                }else if (url.startsWith("http") || url.startsWith("https")) {
                    // Uses the same WebView, so the page navigates inside the activity.
                    findViewById<WebView>(ViewIds.webView).loadUrl(url)
                    return true
                }
                // Every branch returns true, so other schemes load nothing.
                return true
            }
        }
        showLoading()
        System.out.println("orderUrl=${orderUrl}")
        webView.loadUrl(orderUrl)
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared first so later resumes don't show the dialog again.
        if (launchedPayApp) {
            launchedPayApp = false
            showPaySuccessDialog()
        }
    }

    private fun launchPayApp(url: String) {
        try {
            val intent = Intent("android.intent.action.VIEW")
            intent.data = Uri.parse(url)
            context.startActivity(intent)
            launchedPayApp = true
        } catch (e1: java.lang.Exception) {
            e1.printStackTrace()
            showSuccessTip(findViewById<QMUITopBarLayout>(ViewIds.topBar), "请先安装支付宝，再发起支付")
        }
    }

    private fun showPaySuccessDialog() {
        val orderSuccessDialog = Dialog(context, R.style.CustomDialog)
        // Back presses and outside taps are ignored, so only the two buttons close it.
        orderSuccessDialog.setCancelable(false)
        orderSuccessDialog.setCanceledOnTouchOutside(false)
        orderSuccessDialog.setContentView(R.layout.login_dialog_wechat_pay)
        // Confirm and close share this listener, so either one reports RESULT_OK and finishes.
        val listener: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                orderSuccessDialog.dismiss()
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        orderSuccessDialog.findViewById<QMUIAlphaTextView>(ViewIds.payDialogConfirm).setOnClickListener(listener)
        orderSuccessDialog.findViewById<QMUIAlphaTextView>(ViewIds.payDialogClose).setOnClickListener(listener)
        orderSuccessDialog.show()
    }
}
