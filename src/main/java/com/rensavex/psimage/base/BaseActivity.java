package com.rensavex.psimage.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's screens: sets the subclass layout, binds ButterKnife views, then calls init().
 * Holds the loading dialog and the short tips that the screens show.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected BaseActivity mContext;
    protected Context context;
    protected AppCompatActivity mActivity;
    protected Context activityContext;
    private Unbinder unbinder;
    private QMUITipDialog loadingDialog;
    private boolean eventBusRegistered;

    protected int getLayoutId() {
        return getContentViewId();
    }

    /** The layout id under the name the AI-tools screens give it. */
    protected int getContentViewId() {
        return 0;
    }

    protected abstract void init();

    protected boolean useImmersiveStatusBar() {
        return false;
    }

    protected boolean isStatusTextBlack() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        context = this;
        mActivity = this;
        activityContext = this;
        if (useImmersiveStatusBar()) {
            QMUIStatusBarHelper.translucent(this);
        }
        if (isStatusTextBlack()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        }
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        init();
    }

    /** Lays the screen under a translucent status bar, with the content view padded below it. */
    protected void initStatusLayout(View content) {
        QMUIStatusBarHelper.translucent(this);
        content.setPadding(content.getPaddingLeft(), content.getPaddingTop() + QMUIStatusBarHelper.getStatusbarHeight(this),
                content.getPaddingRight(), content.getPaddingBottom());
    }

    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            eventBusRegistered = true;
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /** Back press as the screens see it; MainActivity closes its drawer first. */
    protected void handleBackPress() {
        doOnBackPressed();
    }

    protected void doOnBackPressed() {
        super.onBackPressed();
    }

    /** Leaves the screen as the back key does. */
    protected void goBack() {
        handleBackPress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        doOnActivityResult(requestCode, resultCode, data);
    }

    protected void doOnActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

    public void showLoading() {
        showLoading("", true);
    }

    public void showLoading(String msg) {
        showLoading(msg, true);
    }

    public void showLoadingC() {
        showLoading("", true);
    }

    public void showLoadingC(String msg) {
        showLoading(msg, true);
    }

    public void showLoadingNotCancelable() {
        showLoading("", false);
    }

    private void showLoading(String msg, boolean cancelable) {
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create(cancelable);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void dismissLoading() {
        hideLoading();
    }

    public void showNormalTip(String msg) {
        showTipDialog(QMUITipDialog.Builder.ICON_TYPE_NOTHING, msg);
    }

    public void showNormalTip(View view, String msg) {
        showTipDialog(QMUITipDialog.Builder.ICON_TYPE_NOTHING, msg);
    }

    public void showTip(View view, String msg) {
        showTipDialog(QMUITipDialog.Builder.ICON_TYPE_NOTHING, msg);
    }

    public void showBarTip(View view, String msg) {
        showTipDialog(QMUITipDialog.Builder.ICON_TYPE_INFO, msg);
    }

    public void showDeleteTip(View view, String msg) {
        showTipDialog(QMUITipDialog.Builder.ICON_TYPE_SUCCESS, msg);
    }

    public void showMessage(View view, String msg) {
        showTipDialog(QMUITipDialog.Builder.ICON_TYPE_NOTHING, msg);
    }

    public void showInfoTip(View view, String msg) {
        showTipDialog(QMUITipDialog.Builder.ICON_TYPE_INFO, msg);
    }

    public void showSuccessTip(String msg) {
        showTipDialog(QMUITipDialog.Builder.ICON_TYPE_SUCCESS, msg);
    }

    public void showSuccessTip(View view, String msg) {
        showTipDialog(QMUITipDialog.Builder.ICON_TYPE_SUCCESS, msg);
    }

    public void showErrorTip(String msg) {
        showTipDialog(QMUITipDialog.Builder.ICON_TYPE_FAIL, msg);
    }

    public void showErrorTip(View view, String msg) {
        showTipDialog(QMUITipDialog.Builder.ICON_TYPE_FAIL, msg);
    }

    public void showFailTip(View view, String msg) {
        showTipDialog(QMUITipDialog.Builder.ICON_TYPE_FAIL, msg);
    }

    private void showTipDialog(int iconType, String msg) {
        if (isFinishing()) {
            return;
        }
        final QMUITipDialog tip = new QMUITipDialog.Builder(this)
                .setIconType(iconType)
                .setTipWord(msg)
                .create();
        tip.show();
        getWindow().getDecorView().postDelayed(tip::dismiss, 1500);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        if (eventBusRegistered) {
            EventBus.getDefault().unregister(this);
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
