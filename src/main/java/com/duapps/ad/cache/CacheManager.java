/*
 * Keeps one lazily created, app-wide map from slot id to ad loader, and creates a
 * DelegatingAdLoader the first time a slot is requested. Lookup, creation, removal and clearing
 * all lock on that map, so threads asking for the same slot get the same loader.
 */
package com.duapps.ad.cache;

import android.content.Context;
import android.util.SparseArray;

public class CacheManager {

    private Context context;

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile CacheManager instance;

    private final SparseArray<AdLoader> loaders = new SparseArray<>();

    private CacheManager(Context context) {
        this.context = context;
    }

    public static CacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    // Stores the application context, not the caller's, so the singleton outlives
                    // no activity; the context passed on later calls is ignored.
                    instance = new CacheManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public AdLoader getLoader(int slotId, int type) {
        AdLoader cache;
        synchronized (loaders) {
            if (loaders.indexOfKey(slotId) >= 0) {
                cache = loaders.get(slotId);
            } else {
                // The type is used only when the slot is first seen; a later call with a different
                // type returns the existing loader.
                cache = new DelegatingAdLoader(context, slotId, type);
                loaders.put(slotId, cache);
            }
        }
        return cache;
    }

    public void clearAll() {
        synchronized (loaders) {
            int size = loaders.size();
            while (size > 0) {
                AdLoader loader = loaders.valueAt(--size);
                loader.release();
                loader.stop();
            }
            loaders.clear();
        }
    }

    public void removeLoader(int slotId) {
        synchronized (loaders) {
            int index = loaders.indexOfKey(slotId);
            if (index >= 0) {
                AdLoader loader = loaders.valueAt(index);
                loader.stop();
                loader.release();
                loaders.remove(slotId);
            }
        }
    }
}
