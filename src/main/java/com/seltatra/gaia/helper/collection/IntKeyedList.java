/*
 * Maps int keys to values by forwarding each call to a SparseArray. The exception is remove, which
 * first finds the key's index so it can return the removed value, or null when the key is absent.
 */
package com.seltatra.gaia.helper.collection;

import android.util.SparseArray;

/** int keys to values, like SparseArray, but remove hands back the removed value. */
public class IntKeyedList<E> {

    private final SparseArray<E> values;

    public IntKeyedList() {
        values = new SparseArray<>();
    }

    public IntKeyedList(int capacity) {
        values = new SparseArray<>(capacity);
    }

    public E get(int key) {
        return values.get(key);
    }

    public void put(int key, E value) {
        values.put(key, value);
    }

    public E remove(int key) {
        // A negative index means the key is absent, so nothing is removed.
        int index = values.indexOfKey(key);
        if (index < 0) {
            return null;
        }
        E old = values.valueAt(index);
        values.removeAt(index);
        return old;
    }

    public int size() {
        return values.size();
    }

    /**
     * index runs from 0 to size()-1 in the ascending key order that SparseArray keeps.
     */
    public E valueAt(int index) {
        return values.valueAt(index);
    }
}
