package com.rensavex.psimage.loginAndVip.ui

import android.annotation.SuppressLint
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
class WechatPayActivity : BaseActivity() {

    /**
     * Puts orderUrl under the "OrderUrl" key, which init reads back; an empty or null URL makes
     * the activity close itself at once.
     */
    companion object Launcher {
        /** 跳转到订单确认页 */
        fun newIntent(context: Context?, orderUrl: String): Intent = Intent(context, WechatPayActivity::class.java).apply {
            putExtra("OrderUrl", orderUrl)
        }
    }

    /**
     * Set only after the external intent starts without throwing, and cleared in onResume, so the
     * result dialog appears once per hand-off.
     */
    private var payReturned = false

    override fun getLayoutId(): Int = R.layout.login_activity_wechat_pay

    override fun init() {
        val orderUrl = intent.getStringExtra("OrderUrl")
        // Both null and empty finish before any view setup, so none of the code below runs.
        if (orderUrl.isNullOrEmpty()) {
            finish()
            return
        }

        findViewById<QMUITopBarLayout>(ViewIds.topBar).o("确认订单")
        findViewById<QMUITopBarLayout>(ViewIds.topBar).g().setOnClickListener {
            finish()
        }

        findViewById<WebView>(ViewIds.webView).settings.setJavaScriptEnabled(true)
        findViewById<WebView>(ViewIds.webView).settings.setDefaultTextEncodingName("UTF-8")
        findViewById<WebView>(ViewIds.webView).settings.setJavaScriptCanOpenWindowsAutomatically(true)

        findViewById<WebView>(ViewIds.webView).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The loading indicator shown before loadUrl is dismissed only when progress
                // reaches 100.
                if (newProgress == 100) {
                    dismissLoading()
                }
            }
        }

        findViewById<WebView>(ViewIds.webView).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                // Returning true stops the WebView from loading a scheme it cannot render, and the
                // link goes to another app instead.
                if (url.startsWith("weixin://")) {
                    openPayUrl(url)
                    return true
                }
                // 其他链接带上 Referer 在当前 WebView 中加载
                val map = mutableMapOf<String, String>()
                map["Referer"] = "https://www.merchant.example/"
                findViewById<WebView>(ViewIds.webView).loadUrl(url, map)
                return false
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                handler?.cancel() // 证书错误时取消加载
            }
        }

        showLoading()
        println("orderUrl=$orderUrl")
        findViewById<WebView>(ViewIds.webView).loadUrl(orderUrl)
    }

    private fun openPayUrl(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            // When no app handles the scheme, startActivity throws; the catch shows a tip and
            // payReturned stays false, so no dialog follows.
            context.startActivity(intent)
            payReturned = true
        } catch (e: Exception) {
            e.printStackTrace()
            showSuccessTip(findViewById<QMUITopBarLayout>(ViewIds.topBar), "请先安装微信，再发起支付")
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs on first start, but the flag is false then, so the dialog only
        // follows a successful hand-off.
        if (payReturned) {
            payReturned = false
            showPayResultDialog()
        }
    }

    private fun showPayResultDialog() {
        val dialog = Dialog(context, R.style.CustomDialog)

        // Back and outside touches are both blocked, so the dialog only closes through its two
        // buttons.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.login_dialog_wechat_pay)

        // Both buttons share this listener, so "done" and "close" each return RESULT_OK and the
        // caller cannot tell them apart.
        val l = object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
                setResult(RESULT_OK)
                finish()
            }
        }

        dialog.findViewById<QMUIAlphaTextView>(ViewIds.payDone).setOnClickListener(l)
        dialog.findViewById<QMUIAlphaTextView>(ViewIds.payClose).setOnClickListener(l)

        dialog.show()
    }
}
