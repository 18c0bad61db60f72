/*
 * Sends debug lines to android.util.Log, either as a separate tag and message or as one string
 * split at its first '|'.
 */
package com.safedk.android.utils;

import android.util.Log;

/**
 * Debug logging through android.util.Log.
 */
public class Logger {

    /** Logs a "Tag|message" line: the message under the tag before the first '|'. */
    public static void d(String tagAndMessage) {
        // For "Tag|a|b", bar is 3, which gives the tag "Tag" and the message "a|b"; later bars
        // stay in the message.
        int bar = tagAndMessage.indexOf('|');
        d(tagAndMessage.substring(0, bar), tagAndMessage.substring(bar + 1));
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
