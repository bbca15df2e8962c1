/*
 * Adds a horizontal ProgressBar as a child pinned to the top edge. A chrome client copies the
 * page's load progress into the bar. A view client hides the bar and notifies the listener when a
 * page finishes. JavaScript is switched on in the constructor.
 */
package com.rensavex.psimage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * WebView with a thin loading bar along its top edge; tells a listener when a page has finished
 * loading, so that the page's script functions can be called.
 */
public class ProgressWebView extends WebView {
    public interface OnPageFinishedListener {
        void onPageFinished();
    }

    private final ProgressBar progressBar;
    private OnPageFinishedListener onPageFinishedListener;

    @SuppressLint("SetJavaScriptEnabled")
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // These are AbsoluteLayout params: full width, 6 px tall, placed at x 0, y 0.
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
        addView(progressBar);
        getSettings().setJavaScriptEnabled(true);
        // Setting another WebChromeClient later would replace this one and stop the progress bar
        // updating.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides at 100 and shows below that: 40 shows it, 100 hides it.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        // Setting another WebViewClient later would replace this one and drop the page-finished
        // callback.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The bar is hidden here as well, in case progress never reported 100.
                progressBar.setVisibility(View.GONE);
                // Set the listener before loading so that the first page's finish is delivered.
                if (onPageFinishedListener != null) {
                    onPageFinishedListener.onPageFinished();
                }
            }
        });
    }

    /**
     * Only one listener is held; a new call replaces the old one.
     */
    public void setOnPageFinishedListener(OnPageFinishedListener listener) {
        onPageFinishedListener = listener;
    }
}
