/*
 * Static registry that passes an ad object and its listener to AdmobBrandInterstitialActivity by
 * string token. The two maps are filled separately and cleared together by remove.
 */
package com.seltatra.ads.admob.cache;

import com.seltatra.ads.loader.AdLoadListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdCache {

    /**
     * ConcurrentHashMap rejects nulls, so every method throws NullPointerException for a null
     * token, and the put methods also throw for a null ad or listener.
     */
    private static Map<String, Object> objectCache = new ConcurrentHashMap<>();
    private static Map<String, AdLoadListener> listenerCache = new ConcurrentHashMap<>();

    public static void remove(String token) {
        objectCache.remove(token);
        listenerCache.remove(token);
    }

    public static Object getObject(String token) {
        return objectCache.get(token);
    }

    public static void putObject(String token, Object admobAd) {
        objectCache.put(token, admobAd);
    }

    public static AdLoadListener getListener(String token) {
        return listenerCache.get(token);
    }

    public static void putListener(String token, AdLoadListener listener) {
        listenerCache.put(token, listener);
    }
}
