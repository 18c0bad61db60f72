/*
 * Static wrappers stand in for MediaPlayer start, stop and setDataSource from a file descriptor.
 * Each tells CreativeInfoManager first and then calls the real MediaPlayer method. An Exception
 * thrown during the notification is logged and swallowed, so the player call still happens.
 * Exceptions from the MediaPlayer call itself reach the caller.
 */
package com.safedk.android.internal.partials;

import android.media.MediaPlayer;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Bridge class to "android.media.MediaPlayer"
 *
 */
public class CordovaVideoBridge {

    public static void MediaPlayerStart(MediaPlayer player) throws IllegalStateException {
        Logger.d("CordovaVideo"  + "|SafeDK: Partial-Video> Lcom/safedk/android/internal/partials/CordovaVideoBridge;->MediaPlayerStart(Landroid/media/MediaPlayer;)V");
        try {
            Logger.d("VideoBridge", "MediaPlayerStart" + ": " + player);
            // The start is reported before player.start(), so it is recorded even if start then
            // throws IllegalStateException.
            CreativeInfoManager.onVideoStarted("org.apache.cordova", player);
        }
        catch (Exception e){
            Logger.d("VideoBridge", "exception in MediaPlayerStart" + ": " + e.getMessage());
        }
        // Only Exception is caught above, so an Error from the notification would skip this call.
        player.start();
    }

    public static void MediaPlayerStop(MediaPlayer player) throws IllegalStateException {
        Logger.d("CordovaVideo"  + "|SafeDK: Partial-Video> Lcom/safedk/android/internal/partials/CordovaVideoBridge;->MediaPlayerStop(Landroid/media/MediaPlayer;)V");
        try {
            Logger.d("VideoBridge", "MediaPlayerStop" + ": " + player);
            // A stop is reported through onVideoCompleted, the same as a completion.
            CreativeInfoManager.onVideoCompleted("org.apache.cordova", player);
        }
        catch (Exception e){
            Logger.d("VideoBridge", "exception in MediaPlayerStop" + ": " + e.getMessage());
        }
        player.stop();
    }

    public static void MediaPlayerSetDataSource(MediaPlayer player, FileDescriptor fd)
            throws IOException, IllegalArgumentException, IllegalStateException {
        Logger.d("CordovaVideo"  + "|SafeDK: Partial-Video> Lcom/safedk/android/internal/partials/CordovaVideoBridge;->MediaPlayerSetDataSource(Landroid/media/MediaPlayer;Ljava/io/FileDescriptor;)V");
        try {
            Logger.d("VideoBridge", "MediaPlayerSetDataSource" + ": player "+ player + ", fd " + fd);
            // The manager sees the same player and fd that setDataSource receives below, and it is
            // told before the source is set.
            CreativeInfoManager.onVideoDataSource("org.apache.cordova", player, fd);
        }
        catch (Exception e){
            Logger.d("VideoBridge", "exception in MediaPlayerSetDataSource" + ": " + e.getMessage());
        }
        player.setDataSource(fd);
    }

    public static void MediaPlayerSetDataSource(MediaPlayer player, FileDescriptor fd, long offset, long length)
            throws IOException, IllegalArgumentException, IllegalStateException {
        Logger.d("CordovaVideo"  + "|SafeDK: Partial-Video> Lcom/safedk/android/internal/partials/CordovaVideoBridge;->MediaPlayerSetDataSource(Landroid/media/MediaPlayer;Ljava/io/FileDescriptor;JJ)V");
        try {
            Logger.d("VideoBridge", "MediaPlayerSetDataSource2" + ": player "+ player + ", fd " + fd);
            // offset and length are not passed on, so the manager gets the same player and fd as
            // in the two-argument overload. Only player.setDataSource below applies the range.
            CreativeInfoManager.onVideoDataSource("org.apache.cordova", player, fd);
        }
        catch (Exception e){
            Logger.d("VideoBridge", "exception in MediaPlayerSetDataSource" + ": " + e.getMessage());
        }
        // A bad offset or length surfaces only here, as an exception from MediaPlayer, after the
        // manager has already been notified.
        player.setDataSource(fd, offset, length);
    }
}
