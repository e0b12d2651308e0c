/*
 * Thin wrappers over android.util.Log at the info, debug, warn and error levels; debug with only a
 * message uses the fixed DEFAULT_TAG.
 */
package com.lanrelor.ngallery.util;

import android.util.Log;

/**
 * The gallery's log calls. Tags come from com.seltatra.util.TagUtils.getTag.
 */
public class Logger {
    private static final String DEFAULT_TAG = "d0d-gallery";

    public static void log(String tag, String msg, Object... extra) {
        Throwable error = null;
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        // A Throwable among extra becomes the logged exception, with the last one winning, and
        // other values are appended after a space: log(t, "copy", 3, e) writes "copy 3" with e's
        // stack trace.
        for (Object o : extra) {
            if (o instanceof Throwable) {
                error = (Throwable) o;
            } else {
                sb.append(' ').append(o);
            }
        }
        Log.i(tag, sb.toString(), error);
    }

    public static void debug(String msg) {
        Log.d(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Exception e) {
        Log.d(tag, msg, e);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
