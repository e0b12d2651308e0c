/*
 * Sends lines to android.util.Log at info, verbose or debug level; the overload without a tag logs
 * under AppLog.
 */
package com.seltatra.hide.utils;

import android.util.Log;

/**
 * The app's log lines, under the tags TagUtils makes.
 */
public class AppLog {
    private static final String DEFAULT_TAG = "AppLog";

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String msg) {
        Log.i(DEFAULT_TAG, msg);
    }

    public static void trace(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // Parts are joined with no separator, so "n=" and 3 give n=3, and a null part appends
            // the text null.
            sb.append(part);
        }
        Log.d(tag, sb.toString());
    }
}
