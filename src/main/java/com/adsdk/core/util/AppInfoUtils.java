package com.adsdk.core.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Facts about the screen the ads are shown on.
 */
public final class AppInfoUtils {

    /** The screen size in pixels, "width x height" (e.g. "1080x1920"). */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
