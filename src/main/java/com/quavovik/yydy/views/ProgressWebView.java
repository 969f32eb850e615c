/*
 * A WebView that hosts a horizontal ProgressBar as a child view. The bar follows load progress
 * through the WebView's own WebChromeClient, and onScrollChanged moves it so it stays at the top
 * of the visible area.
 */
package com.quavovik.yydy.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * WebView with a thin progress bar along its top edge while a page loads.
 */
public class ProgressWebView extends WebView {

    private final ProgressBar mProgressBar;
    private final int mBarHeight;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3dp in pixels; at density 2 the bar is 6px tall.
        mBarHeight = (int) (3 * getResources().getDisplayMetrics().density);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // WebView lays out its children with AbsoluteLayout params; (0, 0) is the top-left of the
        // content.
        mProgressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBarHeight, 0, 0));
        addView(mProgressBar);
        // A later setWebChromeClient call from outside replaces this client, and the bar then
        // stops updating.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hidden once loading reaches 100 and shown again when a new load reports less.
                mProgressBar.setVisibility(newProgress >= 100 ? GONE : VISIBLE);
                mProgressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // 进度条跟着页面滚动,保持在可见区域顶部
        mProgressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBarHeight, l, t));
        // Calls the superclass after moving the bar, keeping WebView's own scroll handling.
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
