/*
 * Runs the app's launch sequence. On a fresh start it resets the ad counters, runs the app
 * initializers and posts a form request for a config entry, making at most three attempts. The
 * reply can set the shared AppConfig.adsDisabled flag. Either way, after a one-second delay the
 * code goes straight to MainActivity when ads are disabled, or else initializes analytics and the
 * ad SDK and loads a splash ad into the container. Load errors, timeouts, skips, the end of the
 * countdown and an unusable ad view all lead to startMainActivity. The delayed task is kept on a
 * handler so onDestroy can cancel it.
 */
package com.rensavex.psimage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.rensavex.psimage.R;
import com.rensavex.psimage.a.AdManagerHolder;
import com.rensavex.psimage.a.AppConfig;
import com.rensavex.psimage.base.BaseActivity;
import com.rensavex.psimage.c.AppDataManager;
import com.rensavex.psimage.c.AppInitializer;
import com.rensavex.psimage.loginAndVip.model.AdConfigModel;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.rxjava3.observers.DisposableObserver;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import java.util.Map;

public class LauncherActivity extends BaseActivity {
    /**
     * Filled by the ButterKnife view binding. It can be null, so the splash callback and onDestroy
     * check it before use.
     */
    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer;
    /**
     * Created in loadSplashAd from the shared AdManagerHolder and used to issue the single splash
     * request.
     */
    private TTAdNative ttAdNative;
    /**
     * Counts config request attempts, starting at 1. See onError in requestAdConfig for how it
     * caps retries.
     */
    private int retryCount = 1;
    /**
     * Holds the handler of the pending one-second start task so onDestroy can cancel it. It stays
     * null until delayThenStart runs.
     */
    private Handler delayHandler;

    /**
     * Common exit for the splash outcomes. Finishing right after starting MainActivity removes the
     * launcher from the back stack, and the finish override below suppresses the transition
     * animation.
     */
    private void startMainActivity() {
        startActivity(new Intent(this.context, MainActivity.class));
        finish();
    }

    /**
     * Posts the form field key to api/queryConfigByKey and parses the reply as AdConfigModel.
     * RxLife.toMain delivers the callbacks on the main thread, tied to this activity's lifecycle.
     */
    private void requestAdConfig() {
        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        request.add("key", AppConfig.getConfigKey());
        request.asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(
                new DisposableObserver<AdConfigModel>() {
                    @Override
                    public void onNext(AdConfigModel t) {
                        // Only a code of 200 with a non-null map can change adsDisabled. Any other
                        // reply keeps the previous value but still goes on to the delayed start.
                        if (t.getCode() == 200) {
                            Map<String, String> obj = t.getObj();
                            if (obj != null) {
                                // The flag becomes true only when the entry keyed by this build's
                                // channel string equals "1.7", ignoring case. A missing entry
                                // gives false, because equalsIgnoreCase(null) returns false.
                                AppConfig.adsDisabled = "1.7".equalsIgnoreCase(obj.get(LauncherActivity.this.getString(R.string.channel)));
                            }
                        }
                        LauncherActivity.this.delayThenStart();
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Trace: retryCount starts at 1. The first failure raises it to 2 and
                        // retries, the second raises it to 3 and retries, and the third sees 3 > 2
                        // and moves on. That makes three requests at most, and startup continues
                        // even when all of them fail.
                        if (LauncherActivity.this.retryCount > 2) {
                            LauncherActivity.this.delayThenStart();
                        } else {
                            LauncherActivity.this.retryCount++;
                            LauncherActivity.this.requestAdConfig();
                        }
                    }
                }
        );
    }

