/*
 * Pairs a one-shot listener with each launched package and fires it when the matching broadcast
 * comes back. registerLaunch clears the package's opened mark and stores the listener. On first
 * use it also registers a single receiver on the ClientContext context. notifyAppOpened sends the
 * broadcast that this receiver turns into an onAppOpened call. The listener map and the opened set
 * are shared state guarded by this object's lock.
 */
package com.seltatra.gaia.client.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Tells the launcher when a guest it started has opened: the guest's stub activity, in its own
 * process, broadcasts to the host, and the listener registered for that package hears it on the
 * main thread.
 */
public class AppLaunchMonitor {
    private static final String ACTION_APP_OPENED = "com.seltatra.gaia.APP_OPENED";
    private static final String EXTRA_PACKAGE = "package";
    private static final String EXTRA_USER_ID = "user_id";

    private static final AppLaunchMonitor sInstance = new AppLaunchMonitor();

    /**
     * Holds one listener per package name; a second registerLaunch for the same package replaces
     * the first.
     */
    private final Map<String, OnAppOpenedListener> mListeners = new HashMap<>();
    /**
     * Packages whose open broadcast has arrived since their last registerLaunch.
     */
    private final Set<String> mOpened = new HashSet<>();
    private boolean mRegistered;

    public interface OnAppOpenedListener {
        void onAppOpened(String packageName, int userId);
    }

    public static AppLaunchMonitor getInstance() {
        return sInstance;
    }

    /** Sent by the guest side once the guest's activity is up. */
    public static void notifyAppOpened(Context context, String packageName, int userId) {
        Intent intent = new Intent(ACTION_APP_OPENED);
        // setPackage limits delivery to receivers in the sender's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_PACKAGE, packageName);
        intent.putExtra(EXTRA_USER_ID, userId);
        context.sendBroadcast(intent);
    }

    public synchronized void registerLaunch(Intent intent, OnAppOpenedListener listener) {
        // The key is the component's package when one is set, otherwise the intent's package; it
        // must match the package later put into the broadcast.
        String packageName = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        // Cleared so isAppOpened reports false until this launch's broadcast arrives.
        mOpened.remove(packageName);
        mListeners.put(packageName, listener);
        if (!mRegistered) {
            Context context = ClientContext.get().getContext();
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A broadcast without a user id reads as user 0.
                    onAppOpened(intent.getStringExtra(EXTRA_PACKAGE), intent.getIntExtra(EXTRA_USER_ID, 0));
                }
            };
            IntentFilter filter = new IntentFilter(ACTION_APP_OPENED);
            // On API 33 and later the receiver is registered as not exported, so only broadcasts
            // from this app reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            mRegistered = true;
        }
    }

    public synchronized boolean isAppOpened(String packageName) {
        return mOpened.contains(packageName);
    }

    private void onAppOpened(String packageName, int userId) {
        OnAppOpenedListener listener;
        synchronized (this) {
            mOpened.add(packageName);
            // The listener is removed, so each registration fires at most once; a broadcast for a
            // package with no listener still marks that package opened.
            listener = mListeners.remove(packageName);
        }
        // The listener is called outside the lock, so listener code never runs while this monitor
        // is held.
        if (listener != null) {
            listener.onAppOpened(packageName, userId);
        }
    }
}
