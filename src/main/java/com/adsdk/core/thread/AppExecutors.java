package com.adsdk.core.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's handler, where the SDK's callbacks are posted.
 */
public final class AppExecutors {
    private static Handler handler;

    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