    private void initUmengSdk() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", getString(R.string.channel), 1,
                "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * Requests one splash ad with a 3000 ms load timeout, passed as the last argument. The slot
     * asks for a 1080 by 1920 image under the code id from AppConfig.
     */
    private void loadSplashAd() {
        this.ttAdNative = AdManagerHolder.get().createAdNative(this);
        AdSlot adSlot = new AdSlot.Builder().setDownloadType(1).setCodeId(AppConfig.getSplashCodeId()).setImageAcceptedSize(1080, 1920).build();
        this.ttAdNative.loadSplashAd(
                adSlot, new TTAdNative.SplashAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        // String.valueOf handles a null message by logging "null".
                        Log.d("LauncherActivity", String.valueOf(message));
                        LauncherActivity.this.startMainActivity();
                    }

                    @Override
                    public void onSplashAdLoad(TTSplashAd splashAd) {
                        Log.d("LauncherActivity", "开屏广告请求成功");
                        // A null ad returns early, before any view is added or listener set.
                        if (splashAd == null) {
                            return;
                        }
                        View splashView = splashAd.getSplashView();
                        // The ad view is shown only if it exists, the container is still bound and
                        // the activity is not finishing. Otherwise the app moves on to
                        // MainActivity.
                        if (splashView == null || LauncherActivity.this.mSplashContainer == null ||
                                LauncherActivity.this.isFinishing()) {
                            LauncherActivity.this.startMainActivity();
                        } else {
                            // Clearing first ensures the container holds only this ad's view.
                            LauncherActivity.this.mSplashContainer.removeAllViews();
                            LauncherActivity.this.mSplashContainer.addView(splashView);
                            LauncherActivity.this.mSplashContainer.setVisibility(View.VISIBLE);
                            // When ads are disabled, the ad view and its container are made
                            // non-clickable and disabled, so the ad is shown but cannot be tapped.
                            if (AppConfig.adsDisabled) {
                                LauncherActivity.this.mSplashContainer.setClickable(false);
                                LauncherActivity.this.mSplashContainer.setEnabled(false);
                                splashView.setClickable(false);
                                splashView.setEnabled(false);
                            }
                        }
                        // Only a skip or the end of the countdown advances to MainActivity. Clicks
                        // and impressions are only logged.
                        splashAd.setSplashInteractionListener(
                                new TTSplashAd.AdInteractionListener() {
                                    @Override
                                    public void onAdClicked(View view, int type) {
                                        Log.d("LauncherActivity", "onAdClicked");
                                    }

                                    @Override
                                    public void onAdShow(View view, int type) {
                                        Log.d("LauncherActivity", "onAdShow");
                                    }

                                    @Override
                                    public void onAdSkip() {
                                        Log.d("LauncherActivity", "onAdSkip");
                                        LauncherActivity.this.startMainActivity();
                                    }

                                    @Override
                                    public void onAdTimeOver() {
                                        Log.d("LauncherActivity", "onAdTimeOver");
                                        LauncherActivity.this.startMainActivity();
                                    }
                                }
                        );
                        // A download listener is attached only when the ad reports interaction
                        // type 4. Its callbacks only set the local downloadStarted flag on the
                        // first active progress event.
                        if (splashAd.getInteractionType() == 4) {
                            splashAd.setDownloadListener(
                                    new TTAppDownloadListener() {
                                        boolean downloadStarted = false;

                                        @Override
                                        public void onDownloadActive(
                                                long totalBytes, long currBytes, String fileName,
                                                String appName
                                        ) {
                                            if (!this.downloadStarted) {
                                                this.downloadStarted = true;
                                            }
                                        }

                                        @Override
                                        public void onDownloadFailed(
                                                long totalBytes, long currBytes, String fileName,
                                                String appName
                                        ) {
                                        }

                                        @Override
                                        public void onDownloadFinished(
                                                long totalBytes, String fileName,
                                                String appName
                                        ) {
                                        }

                                        @Override
                                        public void onDownloadPaused(
                                                long totalBytes, long currBytes, String fileName,
                                                String appName
                                        ) {
                                        }

                                        @Override
                                        public void onIdle() {
                                        }

                                        @Override
                                        public void onInstalled(
                                                String fileName,
                                                String appName
                                        ) {
                                        }
                                    }
                            );
                        }
                    }

                    @Override
                    public void onTimeout() {
                        // Fires when no ad loads within the 3000 ms given above.
                        LauncherActivity.this.startMainActivity();
                    }
                }, 3000
        );
    }

    /**
     * Waits 1000 ms on the main looper before branching on adsDisabled, so the flag set by the
     * config reply is read after the delay. With ads enabled, Umeng and then the ad manager are
     * initialized, in that order, before the splash ad is loaded.
     */
    private void delayThenStart() {
        (this.delayHandler = new Handler(getMainLooper())).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!AppConfig.adsDisabled) {
                            LauncherActivity.this.initUmengSdk();
                            AdManagerHolder.init();
                            LauncherActivity.this.loadSplashAd();
                        } else {
                            LauncherActivity.this.startMainActivity();
                        }
                    }
                }, 1000
        );
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    /**
     * Counters are reset and initializers run only on a fresh launch, before the config request
     * starts the chain.
     */
    @Override
    protected void init() {
        // Launched again while the task already exists: just close
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // The ad show and click counters start from zero on each fresh launch.
        AppConfig.adShowCount = 0;
        AppConfig.adClickCount = 0;
        AppInitializer.init();
        AppDataManager.getInstance().init();
        // Starts the chain: the config reply or the final failure leads to delayThenStart, which
        // then opens either MainActivity or the splash ad.
        requestAdConfig();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero resources turn off the exit animation for every finish of this activity, including
        // the one after starting MainActivity.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // No title and fullscreen are both applied before super.onCreate, ahead of any content
        // being set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        // Removes the ad view so the container no longer holds it once the activity is destroyed.
        if (this.mSplashContainer != null) {
            this.mSplashContainer.removeAllViews();
        }
        if (this.delayHandler != null) {
            // Passing null removes all pending callbacks, so the delayed start cannot initialize
            // SDKs or open MainActivity after this activity is destroyed.
            this.delayHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
