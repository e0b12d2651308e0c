/*
 * Logs named analytics events with typed parameters to Firebase Analytics through one shared
 * instance. Each track method builds a new event for the given context, attaches its parameters
 * and logs it in a single chain.
 */
package com.seltatra.hide.stats;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.seltatra.analytics.api.AnalyticsEvent;
import com.seltatra.analytics.firebase.FirebaseEvent;

/**
 * Sends the app's ad and launch events to analytics.
 */
public class AdIntentionTracker {
    /**
     * Created eagerly; with the private constructor, getInstance is the only way to reach it.
     */
    private static final AdIntentionTracker instance = new AdIntentionTracker();

    public static AdIntentionTracker getInstance() {
        return instance;
    }

    private AdIntentionTracker() {
    }

    public void trackLoadStart(Context context, boolean first) {
        event(context, "splash_ad_load_start").putBoolean("first", first).log();
    }

    public void trackNativeShow(Context context, boolean clicked) {
        event(context, "splash_native_ad_show").putBoolean("clicked", clicked).log();
    }

    public void trackInterstitialShow(Context context, boolean clicked) {
        event(context, "splash_interstitial_ad_show").putBoolean("clicked", clicked).log();
    }

    /**
     * status is "success", "failed" or "canceled".
     */
    public void trackLaunch(Context context, String packageName, String status) {
        // status is logged exactly as given; nothing here checks it against the three values.
        event(context, "guest_app_launch_result")
                .putString("package", packageName)
                .putString("status", status)
                .log();
    }

    /**
     * Overload of the result event above. This one records a launch attempt with ABI details.
     * abiInfo is turned into text with String.valueOf, so null is logged as "null".
     */
    public void trackLaunch(Context context, String packageName, boolean requires64Bit, Object abiInfo,
                            String helperPackage, String deviceAbi) {
        event(context, "guest_app_launch")
                .putString("package", packageName)
                .putBoolean("requires_64bit", requires64Bit)
                .putString("abi_info", String.valueOf(abiInfo))
                .putString("helper_package", helperPackage)
                .putString("device_abi", deviceAbi)
                .log();
    }

    public void trackHelperInstall(Context context, String packageName) {
        event(context, "helper_install").putString("package", packageName).log();
    }

    /**
     * The FirebaseAnalytics instance is looked up on every call rather than stored, so the
     * singleton holds no context.
     */
    private static AnalyticsEvent event(Context context, String name) {
        return new FirebaseEvent(FirebaseAnalytics.getInstance(context), name);
    }
}
