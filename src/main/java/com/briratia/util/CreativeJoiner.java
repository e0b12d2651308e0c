package com.briratia.util;

import android.text.TextUtils;

/**
 * Joins the creative sizes of a request into the one value the ad server takes.
 */
public final class CreativeJoiner {

    public static String join(String... creatives) {
        return TextUtils.join(",", creatives);
    }
}
