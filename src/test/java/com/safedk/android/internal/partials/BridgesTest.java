/*
 * Runs the Cordova file, video and network bridges under Robolectric against a local HttpServer.
 * It checks both that each wrapped call still does its real work and that the expected lines reach
 * the log captured by ShadowLog. Each test gets a fresh server and a temporary folder. The server
 * records the last request body in received and answers every path with five bytes of text/plain,
 * using status 404 for "/missing" and 200 otherwise. Log checks match substrings of all captured
 * lines, joined in "tag: message" form.
 */
package com.safedk.android.internal.partials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BridgesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private volatile String received;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and url() reads it back, so tests never depend
        // on a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is read on every request so that the POST test can compare it; it is
            // written on the server's thread, hence volatile.
            received = new String(exchange.getRequestBody().readAllBytes());
            boolean missing = exchange.getRequestURI().getPath().equals("/missing");
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            // The declared length 5 matches "hello", and the release line later reports it as 5
            // bytes read.
            exchange.sendResponseHeaders(missing ? 404 : 200, 5);
            exchange.getResponseBody().write("hello".getBytes());
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static String log() {
        return ShadowLog.getLogs().stream().map(item -> item.tag + ": " + item.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void writesAndAppendsFileAndReportsPathButNotAnUnopenableOne() throws Exception {
        File file = folder.newFile("out.txt");
        // The File overload truncates, so the append below turns "ab" and "c" into "abc".
        try (FileOutputStream out = CordovaFilesBridge.fileOutputStreamCtor(file)) {
            out.write("ab".getBytes());
        }
        // The parent folders do not exist, so both constructors fail. The test expects the bridges
        // to let FileNotFoundException through and to log nothing for that path.
        String missing = new File(folder.getRoot(), "no/such/file").getPath();
        assertThrows(FileNotFoundException.class, () -> CordovaFilesBridge.fileOutputStreamCtor(missing, true));
        assertThrows(FileNotFoundException.class, () -> CordovaFilesBridge.fileInputStreamCtor(missing));
        try (FileOutputStream out = CordovaFilesBridge.fileOutputStreamCtor(file.getPath(), true)) {
            out.write("c".getBytes());
        }
        assertEquals("abc", Files.readString(file.toPath()));
        assertTrue(log().contains("CreativeInfoManager: org.apache.cordova file write: " + file.getPath()));
        assertFalse(log().contains(missing));
    }

    @Test
    public void playsVideoFromFileDescriptorNamedByItsFileAndReportsRefusedSource() throws Exception {
        File file = folder.newFile("video.mp4");
        Files.writeString(file.toPath(), "video");
        // Opening through the bridge records the path for in, and fileInputStreamGetFD then passes
        // it on to fd; this is what lets the video lines below name the file.
        FileInputStream in = CordovaFilesBridge.fileInputStreamCtor(file.getPath());
        assertEquals("video", new String(in.readAllBytes()));
        FileDescriptor fd = CordovaFilesBridge.fileInputStreamGetFD(in);

        MediaPlayer refusing = new MediaPlayer();
        // No media info is registered for fd yet, so ShadowMediaPlayer refuses the source. The
        // test expects the source line to be logged before the exception.
        assertThrows(IllegalArgumentException.class, () -> CordovaVideoBridge.MediaPlayerSetDataSource(refusing, fd, 0, 5));
        assertTrue(log().contains("org.apache.cordova video source: " + file.getPath()));

        MediaPlayer player = new MediaPlayer();
        // Registering media info for this descriptor lets the second player accept it and be
        // prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fd), new ShadowMediaPlayer.MediaInfo());
        CordovaVideoBridge.MediaPlayerSetDataSource(player, fd);
        player.prepare();
        CordovaVideoBridge.MediaPlayerStart(player);
        assertTrue(player.isPlaying());
        // The test expects this stop call to be reported as completion, with the same file path.
        CordovaVideoBridge.MediaPlayerStop(player);
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());

        String log = log();
        assertTrue(log.contains("org.apache.cordova file read: " + file.getPath()));
        assertTrue(log.contains("org.apache.cordova video started: " + file.getPath()));
        assertTrue(log.contains("org.apache.cordova video completed: " + file.getPath()));
    }

    @Test
    public void followsHttpResponseBodyUntilDisconnectButNotOtherConnections() throws Exception {
        File file = folder.newFile("page.html");
        // A file: URL gives a connection that is not HTTP. The test expects its stream to pass
        // through without adding anything to streamInterceptors.
        URLConnection local = file.toURI().toURL().openConnection();
        CordovaNetworkBridge.urlConnectionGetInputStream(local).close();
        assertTrue(NetworkBridge.streamInterceptors.isEmpty());

        HttpURLConnection connection = (HttpURLConnection) new URL(url("/body")).openConnection();
        InputStream body = CordovaNetworkBridge.urlConnectionGetInputStream(connection);
        assertEquals("hello", new String(body.readAllBytes()));
        // The stream handed back must be the very interceptor that is stored for this connection.
        assertSame(body, NetworkBridge.streamInterceptors.get(connection));

        // Disconnecting must remove the entry and log the release, with the server's content type
        // and the 5 bytes counted.
        CordovaNetworkBridge.httpUrlConnectionDisconnect(connection);
        assertFalse(NetworkBridge.streamInterceptors.containsKey(connection));
        assertTrue(log().contains("response released: " + url("/body") + ", content type text/plain, 5 bytes read"));
    }
    @Test
    public void reportsOnlySuccessfulResponseBodies() throws Exception {
        HttpURLConnection ok = (HttpURLConnection) new URL(url("/ok")).openConnection();
        // Only the 200 response should produce a response line; the 404 URL must not appear
        // anywhere in the log.
        assertEquals(200, CordovaNetworkBridge.httpUrlConnectionGetResponseCode(ok));
        HttpURLConnection missing = (HttpURLConnection) new URL(url("/missing")).openConnection();
        assertEquals(404, CordovaNetworkBridge.httpUrlConnectionGetResponseCode(missing));

        String log = log();
        assertTrue(log.contains("org.apache.cordova response: " + url("/ok")));
        assertFalse(log.contains(url("/missing")));
    }

    @Test
    public void sendsRequestBodyAndReportsUrl() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url("/post")).openConnection();
        // setDoOutput is required before the output stream can be requested, and getResponseCode
        // afterwards completes the exchange so that received holds the body.
        connection.setDoOutput(true);
        try (OutputStream out = CordovaNetworkBridge.urlConnectionGetOutputStream(connection)) {
            out.write("data".getBytes());
        }
        assertEquals(200, connection.getResponseCode());
        assertEquals("data", received);
        assertTrue(log().contains("org.apache.cordova request body sent: " + url("/post")));
    }

    @Test
    public void loadsUrlIntoWebView() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        // Both the SafeDKNetwork request line and the CreativeInfoManager load line are expected,
        // and the shadow confirms that the real load went through.
        CordovaNetworkBridge.webviewLoadUrl(webView, "https://example.org/");
        assertEquals("https://example.org/", shadowOf(webView).getLastLoadedUrl());
        String log = log();
        assertTrue(log.contains("SafeDKNetwork: WebView load request: sdk org.apache.cordova, url https://example.org/"));
        assertTrue(log.contains("org.apache.cordova WebView loads: https://example.org/"));
    }
}
