/*
 * Writes one line per WebView load, with the sdk name first, under the same tag that
 * CreativeInfoManager uses; the WebView itself is not read.
 */
package com.safedk.android.internal;

import android.webkit.WebView;

import com.safedk.android.utils.Logger;

/**
 * Reports WebView loads.
 */
public class WebViewLoadReporter {

    public static void onLoadUrl(String sdk, WebView webView, String url) {
        Logger.d("CreativeInfoManager", sdk + " WebView loads: " + url);
    }
}
