/*
 * Shows one of three documents in a web view, chosen by the integer "type" extra that start() puts
 * on the launch intent. Type 0 asks the server for a policy page and falls back to a bundled asset
 * when the reply is not 200 or the request fails. Type 2 loads a bundled purchase-notice asset,
 * and any other value loads the bundled user agreement. After every page load, a page-finished
 * listener calls JavaScript functions in the page to insert the company and app names, plus a VIP
 * feature list for type 2.
 */
package com.rensavex.psimage.activity

import android.content.Context
import android.webkit.ValueCallback
import android.webkit.WebSettings
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rensavex.psimage.App
import com.rensavex.psimage.R
import com.rensavex.psimage.ViewIds
import com.rensavex.psimage.base.BaseActivity
import com.rensavex.psimage.loginAndVip.model.ChannelIdConfig
import com.rensavex.psimage.loginAndVip.model.PolicyInfoModel
import com.rensavex.psimage.view.ProgressWebView
import com.rxjava.rxlife.RxLife
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.SimpleParser
import org.jetbrains.anko.internals.AnkoInternals
import kotlin.jvm.JvmStatic

class PrivacyActivity : BaseActivity() {
    override fun init() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // A missing extra reads as 0, so a plain launch shows the server-backed privacy policy.
        val type = intent.getIntExtra("type", 0)
        val webView = findViewById<ProgressWebView>(ViewIds.webView)
        val webSettings: WebSettings = webView.getSettings()
        webSettings.setDefaultTextEncodingName("UTF-8")
        // The listener is registered before any URL is loaded, so it also fires for the remote
        // page and for the fallback asset.
        findViewById<ProgressWebView>(ViewIds.webView)
            .setOnPageFinishedListener(object : ProgressWebView.OnPageFinishedListener {
                override fun onPageFinished() {
                    findViewById<ProgressWebView>(ViewIds.webView).evaluateJavascript(
                        "setCompany('${getString(R.string.companyname)}')",
                        ValueCallback {})
                    findViewById<ProgressWebView>(ViewIds.webView).evaluateJavascript(
                        "textModify('${getString(R.string.app_name)}')",
                        ValueCallback {})
                    // The VIP text is sent only for type 2, the case that loads vip.html.
                    if (type == 2) {
                        findViewById<ProgressWebView>(ViewIds.webView).evaluateJavascript(
                            "setVipContent('一键P图、智能抠图、魔法天空、图片流动、剪同款、导出无水印图片等')",
                            ValueCallback {})
                    }
                }
            })
        when (type) {
            0 -> {
                findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("隐私政策")
                loadPolicyInfo()
            }

            2 -> {
                findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("购买须知")
                findViewById<ProgressWebView>(ViewIds.webView).loadUrl("file:///android_asset/vip.html")
            }

            else -> {
                findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("用户协议")
                findViewById<ProgressWebView>(ViewIds.webView).loadUrl("file:///android_asset/user_agreement.html")
            }
        }
    }

    // Subclassed so the parser can read the generic type at runtime
    private class PolicyInfoCallback : SimpleParser<PolicyInfoModel>() {}

    private fun loadPolicyInfo() {
        showLoading("加载中...")
        // The form carries the package name and the channel value; the parsed reply decides which
        // URL onNext loads.
        val get = RxHttp.postForm("api/getPolicyInfo")
        get.add("umengid", "com.rensavex.psimage")
        get.add("channelId", ChannelIdConfig.getValue())
        // RxLife.toMain brings results back on the main thread and ties the subscription to this
        // activity's lifecycle, so the WebView calls in onNext and onError run on the UI thread.
        get.asParser(PolicyInfoCallback()).to(RxLife.toMain(this)).subscribe(::onNext, ::onError)
    }

    private fun onNext(data: PolicyInfoModel) {
        dismissLoading()
        println("onNext: $data")
        if (data.code == 200) {
            // On success the page address is the app's server URL, then "m/", then the relative
            // pageUrl from the response.
            findViewById<ProgressWebView>(ViewIds.webView).loadUrl("${App.getContext().serverUrl}m/${data.obj.pageUrl}")
        } else {
            findViewById<ProgressWebView>(ViewIds.webView).loadUrl("file:///android_asset/privacy_policy.html")
        }
    }

    private fun onError(err: Throwable) {
        dismissLoading()
        err.printStackTrace()
        println("onError: ${Unit}")
        findViewById<ProgressWebView>(ViewIds.webView).loadUrl("file:///android_asset/privacy_policy.html")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_privacy
    }

    companion object PrivacyStarter {
        @JvmStatic
        fun start(context: Context?, type: Int) {
            // A null context makes this a silent no-op.
            if (context == null) return
            AnkoInternals.internalStartActivity(context, PrivacyActivity::class.java, arrayOf("type" to type))
        }
    }
}
