/*
 * Holds the shared map from each followed HttpURLConnection to the StreamInterceptor that wraps
 * its body, and logs WebView load requests under the "SafeDKNetwork" tag. The map has weak keys
 * and is synchronized, so a connection that is garbage-collected drops out of it even without a
 * disconnect.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.internal.StreamInterceptor;
import com.safedk.android.utils.Logger;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class NetworkBridge {

    /** The intercepting stream of each followed connection, until it is disconnected. */
    public static final Map<HttpURLConnection, StreamInterceptor> streamInterceptors = Collections.synchronizedMap(new WeakHashMap<>());

    public static void logWebviewLoadURLRequest(String sdk, WebView webView, String url) {
        Logger.d("SafeDKNetwork", "WebView load request: sdk " + sdk + ", url " + url);
    }
}
