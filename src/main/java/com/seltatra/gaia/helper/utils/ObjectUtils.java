/*
 * Null-tolerant equality through Objects.equals: two nulls are equal, one null is not.
 */
package com.seltatra.gaia.helper.utils;

import java.util.Objects;

public class ObjectUtils {

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
