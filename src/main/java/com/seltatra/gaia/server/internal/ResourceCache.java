/*
 * Caches styled attribute arrays of other packages, looked up by package name, then style resource
 * id, then attribute array. The first lookup for a package creates a package context, and later
 * lookups reuse it. Entries are dropped per package by removePackage, all together when
 * updateConfiguration reports a change outside the kept fields, and, as entries is a WeakHashMap,
 * when a package-name key is no longer strongly reachable. Every access holds the instance's lock.
 */
package com.seltatra.gaia.server.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.WeakHashMap;

public final class ResourceCache {
    private static ResourceCache instance;
    private final Context context;
    private final WeakHashMap<String, PackageEntry> entries = new WeakHashMap<>();
    /**
     * Starts as a default Configuration and takes in each update, so every comparison is against
     * the last configuration seen.
     */
    private final Configuration configuration = new Configuration();

    public ResourceCache(Context context) {
        this.context = context;
    }

    /**
     * Only the first call creates the instance; later contexts are ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new ResourceCache(context);
        }
    }

    public static ResourceCache getInstance() {
        return instance;
    }

    public void removePackage(String packageName) {
        synchronized (this) {
            entries.remove(packageName);
        }
    }

    public void updateConfiguration(Configuration newConfig) {
        synchronized (this) {
            // updateFrom returns a bit mask of the fields that changed.
            int changedFields = configuration.updateFrom(newConfig);
            // font scale, orientation and keyboard-hidden changes keep the cache
            if ((changedFields & 0xbfffff5f) != 0) {
                entries.clear();
            }
        }
    }

    /**
     * attrs is a HashMap key compared by identity, since arrays keep Object's equals and hashCode.
     * A hit needs the same array instance; an equal array built anew misses and adds another
     * entry.
     */
    public CacheEntry getAttributes(String packageName, int resid, int[] attrs) {
        synchronized (this) {
            PackageEntry packageEntry = entries.get(packageName);
            HashMap<int[], CacheEntry> packageAttrs = null;
            if (packageEntry != null) {
                packageAttrs = packageEntry.styles.get(resid);
                if (packageAttrs != null) {
                    CacheEntry styleEntry = packageAttrs.get(attrs);
                    if (styleEntry != null) {
                        return styleEntry;
                    }
                }
            } else {
                Context remoteContext;
                try {
                    // CONTEXT_IGNORE_SECURITY is passed together with CONTEXT_INCLUDE_CODE; an
                    // unknown package yields null and caches nothing.
                    remoteContext = context.createPackageContext(packageName,
                            Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
                if (remoteContext == null) {
                    return null;
                }
                // The package entry is stored before any attributes are obtained, so a failed
                // lookup below still keeps the package context.
                packageEntry = new PackageEntry(remoteContext);
                entries.put(packageName, packageEntry);
            }
            // The map for resid is created before obtainStyledAttributes. When that throws
            // NotFoundException, the map stays empty, null is returned, and a later call tries
            // again.
            if (packageAttrs == null) {
                packageAttrs = new HashMap<>();
                packageEntry.styles.put(resid, packageAttrs);
            }
            try {
                TypedArray typedArray = packageEntry.context.obtainStyledAttributes(resid, attrs);
                CacheEntry styleEntry = new CacheEntry(packageEntry.context, typedArray);
                packageAttrs.put(attrs, styleEntry);

                return styleEntry;
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }
    }

    public static final class CacheEntry {
        public final Context context;
        public final TypedArray attributes;

        public CacheEntry(Context context, TypedArray typedArray) {
            this.context = context;
            this.attributes = typedArray;
        }
    }

    public static final class PackageEntry {
        /**
         * Style resource id to attribute array to cached entry.
         */
        private final SparseArray<HashMap<int[], CacheEntry>> styles = new SparseArray<>();
        public final Context context;

        public PackageEntry(Context context) {
            this.context = context;
        }
    }
}
