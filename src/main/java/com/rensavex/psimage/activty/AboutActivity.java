/*
 * Shows a static about screen: a title, a back button that finishes the activity, a fixed version
 * label, the service QQ number taken from AppInitializer.serviceQQ, and the support hours text.
 */
package com.rensavex.psimage.activty;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rensavex.psimage.R;
import com.rensavex.psimage.base.BaseActivity;
import com.rensavex.psimage.common.AppInitializer;

public class AboutActivity extends BaseActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.tvVersion)
    TextView tvVersion;
    @BindView(R.id.tvKefu)
    TextView tvKefu;
    @BindView(R.id.tvDesc)
    TextView tvDesc;

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.about_ui;
    }

    @Override
    protected void init() {
        topBar.u("关于我们");
        // The view returned for the back item gets the click listener, which calls onBackClick and
        // closes the screen.
        topBar.o(R.mipmap.topbar_back_white, R.id.qmui_topbar_item_left_back)
                .setOnClickListener(v -> onBackClick(v));

        tvVersion.setText("V1.7");
        tvKefu.setText(String.format("客服QQ：%s", AppInitializer.serviceQQ));
        tvDesc.setText("客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！");
    }
}
