/*
 * Linear search for an int in an array, where a null array contains nothing.
 */
package com.seltatra.gaia.helper.utils;

public class ArrayUtils {

    public static boolean contains(int[] array, int value) {
        if (array == null) {
            return false;
        }
        for (int v : array) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }
}
