/*
 * Builds log tags by putting a fixed prefix in front of a class's simple name.
 */
package com.seltatra.util;

public class TagUtils {
    private static final String TAG_PREFIX = "d0d-";

    public static String getTag(Class<?> clazz) {
        return TAG_PREFIX + clazz.getSimpleName();
    }
}
