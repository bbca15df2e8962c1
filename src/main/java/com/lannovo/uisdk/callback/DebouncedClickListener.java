/*
 * Click listener that drops any click arriving less than 100 ms after the last accepted one and
 * forwards the rest to onThrottledClick.
 */
package com.lannovo.uisdk.callback;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first click passes; a click at 1050 after one at 1000
        // is dropped.
        if (now - lastClickTime >= 100L) {
            lastClickTime = now;
            onThrottledClick(v);
        }
    }

    protected abstract void onThrottledClick(View view);
}
