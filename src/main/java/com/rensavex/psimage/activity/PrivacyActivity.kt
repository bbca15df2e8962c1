package com.rensavex.psimage.activity

import android.content.Context
import android.webkit.ValueCallback
import android.webkit.WebSettings
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rensavex.psimage.R
import com.rensavex.psimage.ViewIds
import com.rensavex.psimage.base.BaseActivity
import com.rensavex.psimage.loginAndVip.model.ChannelIdConfig
import com.rensavex.psimage.loginAndVip.model.PolicyInfoModel
import com.rensavex.psimage.view.ProgressWebView
import com.rxjava.rxlife.h_2
import k.f.i.u
import k.f.j.c
import org.jetbrains.anko.b.a
import kotlin.jvm.JvmStatic

class PrivacyActivity : BaseActivity() {
    override fun init() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).g().setOnClickListener {
            finish()
        }
        val type = intent.getIntExtra("type", 0)
        val webView = findViewById<ProgressWebView>(ViewIds.webView)
        val webSettings: WebSettings = webView.getSettings()
        webSettings.setDefaultTextEncodingName("UTF-8")
        findViewById<ProgressWebView>(ViewIds.webView)
            .setOnPageFinishedListener(object : ProgressWebView.OnPageFinishedListener {
                override fun onPageFinished() {
                    findViewById<ProgressWebView>(ViewIds.webView).evaluateJavascript(
                        "setCompany('${getString(R.string.companyname)}')",
                        ValueCallback {})
                    findViewById<ProgressWebView>(ViewIds.webView).evaluateJavascript(
                        "textModify('${getString(R.string.app_name)}')",
                        ValueCallback {})
                    if (type == 2) {
                        findViewById<ProgressWebView>(ViewIds.webView).evaluateJavascript(
                            "setVipContent('一键P图、智能抠图、魔法天空、图片流动、剪同款、导出无水印图片等')",
                            ValueCallback {})
                    }
                }
            })
        when (type) {
            0 -> {
                findViewById<QMUITopBarLayout>(ViewIds.topBar).o("隐私政策")
                loadPolicyInfo()
            }

            2 -> {
                findViewById<QMUITopBarLayout>(ViewIds.topBar).o("购买须知")
                findViewById<ProgressWebView>(ViewIds.webView).loadUrl("file:///android_asset/vip.html")
            }

            else -> {
                findViewById<QMUITopBarLayout>(ViewIds.topBar).o("用户协议")
                findViewById<ProgressWebView>(ViewIds.webView).loadUrl("file:///android_asset/user_agreement.html")
            }
        }
    }

    // Subclassed so the parser can read the generic type at runtime
    private class PolicyInfoCallback : c<PolicyInfoModel>() {}

    private fun loadPolicyInfo() {
        showLoading("加载中...")
        val get = u.q("api/getPolicyInfo")
        get.t("umengid", "com.rensavex.psimage")
        get.t("channelId", ChannelIdConfig.value)
        get.c(PolicyInfoCallback()).h(h_2.c(this)).a(::onNext, ::onError)
    }

    private fun onNext(data: PolicyInfoModel) {
        dismissLoading()
        println("onNext: $data")
        if (data.code == 200) {
            findViewById<ProgressWebView>(ViewIds.webView).loadUrl("http://203.0.113.10/m/${data.obj.pageUrl}")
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
            if (context == null) return
            a.c(context, PrivacyActivity::class.java, arrayOf("type" to type))
        }
    }
}
