/*
 * Two-level map from package name to an IntKeyedList keyed by uid. The inner list is created on
 * the first put for a package and dropped by remove once it is empty.
 */
package com.seltatra.gaia.server.internal;

import com.seltatra.gaia.helper.collection.ArrayMapCompat;
import com.seltatra.gaia.helper.collection.IntKeyedList;

class NestedSparseMap<E> {
    private final ArrayMapCompat<String, IntKeyedList<E>> byPackage = new ArrayMapCompat<>();

    public E get(String packageName, int uid) {
        IntKeyedList<E> entry = byPackage.get(packageName);
        if (entry == null) {
            return null;
        }

        return entry.get(uid);
    }

    /**
     * Returns the entry passed in, not any value it replaced.
     */
    public E put(String packageName, int uid, E entry) {
        IntKeyedList<E> packageEntry = byPackage.get(packageName);
        if (packageEntry == null) {
            packageEntry = new IntKeyedList<>(2);
            byPackage.put(packageName, packageEntry);
        }

        packageEntry.put(uid, entry);

        return entry;
    }

    public E remove(String packageName, int uid) {
        IntKeyedList<E> packageEntry = byPackage.get(packageName);
        if (packageEntry == null) {
            return null;
        }

        E entry = packageEntry.remove(uid);
        // Dropping empty inner lists keeps remove from leaving empty packages behind in getMap.
        if (packageEntry.size() == 0) {
            byPackage.remove(packageName);
        }

        return entry;
    }

    /**
     * Returns the live map, so later changes show through it.
     */
    public ArrayMapCompat<String, IntKeyedList<E>> getMap() {
        return byPackage;
    }
}
