package com.nornenix.mobileoffice.tools;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/**
 * Hands out the X5 WebViews that the screens add to their layouts. Nothing gives one back, so each
 * acquire makes a new one on the screen's context.
 */
public class WebViewPools {

    private static final WebViewPools INSTANCE = new WebViewPools();

    public static WebViewPools getInstance() {
        return INSTANCE;
    }

    public WebView acquireWebView(Context context) {
        // Each view holds the screen's context, so that screen must destroy it, as AnnexActivity
        // does in onDestroy.
        return new WebView(context);
    }
}
