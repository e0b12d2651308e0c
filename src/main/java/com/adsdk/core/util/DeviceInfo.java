/*
 * Collects the device and app fields an ad request sends and computes its signature. Most getters
 * read system services or Build constants on each call. getDuid alone keeps state, in the "adsdk"
 * preferences.
 */
package com.adsdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.adsdk.core.ad.model.AdItem;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * What an ad request tells the server about this device and app, and the request's signature.
 */
public final class DeviceInfo {

    /** The ads whose app is not installed here. */
    public static Iterable<AdItem> filterInstalled(Context context, List<AdItem> ads, boolean preload) {
        List<AdItem> result = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        // The result keeps the input's order.
        for (AdItem ad : ads) {
            try {
                // The lookup is only a probe. Any exception it throws, not only a missing-package
                // one, puts the ad in the result.
                pm.getPackageInfo(ad.getPkgName(), 0);
            } catch (Exception notInstalled) {
                result.add(ad);
            }
        }
        return result;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // getActiveNetworkInfo returns null with no active network, which counts as unavailable.
        return info != null && info.isConnected();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The app is known to the ad server by its package name. */
    public static String getAppKey(Context context) {
        return context.getPackageName();
    }

    /** A random id made once per install. */
    public static synchronized String getDuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("adsdk", Context.MODE_PRIVATE);
        String duid = prefs.getString("duid", null);
        // Synchronized, so two first calls in one process cannot create two different ids. apply
        // writes the value asynchronously.
        if (duid == null) {
            duid = UUID.randomUUID().toString();
            prefs.edit().putString("duid", duid).apply();
        }
        return duid;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static String getNetworkOperator(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** The advertising id comes from Google Play services, which this app does not carry: none. */
    public static String getGaid(Context context) {
        return null;
    }

    /** "wifi", "mobile", or "" with no network. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (info == null) {
            return "";
        }
        // Every connected type other than Wi-Fi, Ethernet included, reports as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /** MD5 (hex) of the request JSON, its range and the app key. */
    public static String sign(Context context, String json, int start, int limit) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The parts are joined with no separators. With start 1 and limit 23 the text ends in
            // "123", the same as with start 12 and limit 3.
            byte[] digest = md5.digest((json + start + limit + getAppKey(context)).getBytes(Charset.forName("UTF-8")));
            // BigInteger drops leading zero digits, so %032x pads the hex back to 32 characters.
            // Signum 1 keeps the value non-negative.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
