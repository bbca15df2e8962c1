package com.lannovo.widget.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading state of a material list: a spinner with a cancel button while loading; after
 * loadError the message, and a tap on it asks the listener to load again.
 */
public class CustomLoadingView extends FrameLayout {
    /** What the host does on cancel, and on a tap on the error (true when it loads again). */
    public interface OnCustomLoadingListener {
        void onCancel();

        boolean reloadLoading();
    }

    private final ProgressBar progress;
    private final TextView message;
    private final TextView cancel;
    private OnCustomLoadingListener listener;
    private boolean hideCancel;

    public CustomLoadingView(Context context) {
        this(context, null);
    }

    public CustomLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setVisibility(GONE);
        cancel = new TextView(context);
        cancel.setText(android.R.string.cancel);
        cancel.setGravity(Gravity.CENTER);
        box.addView(progress);
        box.addView(message);
        box.addView(cancel);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
        message.setOnClickListener(v -> {
            if (listener != null && listener.reloadLoading()) {
                showLoading();
            }
        });
    }

    public void setListener(OnCustomLoadingListener listener) {
        this.listener = listener;
    }

    public void setHideCancel(boolean hide) {
        hideCancel = hide;
        cancel.setVisibility(hide ? GONE : (message.getVisibility() == VISIBLE ? GONE : VISIBLE));
    }

    /** The background colour (a colour value, not a resource). */
    public void setBackground(int color) {
        setBackgroundColor(color);
    }

    /** Shows the error message in place of the spinner. */
    public void loadError(String msg) {
        setVisibility(VISIBLE);
        progress.setVisibility(GONE);
        cancel.setVisibility(GONE);
        message.setText(msg);
        message.setVisibility(VISIBLE);
    }

    private void showLoading() {
        message.setVisibility(GONE);
        progress.setVisibility(VISIBLE);
        cancel.setVisibility(hideCancel ? GONE : VISIBLE);
    }
}
