/*
 * Answers connectivity questions from ConnectivityManager's active network, and resolves a host
 * name to an address string. isWifiConnected and isConnected return false for a null context.
 * isLteConnected and isAvailable pass the context straight to getActiveNetworkInfo, so they need a
 * non-null one. isConnected is the strictest check, since it requires the network to be both
 * available and connected.
 */
package com.seltatra.ads.admob.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

public class NetworkUtils {

    /**
     * Returns null when no network is active, and every caller checks for that before reading the
     * info.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is queried twice, once for the null check and once to read the
        // type.
        return manager != null && manager.getActiveNetworkInfo() != null
                && manager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isLteConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null
                && info.isAvailable()
                && info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE;
    }


    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null
                && info.isAvailable()
                && info.isConnected();
    }

    /**
     * Weaker than isConnected: a network that is available but still establishing its connection
     * passes here.
     */
    public static boolean isAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null
                && info.isAvailable();
    }

    /**
     * The lookup runs on a pool thread, but the caller blocks in get() until it finishes, so the
     * result comes back synchronously. Null is returned when the host is unknown, or when the wait
     * is interrupted or the task fails.
     */
    public static String resolveHost(final String host) {
        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() {
                return resolve();
            }

            public String resolve() {
                try {
                    return InetAddress.getByName(host).getHostAddress();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    return null;
                }
            }

        };
        try {
            // get() is called with no timeout, so this waits as long as the DNS lookup takes.
            return Executors.newCachedThreadPool().submit(callable).get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

}
