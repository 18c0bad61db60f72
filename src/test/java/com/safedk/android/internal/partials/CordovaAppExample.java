/*
 * Walks one app flow end to end through the bridges and prints every log line. It downloads a clip
 * from a local server and releases the connection, saves the clip to a temporary file, and posts a
 * short body. It then plays the file by descriptor and loads the URL in a WebView. Nothing is
 * asserted; what matters is the printed sequence of report lines. The server answers every path
 * with the same five bytes, typed video/mp4.
 */
package com.safedk.android.internal.partials;

import android.media.MediaPlayer;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

/**
 * The Cordova app's part, run under Robolectric: mvn -B test -Dtest=CordovaAppExample
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaAppExample {

    @Test
    public void run() throws Exception {
        // Streaming ShadowLog to System.out makes the run's lines visible in the test output.
        ShadowLog.stream = System.out;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("video".getBytes());
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4";

        HttpURLConnection download = (HttpURLConnection) new URL(url).openConnection();
        // The response code is read first, which the tests tie to the response line. The body is
        // then read in full before the disconnect, so the release line reports 5 bytes.
        CordovaNetworkBridge.httpUrlConnectionGetResponseCode(download);
        InputStream body = CordovaNetworkBridge.urlConnectionGetInputStream(download);
        byte[] video = body.readAllBytes();
        CordovaNetworkBridge.httpUrlConnectionDisconnect(download);

        File file = File.createTempFile("clip", ".mp4");
        // deleteOnExit removes the temporary file when the JVM ends.
        file.deleteOnExit();
        try (FileOutputStream out = CordovaFilesBridge.fileOutputStreamCtor(file)) {
            out.write(video);
        }

        HttpURLConnection upload = (HttpURLConnection) new URL(url).openConnection();
        upload.setDoOutput(true);
        try (OutputStream out = CordovaNetworkBridge.urlConnectionGetOutputStream(upload)) {
            out.write("played".getBytes());
        }
        // Reading the response code completes the upload, and the server is stopped only after
        // both exchanges.
        upload.getResponseCode();
        server.stop(0);

        // The descriptor has to come from a stream opened through the bridge so that the video
        // lines name this file; the try block closes the stream after playback.
        try (FileInputStream in = CordovaFilesBridge.fileInputStreamCtor(file.getPath())) {
            FileDescriptor fd = CordovaFilesBridge.fileInputStreamGetFD(in);
            // Without this registration the shadow player would refuse the descriptor.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fd), new ShadowMediaPlayer.MediaInfo());
            MediaPlayer player = new MediaPlayer();
            CordovaVideoBridge.MediaPlayerSetDataSource(player, fd);
            player.prepare();
            CordovaVideoBridge.MediaPlayerStart(player);
            CordovaVideoBridge.MediaPlayerStop(player);
        }

        // This runs after the server has stopped; only the log lines matter here, since the load
        // itself is not checked.
        CordovaNetworkBridge.webviewLoadUrl(new WebView(RuntimeEnvironment.getApplication()), url);
    }
}
