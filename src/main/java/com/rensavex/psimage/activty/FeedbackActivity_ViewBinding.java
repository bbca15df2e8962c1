package com.rensavex.psimage.activty;

import android.view.View;

import butterknife.Unbinder;
import butterknife.b.b;
import butterknife.b.c;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rensavex.psimage.R;

/**
 * Binds the top bar and routes the submit button's click to onClick.
 */
public class FeedbackActivity_ViewBinding implements Unbinder {
    public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
        target.topBar = c.c(source, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        // The submit button gets no field; only its click is wired.
        View view = c.b(source, R.id.submit, "method 'onClick'");
        view.setOnClickListener(new b() {
            @Override
            public void a(View p0) {
                target.onClick(p0);
            }
        });
    }
}
