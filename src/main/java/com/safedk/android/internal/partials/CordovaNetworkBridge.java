/*
 * Static wrappers cover URLConnection stream access, the HttpURLConnection response code and
 * disconnect, and WebView.loadUrl. Each logs, makes the real call, and reports URLs, headers and
 * streams to CreativeInfoManager or the WebView reporters. urlConnectionGetInputStream and
 * httpUrlConnectionDisconnect share NetworkBridge.streamInterceptors. The first stores a
 * StreamInterceptor under its HttpURLConnection, and the second removes it and releases it.
 * Entries are therefore only cleared when disconnect goes through this class. Response bodies pass
 * through onResponseStream and request bodies through onRequestStream.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.StreamInterceptor;
import com.safedk.android.internal.WebViewLoadReporter;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class CordovaNetworkBridge {

    public static InputStream urlConnectionGetInputStream(URLConnection urlConnection) throws IOException{
        Logger.d("CordovaNetwork"  + "|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/CordovaNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");
        String url = urlConnection.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetInputStream" + ": " + url);

        // Headers are read before the input stream, and both go to onResponseStream. Whatever
        // stream the manager returns, wrapped or not, is the one the caller reads from.
        Map<String,List<String>> responseHeaders = urlConnection.getHeaderFields();
        InputStream is = CreativeInfoManager.onResponseStream("org.apache.cordova", url, urlConnection.getInputStream(),responseHeaders);

        // Remember the intercepting stream so it can be released when the connection is disconnected
        if(urlConnection instanceof HttpURLConnection) {
            // Only HttpURLConnection instances whose stream came back as a StreamInterceptor are tracked, keyed
            // by the connection so httpUrlConnectionDisconnect can find them.
            if(is instanceof StreamInterceptor) {
                Logger.d("SafeDKNetwork", "following HttpURLConnection:" + urlConnection + " and stream: " + is);
                StreamInterceptor streamInterceptor = (StreamInterceptor) is;
                HttpURLConnection connection = (HttpURLConnection) urlConnection;
                // Registering under the connection is what lets httpUrlConnectionDisconnect find
                // and release this interceptor later. setConnection also links the interceptor
                // back to its connection.
                NetworkBridge.streamInterceptors.put(connection, streamInterceptor);
                streamInterceptor.setConnection(connection);
            }
        }

        return is;
    }

    public static OutputStream urlConnectionGetOutputStream(URLConnection urlConnection) throws IOException {
        Logger.d("CordovaNetwork"  + "|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/CordovaNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");
        // The real output stream is fetched first, so an IOException here leaves the manager
        // uncalled.
        OutputStream os = urlConnection.getOutputStream();
        String url =  urlConnection.getURL().toString();
        Logger.d("SafeDKNetwork","urlConnectionGetOutputStream" + " url=" + url);
        return CreativeInfoManager.onRequestStream("org.apache.cordova", url,os);
    }

    public static int httpUrlConnectionGetResponseCode(HttpURLConnection httpUrlConnection) throws IOException {
        Logger.d("CordovaNetwork"  + "|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/CordovaNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");
        int responseCode = httpUrlConnection.getResponseCode();
        // Only 2xx codes go on to be reported. For example, 404 or 301 return at once, while 200
        // or 204 continue, and error responses never reach onResponseStream.
        if(responseCode < 200 || responseCode >= 300){
            return responseCode;
        }

        String url = httpUrlConnection.getURL().toString();
        Logger.d("SafeDKNetwork","httpUrlConnectionGetResponseCode" + " url=" + url);

        // The stream onResponseStream returns is discarded, because this call only reports the
        // body and headers. An IOException from getInputStream propagates even though a 2xx code
        // was already read.
        CreativeInfoManager.onResponseStream("org.apache.cordova", url, httpUrlConnection.getInputStream(),httpUrlConnection.getHeaderFields());
        return responseCode;
    }

    public static void httpUrlConnectionDisconnect(HttpURLConnection connection) {
        Logger.d("CordovaNetwork"  + "|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/CordovaNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");
        // Any failure while looking up or releasing the interceptor is swallowed, so
        // connection.disconnect() below still runs.
        try {
            Logger.d("SafeDKNetwork", "httpUrlConnectionDisconnect");
            // remove both fetches and clears the entry, giving null for a connection that was
            // never tracked.
            StreamInterceptor streamInterceptor = NetworkBridge.streamInterceptors.remove(connection);
            if(streamInterceptor != null){
                streamInterceptor.release();
            }
        }
        catch (Throwable ignore){}
        connection.disconnect();
    }

    public static void webviewLoadUrl(WebView webView, String url){
        Logger.d("CordovaNetwork"  + "|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/CordovaNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");
        Logger.d("SafeDKNetwork", "webviewLoadUrl" + ". url: " + url);
        // Both reporters see the URL before the WebView starts loading it.
        NetworkBridge.logWebviewLoadURLRequest("org.apache.cordova", webView, url);
        WebViewLoadReporter.onLoadUrl("org.apache.cordova", webView, url);
        webView.loadUrl(url);
    }
}
