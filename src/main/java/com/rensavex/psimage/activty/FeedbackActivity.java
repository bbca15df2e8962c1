/*
 * Shows a feedback screen whose top bar has a title and a back button that finishes it; the submit
 * click, wired through the generated binding, only shows a thanks toast and closes the screen.
 */
package com.rensavex.psimage.activty;

import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rensavex.psimage.R;
import com.rensavex.psimage.base.BaseActivity;

public class FeedbackActivity extends BaseActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void init() {
        topBar.setTitle("问题反馈");
        topBar.addLeftImageButton(R.mipmap.topbar_back_white, R.id.qmui_topbar_item_left_back)
                .setOnClickListener(v -> onBackClick(v));
    }

    @OnClick({R.id.submit})
    public void onClick(View v) {
        Toast.makeText(this, "谢谢您的反馈", Toast.LENGTH_SHORT).show();
        finish();
    }
}
