/*
 * Hosts a screen that shows an OnlineServerFragment under a titled top bar. The layout comes from
 * getLayoutId, and init then fills in the bar and swaps the fragment into the R.id.fl container.
 * init relies on topBar already being bound by OnlineServerActivity_ViewBinding.
 */
package com.rensavex.psimage.tinet.ui;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rensavex.psimage.R;
import com.rensavex.psimage.base.BaseActivity;

@SuppressLint("NonConstantResourceId")
public class OnlineServerActivity extends BaseActivity {
    @BindView(R.id.topBar)
    QMUITopBarLayout topBar;

    private void onBackClick(View view) {
        goBack();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_online_server;
    }

    @Override
    protected void init() {
        // The back listener goes on the view returned by topBar.addLeftBackImageButton() and finishes through goBack().
        topBar.setTitle("在线客服");
        topBar.addLeftBackImageButton().setOnClickListener(this::onBackClick);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment R.id.fl already holds, so running init again swaps in
        // a fresh instance instead of stacking two.
        fragmentTransaction.replace(R.id.fl, new OnlineServerFragment());
        // The commit does not throw if the activity's state has already been saved, but the swap
        // can then be lost when the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
