/*
 * Reads and writes one private preferences file through a stored application context, except the
 * protection state, which it asks VaultProvider for. init must run before any accessor without a
 * context argument, since those read appContext; the context-taking helpers reach the file through
 * the given context instead. Every write uses apply, so it is queued rather than finished when the
 * call returns.
 */
package com.seltatra.hide.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.seltatra.hider.vault.VaultProvider;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's preferences: protection state (kept by the vault guard), rate prompt, open count,
 * opened apps, launch intercept mode, the floating button's position, plain flags.
 */
public class PrefsHelper {

    private static final String PREFS_NAME = "hider_prefs";
    private static final String KEY_RATE_US = "rate_us_enabled";
    private static final String KEY_OPEN_COUNT = "open_count";
    private static final String KEY_OPENED_APPS = "opened_apps";
    private static final String KEY_INTERCEPT = "launch_intercept_";
    private static final String KEY_FLOAT_X = "float_x";
    private static final String KEY_FLOAT_Y = "float_y";

    /**
     * This is the application context, so holding it statically keeps no activity alive.
     */
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static SharedPreferences prefs() {
        return prefs(appContext);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isProtectOn() {
        return VaultProvider.getInstance().isLockEnabled(appContext);
    }

    public static boolean isRateUsEnabled() {
        return prefs().getBoolean(KEY_RATE_US, true);
    }

    public static void setRateUsEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_RATE_US, enabled).apply();
    }

    public static int getOpenCount() {
        return prefs().getInt(KEY_OPEN_COUNT, 0);
    }

    public static void increaseOpenCount() {
        // Reads the current count and stores it plus one, so 4 becomes 5; before the first call it
        // reads 0.
        prefs().edit().putInt(KEY_OPEN_COUNT, getOpenCount() + 1).apply();
    }

    public static void addOpenedApp(String packageName) {
        // The stored set is copied before adding, because the set that getStringSet returns must
        // not be modified; a duplicate name leaves the set unchanged.
        Set<String> apps = new HashSet<>(prefs().getStringSet(KEY_OPENED_APPS, new HashSet<String>()));
        apps.add(packageName);
        prefs().edit().putStringSet(KEY_OPENED_APPS, apps).apply();
    }

    /** 1 = ask before launching the app. */
    public static int getLaunchInterceptMode(String packageName) {
        // The key is the prefix plus the package name, so each app has its own entry; an app that
        // was never set reads 0.
        return prefs().getInt(KEY_INTERCEPT + packageName, 0);
    }

    public static void saveFloatX(float x) {
        prefs().edit().putFloat(KEY_FLOAT_X, x).apply();
    }

    public static void saveFloatY(float y) {
        prefs().edit().putFloat(KEY_FLOAT_Y, y).apply();
    }

    public static float getFloatX() {
        // Both coordinates read 0 until a position has been saved.
        return prefs().getFloat(KEY_FLOAT_X, 0f);
    }

    public static float getFloatY() {
        return prefs().getFloat(KEY_FLOAT_Y, 0f);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
