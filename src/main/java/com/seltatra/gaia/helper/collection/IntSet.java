/*
 * Keeps distinct ints in ascending order in the first size slots of a growable array. add
 * binary-searches for the value and shifts later elements to insert it.
 */
package com.seltatra.gaia.helper.collection;

import java.util.Arrays;

/** A set of ints kept sorted in an array. */
public class IntSet {

    private int[] values;
    private int size;

    public IntSet(int capacity) {
        values = new int[Math.max(capacity, 1)];
    }

    public void add(int value) {
        int index = Arrays.binarySearch(values, 0, size, value);
        if (index >= 0) {
            return;
        }
        // A miss returns -(insertion point)-1, so -3 becomes index 2.
        index = -index - 1;
        // Doubling always grows the array because the constructor makes its capacity at least 1.
        if (size == values.length) {
            values = Arrays.copyOf(values, size * 2);
        }
        System.arraycopy(values, index, values, index + 1, size - index);
        values[index] = value;
        size++;
    }

    public int[] toArray() {
        // Returns a copy of exactly size elements, so changing it leaves the set untouched.
        return Arrays.copyOf(values, size);
    }
}
