/*
 * Null-tolerant equality: two nulls are equal, and a single null is not.
 */
package com.seltatra.gaia.helper.utils;

import java.util.Objects;

public class EqualsUtils {

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
