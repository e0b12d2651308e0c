/*
 * Writes one Android log line per call at a priority fixed by the method chosen. Every public
 * method goes through println, which picks the tag, splits off a trailing Throwable, builds the
 * text in message and hands it to Log.println. Many names share a priority: debug, d, log and
 * dConcat all log at DEBUG. Whether the text is formatted or joined depends only on the parts,
 * never on the method name.
 */
package com.seltatra.gaia.helper.utils;

import android.util.Log;

/**
 * Log helper of the container and the app (also called GaiaLog in older code).
 * Each call takes a tag and message parts; the parts are joined, or formatted when the
 * first part holds a format pattern; a trailing Throwable is logged with its stack trace.
 */
public final class Logger {

    private static final String DEFAULT_TAG = "gaia";

    private Logger() {
    }

    public static void trace(String tag, Object... parts) { println(Log.VERBOSE, tag, parts); }

    public static void verbose(String tag, Object... parts) { println(Log.VERBOSE, tag, parts); }

    public static void verboseFormat(String tag, Object... parts) { println(Log.VERBOSE, tag, parts); }

    public static void debug(String tag, Object... parts) { println(Log.DEBUG, tag, parts); }

    public static void debugf(String tag, Object... parts) { println(Log.DEBUG, tag, parts); }

    public static void debugFormat(String tag, Object... parts) { println(Log.DEBUG, tag, parts); }

    public static void debugValues(String tag, Object... parts) { println(Log.DEBUG, tag, parts); }

    public static void dConcat(String tag, Object... parts) { println(Log.DEBUG, tag, parts); }

    public static void d(String tag, Object... parts) { println(Log.DEBUG, tag, parts); }

    public static void log(String tag, Object... parts) { println(Log.DEBUG, tag, parts); }

    public static void logFormat(String tag, Object... parts) { println(Log.DEBUG, tag, parts); }

    public static void info(String tag, Object... parts) { println(Log.INFO, tag, parts); }

    public static void infof(String tag, Object... parts) { println(Log.INFO, tag, parts); }

    public static void infoFormat(String tag, Object... parts) { println(Log.INFO, tag, parts); }

    public static void warn(String tag, Object... parts) { println(Log.WARN, tag, parts); }

    public static void error(String tag, Object... parts) { println(Log.ERROR, tag, parts); }

    public static void errorFormat(String tag, Object... parts) { println(Log.ERROR, tag, parts); }

    public static void e(String tag, Object... parts) { println(Log.ERROR, tag, parts); }

    public static void logException(String tag, Throwable t) { println(Log.ERROR, tag, t); }

    private static void println(int priority, String tag, Object... parts) {
        // A null tag falls back to DEFAULT_TAG, so Log.println always gets a tag.
        if (tag == null) {
            tag = DEFAULT_TAG;
        }
        Throwable error = null;
        int n = parts == null ? 0 : parts.length;
        // Only the last part is checked. logException passes the Throwable alone, so n drops to 0,
        // the text is empty and the line is a newline followed by the stack trace.
        if (n > 0 && parts[n - 1] instanceof Throwable) {
            error = (Throwable) parts[n - 1];
            n--;
        }
        String message = message(parts, n);
        if (error != null) {
            message = message + '\n' + Log.getStackTraceString(error);
        }
        Log.println(priority, tag, message);
    }

    private static String message(Object[] parts, int n) {
        if (n == 0) {
            return "";
        }
        // Formatting needs a String first part containing % and at least one more part. For
        // example ("a=%d", 5) gives "a=5", while ("a=", 5) has no % and is joined to the same
        // "a=5".
        if (n > 1 && parts[0] instanceof String && ((String) parts[0]).indexOf('%') >= 0) {
            Object[] args = new Object[n - 1];
            System.arraycopy(parts, 1, args, 0, n - 1);
            // A bad pattern such as "50%" followed by an argument makes String.format throw. The
            // parts are then joined instead, so a malformed pattern does not escape from the log
            // call.
            try {
                return String.format((String) parts[0], args);
            } catch (RuntimeException ignored) {
                // not a pattern: join the parts below
            }
        }
        StringBuilder sb = new StringBuilder();
        // Each part goes through StringBuilder.append(Object), so a null part appears as "null".
        for (int i = 0; i < n; i++) {
            sb.append(parts[i]);
        }
        return sb.toString();
    }
}
