/*
 * Shows one of three bundled HTML pages in a WebView, chosen by the int extra "type", each with a
 * matching title: 0 is the privacy policy, 2 is the purchase notice, and any other value is the
 * user agreement. Once a page finishes loading, the client calls the page's script functions to
 * insert the company name. For type 2 it also inserts the VIP feature text and a QQ number from
 * AppInitializer, and it ends with the app name. All script results are ignored.
 */
package com.rensavex.psimage.activty;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rensavex.psimage.R;
import com.rensavex.psimage.b.BaseActivity;
import com.rensavex.psimage.c.AppInitializer;

public class PrivacyActivity extends BaseActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.webView)
    WebView webView;

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Entry point for callers. The type extra picks the page as described in init.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.privacy_ui;
    }

    @Override
    protected void init() {
        // A missing extra defaults to 0, which shows the privacy policy.
        final int type = getIntent().getIntExtra("type", 0);
        // The evaluateJavascript calls below only run with JavaScript enabled.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(
                new WebViewClient() {
                    // The script calls wait for onPageFinished so they run against the loaded
                    // page. Each value is spliced into a single-quoted JavaScript string.
                    @Override
                    public void onPageFinished(WebView webView, String str) {
                        super.onPageFinished(webView, str);
                        PrivacyActivity.this.webView.evaluateJavascript(
                                "setCompany('" +
                                        PrivacyActivity.this.getString(R.string.companyname) + "')",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String str) {
                                    }
                                }
                        );
                        // These extra fields apply only to the purchase notice, matching the
                        // vip.html load below.
                        if (type == 2) {
                            PrivacyActivity.this.webView.evaluateJavascript(
                                    "setVipContent('图片编辑、照片拼接、精美滤镜、海量贴纸、纯净无广告')",
                                    new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String str) {
                                        }
                                    }
                            );
                            PrivacyActivity.this.webView.evaluateJavascript(
                                    "setqq('" + AppInitializer.qqNumber + "')",
                                    new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String str) {
                                        }
                                    }
                            );
                        }
                        // Sent for every page type, after any type-specific calls.
                        PrivacyActivity.this.webView.evaluateJavascript(
                                "textModify('" +
                                        PrivacyActivity.this.getString(R.string.app_name) + "')",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String str) {
                                    }
                                }
                        );
                    }
                }
        );
        if (type == 0) {
            this.topBar.u("隐私政策");
            this.webView.loadUrl("file:///android_asset/privacy_policy.html");
        } else if (type == 2) {
            this.topBar.u("购买须知");
            this.webView.loadUrl("file:///android_asset/vip.html");
        } else {
            this.topBar.u("用户协议");
            this.webView.loadUrl("file:///android_asset/user_agreement.html");
        }
        // The returned view gets a click listener that closes this page through onBackClick.
        this.topBar.o(
                R.mipmap.topbar_back_white, R.id.qmui_topbar_item_left_back)
                .setOnClickListener(
                        new View.OnClickListener() {

                            public void onClick(View view) {
                                PrivacyActivity.this.onBackClick(view);
                            }
                        }
                );
    }

}
