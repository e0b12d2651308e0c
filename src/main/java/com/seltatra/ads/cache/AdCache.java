/*
 * Holds a process-wide static store keyed by ad key, with loaded ad data and its load listener in
 * two concurrent maps. put and putListener fill the maps independently, and remove clears both
 * entries for a key. ConcurrentHashMap rejects null keys and values, so none may be null. get and
 * getListener return null for unknown keys.
 */
package com.seltatra.ads.cache;

import com.seltatra.ads.loader.AdLoadListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdCache {

    private static Map<String, Object> values = new ConcurrentHashMap<>();
    private static Map<String, AdLoadListener> listeners = new ConcurrentHashMap<>();

    public static void remove(String adKey) {
        values.remove(adKey);
        listeners.remove(adKey);
    }

    public static Object get(String adKey) {
        return values.get(adKey);
    }


    public static void put(String adKey, Object adData) {
        values.put(adKey, adData);
    }

    public static AdLoadListener getListener(String adKey) {
        return listeners.get(adKey);
    }

    public static void putListener(String adKey, AdLoadListener adListener) {
        listeners.put(adKey, adListener);
    }
}
