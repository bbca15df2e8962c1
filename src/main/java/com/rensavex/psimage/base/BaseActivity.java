package com.rensavex.psimage.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.hjq.permissions.XXPermissions;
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

    /** Gives the screen's top bar (R.id.topbar) a white background under the dark status text. */
    protected void setupTopBar() {
        View topBar = findViewById(com.rensavex.psimage.R.id.topbar);
        if (topBar != null) {
            topBar.setBackgroundColor(android.graphics.Color.WHITE);
        }
    }

    /** Asks for the permissions; once all are granted, shows the screen's save dialog. */
    protected void askPermissions(String... permissions) {
        whenGranted(this::showSaveDialog, permissions);
    }

    private void whenGranted(Runnable then, String... permissions) {
        XXPermissions.with(this).permission(permissions).request((granted, all) -> {
            if (all) {
                then.run();
            }
        });
    }

    /** The save dialog of the old editors; a screen that saves overrides it. */
    protected void showSaveDialog() {
    }

    /** The old screens' banner-ad slot: ads can't be had here, so it stays empty. */
    protected void setupContainer(FrameLayout container) {
    }

    /** The banner slot under its other old name. */
    protected void showBanner(FrameLayout container) {
        setupContainer(container);
    }

    /** The old editors' save; a screen that saves overrides it. */
    protected void saveImage() {
    }

    /** Asks for storage access before saving; a screen names its permission through requestPermissions. */
    protected void requestStoragePermission() {
    }

    /** Asks for the permission; once granted, saves. */
    protected void requestPermissions(String permission) {
        whenGranted(this::saveImage, permission);
    }

    /** The step before a save (an ad there; ads can't be had here): goes on to the permission and the save. */
    protected void beforeSave() {
        requestStoragePermission();
    }

    public void showLoadingTask(String msg) {
        showLoading(msg);
    }

    public void hideProgress() {
        hideLoading();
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
