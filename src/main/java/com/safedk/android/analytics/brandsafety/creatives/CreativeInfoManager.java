/*
 * Turns calls from the bridges into one debug line each, with the sdk name first, and keeps a
 * weak, synchronized map so that a video can be reported by the file it plays. Opening a file for
 * reading stores the stream's path, and taking the stream's descriptor copies that path to the
 * descriptor. Setting that descriptor as a player's data source copies the path to the player,
 * using the descriptor's string form when no path is known, and start and completion look the
 * player up. The calls must come in that order for the path to reach the video lines; otherwise
 * those lines print null. Response streams come back wrapped in a StreamInterceptor, while output
 * streams come back as given, and entries vanish once their key object is collected.
 */
package com.safedk.android.analytics.brandsafety.creatives;

import android.media.MediaPlayer;

import com.safedk.android.internal.StreamInterceptor;
import com.safedk.android.utils.Logger;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Reports what the bridges see, one line each under the tag "CreativeInfoManager".
 */
public class CreativeInfoManager {

    // The source of each FileInputStream, FileDescriptor and MediaPlayer: a path, or the descriptor
    // itself where no path is known.
    private static final Map<Object, String> sources = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Every line goes to the tag "CreativeInfoManager" with the sdk name first, so sdk
     * "org.apache.cordova" and "file read: /a" give the message "org.apache.cordova file read:
     * /a".
     */
    private static void report(String sdk, String what) {
        Logger.d("CreativeInfoManager", sdk + " " + what);
    }

    public static FileOutputStream onFileOutputStreamOpened(String sdk, String path, FileOutputStream fos) {
        report(sdk, "file write: " + path);
        return fos;
    }

    public static void onFileInputStreamOpened(String sdk, FileInputStream fis, String path) {
        sources.put(fis, path);
        report(sdk, "file read: " + path);
    }

    public static void onFileDescriptorTaken(String sdk, FileInputStream fis, FileDescriptor fd) {
        String path = sources.get(fis);
        // Only a stream opened through onFileInputStreamOpened has a path, so any other descriptor
        // gets no entry and onVideoDataSource later falls back to its string form.
        if (path != null) {
            sources.put(fd, path);
        }
    }

    public static InputStream onResponseStream(String sdk, String url, InputStream is, Map<String, List<String>> headers) {
        report(sdk, "response: " + url);
        // The caller reads through the wrapper, so every byte it takes is counted; no connection
        // is attached to the wrapper here.
        return new StreamInterceptor(url, is);
    }

    public static OutputStream onRequestStream(String sdk, String url, OutputStream os) {
        report(sdk, "request body sent: " + url);
        return os;
    }

    public static void onVideoDataSource(String sdk, MediaPlayer player, FileDescriptor fd) {
        String path = sources.get(fd);
        String source = path != null ? path : String.valueOf(fd);
        sources.put(player, source);
        report(sdk, "video source: " + source);
    }

    public static void onVideoStarted(String sdk, MediaPlayer player) {
        // A player that never went through onVideoDataSource has no entry, and the line then ends
        // in "null".
        report(sdk, "video started: " + sources.get(player));
    }

    public static void onVideoCompleted(String sdk, MediaPlayer player) {
        report(sdk, "video completed: " + sources.get(player));
    }
}
